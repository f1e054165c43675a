/*
 * Runs the account-removal screen: the removal button starts disabled and follows the state of a
 * checkbox, and pressing it shows a warning dialog. Confirming the dialog calls unregister on a
 * UserViewModel and shows a loading indicator. Two LiveData observers then end the flow: a result
 * with code 200 clears user data and closes the screen, and any other result or an error message
 * only shows a toast. Both paths hide the loading indicator. onCreate must bind the views first,
 * then call setupCheckBox to create the view model, then call observeViewModel, which reads it.
 */
package com.evvarel.photo.repair;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.evvarel.photo.repair.main.widget.TpisDilogNoTitle;
import com.evvarel.photo.repair.mine.vm.UserViewModel;
import com.dalnonia.base.component.BaseActivity;

import kotlin.jvm.internal.Intrinsics;
import unnamed.UnregisterResult;

public final class UnregisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created on first use by showWarnDialog and reused after that; the dialog callbacks read it
     * through getWarnDialog to dismiss it.
     */
    public TpisDilogNoTitle warnDialog;
    public UserViewModel userViewModel;
    public ImageButton backButton;
    public CheckBox infoCheckBox;
    public TextView unregisterButton;

    public final TpisDilogNoTitle getWarnDialog() {
        return this.warnDialog;
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, so neither branch runs and the click is ignored.
        Integer id = v != null ? v.getId() : null;
        if (id != null && id.intValue() == R.id.unregster_back_btn) {
            finish();
        } else if (id != null && id.intValue() == R.id.unregister_btn) {
            this.showWarnDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_unregister);
        View view = this.findViewById(R.id.unregster_back_btn);

        // checkNotNullExpressionValue throws if the layout lacks this id, so a missing view fails
        // here instead of at a later call.
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.unregster_back_btn)");
        this.backButton = (ImageButton)view;
        view = this.findViewById(R.id.unregister_choice_ok);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.unregister_choice_ok)");
        this.infoCheckBox = (CheckBox)view;
        view = this.findViewById(R.id.unregister_btn);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.unregister_btn)");
        this.unregisterButton = (TextView)view;
        ImageButton backBtn = this.backButton;
        if (backBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mBackBtn");
            backBtn = null;
        }

        backBtn.setOnClickListener(this);
        TextView unregisterBtn = this.unregisterButton;
        if (unregisterBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUnregisterBtn");
            unregisterBtn = null;
        }

        unregisterBtn.setOnClickListener(this);
        unregisterBtn = this.unregisterButton;
        if (unregisterBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUnregisterBtn");
            unregisterBtn = null;
        }

        // Disabled until the checkbox is ticked; onInfoCheckChanged enables or disables it after
        // that.
        unregisterBtn.setEnabled(false);
        // setupCheckBox must come before observeViewModel, because it creates userViewModel; in
        // the other order, observeViewModel would find the field null and throw.
        this.setupCheckBox();
        this.observeViewModel();
    }

    public final void setupCheckBox() {
        // ViewModelProvider scoped to this activity returns the same UserViewModel across
        // configuration changes, so a request already running keeps its observers.
        this.userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        CheckBox checkBox = this.infoCheckBox;
        if (checkBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mInfoCheckBox");
            checkBox = null;
        }

        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            UnregisterActivity.onInfoCheckChanged(UnregisterActivity.this, button, isChecked);
        });
    }

    public final void showWarnDialog() {
        // The dialog is built only once, so the resource strings are read on the first press only.
        if (this.warnDialog == null) {
            String title = this.getResources().getString(R.string.warn);
            Intrinsics.checkNotNullExpressionValue(title, "resources.getString(R.string.warn)");
            String text = this.getResources().getString(R.string.warntext);
            Intrinsics.checkNotNullExpressionValue(text, "resources.getString(R.string.warntext)");
            String submit = this.getResources().getString(R.string.unregister);
            Intrinsics.checkNotNullExpressionValue(submit, "resources.getString(R.string.unregister)");
            String cancel = this.getResources().getString(R.string.cancel);
            Intrinsics.checkNotNullExpressionValue(cancel, "resources.getString(R.string.cancel)");
            this.warnDialog = new TpisDilogNoTitle(title, text, submit, cancel, new TpisDilogNoTitle.OkCancelCallback() {
                @Override
                public void onOk() {
                    // The dialog is closed before unregister is called, so the loading indicator
                    // is the only thing shown while the request runs.
                    DialogFragment dialog = UnregisterActivity.this.getWarnDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                    UserViewModel model = UnregisterActivity.getUserViewModel(UnregisterActivity.this);
                    if (model == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mUserViewModel");
                        model = null;
                    }

                    model.unregister();
                    // The loading indicator stays visible until handleUnregisterResult or
                    // showMessage calls dismissLoading.
                    UnregisterActivity.this.showDefaultLoading();
                }

                @Override
                public void onCancel() {
                    DialogFragment dialog = UnregisterActivity.this.getWarnDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                }
            });
        }

        DialogFragment dialog = this.warnDialog;
        if (dialog != null) {
            // "unregister_warn" is the tag the fragment manager stores this dialog under.
            dialog.show(this.getSupportFragmentManager(), "unregister_warn");
        }

    }

    public static final UserViewModel getUserViewModel(UnregisterActivity activity) {
        return activity.userViewModel;
    }

    /**
     * Keeps the removal button enabled exactly while the checkbox is ticked, e.g. unticking it
     * disables the button again.
     */
    public static final void onInfoCheckChanged(UnregisterActivity activity, CompoundButton button, boolean isChecked) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        TextView unregisterBtn = activity.unregisterButton;
        if (unregisterBtn == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUnregisterBtn");
            unregisterBtn = null;
        }

        unregisterBtn.setEnabled(isChecked);
    }

    public final void observeViewModel() {
        UserViewModel model = this.userViewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUserViewModel");
            model = null;
        }

        // Both observers are bound to this activity's lifecycle, so their callbacks run only while
        // it is active and are removed when it is destroyed.
        model.getUnregisterResult().observe(this, result -> {
            UnregisterActivity.handleUnregisterResult(UnregisterActivity.this, result);
        });
        model.getErrorMessage().observe(this, message -> {
            UnregisterActivity.postMessage(UnregisterActivity.this, message);
        });
    }

    /**
     * Only a code of exactly 200 counts as success: user data is cleared, the screen closes and
     * the success string is shown. A null code or any other value, e.g. 500 with message "x",
     * shows "x"; with a null message nothing is shown. In every case the loading indicator is
     * dismissed.
     */
    public static final void handleUnregisterResult(UnregisterActivity activity, UnregisterResult result) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Integer code = result.getCode();
        if (code != null && code.intValue() == 200) {
            NxzApp app = NxzApp.Companion.getInstance();
            if (app != null) {
                app.clearUserData();
            }
            activity.finish();
            activity.showToast(activity.getResources().getString(R.string.unregister_success));
        } else {
            String msg = result.getMessage();
            if (msg != null) {
                activity.showToast(msg);
            }
        }
        activity.dismissLoading();
    }

    /**
     * Moves the toast onto the UI thread, since the error message may be delivered from another
     * thread.
     */
    public static final void postMessage(UnregisterActivity activity, String msg) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.runOnUiThread(() -> showMessage(msg, activity));
    }

    public static final void showMessage(String msg, UnregisterActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A null or empty message is replaced by the unregister_fail string, so a failure always
        // shows some text.
        if (msg == null || msg.length() == 0) {
            msg = activity.getString(R.string.unregister_fail);
        }

        Intrinsics.checkNotNullExpressionValue(msg, "if (it.isNullOrEmpty()) \u2026 it\n                    }");
        activity.showToast(msg);
        activity.dismissLoading();
    }
}
