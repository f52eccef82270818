// Stand-in for play-services-measurement's zzkg parcel (a user attribute), which no registry here serves:
// its values travel as one Bundle through the parcel.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzkg implements Parcelable {

    public final Bundle values;

    public zzkg(Bundle values) {
        this.values = values;
    }

    public static final Parcelable.Creator<zzkg> CREATOR = new Parcelable.Creator<zzkg>() {
        @Override
        public zzkg createFromParcel(Parcel parcel) {
            return new zzkg(parcel.readBundle(zzkg.class.getClassLoader()));
        }

        @Override
        public zzkg[] newArray(int size) {
            return new zzkg[size];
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
