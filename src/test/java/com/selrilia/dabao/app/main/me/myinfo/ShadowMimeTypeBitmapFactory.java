package com.selrilia.dabao.app.main.me.myinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * BitmapFactory for the album picker's test: decodeFile names a PNG or JPEG file's type in
 * outMimeType from its first bytes, as the device's decoder does (the legacy shadow leaves it
 * empty); the rest is the legacy shadow's.
 */
@Implements(BitmapFactory.class)
public class ShadowMimeTypeBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        Bitmap bitmap = ShadowBitmapFactory.decodeFile(pathName, options);
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(pathName)) {
            if (options != null && in.read(head) == 3) {
                options.outMimeType = head[0] == (byte) 0x89 && head[1] == 'P' && head[2] == 'N' ? "image/png"
                        : head[0] == (byte) 0xFF && head[1] == (byte) 0xD8 && head[2] == (byte) 0xFF ? "image/jpeg" : null;
            }
        } catch (IOException e) {
            // no file: no type, as on a device
        }
        return bitmap;
    }
}
