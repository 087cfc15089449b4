package com.github.hiteshsondhi88.libffmpeg.exceptions;

/** Stand-in for the FFmpeg library's exception: ffmpeg can't run on this machine. */
public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
