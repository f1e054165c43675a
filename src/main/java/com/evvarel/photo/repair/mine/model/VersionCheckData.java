/*
 * Carries an update-check result: whether an update exists, whether it is forced, and the version
 * code, name and change notes. It adds value equality, hashing and a readable dump over all five
 * fields.
 */
package com.evvarel.photo.repair.mine.model;

import kotlin.jvm.internal.Intrinsics;

public final class VersionCheckData {

    /**
     * Getters expose the two flags, the name and the notes; version_code is read only by equals,
     * hashCode and toString.
     */
    private boolean need_update;

    private boolean need_force_update;

    public final boolean getNeedForceUpdate() {
        return need_force_update;
    }

    public final boolean getNeedUpdate() {
        return need_update;
    }

    public final String getVersionName() {
        return version_name;
    }

    public final String getUpdateContent() {
        return update_content;
    }

    private int version_code;
    private String version_name;
    private String update_content;

    /**
     * Compares the three primitives first, then version name and update content through
     * Intrinsics.areEqual, which treats two nulls as equal.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof VersionCheckData)) {
            return false;
        } else {
            VersionCheckData data = (VersionCheckData)other;
            if (this.need_update != data.need_update) {
                return false;
            } else if (this.need_force_update != data.need_force_update) {
                return false;
            } else if (this.version_code != data.version_code) {
                return false;
            } else if (!Intrinsics.areEqual(this.version_name, data.version_name)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.update_content, data.update_content);
            }
        }
    }

    /**
     * Booleans count as 1 or 0 and each step multiplies the running result by 31; for need_update
     * true, no forced update and code 5 the result is (1*31+0)*31+5 = 966 before the name and
     * content hashes are folded in.
     */
    @Override
    public int hashCode() {
        int result = this.need_update ? 1 : 0;
        result = result * 31 + (this.need_force_update ? 1 : 0);
        result = result * 31 + this.version_code;
        result = result * 31 + this.version_name.hashCode();
        return result * 31 + this.update_content.hashCode();
    }

    @Override
    public String toString() {
        boolean needUpdate = this.need_update;
        boolean needForceUpdate = this.need_force_update;
        int versionCode = this.version_code;
        String versionName = this.version_name;
        String updateContent = this.update_content;
        return "VersionCheckData(need_update=" + needUpdate + ", need_force_update=" + needForceUpdate + ", version_code=" + versionCode + ", version_name=" + versionName + ", update_content=" + updateContent + ")";
    }

}
