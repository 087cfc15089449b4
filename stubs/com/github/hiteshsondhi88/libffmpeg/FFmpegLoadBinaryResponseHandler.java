package com.github.hiteshsondhi88.libffmpeg;

/** Stand-in for the FFmpeg library's loadBinary callbacks. */
public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onFinish();

    void onSuccess();

    void onFailure();
}
