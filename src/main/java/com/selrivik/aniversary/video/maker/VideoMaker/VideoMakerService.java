/*
 * Runs the last step of building an anniversary video as a background IntentService. It reads from
 * the start intent whether to add a frame image, a song or both to the video at the "out" path,
 * builds FFmpeg argument arrays and runs them through the FFmpeg library's callback handlers.
 * Frame-only and song-only each take one command. Both takes two: the frame overlay writes a temp
 * file, and its success handler starts the song command. Start and finish callbacks post a
 * progress notification and then a completion one, and mirror that state in a shared preference
 * flag.
 */
package com.selrivik.aniversary.video.maker.VideoMaker;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.selrivik.aniversary.video.maker.R;
import com.selrivik.aniversary.video.maker.SavedFilesViewer.MainSavedFiles;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoMakerService extends IntentService {
    private final String TAG = VideoMakerService.class.getName();
    /**
     * Set by loadFFmpegBinary and used by every exec method; it stays null until that method has
     * run.
     */
    FFmpeg ffmpeg;
    Intent localIntent;
    LocalBroadcastManager localBroadcastManager;

    /**
     * These paths are set per intent and read later inside the FFmpeg callbacks, so they must be
     * assigned before runFinalCommand starts a command.
     */
    String selSongPath, finalOutPutPath, imageToAudioOutputPath;
    int drawableId;
    /**
     * "hh" is the 12-hour clock and "a" adds the AM/PM marker; the pattern has no date part.
     */
    DateFormat dateFormat = new SimpleDateFormat("hh_mm_ss_SSS a");
    public String isFrameAddOrNot, isSongAddOrNot;
    /**
     * Preference file name and key under which showNotification and onCompleteNotification store
     * "YES_RUNNING" or "NOT_RUNNING".
     */
    public static final String mypreference = "MySharedProfrence";
    public static final String Name = "ProgressOrNot";
    /**
     * Created in onHandleIntent; the two notification methods write through it, so they rely on
     * onHandleIntent having run first.
     */
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;

    public VideoMakerService() {
        super(VideoMakerService.class.getName());
    }

    /**
     * IntentService calls this on its worker thread for each start intent. The order matters: the
     * binary is loaded before any execute call, and the editor and output path are set before the
     * callbacks that read them.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        loadFFmpegBinary();

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        // Each run takes the time it starts, e.g. "Aniversary_03_07_09_045 PM.mp4" for "hh_mm_ss_SSS a".
        finalOutPutPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/Aniversary_" + dateFormat.format(new Date()) + ".mp4";


        // Both flags are compared with "Yes" and "No" in runFinalCommand, so a missing extra
        // leaves null there and equals throws NullPointerException.
        isFrameAddOrNot = intent.getStringExtra("isFrame");
        isSongAddOrNot = intent.getStringExtra("isSong");
        imageToAudioOutputPath = intent.getStringExtra("out");
        runFinalCommand(imageToAudioOutputPath, intent);
        localIntent = new Intent("COMMAND_ALREADY_RUNNING_OR_NOT");
    }

    /**
     * Chooses the FFmpeg work from the two flags. Any pair other than the three handled ones, such
     * as "No" and "No", runs no command and posts no notification.
     */
    private void runFinalCommand(String out, Intent intent) {

        // scale2ref scales input 1, the frame, to the size of input 0, giving [i] as the scaled
        // frame and [m] as the video. Overlay then lays the frame over the video as [v]. "0:a?"
        // maps the video's audio only if it has one, and "-ac 2" writes two channels.
        if (isFrameAddOrNot.equals("Yes") && isSongAddOrNot.equals("No")) {
            // Defaults to 0 when absent. getResourceName throws Resources.NotFoundException for an
            // id that names no resource.
            drawableId = intent.getIntExtra("drawableId", 0);
            String framePath = getAbsolutePathFromDrawable(drawableId);
            String[] frameCmd = {
                    "-y",
                    "-i", out,
                    "-i", framePath,
                    "-filter_complex", "[1][0]scale2ref[i][m];[m][i]overlay[v]",
                    "-map", "[v]",
                    "-map", "0:a?",
                    "-ac", "2",
                    finalOutPutPath
            };
            execFrameAddCommand(frameCmd);
        } else if (isFrameAddOrNot.equals("No") && isSongAddOrNot.equals("Yes")) {
            selSongPath = intent.getStringExtra("selectedSongPath");
            // This command has no "-y". "-shortest" ends the output with the shorter input, so a
            // 30 s video with a 3 min song gives 30 s.
            String[] songCmd = {
                    "-i", out,
                    "-i", selSongPath,
                    "-shortest",
                    finalOutPutPath
            };
            execSongAddCommand(songCmd);
        } else if (isFrameAddOrNot.equals("Yes") && isSongAddOrNot.equals("Yes")) {
            // The name is fixed, so every frame-and-song run reuses this one temp file, and the
            // frame command's "-y" overwrites it.
            String temp_output_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + getResources().getString(R.string.CACHE_DIRECTORY_NAME) + "/temp_boath_converer_file.mp4";
            selSongPath = intent.getStringExtra("selectedSongPath");

            drawableId = intent.getIntExtra("drawableId", 0);
            String framePath = getAbsolutePathFromDrawable(drawableId);
            // Frame is overlaid first into a temp file; the song is added to it afterwards
            String[] frameCmd = {
                    "-y",
                    "-i", out,
                    "-i", framePath,
                    "-filter_complex", "[1][0]scale2ref[i][m];[m][i]overlay[v]",
                    "-map", "[v]",
                    "-map", "0:a?",
                    "-ac", "2",
                    temp_output_path
            };
            // The temp path is passed in so the success handler can feed it to the song step.
            execCommand1(frameCmd, temp_output_path);
        }

    }


    /**
     * Song-only handler. onFinish cancels progress notification 851 and calls
     * onCompleteNotification on success or failure; whether a ready notice follows depends on the
     * output file existing.
     */
    public void execSongAddCommand(String[] execEffCommand) {
        try {
            ffmpeg.execute(execEffCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(TAG, "FAILED Song add : " + s);
                    Toasty.error(getApplicationContext(), "Error. Please try again.", Toast.LENGTH_SHORT, true).show();
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS Song add : " + s);
                    Toasty.success(getApplicationContext(), "Your video is ready...", Toast.LENGTH_SHORT, true).show();
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, s);
                }

                @Override
                public void onStart() {
                    // showNotification also writes "YES_RUNNING" to the preference flag.
                    showNotification();
                    Toast.makeText(VideoMakerService.this, "Sond Adding command Started", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Song add Started : FFmpeg ");
                }

                @Override
                public void onFinish() {
                    NotificationManagerCompat.from(getApplicationContext()).cancel(851);
                    onCompleteNotification();
                    Log.e(TAG, "Song Add Command Finished : FFmpeg ");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
        }
    }


    /**
     * Frame-only counterpart with the same pairing of progress notification at start and
     * completion at finish.
     */
    public void execFrameAddCommand(String[] execEffCommand) {
        try {
            ffmpeg.execute(execEffCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toasty.error(getApplicationContext(), "Error. Please try again.", Toast.LENGTH_SHORT, true).show();
                    Log.e(TAG, "FAILED with output : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS with output : " + s);
                    Toasty.success(getApplicationContext(), "Your video is ready...", Toast.LENGTH_SHORT, true).show();
                }


                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onStart() {
                    showNotification();
                    Toast.makeText(VideoMakerService.this, "Frame Adding command Started", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Frame Add Started : FFmpeg ");
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "Frame Add Finished : FFmpeg ");
                    NotificationManagerCompat.from(getApplicationContext()).cancel(851);
                    onCompleteNotification();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
        }
    }

    /**
     * First of the two chained commands. Its onFinish leaves the progress notification and the
     * running flag in place, because on success execCommand2 continues and its onFinish clears
     * them. onFailure clears them itself, so a failed first step still ends the progress state.
     */
    public void execCommand1(String[] execEffCommand, String outputPath) {
        try {
            ffmpeg.execute(execEffCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    NotificationManagerCompat.from(getApplicationContext()).cancel(851);
                    onCompleteNotification();
                    Toasty.error(getApplicationContext(), "Error. Please try again.", Toast.LENGTH_SHORT, true).show();
                    Log.e(TAG, "FAILED Command1 : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    Log.e(TAG, "SUCCESS Command1 : " + s);
                    // Same arguments as the song-only command, but with the temp frame video as
                    // input 0. selSongPath comes from the field set in runFinalCommand.
                    String[] c = {"-i", outputPath, "-i", selSongPath, "-shortest", finalOutPutPath};
                    execCommand2(c);
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, s);
                }

                @Override
                public void onStart() {
                    showNotification();
                    Log.e(TAG, "Command1 Started : FFmpeg ");
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "Command1 Finished : FFmpeg ");
                }


            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
        }
    }


    /**
     * Second step. Its onStart posts nothing, since the progress notification from step one is
     * still showing.
     */
    public void execCommand2(String[] execEffCommand2) {
        try {
            ffmpeg.execute(execEffCommand2, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toasty.error(getApplicationContext(), "Error. Please try again.", Toast.LENGTH_SHORT, true).show();
                    Log.e(TAG, "FAILED Command2 : " + s);
                }

                @Override
                public void onSuccess(String s) {
                    Toasty.success(getApplicationContext(), "Your video is ready...", Toast.LENGTH_SHORT, true).show();
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, s);

                }

                @Override
                public void onStart() {
                    Log.e(TAG, "Command2 Started : FFmpeg ");
                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "Command2 Finished : FFmpeg ");
                    NotificationManagerCompat.from(getApplicationContext()).cancel(851);
                    onCompleteNotification();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Handle if FFmpeg is already running
            e.printStackTrace();
        }
    }


    /**
     * Id 851 is the one the finish handlers cancel, and posting again with the same id replaces
     * the shown notification. commit writes the flag synchronously before the notification
     * appears.
     */
    public void showNotification() {
        int notificationId = 851;
        editor.putString(Name, "YES_RUNNING");
        editor.commit();
        // Ongoing means the user cannot swipe it away. The builder keeps the last value set, so
        // the later setAutoCancel(false) wins over the earlier true.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Your aniversary video in progress....")
                .setAutoCancel(true)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false);

        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * Id 852 differs from 851, so this notice is separate from the progress one. The flag is reset
     * before the file check, so it returns to "NOT_RUNNING" even when no ready notice follows.
     */
    public void onCompleteNotification() {
        int notificationId = 852;
        editor.putString(Name, "NOT_RUNNING");
        editor.commit();
        // A failed command leaves no video, so nothing is said to be ready.
        if (!new File(finalOutPutPath).exists()) {
            return;
        }
        Intent intent_open = new Intent(this, MainSavedFiles.class);
        // Tapping the notice opens MainSavedFiles. FLAG_UPDATE_CURRENT updates an existing
        // PendingIntent with request code 0 instead of making a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent_open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Your aniversary video is ready!")
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(notificationId, mBuilder.build());
    }

    /**
     * getInstance runs only while the field is null, but loadBinary runs on every call. A load
     * failure is only logged, so the exec methods still go on to call execute.
     */
    public void loadFFmpegBinary() {
        try {
            if (ffmpeg == null) {
                Log.d(TAG, "loadFFmpegBinary: ");
                ffmpeg = FFmpeg.getInstance(this);
            }

            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onFailure() {
                    Log.e(TAG, "FFmpeg Load Fail...");
                }

                @Override
                public void onSuccess() {
                    Log.d(TAG, "FFmpeg currect loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Thrown when the device cannot run the FFmpeg binary; it is only logged, and ffmpeg
            // keeps whatever instance it already holds.
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the drawable as a PNG into the app's cache folder on external storage and returns
     * that file's path. runFinalCommand passes the path to FFmpeg as input 1. The path is returned
     * even if the write failed.
     */
    private String getAbsolutePathFromDrawable(int res) {
        //use the system resources to decode the file

        Bitmap bitMap = BitmapFactory.decodeResource(getResources(), res);

        //write the drawable as a PNG into the app's cache directory
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + getResources().getString(R.string.CACHE_DIRECTORY_NAME));
        // getResourceName returns "package:type/entry". For example,
        // "com.selrivik.anniversary.video.maker:drawable/frame1.png" becomes "frame1.png" after the
        // replace.
        String fileName = getResources().getResourceName(res) + ".png";
        // Only this exact prefix is stripped; a name under any other package or resource type
        // keeps its prefix, and the ":" and "/" stay in the file name.
        fileName = fileName.replace("com.selrivik.anniversary.video.maker:drawable/", "");


        // cacheDir is not created here. If the folder is missing, FileOutputStream throws
        // FileNotFoundException, which is printed, and no file is written.
        File frameFile = new File(cacheDir, fileName);
        try {
            FileOutputStream outStream = new FileOutputStream(frameFile);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rebuilt from cacheDir and fileName, so it names the same file as frameFile.
        String imagePath = cacheDir.getAbsolutePath() + "/" + fileName;

        Log.e("hiya", "Your IMAGE ABSOLUTE PATH:-" + imagePath);

        // This check only logs. The path is returned either way, so a missing frame shows up later
        // as an FFmpeg failure.
        if (!new File(imagePath).exists()) {
            Log.e("file", "no image file at location :" + imagePath);
        }

        return imagePath;
    }

}
