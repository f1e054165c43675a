package com.evvarel.photo.repair.main.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvarel.photo.repair.R;

import java.util.Objects;

import kotlin.math.MathKt;

/**
 * A View that supports gesture operation
 */
public final class GestureImageView extends View {
    /** The scale gesture detector */
    public final ScaleGestureDetector scaleDetector;

    /** The gesture detector */
    public final GestureDetector gestureDetector;

    /** The clothes image view */
    public GestureImageView clothesView;

    /** The image matrix which describes the scale and translate */
    public final Matrix imageMatrix = new Matrix();

    /** The array to read matrix values */
    public final float[] matrixValues = new float[9];

    /** The max scale */
    public float maxScale;

    /** The min scale */
    public float minScale;

    /** The boolean to check whether currently is scaling */
    public boolean scaling;

    /** The copy of the original Bitmap on which the erased path will be painted */
    public Bitmap bitmap;

    /** The original Bitmap which was set by calling setBitmap */
    public Bitmap originalBitmap;

    /** The Canvas based on the copied Bitmap to paint the erased part */
    public Canvas maskCanvas;

    /** The Paint for erasing */
    public final Paint eraserPaint;

    /** The Paint for the preview circle */
    public final Paint circlePaint;

    /** The path of the erased strokes */
    public final Path path;

    /** Is touching and drawing */
    public boolean isDrawing;

    /** The multi touch */
    public boolean multiTouch;

    /** The brush width */
    public int  brushWidth = 300;

    /** The brush height */
    public int brushHeight = 300;

    /** The brush rect */
    public Rect brushRect;

    /** The preview rect */
    public Rect previewRect;

    /** The last X coordinate on the image matrix */
    public float lastX;

    /** The last Y coordinate on the image matrix */
    public float lastY;

    /** The touchSlop */
    public final float touchSlop;

    /** The Mode of gesture image view */
    public Mode mode;

    /** Whether the layout may no longer reset the image matrix */
    public boolean laidOut;

    public GestureImageView(Context context) {
        this(context, null, 0);
    }

    public GestureImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Constructor that takes a context and a set of attributes
        super(context, attrs, defStyleAttr);

        touchSlop = 4;
        path = new Path();
        mode = Mode.NORMAL;

        eraserPaint = new Paint();
        eraserPaint.setDither(true);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeWidth(20);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        circlePaint = new Paint();
        circlePaint.setDither(true);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(context.getResources().getColor(R.color.eraser_point));
        circlePaint.setStyle(Paint.Style.FILL);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // Apply the pinch first, then pull the scale back into [minScale, maxScale] about
                // the same focus. For example, with maxScale 2 and a result of 2.5, a second scale
                // by 2 / 2.5 = 0.8 brings it back to 2.
                scale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                imageMatrix.getValues(matrixValues);
                if (matrixValues[Matrix.MSCALE_X] > maxScale) {
                    scale(maxScale / matrixValues[Matrix.MSCALE_X], maxScale / matrixValues[Matrix.MSCALE_X],
                            detector.getFocusX(), detector.getFocusY());
                }
                if (matrixValues[Matrix.MSCALE_X] < minScale) {
                    scale(minScale / matrixValues[Matrix.MSCALE_X], minScale / matrixValues[Matrix.MSCALE_X],
                            detector.getFocusX(), detector.getFocusY());
                }
                invalidate();
                if(clothesView != null) {
                    clothesView.invalidate();
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
                scaling = true;
                return true;
            }

