/*
 * Delivers a resulting Bitmap, or reports an error through the inherited onError.
 */
package com.selrilia.dabao.view.callback;

import android.graphics.Bitmap;

public interface BitmapCallback extends ErrorCallback {

    void onBitmap(Bitmap bitmap);
}
