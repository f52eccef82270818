/*
 * Binder stub that decodes incoming measurement-service transactions and sends each one to the
 * matching abstract MeasurementService method. Each case reads its arguments from data in the
 * exact order the caller wrote them, calls the method, then writes a no-exception marker and any
 * result into reply. Void calls return at once. Calls that return a list break out to a shared
 * tail that writes the list. Codes with no case, such as 3 and 8, return false and write nothing.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.measurement.internal.zzaa;
import com.google.android.gms.measurement.internal.zzas;
import com.google.android.gms.measurement.internal.zzkg;
import com.google.android.gms.measurement.internal.zzp;

import java.util.List;

public abstract class MeasurementServiceStub extends BinderStub implements MeasurementService {

    public MeasurementServiceStub() {
        super("com.google.android.gms.measurement.internal.IMeasurementService");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Set only by the cases that break out of the switch; every other case returns before the
        // tail reads it.
        List list;
        switch (code) {
            case 1:
                // Each readParcelable call consumes the next value in data, so reordering these
                // reads would assign or parse every later argument wrongly.
                logEvent((zzas) ParcelHelper.readParcelable(data, zzas.CREATOR), (zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 2:
                setUserProperty((zzkg) ParcelHelper.readParcelable(data, zzkg.CREATOR), (zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 4:
                onAppLaunch((zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 5:
                logEventForApp((zzas) ParcelHelper.readParcelable(data, zzas.CREATOR), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case 6:
                resetAppData((zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 7:
                // List results break instead of returning, so the single tail after the switch
                // writes them.
                list = getAllUserProperties((zzp) ParcelHelper.readParcelable(data, zzp.CREATOR), ParcelHelper.readBoolean(data));
                break;
            case 9:
                byte[] bytes = logAndSerializeEvent((zzas) ParcelHelper.readParcelable(data, zzas.CREATOR), data.readString());
                reply.writeNoException();
                // The exception marker must come before the payload, matching the order in which
                // the caller reads the reply.
                reply.writeByteArray(bytes);
                return true;
            case 10:
                // Java evaluates arguments left to right, so the long is read first and then the
                // three strings, in that order.
                setCurrentScreen(data.readLong(), data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;
            case 11:
                String value = getAppInstanceId((zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                reply.writeString(value);
                return true;
            case 12:
                setConditionalUserProperty((zzaa) ParcelHelper.readParcelable(data, zzaa.CREATOR), (zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 13:
                updateConditionalUserProperty((zzaa) ParcelHelper.readParcelable(data, zzaa.CREATOR));
                reply.writeNoException();
                return true;
            case 14:
                list = getUserProperties(data.readString(), data.readString(), ParcelHelper.readBoolean(data), (zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                break;
            case 15:
                list = getUserPropertiesForApp(data.readString(), data.readString(), data.readString(), ParcelHelper.readBoolean(data));
                break;
            case 16:
                list = getConditionalUserProperties(data.readString(), data.readString(), (zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                break;
            case 17:
                list = getConditionalUserPropertiesForApp(data.readString(), data.readString(), data.readString());
                break;
            case 18:
                refreshAppState((zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 19:
                setDefaultEventParameters((Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR), (zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            case 20:
                requestAppSync((zzp) ParcelHelper.readParcelable(data, zzp.CREATOR));
                reply.writeNoException();
                return true;
            // Unknown codes leave reply untouched and report that the transaction was not handled.
            default:
                return false;
        }
        reply.writeNoException();
        // writeTypedList writes the element count and then each element, or -1 for a null list.
        reply.writeTypedList(list);
        return true;
    }
}