            @Override
            public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
                scaling = false;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(@NonNull MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // Pan is ignored during a pinch so the two gestures don't move the image at once.
                // The scroll distances are previous position minus current, so they are negated to
                // make the image follow the finger.
                if (!scaling) {
                    translate(-distanceX, -distanceY);
                    invalidate();
                    if(clothesView != null) {
                        clothesView.invalidate();
                    }
                }
                return true;
            }
        });

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Scale the image matrix
     *
     * @param scaleX the scale on the X-coordinates
     * @param scaleY the scale on the Y-coordinates
     * @param centerX the center of the scale on the X-coordinates
     * @param centerY the center of the scale on the Y-coordinates
     */
    public final void scale(float scaleX, float scaleY, float centerX, float centerY) {
        // Post-multiplying applies the zoom after any earlier scale and pan, so the focus point is
        // in view coordinates and stays fixed on screen.
        imageMatrix.postScale(scaleX, scaleY, centerX, centerY);
        // The clothes view gets the same change so both layers stay aligned. Its getImageMatrix
        // returns its live matrix, so the change applies in place.
        if(clothesView != null) {
            Matrix clothesMatrix = clothesView.getImageMatrix();
            if(clothesMatrix != null) {
                clothesMatrix.postScale(scaleX, scaleY, centerX, centerY);
            }
        }
    }

    /**
     * Translate the image matrix
     *
     * @param distanceX the distance on the X-coordinates
     * @param distanceY the distance on the Y-coordinates
     */
    public final void translate(float distanceX, float distanceY) {
        imageMatrix.postTranslate(distanceX, distanceY);
        if(clothesView != null) {
            Matrix clothesMatrix = clothesView.getImageMatrix();
            if(clothesMatrix != null) {
                clothesMatrix.postTranslate(distanceX, distanceY);
            }
        }
    }

    /**
     * Create a new view-sized bitmap with this image and the clothes image drawn by their matrices
     *
     * @return the new created bitmap
     */
    public final Bitmap composeBitmap() {
        // The result is the size of the view, not the bitmap, and the caller owns it.
        Bitmap newBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }

        if(clothesView != null) {
            Bitmap clothesBitmap = clothesView.getBitmap();
            // Throws if a clothes view is attached but has no bitmap yet.
            Objects.requireNonNull(clothesBitmap);
            canvas.drawBitmap(clothesBitmap, clothesView.getImageMatrix(), null);
        }

        return newBitmap;
    }

    @Nullable
    public final Bitmap getBitmap() {
        return bitmap;
    }

    @NonNull
    public final Matrix getImageMatrix() {
        return imageMatrix;
    }

    public final void setClothesImage(@Nullable GestureImageView clothesImage) {
        this.clothesView = clothesImage;
    }

    /**
     * Set the bitmap
     *
     * @param bitmap the bitmap to set
     */
    public final void setBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so resetBitmap before any setBitmap only clears the path.
        if (null == bitmap) {
            return;
        }

        this.originalBitmap = bitmap;
        // Drawing goes onto a mutable ARGB_8888 copy so CLEAR can produce transparency. The
        // original is kept untouched for resetBitmap.
        this.bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(this.bitmap);
        maskCanvas.drawBitmap(bitmap, 0, 0, null);
        invalidate();
    }

    /**
     * Resets the bitmap. Will display the initial image which was set by calling {@link #setBitmap(Bitmap)},
     * as if nothing was ever drawn.
     */
    public final void resetBitmap() {
        // The path must be cleared first, or the next onDraw would erase the old strokes again on
        // the fresh copy.
        path.reset();
        setBitmap(originalBitmap);
    }

    /**
     * Set the mode
     *
     * @param mode the mode
     */
    public final void setMode(@NonNull Mode mode) {
        this.mode = mode;
        // Stops the preview if the mode changes in the middle of a stroke.
        isDrawing = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null == bitmap) {
            return;
        }

        // The eraser path is burned into the copied bitmap before it is drawn, so erased pixels
        // become transparent.
        if (null != maskCanvas) {
            maskCanvas.drawPath(path, eraserPaint);
        }

        if (canvas != null) {
            canvas.drawBitmap(bitmap, imageMatrix, null);
        }

        if (isDrawing) {
            // The preview samples the composed image, including the clothes layer. That temporary
            // bitmap is recycled right after use.
            Bitmap composedBitmap = composeBitmap();
            if (canvas != null) {
                canvas.drawBitmap(composedBitmap, brushRect, Objects.requireNonNull(previewRect), null);
            }
            composedBitmap.recycle();

            imageMatrix.getValues(matrixValues);
            if (canvas != null) {
                // The circle sits at the centre of the preview. Its radius is scaled by the
                // current zoom to follow the on-screen stroke size.
                canvas.drawCircle(getWidth() - brushWidth / 2.0f, brushHeight / 2.0f,
                        eraserPaint.getStrokeWidth() * matrixValues[Matrix.MSCALE_X], circlePaint);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Once set, later layouts keep the user's zoom and pan, the scale limits and the brush
        // size unchanged.
        if (laidOut) {
            return;
        }

        if (bitmap != null) {
            // Zoom is limited to between half a fit and twice a fit. For the same sizes: maxScale
            // = max(2.16, 1.92) = 2.16 and minScale = min(0.54, 0.48) = 0.48.
            maxScale = Math.max(2.0f * getWidth() / bitmap.getWidth(), 2.0f * getHeight() / bitmap.getHeight());
            minScale = Math.min(1.0f * getWidth() / (2.0f * bitmap.getWidth()),
                    1.0f * getHeight() / (2.0f * bitmap.getHeight()));

            imageMatrix.reset();
            // Fit the longer side of the bitmap to the view, centre it horizontally and align it
            // to the bottom. For a 1080x1920 view and a 1000x2000 bitmap: factor = 1920 / 2000 =
            // 0.96, translateX = (1080 - 960) / 2 = 60, translateY = 0.
            float factor = bitmap.getHeight() > bitmap.getWidth() ? 1.0f * getHeight() / bitmap.getHeight() :
                    1.0f * getWidth() / bitmap.getWidth();
            imageMatrix.postScale(factor, factor);
            float translateX = (getWidth() - factor * bitmap.getWidth()) / 2;
            float translateY = getHeight() - factor * bitmap.getHeight();
            imageMatrix.postTranslate(translateX, translateY);

            // The path is stored in bitmap pixels, so dividing by the initial factor makes the
            // stroke about 10 view pixels wide at the starting zoom.
            eraserPaint.setStrokeWidth(10 / factor);
        }

        // The preview square is 40 % of the view width, for example 432 px on a 1080 px wide view.
        brushWidth = MathKt.roundToInt(getWidth() * 0.4f);
        brushHeight = brushWidth;
    }

    /**
     * Called when the screen state changed. Change this to true
     * so that later layouts no longer reset the image matrix.
     *
     * @param screenState the screen state
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        laidOut = true;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean handled = true;
        switch (mode) {
            case NORMAL: {
                handled = super.onTouchEvent(event);
                break;
            }

            case ERASER: {
                float eventX = event.getX();
                float eventY = event.getY();

                float[] points = new float[2];
                Matrix inverseMatrix = new Matrix();
                imageMatrix.invert(inverseMatrix);
                // The touch point is mapped into bitmap coordinates so that erased strokes stay
                // attached to the image at any zoom or pan.
                inverseMatrix.mapPoints(points, new float[]{eventX, eventY});

                final float pointX = points[0];
                final float pointY = points[1];

                // The source square is half the brush size and centred on the finger. Drawing it
                // into the full-size preview in the top-right corner magnifies it two times, for
                // example a 216 px square shown at 432 px.
                brushRect = new Rect((int)eventX - brushWidth / 4, (int)eventY - brushHeight / 4,
                        (int)eventX + brushWidth / 4, (int)eventY + brushHeight / 4);
                previewRect = new Rect(getWidth() - brushWidth, 0, getWidth(), brushHeight);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        isDrawing = true;
                        path.moveTo(pointX, pointY);
                        lastX = pointX;
                        lastY = pointY;
                        break;
                    }

                    case MotionEvent.ACTION_POINTER_DOWN: {
                        multiTouch = true;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        // This threshold is measured in bitmap pixels. Smaller moves are dropped,
                        // and each curve ends at the midpoint of the last two points to smooth the
                        // stroke.
                        if (Math.abs(pointX - lastX) >= touchSlop || Math.abs(pointY - lastY) >= touchSlop) {
                            path.quadTo(lastX, lastY, (pointX + lastX) / 2, (pointY + lastY) / 2);
                            lastX = pointX;
                            lastY = pointY;
                        }

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        isDrawing = false;
                        multiTouch = false;
                        // The path is never cleared between strokes. The whole path is cleared
                        // again on every onDraw, which is harmless because CLEAR is idempotent.
                        path.lineTo(lastX, lastY);
                        break;
                    }

                    default: {
                        break;
                    }
                }

                invalidate();
                break;
            }

            case GESTURE: {
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    public enum Mode {
        /** The normal mode */
        NORMAL,

        /** The gesture mode */
        GESTURE,

        /** The eraser mode */
        ERASER
    }
}
