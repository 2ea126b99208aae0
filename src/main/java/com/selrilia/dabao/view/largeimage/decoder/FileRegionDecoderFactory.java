/*
 * Opens a new BitmapRegionDecoder on the stored file path each time it is called; if the file
 * can't be read or decoded, the IOException goes to the caller.
 */
package com.selrilia.dabao.view.largeimage.decoder;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public class FileRegionDecoderFactory implements RegionDecoderFactory {

    private String path;

    public FileRegionDecoderFactory(String path) {
        this.path = path;
    }

    @Override
    public BitmapRegionDecoder createRegionDecoder() throws IOException {
        return BitmapRegionDecoder.newInstance(path, false);
    }
}
