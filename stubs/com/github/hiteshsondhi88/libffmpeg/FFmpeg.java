/*
 * Runs the host's ffmpeg, found through PATH, instead of a binary bundled with the app.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the FFmpeg Android library (its served package ships only Android binaries).
 * It runs the machine's own ffmpeg with the given arguments, one command at a time, and
 * delivers every callback on the main thread.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean found;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Unlike the library, this runs synchronously on the caller's thread, so all the callbacks
     * fire before it returns, and it never throws FFmpegNotSupportedException. The library loads
     * its binary in the background and throws that exception on an unsupported CPU.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        handler.onStart();
        // The callers load on every conversion, some on the main thread: once ffmpeg is found, it is not looked for again.
        if (!found) {
            try {
                found = run(Arrays.asList("ffmpeg", "-version"), new StringBuilder(), null) == 0;
            } catch (IOException | InterruptedException e) {
                found = false;
            }
        }
        if (found) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, only one command runs at a time");
            }
            running = true;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> args = new ArrayList<>();
                args.add("ffmpeg");
                args.addAll(Arrays.asList(cmd));
                StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    exitCode = FFmpeg.this.run(args, output, handler);
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                synchronized (FFmpeg.this) {
                    running = false;
                }
                final boolean success = exitCode == 0;
                final String text = output.toString();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(text);
                        } else {
                            handler.onFailure(text);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /** Runs ffmpeg with stdin closed; each line of its stdout and stderr goes to output and onProgress. */
    private int run(List<String> args, StringBuilder output, final ExecuteBinaryResponseHandler handler)
            throws IOException, InterruptedException {
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        process.getOutputStream().close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            output.append(line).append('\n');
            if (handler != null) {
                final String progress = line;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
        }
        return process.waitFor();
    }
}
