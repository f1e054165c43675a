/*
 * Hosts the camera screen. On creation it wires the back button, tints the navigation bar, puts a
 * new CameraFragment into the container and logs an IDPhoto/SelectSize event whose label is the
 * selected spec's name. When request 565 comes back with at least one denied permission, it shows
 * a camera permission hint toast.
 */
package com.evvarel.photo.repair.main.idphoto;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.evvarel.photo.repair.R;
import com.dalnonia.base.component.BaseActivity;

import java.util.ArrayList;

import unnamed.EventTracker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.CertificateSpec;
import unnamed.PhotoTemplates;
import unnamed.ToastUtil;

/**
 * Shows CameraFragment in camera_container and records which certificate spec was chosen. The
 * back button finishes through onBackPressed.
 */
public final class CameraActivity extends BaseActivity {

    /**
     * Static bridge used by the back button listener. The null check throws if the activity is
     * missing; otherwise the press goes to onBackPressed, so back behaviour lives in one place.
     */
    public static final void onBackClick(CameraActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.camera_back).setOnClickListener(view -> onBackClick(
            ((CameraActivity)this), view
        ));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.gradient_purple));

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        CameraFragment.Companion companion = CameraFragment.Companion;
        // replace rather than add, so a recreated activity ends with one fresh CameraFragment in
        // camera_container instead of a stacked second one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.camera_container, companion.newInstance())
            .commit();

        EventTracker eventTracker = EventTracker.INSTANCE;
        CameraActivity cameraActivity = this;
        CertificateSpec selectedSpec = PhotoTemplates.INSTANCE.getSelectedSpec();
        // The label defaults to an empty string so trackEvent always gets a non-null label. It is
        // replaced only when both the selected spec and its name are non-null.
        String string = "";
        if (selectedSpec != null) {
          String _specName = selectedSpec.getName();
          if (_specName != null) {
            string = _specName;
          }
        }
        eventTracker.trackEvent(
            cameraActivity, 
            /* eventCategory =  */ "IDPhoto", 
            /* eventAction =  */ "SelectSize", 
            /* eventLabel =  */ string);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 565 is the permission request code
        if (requestCode == 565 && (!(grantResults.length == 0))) {
            ArrayList unauthorizedPermissions = new ArrayList();
            // grantResults and permissions are parallel arrays, so index i pairs each result with
            // its permission name. For example, results {GRANTED, DENIED} add only permissions[1].
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    unauthorizedPermissions.add(permissions[i]);
                }
            }
            // Here only a denial gives visible feedback. A full grant changes nothing on this
            // screen.
            if (!unauthorizedPermissions.isEmpty()) {
                ToastUtil.INSTANCE.show(this, getResources().getString(R.string.camera_permission_tips));
            }
        }
    }
}
