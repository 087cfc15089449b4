/*
 * Robolectric tests of the saved-videos screen, run through MainSavedFiles so the fragment is
 * created as the app creates it. Each case wipes storage, may write two short real videos with
 * ffmpeg into the app's main folder, then opens the screen. It waits until the RecyclerView has
 * one laid-out child per adapter item. The cases then read row text, tap a row, or drive a row's
 * popup menu, and check the started intents, the files on disk and the toasts.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrivik.aniversary.video.maker.R;
import com.selrivik.aniversary.video.maker.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentVideoViewerTest {
    /**
     * Set by makeTwoVideos; a case that skips it leaves older and newer null.
     */
    private File older;
    private File newer;
    private MainSavedFiles activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
    }

    private void makeTwoVideos() throws Exception {
        // testsrc renders one second of 160x120 test pattern, so each file is a real, playable MP4
        // under the name prefix the app uses.
        older = TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120", MyConstants.MAIN_DIRECTORY_PATH + "Aniversary_older.mp4");
        newer = TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=160x120", MyConstants.MAIN_DIRECTORY_PATH + "Aniversary_newer.mp4");
        // Two hours is far more than the one-minute resolution of the date text the sort parses,
        // so older always sorts after newer, however fast ffmpeg wrote them.
        older.setLastModified(newer.lastModified() - 2 * 60 * 60 * 1000);
        // Only newer gets a registered duration of 65000 ms, so its row should read 01:05.
        ShadowMediaMetadataRetriever.addMetadata(newer.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    private void openSavedVideos() throws Exception {
        activity = Robolectric.buildActivity(MainSavedFiles.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.video_recycler_view);
        // The rows may be filled after setup returns, so this polls until the adapter exists and
        // every item has a child view. With no videos both counts are 0, and the wait ends as soon
        // as an adapter is set.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount();
            }
        });
    }

    private String rowText(int position, int id) {
        // position is a child index, which equals the adapter position only while every row is on
        // screen, as with two short rows.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Opens the row's popup menu and taps the item with the given title. */
    private void choose(int position, String title) {
        // Clicking the menu anchor shows the popup. The application shadow's latest popup window
        // is taken to be this menu.
        list.getChildAt(position).findViewById(R.id.popup_menu_in_video).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                // With a null view, performItemClick still runs the list's item listener for index
                // i. Every item whose text equals title is clicked.
                items.performItemClick(null, i, 0);
            }
        }
    }

    /**
     * Walks down through first children until it reaches a ListView. A non-group view met before
     * that ends in a ClassCastException.
     */
    private ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return findList(((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void listsTheVideosNewestFirstWithSizeAndDuration() throws Exception {
        makeTwoVideos();
        openSavedVideos();

        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: newer's lastModified is two hours later, so it takes row 0.
        assertEquals(newer.getName(), rowText(0, R.id.VideoTitleNew));
        assertEquals(older.getName(), rowText(1, R.id.VideoTitleNew));
        assertEquals(CommonUtils.getFileSize(newer.getPath()), rowText(0, R.id.VideoSizeNew));
        assertEquals("01:05", rowText(0, R.id.VideoResolutionNew));
        // With videos present the empty message is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.no_file_msg1).getVisibility());
    }

    @Test
    public void saysSoWhenThereIsNoVideo() throws Exception {
        openSavedVideos();

        // With nothing in the main folder the empty message shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_file_msg1).getVisibility());
    }

    @Test
    public void tapOnARowPlaysTheVideoThroughTheProvider() throws Exception {
        makeTwoVideos();
        openSavedVideos();

        list.getChildAt(0).findViewById(R.id.fileinfo_video_main_layout).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content://com.selrivik.anniversary.video.maker.provider/external_files/Aniversary%20Video%20Maker/Aniversary_newer.mp4",
                play.getData().toString());
        // Without this grant the receiving app could not open the content URI.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        makeTwoVideos();
        openSavedVideos();

        // Row 0 is newer, so only that file should go; the confirm dialog's positive button
        // carries out the delete.
        choose(0, "Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(newer.exists());
        assertTrue(older.exists());
        // The adapter drops the row in place, leaving one item.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("File Deleted!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheVideoToOtherApps() throws Exception {
        makeTwoVideos();
        openSavedVideos();

        // Row 1 is older, so its file is the one shared.
        choose(1, "Share");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertEquals(Uri.fromFile(older), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
