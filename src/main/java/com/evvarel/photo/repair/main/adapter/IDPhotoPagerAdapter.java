/*
 * Supplies ViewPager2 with a page count fixed in the constructor, creating a new
 * IDPhotoTypeFragment for each page position. FragmentStateAdapter manages the fragments and their
 * saved state through the given manager and lifecycle.
 */
package com.evvarel.photo.repair.main.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.evvarel.photo.repair.main.idphoto.IDPhotoTypeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class IDPhotoPagerAdapter extends FragmentStateAdapter {
    public final int itemCount;

    public IDPhotoPagerAdapter(FragmentManager manager, @NonNull Lifecycle lifecycle, int itemCount) {
        super(manager, lifecycle);
        Intrinsics.checkNotNullParameter(manager, "manager");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    @Override
    public Fragment createFragment(int position) {
        // The position, 0 to itemCount - 1, is passed through unchanged.
        return IDPhotoTypeFragment.Companion.newInstance(position);
    }
}
