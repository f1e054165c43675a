package com.hitpaw;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for HitPaw's on-device matting SDK (not served by any registry). Instead of a model it
 * takes the colour of the picture's border as the background: pixels near that colour become
 * transparent in the mask, the others stay opaque. process() writes the mask into the bitmap it is
 * given, which must be mutable.
 */
public final class Matting {
    private static final int TOLERANCE = 60;
    private boolean ready;

    public void init(AssetManager assets, String modelPath, boolean useGpu) {
        ready = true;
    }

    public void process(Bitmap bitmap) {
        if (!ready || bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = pixels[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = pixels[y * w + x];
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int distance = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
            pixels[i] = distance < TOLERANCE ? Color.TRANSPARENT : (c | 0xFF000000);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public void release() {
        ready = false;
    }
}
