/*
 * Lets the user pick photos, turns them into a slideshow clip with FFmpeg, previews it, and lets
 * the user choose an overlay frame and a song before saving. onCreate clears cached files and
 * starts the photo picker. onActivityResult queues copies of the picked photos as img0.jpg,
 * img1.jpg… on AsyncTask.SERIAL_EXECUTOR, then calls convertImageToVideo after a delay. When
 * FFmpeg succeeds, the clip plays in the video view and the frame strip is built. Taps on the
 * strip, and the song picker result, set fields that AfterSaveClick reads when the save menu item
 * is confirmed. AfterSaveClick either starts VideoMakerService or copies the clip to
 * finalOutPutPath.
 */
package com.selrivik.aniversary.video.maker.VideoMaker;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.nileshp.multiphotopicker.photopicker.activity.PickImageActivity;
import com.selrivik.aniversary.video.maker.MainActivity;
import com.selrivik.aniversary.video.maker.R;
import com.selrivik.aniversary.video.maker.SavedFilesViewer.MyConstants;
import com.selrivik.aniversary.video.maker.admanage.AppUtils;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as click listener for both buttons, but onClick reacts only to the song button
 * id.
 */
public class VideoEditorActivity extends AppCompatActivity implements View.OnClickListener {

    public final String TAG = VideoEditorActivity.class.getName();
    /**
     * Playback position applied in onPrepared; while it is 0, the prepared clip also starts
     * playing on its own.
     */
    private int position = 0;
    List<String> pathList;
    FFmpeg ffmpeg;
    ProgressDialog pd;
    private MediaController mediaController;
    private MyVideoView videoView;
    /**
     * outputPath is the intermediate FFmpeg clip in the cache folder. inputPath is the FFmpeg
     * image pattern img%d.jpg. finalOutPutPath is where the clip is copied when neither a frame
     * nor a song is chosen.
     */
    String outputPath, inputPath, finalOutPutPath;
    Context c = this;
    ImageView img;
    Button btn_add_frame, btn_add_song;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager RecyclerViewLayoutManager;
    LinearLayoutManager HorizontalLayout;
    private VidFrameRecyclerViewAdapter RecyclerViewHorizontalAdapter;
    ArrayList<Integer> frames;
    View ChildView;
    int RecyclerViewItemPosition;
    /**
     * 12-hour time with milliseconds and an AM/PM marker, for example 03_07_09_042 PM, so the file
     * names built from it contain a space. It is always formatted with the single date below, so
     * outputPath and finalOutPutPath carry the same timestamp.
     */
    DateFormat dateFormat = new SimpleDateFormat("hh_mm_ss_SSS a");
    /**
     * Captured once when the activity is constructed, so every name built from it during this
     * activity's life is identical.
     */
    Date date = new Date();
    String selectedSongPath;
    TextView t_name;
    LinearLayout l_song, l_frame;
    /**
     * Kept as the strings "Yes" and "No", not booleans; runFinalCommand compares them with equals,
     * so any other value matches none of its branches.
     */
    public String isFrameAddOrNot;
    public String isSongAddOrNot;
    /**
     * Resource id of the frame last tapped in the strip; it is only set when a position other than
     * 0 is chosen.
     */
    int drawableId;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_editor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Anniversary Video Editor");
        // Both flags must be non-null before runFinalCommand calls equals on them, so they start
        // as "No" here.
        isSongAddOrNot = "No";
        isFrameAddOrNot = "No";

        // Built once per activity from the fixed date, so repeated saves in the same session
        // target the same file.
        finalOutPutPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + "Aniversary_" + dateFormat.format(date) + ".mp4";

        // Removes leftover .mp4 clips and .png frame images from earlier sessions in the cache
        // folder; subfolders and other extensions are kept.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + getResources().getString(R.string.CACHE_DIRECTORY_NAME) + "/");
        File[] fList = folder.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, so nothing is
        // deleted in that case.
        if (fList != null) {
            for (File file : fList) {
                if (file.isFile() && (file.getName().endsWith(".mp4") || file.getName().endsWith(".png"))) {
                    file.delete();
                }
            }
        }

