/*
 * Robolectric tests of the slideshow editor, run end to end. setUp makes three solid-colour JPEGs
 * with ffmpeg, opens the editor through MainActivity's create button and plants stale cache files.
 * makeSlideshow answers the editor's photo picker with those paths and waits for the preview clip.
 * After that, cases tap entries in the frame list, feed a song result, or save through the toolbar
 * menu and its confirm dialog. The checks read the editor's package-visible fields next to the
 * services and activities it starts.
 */
package com.selrivik.aniversary.video.maker.VideoMaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.aniversary.video.maker.MainActivity;
import com.selrivik.aniversary.video.maker.R;
import com.selrivik.aniversary.video.maker.SavedFilesViewer.MyConstants;
import com.selrivik.aniversary.video.maker.TestSupport;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    /**
     * Absolute paths of the three pictures, in the order handed to the editor, so pick i should
     * end up as "img" + i + ".jpg" in the image cache.
     */
    private final ArrayList<String> picks = new ArrayList<>();
    private VideoEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (String colour : new String[]{"red", "green", "blue"}) {
            // color with -frames:v 1 writes a single 320x240 frame, a valid JPEG in each colour.
            picks.add(TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=320x240", "-frames:v", "1",
                    new File(pictures, colour + ".jpg").getPath()).getPath());
        }
        // The editor is started as the app starts it: from MainActivity's "Create video".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click records the editor intent used below and makes the cache folders.
        main.findViewById(R.id.btn_create_video).performClick();
        // A leftover image and clip are planted so the first case can check that the editor
        // empties both caches.
        FileUtils.touch(new File(MyConstants.IMAGE_CACHE_DIR, "img7.jpg"));
        FileUtils.touch(new File(MyConstants.CACHE_DIR, "old.mp4"));
        // The editor is built from the very intent MainActivity started.
        editor = Robolectric.buildActivity(VideoEditorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Answers the photo picker that the editor opened, then waits for ffmpeg's clip. */
    private void makeSlideshow() throws Exception {
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(1001, picker.requestCode);
        // The picked paths travel as a string list under KEY_DATA_RESULT.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("KEY_DATA_RESULT", picks));
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until the editor has assigned its frame list, which the cases then read.
                return editor.recyclerView != null;
            }
        });
    }

    private void tapFrame(int position) {
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.vid_recyclerview);
        View item = list.getChildAt(position);
        // A raw DOWN/UP pair at the item's centre, in the list's coordinates, is sent instead of
        // performClick, so a listener that reads touch events on the list still gets the tap.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void chooseSong(File song) {
        editor.findViewById(R.id.id_btn_add_song).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(editor).getNextStartedActivityForResult();
        // The result is fed directly with the three extras SongSelectorActivity returns, so the
        // song file need not exist.
        shadowOf(editor).receiveResult(selector.intent, Activity.RESULT_OK, new Intent()
                .putExtra("isAsset", "No").putExtra("filePath", song.getPath()).putExtra("songName", song.getName()));
    }

    private void saveAndConfirm() {
        // right_button is the save item; nothing is saved until its dialog is confirmed.
        shadowOf(editor).clickMenuItem(R.id.right_button);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void picksBecomeAClipWithTheFrameList() throws Exception {
        // Both files were planted in setUp, so their absence shows the editor clears its caches on
        // start.
        assertFalse(new File(MyConstants.IMAGE_CACHE_DIR, "img7.jpg").exists());
        assertFalse(new File(MyConstants.CACHE_DIR, "old.mp4").exists());

        makeSlideshow();

        for (int i = 0; i < picks.size(); i++) {
            // Each pick is copied byte for byte into the image cache as img0.jpg, img1.jpg and
            // img2.jpg, in pick order.
            assertTrue(FileUtils.contentEquals(new File(picks.get(i)), new File(MyConstants.IMAGE_CACHE_DIR, "img" + i + ".jpg")));
        }
        assertTrue(new File(editor.outputPath).length() > 0);
        assertTrue(editor.outputPath.startsWith(MyConstants.CACHE_DIR));
        // The preview plays through the file provider's content URI rather than a file path.
        assertTrue(shadowOf((MyVideoView) editor.findViewById(R.id.videoView)).getVideoURIString()
                .startsWith("content://com.selrivik.anniversary.video.maker.provider/"));
        // 21 entries, with position 0 being the entry that removes the frame.
        assertEquals(21, editor.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void tappingAFrameShowsItAndNoFrameHidesIt() throws Exception {
        makeSlideshow();
        View overlay = editor.findViewById(R.id.image_frame);

        tapFrame(1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Position 1 selects drawable f2 and shows the overlay.
        assertEquals(R.drawable.f2, editor.drawableId);

        tapFrame(0);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Position 0 hides the overlay and sets the frame flag back to "No".
        assertEquals("No", editor.isFrameAddOrNot);
    }

    @Test
    public void theChosenSongShowsInTheEditor() throws Exception {
        // Only the name and the flag are checked, so the path is never opened.
        chooseSong(new File("/music/ours.mp3"));

        assertEquals("ours.mp3", ((TextView) editor.findViewById(R.id.id_file_name)).getText().toString());
        assertEquals("Yes", editor.isSongAddOrNot);
    }

    @Test
    public void saveWithFrameAndSongStartsTheServiceAndReturnsHome() throws Exception {
        makeSlideshow();
        // Position 2 selects drawable f12, which the service's drawableId is later expected to
        // match.
        tapFrame(2);
        File song = new File("/music/ours.mp3");
        chooseSong(song);

        saveAndConfirm();

        // With a frame or a song, the work goes to VideoMakerService with the clip, song and frame
        // as extras, and the editor returns to MainActivity and finishes.
        Intent service = shadowOf(editor).getNextStartedService();
        assertEquals(VideoMakerService.class.getName(), service.getComponent().getClassName());
        assertEquals("Yes", service.getStringExtra("isFrame"));
        assertEquals("Yes", service.getStringExtra("isSong"));
        assertEquals(editor.outputPath, service.getStringExtra("out"));
        assertEquals(song.getPath(), service.getStringExtra("selectedSongPath"));
        assertEquals(R.drawable.f12, service.getIntExtra("drawableId", 0));
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWithNeitherCopiesTheClipIntoTheAppFolder() throws Exception {
        makeSlideshow();

        saveAndConfirm();

        // With neither, the preview clip is copied byte for byte to a file whose name starts with
        // Aniversary_ in the main folder.
        assertTrue(FileUtils.contentEquals(new File(editor.outputPath), new File(editor.finalOutPutPath)));
        assertTrue(editor.finalOutPutPath.startsWith(MyConstants.MAIN_DIRECTORY_PATH + "Aniversary_"));
        // And no service is started for this case.
        assertEquals(null, shadowOf(editor).getNextStartedService());
    }
}
