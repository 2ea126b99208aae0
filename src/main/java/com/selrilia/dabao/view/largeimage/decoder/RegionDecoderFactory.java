/*
 * Supplies BitmapRegionDecoder instances on demand, so callers can defer opening the image source
 * until they need it.
 */
package com.selrilia.dabao.view.largeimage.decoder;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface RegionDecoderFactory {

    BitmapRegionDecoder createRegionDecoder() throws IOException;

}
