/*
 * Robolectric tests of CommonUtils' formatting helpers, run on real files in a JUnit temporary
 * folder. The file helper gives each file an exact length through RandomAccessFile, so the size
 * cases need no content. Durations come from metadata registered with the shadow retriever for a
 * path, rather than from encoded video.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.media.MediaMetadataRetriever;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Parent folders are made first, so a name like ".cache/clip.mp4" creates its subfolder.
     * setLength then sizes the file to exactly length bytes.
     */
    private File file(String name, long length) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        RandomAccessFile data = new RandomAccessFile(file, "rw");
        data.setLength(length);
        data.close();
        return file;
    }

    @Test
    public void createdDateParsesWithTheSortPatternInTheAfternoon() throws Exception {
        File video = file("a.mp4", 1);
        Calendar afternoon = Calendar.getInstance();
        // 13:15 is past noon, so confusing hh with HH, or losing the AM/PM marker, would make the
        // parse miss by twelve hours. Milliseconds are zeroed, and seconds set to 0, because the
        // pattern keeps only minutes.
        afternoon.set(2026, Calendar.MARCH, 4, 13, 15, 0);
        afternoon.set(Calendar.MILLISECOND, 0);
        video.setLastModified(afternoon.getTimeInMillis());

        String text = CommonUtils.getFileCreatedDate(video.getPath());

        // Parsing back with the same pattern and comparing Date values checks the round trip
        // without depending on the locale's marker text.
        assertEquals(afternoon.getTime(), new SimpleDateFormat("dd/MM/yyyy hh:mm a").parse(text));
    }

    @Test
    public void sizeTextUsesTheLargestFittingUnit() throws Exception {
        // One case per unit branch: 500 is below 1024, 820 * 1024 is exactly 820 KB, and 1468006
        // bytes is about 1.39999 MB, which rounds to 1.4.
        assertEquals("500 B", CommonUtils.getFileSize(file("b", 500).getPath()));
        assertEquals("820 KB", CommonUtils.getFileSize(file("kb", 820 * 1024).getPath()));
        assertEquals("1.4 MB", CommonUtils.getFileSize(file("mb", 1468006).getPath()));
    }

    @Test
    public void durationTextIsMinutesAndSecondsOrHoursPastAnHour() throws Exception {
        String minute = file("minute.mp4", 1).getPath();
        String hour = file("hour.mp4", 1).getPath();
        // 65000 ms is 65 s, which gives 01:05. 3723000 ms is 1 h 2 min 3 s, which takes the hour
        // branch.
        ShadowMediaMetadataRetriever.addMetadata(minute, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(hour, MediaMetadataRetriever.METADATA_KEY_DURATION, "3723000");

        assertEquals("01:05", CommonUtils.getVideoDurationFileInfo(RuntimeEnvironment.getApplication(), minute));
        assertEquals("1:02:03", CommonUtils.getVideoDurationFileInfo(RuntimeEnvironment.getApplication(), hour));
        // Nothing is registered for this path, so no duration is read and the text falls back to
        // 00:00.
        assertEquals("00:00", CommonUtils.getVideoDurationFileInfo(RuntimeEnvironment.getApplication(), file("none.mp4", 1).getPath()));
    }

    @Test
    public void listFilesVideoSkipsSubfoldersAndOtherFiles() throws Exception {
        File saved = file("Aniversary_1.mp4", 1);
        file(".cache/clip.mp4", 1);
        file("notes.txt", 1);
        List<File> videos = new ArrayList<>();

        // new File drops the trailing slash, so the folder resolves either way.
        CommonUtils.listFilesVideo(folder.getRoot().getPath() + "/", videos);

        // Only the top-level .mp4 counts; the clip inside .cache and the .txt are both excluded.
        assertEquals(Collections.singletonList(saved), videos);
    }
}
