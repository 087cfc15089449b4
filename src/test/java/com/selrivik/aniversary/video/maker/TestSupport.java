package com.selrivik.aniversary.video.maker;

import android.Manifest;
import android.os.Looper;
import android.provider.MediaStore;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: one external storage folder for the whole run (MyConstants fixes its paths once). */
public class TestSupport {
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    /** Empties external storage, registers the media store stand-in, grants storage; call before starting an activity. */
    public static void freshDevice() throws Exception {
        FileUtils.deleteDirectory(SDCARD);
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Makes a test input with the machine's ffmpeg, e.g. ffmpeg("-f", "lavfi", "-i", "testsrc", out). */
    public static File ffmpeg(String... args) throws Exception {
        File out = new File(args[args.length - 1]);
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    /** Runs the main looper until the condition holds, while ffmpeg works on its own thread. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
