/*
 * Hosts an ID-photo editing surface built from an inflated layout, where a background, a
 * gesture-driven portrait layer and an optional clothes layer stack inside photoFrame, with four
 * labels showing the photo's millimetre and pixel size. setPhotoInfo loads the size strings and
 * the portrait, and the width-to-height ratio it stores is read back in onLayout to size
 * photoFrame. The mode setters decide which layer reacts to touch. getResultBitmap flattens the
 * background colour and both layers as placed on screen, while getPortraitAndBg exports only the
 * untransformed portrait over the colour.
 */
package com.evvarel.photo.repair.main.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import unnamed.CertificateSpec;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.evvarel.photo.repair.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

public final class PhotoEditor extends FrameLayout {

    /**
     * Pixel width divided by pixel height from the certificate's px size, read only by onLayout;
     * it stays 0 until setPhotoInfo parses a size.
     */
    public float aspectRatio;
    public FrameLayout photoFrame;
    public GestureImageView portraitView;

    public ImageView bgImageView;
    public MeasureView heightMmView;
    public MeasureView widthMmView;
    public MeasureView heightPxView;
    public MeasureView widthPxView;

    /**
     * Null while no clothes layer exists; setClothes creates it and removeClothes clears it, and
     * every mode setter and getResultBitmap checks for null first.
     */
    public GestureImageView clothesView;
    /**
     * Fill colour kept so that both export methods can paint it under the portrait; as a 0 int
     * colour it exports as fully transparent.
     */
    public int bgColor;

