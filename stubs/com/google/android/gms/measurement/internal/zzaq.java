// Stand-in for play-services-measurement's zzaq (the parameters of an event), which no registry here
// serves: the parameters are a Bundle, which b0 gives back.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

public final class zzaq {

    public final Bundle params;

    public zzaq(Bundle params) {
        this.params = params;
    }

    public static Bundle b0(zzaq eventParams) {
        return eventParams.params;
    }
}
