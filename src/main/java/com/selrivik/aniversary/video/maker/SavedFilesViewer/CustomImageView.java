/*
 * An AppCompatImageView with no added behaviour, inflated from layout XML through its two-argument
 * constructor.
 */
package com.selrivik.aniversary.video.maker.SavedFilesViewer;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The thumbnail view of a saved-video row.
 */
public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