    // Default-argument constructor: mask bit 2 defaults attrs, bit 4 defaults style
    public PhotoEditor(Context context, AttributeSet attrs, int style, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : style);
    }

    public PhotoEditor(Context context) {
        this(context, null);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public PhotoEditor(Context context,
                       AttributeSet attrs) {
        this(context, attrs, 0);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    public PhotoEditor(Context context,
                       AttributeSet attrs,

                       int style) {
        super(context, attrs, style);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflating with this as the root attaches the layout as children of this view, and each
        // lookup below must find its view or the not-null check throws during construction.
        View view = View.inflate(context, R.layout.view_photo_editor, this);
        View findViewById = view.findViewById(R.id.fl_photo_edit);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.fl_photo_edit)");
        photoFrame = (FrameLayout) findViewById;
        View findViewById2 = view.findViewById(R.id.gestureImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.gestureImageView)");
        portraitView = (GestureImageView) findViewById2;
        View findViewById3 = view.findViewById(R.id.photo_edit_bg);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.photo_edit_bg)");
        bgImageView = (ImageView) findViewById3;
        View findViewById4 = view.findViewById(R.id.measure_width_px);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "view.findViewById(R.id.measure_width_px)");
        widthPxView = (MeasureView) findViewById4;
        View findViewById5 = view.findViewById(R.id.measure_height_px);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "view.findViewById(R.id.measure_height_px)");
        heightPxView = (MeasureView) findViewById5;
        View findViewById6 = view.findViewById(R.id.measure_width_mm);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "view.findViewById(R.id.measure_width_mm)");
        widthMmView = (MeasureView) findViewById6;
        View findViewById7 = view.findViewById(R.id.measure_height_mm);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "view.findViewById(R.id.measure_height_mm)");
        heightMmView = (MeasureView) findViewById7;
    }

    /**
     * The first call builds the clothes layer and wires it to the portrait; later calls only swap
     * the bitmap on the existing layer, so the layer keeps its place in the frame.
     */
    public final void setClothes(Context context,
                                 Bitmap clothes) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clothes, "clothes");
        GestureImageView gestureImageView = clothesView;
        if (gestureImageView == null) {
            GestureImageView clothesLayer = new GestureImageView(context);
            clothesLayer.setBitmap(clothes);
            // A newly added layer always starts in GESTURE mode, whatever mode the editor was set
            // to before, so call a mode setter afterwards if another layer should react.
            clothesLayer.setMode(GestureImageView.Mode.GESTURE);
            // Both MATCH_PARENT, so the clothes layer fills photoFrame and its image matrix works
            // in the frame's coordinates.
            clothesLayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            clothesView = clothesLayer;
            // Inserting at index 2 puts clothes above the first two children of photoFrame in
            // drawing order; ViewGroup.addView throws if the frame holds fewer than two children.
            photoFrame.addView(clothesView, 2);

            //增加衣服之后需要通知人物
            portraitView.setClothesImage(clothesView);
        } else {
            Intrinsics.checkNotNull(gestureImageView);
            gestureImageView.setBitmap(clothes);
        }
    }

    /**
     * Only the on-screen background changes at once; exported bitmaps read the stored value when
     * they are built.
     */
    public final void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        bgImageView.setBackgroundColor(bgColor);
    }

    public final void setPortrait(Bitmap bitmap) {
        portraitView.setBitmap(bitmap);
    }

    /**
     * A null certificate, or a null size string, leaves the labels and aspectRatio untouched, but
     * the portrait is set in every case.
     */
    public final void setPhotoInfo(CertificateSpec certificate,
                                   Bitmap portrait) {
        String str;
        List<String> split;
        String str2;
        List<String> split2;
        if (certificate != null) {
            str = certificate.getMmSize();
            if (str != null) {
                // Splitting on "*" turns a string such as "35*45" into ["35", "45"]; a string
                // without "*" yields one element and get(1) throws.
                split = StringsKt.split(str, new String[]{"*"}, false, 0);
                if (split != null) {
                    widthMmView.setText(split.get(0) + "mm");
                    heightMmView.setText(split.get(1) + "mm");
                }
            }
        }
        if (certificate != null) {
            str2 = certificate.getPxSize();
            if (str2 != null) {
                split2 = StringsKt.split(str2, new String[]{"*"}, false, 0);
                if (split2 != null) {
                    widthPxView.setText(split2.get(0) + "px");
                    heightPxView.setText(split2.get(1) + "px");
                    // For "413*579" this gives 413 / 579 ≈ 0.713, which sends onLayout into the
                    // tall branch; a non-numeric part makes parseFloat throw, and a zero height
                    // gives Infinity or NaN.
                    aspectRatio = Float.parseFloat(split2.get(0)) / Float.parseFloat(split2.get(1));
                }
            }
        }
        portraitView.setBitmap(portrait);
    }

    /**
     * Layers are painted in stacking order onto a bitmap the size of portraitView: background
     * colour, then portrait, then clothes, each drawn through its view's image matrix so that
     * moves and zooms match what is on screen.
     */
    public final Bitmap getResultBitmap() {
        Bitmap portrait = portraitView.getBitmap();
        Bitmap clothes = clothesView != null ? clothesView.getBitmap() : null;
        // Bitmap.createBitmap throws on a zero width or height, so this must run after
        // portraitView has been laid out.
        Bitmap resultBit = Bitmap.createBitmap(portraitView.getWidth(), portraitView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBit);
        canvas.drawColor(bgColor);
        if (portrait != null) {
            canvas.drawBitmap(portrait, portraitView.getImageMatrix(), null);
        }
        if (clothes != null) {
            Matrix clothesMatrix = clothesView != null ? clothesView.getImageMatrix() : null;
            // An identity Matrix is the fallback if the clothes view returns no matrix, which
            // draws the clothes at their bitmap origin.
            canvas.drawBitmap(clothes, clothesMatrix != null ? clothesMatrix : new Matrix(), null);
        }
        Intrinsics.checkNotNullExpressionValue(resultBit, "resultBit");
        return resultBit;
    }

    /**
     * The portrait's clothes reference is cleared even when no layer exists, so calling this twice
     * is harmless.
     */
    public final void removeClothes() {
        GestureImageView gestureImageView = clothesView;
        if (gestureImageView != null) {
            photoFrame.removeView(gestureImageView);
            clothesView = null;
        }
        portraitView.setClothesImage(null);
    }

    public final void resetPortrait() {
        portraitView.resetBitmap();
    }

    /**
     * Portrait gesture mode and clothes gesture mode are mirror images: one layer takes GESTURE
     * and the other NORMAL, so touches move only one layer at a time.
     */
    public final void setPortraitGestureMode() {
        portraitView.setMode(GestureImageView.Mode.GESTURE);
        if (clothesView != null) {
            GestureImageView gestureImageView = clothesView;
            gestureImageView.setMode(GestureImageView.Mode.NORMAL);
        }
    }

    public final void setClothesGestureMode() {
        portraitView.setMode(GestureImageView.Mode.NORMAL);
        if (clothesView != null) {
            GestureImageView gestureImageView = clothesView;
            gestureImageView.setMode(GestureImageView.Mode.GESTURE);
        }
    }

    /**
     * Erasing applies only to the portrait; the clothes layer, if present, is frozen in NORMAL.
     */
    public final void setEraserMode() {
        portraitView.setMode(GestureImageView.Mode.ERASER);
        if (clothesView != null) {
            GestureImageView gestureImageView = clothesView;
            gestureImageView.setMode(GestureImageView.Mode.NORMAL);
        }
    }

    public final void setNormalMode() {
        portraitView.setMode(GestureImageView.Mode.NORMAL);
        if (clothesView != null) {
            GestureImageView gestureImageView = clothesView;
            gestureImageView.setMode(GestureImageView.Mode.NORMAL);
        }
    }

    /**
     * Unlike getResultBitmap, the output is sized to the portrait bitmap itself and drawn with an
     * identity matrix, so on-screen moves, zooms and clothes are left out; it throws if no
     * portrait bitmap is set.
     */
    public final Bitmap getPortraitAndBg() {
        Bitmap portrait = portraitView.getBitmap();
        Intrinsics.checkNotNull(portrait);
        Bitmap resultBit = Bitmap.createBitmap(portrait.getWidth(), portrait.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBit);
        canvas.drawColor(bgColor);
        canvas.drawBitmap(portrait, new Matrix(), null);
        Intrinsics.checkNotNullExpressionValue(resultBit, "resultBit");
        return resultBit;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size the photo frame to the photo's aspect ratio, keeping a 72dp margin
        ViewGroup.LayoutParams lp = photoFrame.getLayoutParams();
        int width;
        int height;
        // Wide photo: fit the width. With a 1080 px view, 72dp = 216 px and a ratio of 1.5, width
        // = 864 and height = round(864 / 1.5) = 576.
        if (aspectRatio > 1.0F) {
            width = getWidth() - SizeUtils.dp2px(72.0F);
            height = MathKt.roundToInt(width / aspectRatio);
        } else if (aspectRatio < 1.0F) {
            // Tall photo, including aspectRatio 0 before any size is set, which yields a frame of
            // width 0. With a 1600 px height, 72dp = 216 px and a ratio of 0.72, height = 1384 and
            // width = round(1384 × 0.72) = 996.
            height = getHeight() - SizeUtils.dp2px(72.0F);
            width = MathKt.roundToInt(height * aspectRatio);
            // Clamp to the screen width: 216 + 996 > 1080, so width = 1080 − 216 = 864 and height
            // = round(864 / 0.72) = 1200.
            if (SizeUtils.dp2px(72.0F) + width > ScreenUtils.getScreenWidth()) {
                width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(72.0F);
                height = MathKt.roundToInt(width / aspectRatio);
            }
        } else {
            // A ratio of exactly 1 gives a square frame that fits the shorter side of this view.
            width = Math.min(getWidth(), getHeight()) - SizeUtils.dp2px(72.0F);
            height = width;
        }
        lp.width = width;
        lp.height = height;
        // setLayoutParams requests another layout, so photoFrame takes its new size on the next
        // pass.
        photoFrame.setLayoutParams(lp);
    }
}
