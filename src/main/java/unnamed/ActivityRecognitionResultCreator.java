/*
 * Rebuilds an ActivityRecognitionResult from a safe-parcel encoded Parcel. validateObjectHeader
 * yields the end offset, and the loop reads tagged fields by id until it reaches that offset. Ids
 * 1 to 5 fill local values, and any other id is skipped. A field that never appears keeps its
 * default: null for the list and Bundle, zero for the numbers.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

public final class ActivityRecognitionResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // End offset of this object's payload; the loop stops there so nothing past the object is
        // read.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle extras = null;
        long timeMillis = 0;
        long elapsedRealtimeMillis = 0;
        int detectorInfoId = 0;
        ArrayList<DetectedActivity> probableActivities = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Id mapping: 1 activity list, 2 time, 3 elapsed realtime, 4 int id, 5 extras Bundle.
            if (fieldId != 1) {
                if (fieldId != 2) {
                    if (fieldId != 3) {
                        if (fieldId != 4) {
                            if (fieldId != 5) {
                                // Skipping advances past the field's payload, so a parcel carrying
                                // extra ids still decodes.
                                SafeParcelReader.skipUnknownField(parcel, header);
                            } else {
                                extras = SafeParcelReader.createBundle(parcel, header);
                            }
                        } else {
                            detectorInfoId = SafeParcelReader.readInt(parcel, header);
                        }
                    } else {
                        elapsedRealtimeMillis = SafeParcelReader.readLong(parcel, header);
                    }
                } else {
                    timeMillis = SafeParcelReader.readLong(parcel, header);
                }
            } else {
                probableActivities = SafeParcelReader.createTypedList(parcel, header, DetectedActivity.CREATOR);
            }
        }
        // Rejects the parcel unless the read position sits exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ActivityRecognitionResult(probableActivities, timeMillis, elapsedRealtimeMillis, detectorInfoId, extras);
    }

    @Override
    public final Object[] newArray(int size) {
        // Typed array so callers creating arrays through this creator get
        // ActivityRecognitionResult[].
        return new ActivityRecognitionResult[size];
    }
}
