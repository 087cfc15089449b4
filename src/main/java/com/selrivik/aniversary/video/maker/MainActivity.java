/*
 * Serves as the home screen: on start it asks for storage access on API 23 and later, then wires
 * two buttons. The create button reads the render flag from the preferences file that
 * VideoMakerService names. While that flag reads "YES_RUNNING" it shows a toast and stays put;
 * otherwise it makes sure the editor's cache folders exist, then starts VideoEditorActivity. The
 * other button opens MainSavedFiles. Nothing is kept between clicks, so each click reads the
 * preference afresh.
 */
package com.selrivik.aniversary.video.maker;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.selrivik.aniversary.video.maker.SavedFilesViewer.MainSavedFiles;
import com.selrivik.aniversary.video.maker.SavedFilesViewer.MyConstants;
import com.selrivik.aniversary.video.maker.VideoMaker.VideoEditorActivity;
import com.selrivik.aniversary.video.maker.VideoMaker.VideoMakerService;

import java.io.File;

/**
 * The app's start: opens the video editor or the saved videos.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only the write permission is checked, but read and write are requested together. Below
        // API 23 permissions are granted at install, so no prompt appears there.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }

        findViewById(R.id.btn_create_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VideoMakerService keeps this flag while ffmpeg renders, and ffmpeg runs one command at a time.
                SharedPreferences sharedpreferences = getSharedPreferences(VideoMakerService.mypreference, MODE_PRIVATE);
                // Comparing from the literal side means a missing key, which yields the ""
                // default, or any other value falls through to opening the editor.
                if ("YES_RUNNING".equals(sharedpreferences.getString(VideoMakerService.Name, ""))) {
                    Toast.makeText(MainActivity.this, "Your video is still being made. Please wait.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The folders are made before the editor starts. mkdirs just returns false when a
                // folder already exists, so repeat clicks are harmless.
                new File(MyConstants.CACHE_DIR).mkdirs();
                MyConstants.FILE_IMAGE_CACHE_DIR.mkdirs();
                startActivity(new Intent(MainActivity.this, VideoEditorActivity.class));
            }
        });

        findViewById(R.id.btn_my_videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MainSavedFiles.class));
            }
        });
    }
}
