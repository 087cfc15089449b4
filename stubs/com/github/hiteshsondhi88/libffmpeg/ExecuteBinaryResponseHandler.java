package com.github.hiteshsondhi88.libffmpeg;

/** Stand-in for the FFmpeg library's execute callbacks: each does nothing until overridden. */
public class ExecuteBinaryResponseHandler {
    public void onSuccess(String message) {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
