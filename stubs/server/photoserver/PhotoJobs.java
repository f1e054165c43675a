/*
 * Decodes the uploaded picture with ImageIO, runs one pixel transform chosen by endpoint over the
 * ARGB array, and re-encodes it as opaque PNG; any endpoint not listed, skin-beautify included,
 * gets the 3×3 box blur brightened by 10%.
 */
package photoserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The server's photo jobs, as plain transforms of the pixels, one per endpoint: face repair
 * stretches the contrast and sharpens, cartoon posterizes (fewer levels for each later style that
 * the app sends), sketch draws the edges in pencil grey, colour tints the greys warm, and skin
 * beauty smooths and brightens.
 */
final class PhotoJobs {
    /** The cartoon styles (algo_type) in the app's order. */
    private static final List<String> STYLES = List.of("anime", "3d", "handdrawn", "sketch", "artstyle");

    private PhotoJobs() {
    }

    /** The processed picture as PNG, or null when the bytes are no picture. */
    static byte[] process(String endpoint, String style, byte[] picture) throws IOException {
        BufferedImage in = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        if (in == null) {
            return null;
        }
        int w = in.getWidth();
        int h = in.getHeight();
        int[] src = in.getRGB(0, 0, w, h, null, 0, w);
        int[] out = new int[src.length];
        switch (endpoint) {
            case "api/image/facerepair":
                repair(src, out, w, h);
                break;
            case "api/image/facecartoon":
                // Styles give 6, 5, 4, 3 or 2 levels in list order; an unknown or missing style
                // has index -1, taken as 0, so 6 levels; at 2 levels the step is 255 and each
                // channel snaps to 0 or 255.
                posterize(src, out, 6 - Math.max(0, STYLES.indexOf(style)));
                break;
            case "api/image/sketch-stylization":
                sketch(src, out, w, h);
                break;
            case "api/image/photocolor":
                colour(src, out);
                break;
            default:
                beautify(src, out, w, h);
                break;
        }
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w, h, out, 0, w);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(result, "png", bytes);
        return bytes.toByteArray();
    }

    private static int r(int c) { return (c >> 16) & 0xff; }
    private static int g(int c) { return (c >> 8) & 0xff; }
    private static int b(int c) { return c & 0xff; }
    private static int clamp(double v) { return (int) Math.max(0, Math.min(255, Math.round(v))); }
    private static int rgb(double r, double g, double b) { return 0xff000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b); }
    private static double luma(int c) { return 0.299 * r(c) + 0.587 * g(c) + 0.114 * b(c); }

    private static void repair(int[] src, int[] out, int w, int h) {
        int lo = 255, hi = 0;
        for (int c : src) {
            lo = Math.min(lo, (int) luma(c));
            hi = Math.max(hi, (int) luma(c));
        }
        double scale = hi > lo ? 255.0 / (hi - lo) : 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src[y * w + x];
                double[] sum = {0, 0, 0};
                for (int[] d : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
                    int n = src[Math.min(h - 1, Math.max(0, y + d[1])) * w + Math.min(w - 1, Math.max(0, x + d[0]))];
                    sum[0] += r(n); sum[1] += g(n); sum[2] += b(n);
                }
                out[y * w + x] = rgb((5 * r(c) - sum[0] - lo) * scale, (5 * g(c) - sum[1] - lo) * scale, (5 * b(c) - sum[2] - lo) * scale);
            }
        }
    }

    private static void posterize(int[] src, int[] out, int levels) {
        double step = 255.0 / (levels - 1);
        for (int i = 0; i < src.length; i++) {
            int c = src[i];
            out[i] = rgb(Math.round(r(c) / step) * step, Math.round(g(c) / step) * step, Math.round(b(c) / step) * step);
        }
    }

    private static void sketch(int[] src, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double gx = luma(src[y * w + Math.min(w - 1, x + 1)]) - luma(src[y * w + Math.max(0, x - 1)]);
                double gy = luma(src[Math.min(h - 1, y + 1) * w + x]) - luma(src[Math.max(0, y - 1) * w + x]);
                double v = 255 - Math.min(255, Math.hypot(gx, gy) * 2);
                out[y * w + x] = rgb(v, v, v);
            }
        }
    }

    private static void colour(int[] src, int[] out) {
        for (int i = 0; i < src.length; i++) {
            double l = luma(src[i]);
            out[i] = rgb(l * 1.1 + 20, l * 0.95 + 10, l * 0.75);
        }
    }

    private static void beautify(int[] src, int[] out, int w, int h) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double[] sum = {0, 0, 0};
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int n = src[Math.min(h - 1, Math.max(0, y + dy)) * w + Math.min(w - 1, Math.max(0, x + dx))];
                        sum[0] += r(n); sum[1] += g(n); sum[2] += b(n);
                    }
                }
                out[y * w + x] = rgb(sum[0] / 9 * 1.1, sum[1] / 9 * 1.1, sum[2] / 9 * 1.1);
            }
        }
    }
}
