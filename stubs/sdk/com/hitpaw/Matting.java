package com.hitpaw;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for HitPaw's on-device matting SDK (not served by any registry). Instead of a model it
 * takes the most common colour along the picture's top and side edges as the background: pixels
 * near that colour become transparent in the mask, the others stay opaque. process() writes the
 * mask into the bitmap it is given, which must be mutable.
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
        // The background is the most common colour (in steps of 16 per channel) along the top and
        // the side edges; the bottom edge is left out, as the shoulders fill most of it. Its
        // colour is the mean of the edge pixels in that step.
        Map<Integer, long[]> counts = new HashMap<>();
        for (int x = 0; x < w; x++) {
            tally(counts, pixels[x]);
        }
        for (int y = 0; y < h; y++) {
            tally(counts, pixels[y * w]);
            tally(counts, pixels[y * w + w - 1]);
        }
        long[] best = Collections.max(counts.values(), (p, q) -> Long.compare(p[0], q[0]));
        int br = (int) (best[1] / best[0]), bg = (int) (best[2] / best[0]), bb = (int) (best[3] / best[0]);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int distance = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
            pixels[i] = distance < TOLERANCE ? Color.TRANSPARENT : (c | 0xFF000000);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void tally(Map<Integer, long[]> counts, int c) {
        int key = (Color.red(c) >> 4) << 8 | (Color.green(c) >> 4) << 4 | (Color.blue(c) >> 4);
        long[] sum = counts.computeIfAbsent(key, k -> new long[4]);
        sum[0]++;
        sum[1] += Color.red(c);
        sum[2] += Color.green(c);
        sum[3] += Color.blue(c);
    }

    public void release() {
        ready = false;
    }
}
