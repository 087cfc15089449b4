package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File lookups for the saved-videos list.
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * Adds the .mp4 files directly in dir; subfolders such as .cache are not searched.
     */
    public static void listFilesVideo(String dir, List<File> files) {
        // listFiles gives null when dir is missing or not a folder, and files is then left as it
        // was. Matches are appended in listFiles order, the suffix test is case-sensitive, and
        // earlier entries stay.
        File[] list = new File(dir).listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isFile() && file.getName().endsWith(".mp4")) {
                files.add(file);
            }
        }
    }

    /**
     * Integer division picks B or KB, e.g. 839680 bytes gives 820 KB. From 1 MB on one decimal is
     * kept: 1468006 bytes is about 1.39999 MB, which %.1f shows as 1.4 MB. A missing file has
     * length 0 and shows as 0 B.
     */
    public static String getFileSize(String path) {
        long size = new File(path).length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return size / 1024 + " KB";
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }

    /**
     * The duration as mm:ss, or h:mm:ss from one hour on.
     */
    public static String getVideoDurationFileInfo(Context context, String path) {
        // Stays 0 when the file can't be read or has no duration, so such files show 00:00.
        long seconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The metadata value is in milliseconds and the division truncates, so 65999 ms
                // shows as 01:05.
                seconds = Long.parseLong(duration) / 1000;
            }
        } catch (Exception e) {
            Log.e(TAG, "No duration for " + path, e);
        }
        // Release has its own try, so it still runs after a failed setDataSource, and an error
        // here doesn't lose the duration already read.
        try {
            retriever.release();
        } catch (Exception e) {
            Log.e(TAG, "Retriever not released", e);
        }
        // e.g. 3723000 ms is 3723 s: 1 hour, 3723 / 60 % 60 = 2 minutes and 3 seconds, giving
        // 1:02:03. Below an hour the minutes are not wrapped.
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The last-modified time in the pattern that FragmentVideoViewer's sort parses.
     */
    public static String getFileCreatedDate(String path) {
        // hh with a is the 12-hour clock plus an AM/PM marker in the default locale, and seconds
        // are dropped.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date(new File(path).lastModified()));
    }
}
