package com.minerix.xiner.bitmap.core.process;

import android.graphics.Bitmap;

/**
 * The simple interface of post bitmap processor.
 */
public interface BitmapProcessor {

    /**
     * Takes a bitmap and returns the bitmap to use after processing.
     */
    Bitmap process(Bitmap bitmap);
}
