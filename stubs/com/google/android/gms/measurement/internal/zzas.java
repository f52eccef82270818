// Stand-in for play-services-measurement's zzas parcel (an event), which no registry here serves:
// its values travel as one Bundle through the parcel.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzas implements Parcelable {

    public final Bundle values;

    public zzas(Bundle values) {
        this.values = values;
    }

    public static final Parcelable.Creator<zzas> CREATOR = new Parcelable.Creator<zzas>() {
        @Override
        public zzas createFromParcel(Parcel parcel) {
            return new zzas(parcel.readBundle(zzas.class.getClassLoader()));
        }

        @Override
        public zzas[] newArray(int size) {
            return new zzas[size];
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