        // initView only launches the picker, and its result arrives after onCreate returns.
        // deleteFiles therefore empties and recreates the image cache before any copy is queued.
        initView();
        deleteFiles();
    }


    public void initView() {
        img = findViewById(R.id.image_frame);
        videoView = findViewById(R.id.videoView);

        btn_add_frame = findViewById(R.id.id_btn_add_frame);
        btn_add_song = findViewById(R.id.id_btn_add_song);

        l_frame = findViewById(R.id.frame_layout);
        t_name = findViewById(R.id.id_file_name);

        btn_add_frame.setOnClickListener(this);
        btn_add_song.setOnClickListener(this);


        // The video gets the full screen width and half the height; on a 1080x1920 display that is
        // 1080x960.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        videoView.setVideoSize(width, height / 2);

        // The overlay image gets the same half-screen height, so a frame drawn over it lines up
        // with the video area. FIT_XY stretches the frame to fill it.
        ViewGroup.LayoutParams params = img.getLayoutParams();
        //Changes the height and width to the specified *pixels*
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height / 2;
        img.requestLayout();
        img.setScaleType(ImageView.ScaleType.FIT_XY);

        // Shown from the start of copying until FFmpeg's onFinish. It is not cancelable, so the
        // user cannot leave mid-conversion with the dialog.
        pd = new ProgressDialog(c);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        // Creates the controller once, anchors it to the video view and attaches it there.
        if (mediaController == null) {
            mediaController = new MediaController(c);
            // Set the videoView that acts as the anchor for the MediaController.
            mediaController.setAnchorView(videoView);
            // Set MediaController for VideoView
            videoView.setMediaController(mediaController);
        }

        // Request code 1001 routes the picked list to the copy-and-convert branch of
        // onActivityResult; the extras limit the selection to between 3 and 30 photos.
        Intent mIntent = new Intent(this, PickImageActivity.class);
        mIntent.putExtra("KEY_LIMIT_MAX_IMAGE", 30);
        mIntent.putExtra("KEY_LIMIT_MIN_IMAGE", 3);
        startActivityForResult(mIntent, 1001);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_btn_add_song:

                // Request code 888 routes the chosen song back to the song branch of
                // onActivityResult.
                Intent i = new Intent(c, SongSelectorActivity.class);
                startActivityForResult(i, 888);

                break;


        }
    }

    /**
     * Fills frames before the adapter is created, because the adapter and the tap handler both
     * index into that list. The later setLayoutManager call replaces the first, so the strip
     * scrolls horizontally.
     */
    public void initRecyclerview() {
        AddItemsToRecyclerViewArrayList();
        recyclerView = findViewById(R.id.vid_recyclerview);
        RecyclerViewLayoutManager = new LinearLayoutManager(c);
        recyclerView.setLayoutManager(RecyclerViewLayoutManager);
        HorizontalLayout = new LinearLayoutManager(c, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(HorizontalLayout);
        // The adapter shares the frames list, so indexes seen by the tap handler match the bound
        // items.
        RecyclerViewHorizontalAdapter = new VidFrameRecyclerViewAdapter(frames);
        recyclerView.setAdapter(RecyclerViewHorizontalAdapter);

        // Called from FFmpeg's onSuccess, so the frame strip only becomes usable once a clip
        // exists.
        recyclerviewOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A canceled or empty result from either the photo picker or the song selector closes this
        // editor through the else branch.
        if (resultCode == RESULT_OK && data != null) {

            if (resultCode == RESULT_OK && requestCode == 1001) {
                pathList = data.getExtras().getStringArrayList("KEY_DATA_RESULT");
                // Shown before the copies are queued; execFFmpegBinary's onFinish dismisses it.
                pd.show();

                //////////////////// COPY PHOTOS TO SEPARATE DIRECTORY TO CREATE VIDEO/////////
                if (pathList != null && !pathList.isEmpty()) {
                    // The loop index becomes the file number, so photo order in the picker result
                    // is slide order, starting at img0 as the FFmpeg pattern expects.
                    for (int i = 0; i < pathList.size(); i++) {
                        File out = new File(MyConstants.IMAGE_CACHE_DIR);
                        File in = new File(pathList.get(i));
                        copyFileToDirectory(in, out, i);
                    }
                }

                //////////////START A THREAD BECAUSE IMAGES ARE SAVING IN SEPARATE THREAD////////
                ////////// HERE ITS DELAY THREAD BASED ON PHOTOS COUNT/////////////////
                int delay;
                // After the last copy, conversion waits a fixed time chosen by photo count: 10–18
                // photos wait 2000 ms, 19–30 wait 3500 ms, 31–40 wait 4500 ms, and any other
                // count, including fewer than 10, waits only 200 ms.
                if (pathList.size() >= 10 && pathList.size() <= 18) {
                    delay = 2000;
                } else if (pathList.size() >= 19 && pathList.size() <= 30) {
                    delay = 3500;
                } else if (pathList.size() >= 31 && pathList.size() <= 40) {
                    delay = 4500;
                } else {
                    delay = 200;
                }

                // Created on the main thread, so the delayed convertImageToVideo runs there, even
                // though the Runnable that posts it runs on the executor.
                Handler h = new Handler();
                // The copies run one after another on the serial executor, and this runs after them.
                AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                convertImageToVideo();
                            }
                        }, delay);
                    }
                });
            } else if (requestCode == 888) {
                // "NoPath" marks that no song was chosen; in that case the song flag goes back to
                // "No" while the returned name is still shown.
                String isAsset = data.getStringExtra("isAsset");
                String filePath = data.getStringExtra("filePath");
                String songName = data.getStringExtra("songName");
                selectedSongPath = filePath;

                if (filePath.equals("NoPath")) {
                    isSongAddOrNot = "No";
                } else {
                    isSongAddOrNot = "Yes";
                }

                t_name.setText(songName);

                Log.e(TAG, "" + isAsset);
                Log.e(TAG, "" + filePath);
                Log.e(TAG, "" + songName);
            }

        }else{
            finish();
        }


    }


    /**
     * The serial executor runs each copy after the previous one. Each file is renamed to
     * img<i>.jpg before the next copy starts, so two photos with the same file name from different
     * folders do not overwrite each other. Every copy gets a .jpg name whatever its source format,
     * and an IOException is only logged, so that index has no file.
     */
    private void copyFileToDirectory(final File inputPath, final File outputPath, final int i) {
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FileUtils.copyFileToDirectory(inputPath, outputPath);
                    // copyFileToDirectory keeps the source name, so the copied file is found under
                    // that name before it is renamed.
                    File from = new File(MyConstants.IMAGE_CACHE_DIR, FilenameUtils.getName(inputPath.getAbsolutePath()));
                    File to = new File(MyConstants.IMAGE_CACHE_DIR, "img" + i + ".jpg");
                    from.renameTo(to);
                    // After the scan, the returned URI is also broadcast as a media-scanner
                    // request so galleries pick up the renamed file.
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{to.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            sendBroadcast(intent);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        });


    }


    /**
     * Loads the FFmpeg binary, then builds one command that reads img0.jpg, img1.jpg… from the
     * image cache and writes outputPath in the cache folder.
     */
    private void convertImageToVideo() {

        loadFFmpegBinary();

        // Uses the same timestamp as finalOutPutPath, so the intermediate clip and the final copy
        // share a base name.
        outputPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) +
                "/" + getResources().getString(R.string.CACHE_DIRECTORY_NAME) + "/" + dateFormat.format(date) + ".mp4";

        inputPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) +
                "/" + getResources().getString(R.string.IMAGE_CACHE_DIRECTORY) + "/" + "img%d.jpg";

        // Below the stored API level N the mpeg4 encoder is used at 1/2 frame per second, 480x480,
        // so 5 photos give about 10 seconds. Otherwise libx264 with CRF 23 reads the images at 1/3
        // per second and scales to 640x480, so 5 photos give about 15 seconds.
        if (MyConstants.currentapiVersion < Build.VERSION_CODES.N) {
            String command1[] = {"-framerate", "1/2", "-start_number", "0", "-i", inputPath, "-vcodec", "mpeg4", "-q:v", "1", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-vf", "scale=480x480", outputPath};
            execFFmpegBinary(command1);
        } else {
            String command[] = {"-r", "1/3", "-i", inputPath, "-c:v", "libx264", "-crf", "23", "-pix_fmt", "yuv420p", "-s", "640x480", outputPath};
            execFFmpegBinary(command);

        }


    }

    /**
     * Runs the command asynchronously. onSuccess loads the clip into the player and builds the
     * frame strip. onFinish dismisses the progress dialog after success and after failure. If
     * another command is still running, the exception is printed and this command is not run.
     */
    public void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Toast.makeText(c, "Error! Please try again.", Toast.LENGTH_SHORT).show();
                    Log.e("FFmpeg", "FAILED with output : " + s);

                }

                @Override
                public void onSuccess(String s) {
                    // The clip is played through a FileProvider content URI for outputPath; the
                    // authority comes from a string resource, and the path must lie under a root
                    // configured for that provider.
                    Uri uri = FileProvider.getUriForFile(c, getString(R.string.file_provider_authority), new File(outputPath));
                    videoView.setVideoURI(uri);
                    videoView.requestFocus();
                    videoViewInit();
                    initRecyclerview();
                }

                @Override
                public void onProgress(String s) {
                    Log.e(TAG, "progress : " + s);
                }

                @Override
                public void onStart() {
                    Log.e(TAG, "Video Making Started : FFmpeg ");
                }

                @Override
                public void onFinish() {
                    pd.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the FFmpeg instance once created, but asks it to load the binary on every call. Load
     * failures and unsupported devices are only logged, so the later execute call is still
     * attempted.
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
            // Handle if FFmpeg is not supported by device
            Log.e(TAG, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Must be set up after setVideoURI; once the player is prepared it seeks to position and
     * starts only from the beginning.
     */
    private void videoViewInit() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(position);
                if (position == 0) {
                    videoView.start();
                }

                // A size change can move the video view's content, so the controller is anchored
                // to it again.
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        /*
                         * re-anchor media controller
                         */
                        mediaController.setAnchorView(videoView);
                    }
                });
            }
        });
    }

    /**
     * List order is strip order. Index 0 holds no_frame, which the tap handler treats as removing
     * the overlay, so it must stay first.
     */
    public void AddItemsToRecyclerViewArrayList() {
        frames = new ArrayList<>();
        frames.add(R.drawable.no_frame);
        frames.add(R.drawable.f2);
        frames.add(R.drawable.f12);
        frames.add(R.drawable.f16);
        frames.add(R.drawable.f18);
        frames.add(R.drawable.f20);
        frames.add(R.drawable.f1);
        frames.add(R.drawable.f3);
        frames.add(R.drawable.f4);
        frames.add(R.drawable.f5);
        frames.add(R.drawable.f6);
        frames.add(R.drawable.f7);
        frames.add(R.drawable.f8);
        frames.add(R.drawable.f9);
        frames.add(R.drawable.f10);
        frames.add(R.drawable.f11);
        frames.add(R.drawable.f13);
        frames.add(R.drawable.f14);
        frames.add(R.drawable.f15);
        frames.add(R.drawable.f17);
        frames.add(R.drawable.f19);
    }

    /**
     * The gesture detector returns true only on a single tap-up, so drags and flings select
     * nothing. The listener always returns false, so the RecyclerView still gets every event and
     * keeps scrolling.
     */
    public void recyclerviewOnClick() {
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            GestureDetector gestureDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent motionEvent) {
                    return true;
                }

            });

            @Override
            public boolean onInterceptTouchEvent(RecyclerView Recyclerview, MotionEvent motionEvent) {

                // Null when the touch falls between items; in that case nothing is selected.
                ChildView = Recyclerview.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (ChildView != null && gestureDetector.onTouchEvent(motionEvent)) {
                    RecyclerViewItemPosition = Recyclerview.getChildAdapterPosition(ChildView);
                    // Position 0 hides the overlay and clears the frame flag but leaves drawableId
                    // as it was. That does not matter, because runFinalCommand reads drawableId
                    // only when the flag is "Yes".
                    if (RecyclerViewItemPosition == 0) {
                        isFrameAddOrNot = "No";
                        img.setVisibility(View.INVISIBLE);
                    } else {
                        isFrameAddOrNot = "Yes";

                        drawableId = frames.get(RecyclerViewItemPosition);

                        img.setVisibility(View.VISIBLE);
                        // Disk caching is turned off here, so the overlay resource is not written
                        // to Glide's disk cache.
                        Glide.with(c).load(frames.get(RecyclerViewItemPosition)).diskCacheStrategy(DiskCacheStrategy.NONE).into(img);
                    }

                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView RV, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds right_button, the save action handled below.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Finishes on the Up arrow but still falls through to the super call at the end.
        if (id == android.R.id.home) {
            finish();
        }


        if (id == R.id.right_button) {
            // Confirming the dialog starts the save through AfterSaveClick, then returns to
            // MainActivity with CLEAR_TOP, finishes this screen and triggers the ad calls. The
            // no-frame, no-song copy runs on the main thread before that navigation.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title("Make Video")
                    .content("Do you want to create aniversary video?")
                    .positiveText("Yes")
                    .positiveColor(getResources().getColor(R.color.material_dialog_btn_color))
                    .negativeText("Cancel")
                    .positiveColor(getResources().getColor(R.color.material_dialog_btn_color))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            Toasty.warning(getApplicationContext(), "Checkout your notification area.", Toast.LENGTH_SHORT, true).show();
                            // Only the constructor is needed; it runs runFinalCommand on
                            // outputPath and the instance is not kept.
                            new AfterSaveClick();
                            dialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            AppUtils.viewNowFullScreenAd(getApplicationContext());
                            AppUtils.showFullScreenAd(getApplicationContext());
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                        }
                    });


            MaterialDialog dialog = builder.build();
            dialog.show();
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Inner, not static, so it reads the activity's flags, paths, drawableId and selectedSongPath
     * as they are at the moment of saving.
     */
    public class AfterSaveClick {

        AfterSaveClick() {
            runFinalCommand(outputPath);
        }

        public void runFinalCommand(String out) {

            // Three combinations start the service. With neither a frame nor a song, the clip is
            // copied into the app folder as it is.
            if (isFrameAddOrNot.equals("Yes") && isSongAddOrNot.equals("No")) {
                // Writes the chosen frame as a PNG into the cache folder before the service
                // starts; the returned path is discarded and the service is given only drawableId.
                getAbsolutePathFromDrawable(drawableId);
                Intent i = new Intent(c, VideoMakerService.class);
                i.putExtra("isFrame", isFrameAddOrNot);
                i.putExtra("isSong", isSongAddOrNot);
                i.putExtra("out", out);
                i.putExtra("drawableId", drawableId);
                startService(i);

            } else if (isFrameAddOrNot.equals("No") && isSongAddOrNot.equals("Yes")) {
                if (selectedSongPath.equals("NoPath")) {
                    Toast.makeText(c, "Please select a song.", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(c, VideoMakerService.class);
                    i.putExtra("isFrame", isFrameAddOrNot);
                    i.putExtra("isSong", isSongAddOrNot);
                    i.putExtra("out", out);
                    i.putExtra("selectedSongPath", selectedSongPath);
                    startService(i);

                }

            } else if (isFrameAddOrNot.equals("Yes") && isSongAddOrNot.equals("Yes")) {
                Intent i = new Intent(c, VideoMakerService.class);
                i.putExtra("isFrame", isFrameAddOrNot);
                i.putExtra("isSong", isSongAddOrNot);
                i.putExtra("out", out);
                i.putExtra("selectedSongPath", selectedSongPath);
                i.putExtra("drawableId", drawableId);
                startService(i);
            } else if (isFrameAddOrNot.equals("No") && isSongAddOrNot.equals("No")) {
                // Copies the intermediate clip unchanged to finalOutPutPath; an IOException is
                // only logged.
                try {
                    FileUtils.copyFile(new File(out), new File(finalOutPutPath));
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
            }

        }
    }


    /**
     * Decodes the drawable to a bitmap and writes it as a PNG in the cache folder. getResourceName
     * gives the package:type/entry form, and replace removes the listed prefix text wherever it
     * occurs, so when it matches, f12 becomes f12.png. That name is returned whether or not the
     * write succeeded.
     */
    private String getAbsolutePathFromDrawable(int res) {

        Bitmap bitMap = BitmapFactory.decodeResource(getResources(), res);
        File cacheDir = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + getResources().getString(R.string.CACHE_DIRECTORY_NAME));
        String fileName = (getResources().getResourceName(res) + ".png").replace("com.selrivik.anniversary.video.maker:drawable/","");
        File frameFile = new File(cacheDir, fileName);

        /* Create a file output stream*/
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(frameFile);
            /* Choose the file format of the image to be saved*/
            bitMap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            /* Call flush() method to flush data to the file*/
            outStream.flush();
            /* Call close() method to close the file*/
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This is the same file as frameFile, so a failed write shows up only as the "no image file"
        // log below.
        String sdPath = cacheDir.getAbsolutePath()+"/"+fileName;
        Log.e("hiya","Your IMAGE ABSOLUTE PATH:-"+ sdPath);
        if (!new File(sdPath).exists()) {
            Log.e("file", "no image file at location :" + sdPath);
        }

        return sdPath;
    }


    /**
     * Deletes each entry directly inside the .images folder and removes its matching MediaStore
     * image row. It then deletes a fixed temporary clip in the cache folder and makes sure the
     * image cache folder exists.
     */
    public void deleteFiles() {

        File f = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME) + "/" + ".images");

        if (f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++) {
                // File.delete returns false for a subfolder that is not empty, so only files and
                // empty folders are removed.
                new File(f, children[i]).delete();


                refreshStorageAfterDelete(this, new File(f, children[i]).getAbsolutePath());

            }
        }


        String temp_output_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME)
                + "/" + getResources().getString(R.string.CACHE_DIRECTORY_NAME) + "/" + "temp_boath_converer_file.mp4";
        new File(temp_output_path).delete();


        createImageCacheDirectory(getResources().getString(R.string.IMAGE_CACHE_DIRECTORY));

        // Runs a second creation attempt only when .images is missing; createImageCacheDirectory
        // only logs when the folder already exists, so repeating it has no other effect.
        if (!f.exists()) {
            createImageCacheDirectory(getResources().getString(R.string.IMAGE_CACHE_DIRECTORY));
        }

    }


    /**
     * mkdir creates only the last path segment, so it fails unless the app folder already exists.
     * The result is only logged.
     */
    public void createImageCacheDirectory(String fname) {

        String myfolder = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.APP_FOLDER_NAME)
                + "/" + fname;
        File f = new File(myfolder);
        if (!f.exists()) {
            if (!f.mkdir()) {
                Log.e("Create Folder", myfolder + " can't be created.");
            } else {
                Log.i("Create Folder", myfolder + " can be created.");
            }

        } else {
            Log.i("Create Folder", fname + " already exits.");
        }

    }

    /**
     * Finds the MediaStore image row whose DATA column equals path and deletes it by id. Only the
     * first matching row is removed, and a path with no row changes nothing.
     */
    private void refreshStorageAfterDelete(Context context, String path) {
        String[] projection = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + " = ?";
        String[] selectionArgs = {path};
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();

        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
        }
        c.close();
    }


    // For Horizontal recyclerView
    public class VidFrameRecyclerViewAdapter extends RecyclerView.Adapter<VidFrameRecyclerViewAdapter.MyView> {

        /**
         * Holds the same list object it was given, so getItemCount and onBindViewHolder always
         * reflect the activity's frames list.
         */
        private List<Integer> list;

        public class MyView extends RecyclerView.ViewHolder {
            private ImageView frameImage;

            public MyView(View view) {
                super(view);
                frameImage = view.findViewById(R.id.vid_image_frame_item);
            }
        }

        public VidFrameRecyclerViewAdapter(List<Integer> horizontalList) {
            this.list = horizontalList;
        }

        @Override
        public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_frame_items_in_video, parent, false);

            return new MyView(itemView);
        }

        @Override
        public void onBindViewHolder(final MyView holder, final int position) {
            // Each item is an Integer drawable resource id, which Glide loads as a thumbnail using
            // the application context.
            Glide.with(getApplicationContext()).load(list.get(position)).into(holder.frameImage);

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


}
