// Stand-in for play-services-measurement's zzp parcel (the app metadata), which no registry here serves:
// its values travel as one Bundle through the parcel.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzp implements Parcelable {

    public final Bundle values;

    public zzp(Bundle values) {
        this.values = values;
    }

    public static final Parcelable.Creator<zzp> CREATOR = new Parcelable.Creator<zzp>() {
        @Override
        public zzp createFromParcel(Parcel parcel) {
            return new zzp(parcel.readBundle(zzp.class.getClassLoader()));
        }

        @Override
        public zzp[] newArray(int size) {
            return new zzp[size];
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
