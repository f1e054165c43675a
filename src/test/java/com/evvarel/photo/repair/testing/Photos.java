package com.evvarel.photo.repair.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Pictures in the gallery and their picking.
 */
public final class Photos {
    private Photos() {
    }

    /** A gradient picture of the given size and format (from the name's extension) in the app's cache. */
    public static File make(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 90);
            }
        }
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        String format = name.substring(name.lastIndexOf('.') + 1).replace("jpg", "jpeg");
        ImageIO.write(image, format, file);
        return file;
    }

    /** A picture of random pixels (PNG), which compresses hardly at all, in the app's cache. */
    public static File noise(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    public static void grantStorage() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Answers the gallery pick that the screen started with the file. */
    public static void pick(Activity activity, File file) {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        if (!Intent.ACTION_PICK.equals(pick.getAction())) {
            throw new AssertionError("no gallery pick: " + pick);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
