/*
 * Describes the result of a version check: whether an update or a forced update is needed, and the
 * version code, name and update text. Only the forced-update flag has a getter. equals compares
 * all five fields, the two strings null-safely, and hashCode combines the same fields, so equal
 * objects give equal hashes.
 */
package com.evvarel.photo.repair.main.core.model;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public final class VersionCheckData {
    private boolean need_update;
    private boolean need_force_update;
    private int version_code;
    private String version_name;
    private String update_content;

    public final boolean getNeedForceUpdate() {
        return this.need_force_update;
    }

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

    @Override
    public int hashCode() {
        int result = this.need_update ? 1 : 0;
        // Example: need_update true, need_force_update false, version_code 3 gives result 1, then
        // partial = (1*31+0)*31+3 = 964.
        int partial = (result * 31 + (this.need_force_update ? 1 : 0)) * 31 + this.version_code;
        // Continuing the example with both strings null, Objects.hashCode gives 0 for each, so
        // this line yields 964*31*31 = 926404 and the method returns 926404.
        result = (partial * 31 + Objects.hashCode(this.version_name)) * 31;
        return result + Objects.hashCode(this.update_content);
    }

    @Override
    public String toString() {
        return "VersionCheckData(need_update=" + this.need_update + ", need_force_update=" + this.need_force_update + ", version_code=" + this.version_code + ", version_name=" + this.version_name + ", update_content=" + this.update_content + ")";
    }
}
