/*
 * Scans the top level of the public Music folder once, in onCreate. Matching files go into songs
 * and their names into a parallel list that feeds the ListView, so a row position indexes both.
 * Both ways out go through sendSong, which ends with RESULT_OK and the same three extras, with
 * isAsset fixed to "No".
 */
package com.selrivik.aniversary.video.maker.VideoMaker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selrivik.aniversary.video.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the songs in the external Music folder. A tap returns the song; back returns "NoPath",
 * which the editor reads as no song.
 */
public class SongSelectorActivity extends AppCompatActivity {
    /**
     * Same order and length as the adapter's names; onItemClick relies on this to map a position
     * back to its file.
     */
    private final List<File> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_selector);
        getSupportActionBar().setTitle("Select Song");

        // listFiles is null when the folder is missing or unreadable, and the list then stays
        // empty.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        List<String> names = new ArrayList<>();
        if (files != null) {
            // Files compare by path, and since all share one folder, the rows appear in name
            // order.
            Arrays.sort(files);
            for (File file : files) {
                // The lower-cased name is used only for the extension test, so "SONG.MP3" matches
                // too, while the row still shows the original name.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".aac")
                        || name.endsWith(".wav") || name.endsWith(".ogg"))) {
                    songs.add(file);
                    names.add(file.getName());
                }
            }
        }

        ListView list = findViewById(R.id.song_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes songs directly; this holds only because names and songs
                // were filled in the same loop.
                sendSong(songs.get(position).getAbsolutePath(), songs.get(position).getName());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A cancelled result would close the editor, so leaving without a choice answers "NoPath".
        sendSong("NoPath", "No song selected");
    }

    private void sendSong(String filePath, String songName) {
        Intent intent = new Intent();
        intent.putExtra("isAsset", "No");
        intent.putExtra("filePath", filePath);
        intent.putExtra("songName", songName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
