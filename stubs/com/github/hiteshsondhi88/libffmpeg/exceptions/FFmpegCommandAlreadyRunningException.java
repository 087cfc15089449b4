package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Stand-in for the FFmpeg library's exception: a command is still running. */
public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
