/*
 * Builds a bottom popup for picking a clothes overlay for a photo and passes each choice to a
 * PhotoEditor. The constructor inflates the layout and wires every control. Two tabs flip isMale
 * and relabel the eight item buttons through refreshLabels and styleTab. The radio group sends
 * selections to onCheckedChanged, which decodes the matching bitmap and hands it to the editor,
 * and an eraser toggle switches the editor between erasing and clothes gestures. Callers set the
 * editor and listener and then call show; the cancel and confirm buttons dismiss the popup and
 * report to the listener.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.evvarel.photo.repair.R;
import com.evvarel.photo.repair.main.widget.PhotoEditor;

public final class ClothesPopup implements android.widget.RadioGroup.OnCheckedChangeListener {
    public final android.app.Activity activity;
    /**
     * Assigned near the end of the constructor; the tab, item and dismiss handlers read it through
     * this field, which is set before any of them can run.
     */
    public ImageButton eraserButton;
    /**
     * Index i of maleIcons and femaleIcons holds the icon for the button at index i of radioIds,
     * so all three lists must keep the same length and order; each has eight entries.
     */
    public final java.util.List<Integer> femaleIcons;
    /**
     * Set to true when any item other than the "no clothes" button is chosen, and reset to false
     * when that button is checked.
     */
    public boolean hasClothes;
    /**
     * Chooses which icons, labels and bitmaps are used; it starts as true, so the male set is the
     * initial state.
     */
    public boolean isMale;
    public final java.util.List<Integer> maleIcons;
    public final java.util.List<Integer> radioIds;
    public final android.view.View anchor;
    public final android.widget.PopupWindow popup;
    /**
     * May stay null; every editor call is null-checked, so until setEditor runs, selections only
     * change this popup's own state.
     */
    public PhotoEditor editor;
    public unnamed.ClothesPopup.ClothesListener listener;

    public ClothesPopup(android.app.Activity context, android.view.View anchor) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        this.activity = context;
        this.anchor = anchor;
        android.widget.PopupWindow popup = new android.widget.PopupWindow(context);
        this.radioIds = CollectionsKt.listOf(new Integer[]{
                R.id.rb_clothes1, R.id.rb_clothes2,
                R.id.rb_clothes3, R.id.rb_clothes4,
                R.id.rb_clothes5, R.id.rb_clothes6,
                R.id.rb_clothes7, R.id.rb_clothes8
        });
        this.maleIcons = CollectionsKt.listOf(new Integer[]{
                R.drawable.clothes_male01, R.drawable.clothes_male02,
                R.drawable.clothes_male03, R.drawable.clothes_male04,
                R.drawable.clothes_male05, R.drawable.clothes_male06,
                R.drawable.clothes_male07, R.drawable.clothes_male08
        });
        this.femaleIcons = CollectionsKt.listOf(new Integer[]{
                R.drawable.clothes_female01, R.drawable.clothes_female02,
                R.drawable.clothes_female03, R.drawable.clothes_female04,
                R.drawable.clothes_female05, R.drawable.clothes_female06,
                R.drawable.clothes_female07, R.drawable.clothes_female08
        });
        this.isMale = true;
        // Inflated with no parent; the popup takes this view as its content further down.
        android.view.View view = android.view.View.inflate(context, R.layout.pop_clothes_editor, null);
        android.widget.RadioButton rbNoNeed = view.findViewById(R.id.rb_clothes0);
        // Checked before the group's listener is attached, so this initial selection does not
        // reach onCheckedChanged.
        rbNoNeed.setChecked(true);
        android.widget.TextView tvMaleClothes = view.findViewById(R.id.tv_male_clothes);
        android.widget.TextView tvFemaleClothes = view.findViewById(R.id.tv_female_clothes);
        // Does nothing when the male tab is already active. Otherwise, if another item was
        // selected, checking the "no clothes" button fires onCheckedChanged with rb_clothes0,
        // which removes the current clothes before the labels switch to the male set.
        tvMaleClothes.setOnClickListener(v -> {
            if (!this.isMale) {
                this.isMale = true;
                rbNoNeed.setChecked(true);
                Intrinsics.checkNotNullExpressionValue(tvMaleClothes, "tvMaleClothes");
                styleTab(tvMaleClothes, true);
                Intrinsics.checkNotNullExpressionValue(tvFemaleClothes, "tvFemaleClothes");
                styleTab(tvFemaleClothes, false);
                Intrinsics.checkNotNullExpressionValue(view, "view");
                refreshLabels(view);
                // performClick goes through the eraser's own click handler, so the button's
                // selected state and the editor's mode change together.
                if (this.eraserButton.isSelected()) {
                    this.eraserButton.performClick();
                }
            }
        });
        // Same steps as the male tab handler, with the roles of the two tabs swapped and isMale
        // set to false.
        tvFemaleClothes.setOnClickListener(v -> {
            if (this.isMale) {
                this.isMale = false;
                rbNoNeed.setChecked(true);
                Intrinsics.checkNotNullExpressionValue(tvFemaleClothes, "tvFemaleClothes");
                styleTab(tvFemaleClothes, true);
                Intrinsics.checkNotNullExpressionValue(tvMaleClothes, "tvMaleClothes");
                styleTab(tvMaleClothes, false);
                Intrinsics.checkNotNullExpressionValue(view, "view");
                refreshLabels(view);
                if (this.eraserButton.isSelected()) {
                    this.eraserButton.performClick();
                }
            }
        });
        android.widget.RadioGroup rgList = view.findViewById(R.id.group_photo_clothes);
        rgList.setOnCheckedChangeListener(this);
        ImageButton eraserButton = view.findViewById(R.id.ib_eraser);
        // Toggles the selected state first and then reads it: a press that selects the button puts
        // the editor in eraser mode, and a press that deselects it returns the editor to clothes
        // gestures.
        eraserButton.setOnClickListener(v -> {
            eraserButton.setSelected(!eraserButton.isSelected());
            if (eraserButton.isSelected()) {
                PhotoEditor editor = this.editor;
                if (editor != null) {
                    editor.setEraserMode();
                }
            } else {
                PhotoEditor editor = this.editor;
                if (editor != null) {
                    editor.setClothesGestureMode();
                }
            }
        });
        Intrinsics.checkNotNullExpressionValue(eraserButton, "view.findViewById<ImageB\u2026}\n            }\n        }");
        this.eraserButton = eraserButton;
        // If the popup is showing, dismissing it runs the dismiss listener, which turns the eraser
        // off. If another item was chosen, checking "no clothes" then removes the clothes through
        // onCheckedChanged. After that the editor resets the portrait and the listener gets
        // onCancel.
        view.findViewById(R.id.ib_clothes_cancel).setOnClickListener(v -> {
            dismiss();
            rbNoNeed.setChecked(true);
            PhotoEditor editor = this.editor;
            if (editor != null) {
                editor.resetPortrait();
            }
            ClothesListener listener = this.listener;
            if (listener != null) {
                listener.onCancel();
            }
        });
        // Keeps the current selection and editor state; only the popup closes and the listener
        // gets onConfirm.
        view.findViewById(R.id.ib_clothes_confirm).setOnClickListener(v -> {
            dismiss();
            ClothesListener listener = this.listener;
            if (listener != null) {
                listener.onConfirm();
            }
        });
        popup.setContentView(view);
        // Not focusable and not dismissed by outside touches, so the popup stays open while the
        // window beneath keeps receiving input.
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.payMethodBottomDialog);
        popup.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        // Spans the full width and grows to the height of its content.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any dismissal, including one from cancel or confirm, takes the editor out of eraser
        // mode.
        popup.setOnDismissListener(() -> {
            if (this.eraserButton.isSelected()) {
                this.eraserButton.performClick();
            }
        });
        this.popup = popup;
    }

    /**
     * Guarded by isShowing, so a call while the popup is hidden does nothing and does not fire the
     * dismiss listener.
     */
    public final void dismiss() {
        if (this.popup.isShowing()) {
            this.popup.dismiss();
        }
    }

    public final boolean getHasClothes() {
        return this.hasClothes;
    }

    public final void setListener(ClothesListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
        // Turning the eraser off first means each new selection is applied in clothes gesture
        // mode.
        if (this.eraserButton.isSelected()) {
            this.eraserButton.performClick();
        }
        // Set before the switch, so every id except rb_clothes0 counts as having clothes.
        this.hasClothes = true;
        switch (checkedId) {
            case R.id.rb_clothes0:
                this.hasClothes = false;
                PhotoEditor editor = this.editor;
                if (editor != null) {
                    editor.removeClothes();
                }
                break;
            // Each item case decodes its bitmap from the mipmap resources rather than from the
            // drawable icons shown on the buttons, and picks male or female by isMale. For
            // example, rb_clothes3 with isMale false decodes clothes_female03. The bitmap is
            // decoded even when no editor is set.
            case R.id.rb_clothes1:
                Bitmap clothes = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male01) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female01);
                PhotoEditor editor1 = this.editor;
                if (editor1 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes, "clothes");
                    editor1.setClothes(activity, clothes);
                    break;
                } 
                break;
            case R.id.rb_clothes2:
                Bitmap clothes2 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male02) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female02);
                PhotoEditor editor2 = this.editor;
                if (editor2 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes2, "clothes");
                    editor2.setClothes(activity, clothes2);
                    break;
                } 
                break;
            case R.id.rb_clothes3:
                Bitmap clothes3 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male03) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female03);
                PhotoEditor editor3 = this.editor;
                if (editor3 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes3, "clothes");
                    editor3.setClothes(activity, clothes3);
                    break;
                } 
                break;
            case R.id.rb_clothes4:
                Bitmap clothes4 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male04) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female04);
                PhotoEditor editor4 = this.editor;
                if (editor4 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes4, "clothes");
                    editor4.setClothes(activity, clothes4);
                    break;
                } 
                break;
            case R.id.rb_clothes5:
                Bitmap clothes5 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male05) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female05);
                PhotoEditor editor5 = this.editor;
                if (editor5 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes5, "clothes");
                    editor5.setClothes(activity, clothes5);
                    break;
                } 
                break;
            case R.id.rb_clothes6:
                Bitmap clothes6 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male06) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female06);
                PhotoEditor editor6 = this.editor;
                if (editor6 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes6, "clothes");
                    editor6.setClothes(activity, clothes6);
                    break;
                } 
                break;
            case R.id.rb_clothes7:
                Bitmap clothes7 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male07) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female07);
                PhotoEditor editor7 = this.editor;
                if (editor7 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes7, "clothes");
                    editor7.setClothes(activity, clothes7);
                    break;
                } 
                break;
            case R.id.rb_clothes8:
                Bitmap clothes8 = this.isMale ? android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_male08) : android.graphics.BitmapFactory.decodeResource(this.activity.getResources(), R.mipmap.clothes_female08);
                PhotoEditor editor8 = this.editor;
                if (editor8 != null) {
                    android.app.Activity activity = this.activity;
                    Intrinsics.checkNotNullExpressionValue(clothes8, "clothes");
                    editor8.setClothes(activity, clothes8);
                    break;
                }
                break;
        }
    }

    /**
     * Must be called before selections can reach the editor; a later call replaces the editor.
     */
    public final void setEditor(PhotoEditor photoEditor) {
        Intrinsics.checkNotNullParameter(photoEditor, "photoEditor");
        this.editor = photoEditor;
    }

    public final void show() {
        // The popup sits at the bottom of the anchor's window with no
        // offset.
        this.popup.showAtLocation(this.anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Callback for the popup's two closing buttons; each method is called after dismiss.
     */
    public interface ClothesListener {
        void onCancel();
        void onConfirm();
    }

    /**
     * Swaps the icon and caption on each item button to the current gender's set. The view passed
     * in must be the inflated popup layout that contains those buttons.
     */
    public final void refreshLabels(android.view.View view) {
        int index = 0;
        for (Object obj : this.radioIds) {
            int i = index + 1;
            // Guard from Kotlin's indexed iteration; index can only go negative after the int
            // overflows.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            android.widget.RadioButton radioButton = view.findViewById(((Number) obj).intValue());
            android.graphics.drawable.Drawable[] compoundDrawables = radioButton.getCompoundDrawables();
            // Index 1 of getCompoundDrawables is the top drawable. Its bounds are copied to the
            // new icon because setCompoundDrawables draws with the bounds the drawable already
            // has, so the new icon keeps the old icon's size.
            android.graphics.drawable.Drawable icon = compoundDrawables[1];
            android.graphics.drawable.Drawable drawable = null;
            if (this.isMale) {
                Resources resources = this.activity.getResources();
                Drawable drawable2 = ResourcesCompat.getDrawable(resources, ((Number) this.maleIcons.get(index)).intValue(), null);
                if (drawable2 != null) {
                    drawable2.setBounds(icon.getBounds());
                    drawable = drawable2;
                }
                // If the resource yields no drawable, drawable stays null and the button loses its
                // top icon.
                radioButton.setCompoundDrawables(null, drawable, null, null);
                // i is the 1-based position, so the first button is formatted with 1 and the
                // eighth with 8.
                radioButton.setText(this.activity.getResources().getString(R.string.male_clothes_order, i));
            } else {
                Resources resources = this.activity.getResources();
                Drawable drawable3 = ResourcesCompat.getDrawable(resources, ((Number) this.femaleIcons.get(index)).intValue(), null);
                if (drawable3 != null) {
                    drawable3.setBounds(icon.getBounds());
                    drawable = drawable3;
                }
                radioButton.setCompoundDrawables(null, drawable, null, null);
                radioButton.setText(this.activity.getResources().getString(R.string.female_clothes_order, i));
            }
            index = i;
        }
    }

    /**
     * A selected tab gets black bold 18sp text and an unselected one gets gray regular 16sp text;
     * setTextSize with a plain float uses sp units.
     */
    public final void styleTab(android.widget.TextView tab, boolean selected) {
        if (selected) {
            tab.setTextColor(tab.getContext().getResources().getColor(R.color.text_black));
            tab.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
            tab.setTextSize(18.0f);
            return;
        }
        tab.setTextColor(tab.getResources().getColor(R.color.text_gray));
        tab.setTypeface(android.graphics.Typeface.DEFAULT);
        tab.setTextSize(16.0f);
    }
}
