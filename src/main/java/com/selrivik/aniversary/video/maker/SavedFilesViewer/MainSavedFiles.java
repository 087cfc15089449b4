/*
 * Hosts FragmentVideoViewer in the saved_files_container view.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selrivik.aniversary.video.maker.R;

/**
 * Shows the saved videos; the completion notification opens it.
 */
public class MainSavedFiles extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_saved_files);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier one, and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.saved_files_container, new FragmentVideoViewer())
                    .commit();
        }
    }
}
