/*
 * Exercises VideoMakerService under Robolectric against real ffmpeg runs. setUp builds a 3-second
 * test clip in the cache folder and a 5-second tone as a song, and each test starts the service
 * with a different mix of the isFrame and isSong extras. run starts the service, blocks until its
 * shared-preference flag reads NOT_RUNNING, then checks that notification 851 is gone. render adds
 * the success checks and lists the output's streams with ffprobe. A finished video is judged by
 * notification 852 and that stream list, and a failed one by 852 being absent.
 */
package com.selrivik.aniversary.video.maker.VideoMaker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selrivik.aniversary.video.maker.R;
import com.selrivik.aniversary.video.maker.SavedFilesViewer.MyConstants;
import com.selrivik.aniversary.video.maker.TestSupport;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoMakerServiceTest {
    private File clip;
    private File song;
    /**
     * Robolectric shadow of the app's notification manager, where the notifications the service
     * posts are looked up by id.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDevice();
        // Real ffmpeg builds the inputs: the lavfi source testsrc gives a 3-second 320x240 video,
        // and sine gives a 5-second tone, so each test starts from known media.
        clip = TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc=duration=3:size=320x240", "-pix_fmt", "yuv420p",
                MyConstants.CACHE_DIR + "clip.mp4");
        song = TestSupport.ffmpeg("-f", "lavfi", "-i", "sine=duration=5", TestSupport.SDCARD + "/Music/song.mp3");
    }

    /** Starts the service as the system does and waits until it resets the "ProgressOrNot" flag. */
    private VideoMakerService run(Intent intent) throws Exception {
        intent.putExtra("out", clip.getPath());
        // Calling create and then startCommand(0, 1) mirrors a system start with flags 0 and
        // startId 1.
        final VideoMakerService service = Robolectric.buildService(VideoMakerService.class, intent).create().startCommand(0, 1).get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An unset flag reads as "", so polling stops only once the service has written
                // NOT_RUNNING.
                return "NOT_RUNNING".equals(service.getSharedPreferences(VideoMakerService.mypreference, 0)
                        .getString(VideoMakerService.Name, ""));
            }
        });
        assertNull(notifications.getNotification(851));
        return service;
    }

    /** Runs the service, checks the completion notification and returns the streams of its video. */
    private String render(Intent intent) throws Exception {
        VideoMakerService service = run(intent);
        assertNotNull(notifications.getNotification(852));
        assertTrue(service.finalOutPutPath.startsWith(MyConstants.MAIN_DIRECTORY_PATH + "Aniversary_"));
        // With csv=p=0, ffprobe prints each stream's codec_type on its own line, so a video with
        // sound gives "video\naudio" after trim.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "csv=p=0", service.finalOutPutPath).start();
        return IOUtils.toString(probe.getInputStream(), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void frameOnlyOverlaysTheFrame() throws Exception {
        String streams = render(new Intent().putExtra("isFrame", "Yes").putExtra("isSong", "No")
                .putExtra("drawableId", R.drawable.f1));

        assertEquals("video", streams);
        // Checks that the chosen drawable was written to the cache as a non-empty f1.png.
        assertTrue(new File(MyConstants.CACHE_DIR, "f1.png").length() > 0);
    }

    @Test
    public void songOnlyAddsTheSong() throws Exception {
        String streams = render(new Intent().putExtra("isFrame", "No").putExtra("isSong", "Yes")
                .putExtra("selectedSongPath", song.getPath()));

        assertEquals("video\naudio", streams);
    }

    @Test
    public void frameAndSongRunTwoChainedCommands() throws Exception {
        String streams = render(new Intent().putExtra("isFrame", "Yes").putExtra("isSong", "Yes")
                .putExtra("selectedSongPath", song.getPath()).putExtra("drawableId", R.drawable.f7));

        assertEquals("video\naudio", streams);
        // A non-empty intermediate file in the cache is the only sign checked that the frame and
        // song steps ran as two commands.
        assertTrue(new File(MyConstants.CACHE_DIR, "temp_boath_converer_file.mp4").length() > 0);
    }

    @Test
    public void aFailedCommandSaysNothingIsReady() throws Exception {
        // The song path is one that setUp never creates, so the ffmpeg command fails. The flag
        // must still reset and 851 must be cleared, but 852 must not be posted.
        run(new Intent().putExtra("isFrame", "No").putExtra("isSong", "Yes").putExtra("selectedSongPath", "/music/none.mp3"));

        assertNull(notifications.getNotification(852));
    }
}
