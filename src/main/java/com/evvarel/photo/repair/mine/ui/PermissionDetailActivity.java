/*
 * Static screen for the permission details layout, whose back control goes through onBackPressed
 * to close it.
 */
package com.evvarel.photo.repair.mine.ui;

import android.os.Bundle;

import com.evvarel.photo.repair.R;
import com.dalnonia.base.component.BaseActivity;

public final class PermissionDetailActivity extends BaseActivity {
   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(R.layout.activity_permission_detail);
      findViewById(R.id.permission_detail_back).setOnClickListener(view -> onBackPressed());
   }
}
