/*
 * Room entity for one history record: the user's phone, a new and an old image URL, an operation
 * type and a timestamp, keyed by recordId. It is also Parcelable. writeToParcel writes the six
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so the two must change together. equals, hashCode and toString each cover all
 * six fields.
 */
package com.evvarel.photo.repair.main.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

@Entity
public final class HistoryData implements Parcelable {
    /**
     * Android's Parcelable mechanism looks for a static field named CREATOR to rebuild instances
     * from a parcel.
     */
    public static final HistoryDataCreator CREATOR = new HistoryDataCreator();

    /**
     * With autoGenerate, inserting a row whose recordId is 0 lets Room assign the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int recordId;

    public String phone;
    public String imageUrl;
    public String oldImageUrl;
    public int operationType;
    public long updatedAt;

    /** Room builds rows through this one and sets the fields. */
    public HistoryData() {
    }

    @Ignore
    public HistoryData(int id, String phoneNum, String image_url, String old_image_url, int operation_type, long updated_at) {
        Intrinsics.checkNotNullParameter(phoneNum, "phone");
        Intrinsics.checkNotNullParameter(image_url, "image_url");
        Intrinsics.checkNotNullParameter(old_image_url, "old_image_url");

        this.recordId = id;
        this.phone = phoneNum;
        this.imageUrl = image_url;
        this.oldImageUrl = old_image_url;
        this.operationType = operation_type;
        this.updatedAt = updated_at;
    }

    public final int getId() {
        return this.recordId;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getOldImageUrl() {
        return this.oldImageUrl;
    }

    public final int getOperationType() {
        return this.operationType;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final long getUpdatedAt() {
        return this.updatedAt;
    }

    public static final class HistoryDataCreator implements Parcelable.Creator<HistoryData> {
        @Override
        public HistoryData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new HistoryData(parcel);
        }

        @Override
        public HistoryData[] newArray(int size) {
            return new HistoryData[size];
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "parcel");
        dest.writeInt(this.recordId);
        dest.writeString(this.phone);
        dest.writeString(this.imageUrl);
        dest.writeString(this.oldImageUrl);
        dest.writeInt(this.operationType);
        dest.writeLong(this.updatedAt);
    }

    @Ignore
    public HistoryData(Parcel parcel) {
        // The reads follow the write order in writeToParcel: int, three strings, int, long. A
        // string written as null makes requireNonNull throw NullPointerException here.
        this(parcel.readInt(), Objects.requireNonNull(parcel.readString()), Objects.requireNonNull(parcel.readString()), Objects.requireNonNull(parcel.readString()), parcel.readInt(), parcel.readLong());
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof HistoryData)) {
            return false;
        } else {
            HistoryData o = (HistoryData)other;
            if (this.recordId != o.recordId) {
                return false;
            } else if (!Intrinsics.areEqual(this.phone, o.phone)) {
                return false;
            } else if (!Intrinsics.areEqual(this.imageUrl, o.imageUrl)) {
                return false;
            } else if (!Intrinsics.areEqual(this.oldImageUrl, o.oldImageUrl)) {
                return false;
            } else if (this.operationType != o.operationType) {
                return false;
            } else {
                return this.updatedAt == o.updatedAt;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.recordId;
        // Calls hashCode on the three strings directly, so it throws NullPointerException if any
        // of them is null, as on a row built with the no-arg constructor before Room sets its
        // fields.
        result = result * 31 + this.phone.hashCode();
        result = result * 31 + this.imageUrl.hashCode();
        result = result * 31 + this.oldImageUrl.hashCode();
        result = result * 31 + this.operationType;
        result = result * 31 + Long.hashCode(this.updatedAt);
        return result;
    }

    @Override
    public String toString() {
        return "HistoryData(id=" + this.recordId + ", phone=" + this.phone + ", image_url=" + this.imageUrl + ", old_image_url=" + this.oldImageUrl + ", operation_type=" + this.operationType + ", updated_at=" + this.updatedAt + ")";
    }
}
