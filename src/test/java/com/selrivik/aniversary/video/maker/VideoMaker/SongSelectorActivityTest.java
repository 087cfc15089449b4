/*
 * Robolectric tests of the song picker, run against a Music folder that holds one real mp3 made by
 * ffmpeg and one text file. They check both ways the picker can close.
 */
package com.selrivik.aniversary.video.maker.VideoMaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.selrivik.aniversary.video.maker.R;
import com.selrivik.aniversary.video.maker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongSelectorActivityTest {
    private File song;
    private SongSelectorActivity selector;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // A one-second sine tone is encoded so the file is a genuine mp3, although the picker only
        // looks at the extension.
        song = TestSupport.ffmpeg("-f", "lavfi", "-i", "sine=duration=1", new File(music, "ours.mp3").getPath());
        // lyrics.txt has to be filtered out, so the list is expected to hold one entry.
        new File(music, "lyrics.txt").createNewFile();
        // Built after the files exist because the picker scans the folder only in onCreate.
        selector = Robolectric.buildActivity(SongSelectorActivity.class).setup().get();
    }

    @Test
    public void tapOnASongReturnsItsPath() {
        ListView list = (ListView) selector.findViewById(R.id.song_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ours.mp3", list.getAdapter().getItem(0));

        // A null view is enough; the listener uses only the position.
        list.performItemClick(null, 0, 0);

        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        // The activity returns getAbsolutePath, and SDCARD is already absolute, so both sides are
        // the same string.
        assertEquals(song.getAbsolutePath(), result.getStringExtra("filePath"));
        assertEquals("ours.mp3", result.getStringExtra("songName"));
        assertTrue(selector.isFinishing());
    }

    @Test
    public void backReturnsNoPath() {
        selector.onBackPressed();

        // Backing out still reports RESULT_OK, with "NoPath" in place of a path.
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        assertEquals("NoPath", shadowOf(selector).getResultIntent().getStringExtra("filePath"));
        assertTrue(selector.isFinishing());
    }
}
