// Stand-in for play-services-measurement's zzaa parcel (a conditional user property), which no registry here serves:
// its values travel as one Bundle through the parcel.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzaa implements Parcelable {

    public final Bundle values;

    public zzaa(Bundle values) {
        this.values = values;
    }

    public static final Parcelable.Creator<zzaa> CREATOR = new Parcelable.Creator<zzaa>() {
        @Override
        public zzaa createFromParcel(Parcel parcel) {
            return new zzaa(parcel.readBundle(zzaa.class.getClassLoader()));
        }

        @Override
        public zzaa[] newArray(int size) {
            return new zzaa[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(values);
    }
}
