/*
 * Shows a static function-detail layout whose only wired control is a back button that calls
 * onBackPressed.
 */
package com.evvarel.photo.repair.mine.ui;

import android.os.Bundle;

import com.evvarel.photo.repair.R;
import com.dalnonia.base.component.BaseActivity;

public final class FunctionDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_detail);

        findViewById(R.id.func_detail_back).setOnClickListener(v -> onBackPressed());
    }
}
