/*
 * Robolectric tests for the home screen's two buttons. Each builds MainActivity on wiped external
 * storage, clicks a button and checks the next activity start recorded by the shadow. One case
 * first sets the running flag in the service's preferences, then checks that no editor opens and
 * that a toast explains why.
 */
package com.selrivik.aniversary.video.maker;

import android.content.Intent;

import com.selrivik.aniversary.video.maker.SavedFilesViewer.MainSavedFiles;
import com.selrivik.aniversary.video.maker.SavedFilesViewer.MyConstants;
import com.selrivik.aniversary.video.maker.VideoMaker.VideoEditorActivity;
import com.selrivik.aniversary.video.maker.VideoMaker.VideoMakerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so storage is empty and permissions are granted by
        // the time onCreate checks them.
        TestSupport.freshDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void createVideoMakesTheFoldersAndOpensTheEditor() {
        activity.findViewById(R.id.btn_create_video).performClick();

        // isDirectory is asserted rather than the result of mkdirs, since mkdirs returns false for
        // a folder that already exists.
        assertTrue(new File(MyConstants.CACHE_DIR).isDirectory());
        assertTrue(MyConstants.FILE_IMAGE_CACHE_DIR.isDirectory());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditorActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void myVideosOpensTheSavedVideos() {
        activity.findViewById(R.id.btn_my_videos).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainSavedFiles.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void noEditorWhileAVideoIsBeingMade() {
        // commit writes synchronously, so the flag is in place before the click reads it. Mode 0
        // is MODE_PRIVATE, the same file the activity opens.
        activity.getSharedPreferences(VideoMakerService.mypreference, 0).edit()
                .putString(VideoMakerService.Name, "YES_RUNNING").commit();

        activity.findViewById(R.id.btn_create_video).performClick();

        // Null means no activity start was recorded at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("still being made"));
    }
}
