package unnamed;

import android.view.View;

import com.dalnonia.base.dialog.BaseDialog;

/**
 * Receives clicks on the views whose ids a BaseDialog's controller lists.
 */
public interface OnDialogClickListener {
    void onClick(View view, BaseDialog dialog);
}
