/*
 * Rebuilds TileOverlayOptions from a parcel. Fields are read while the parcel position is below
 * validateObjectHeader, and the collected values are then passed to the constructor.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Creator for TileOverlayOptions
 */
public final class TileOverlayOptionsCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int validateObjectHeader = SafeParcelReader.M(parcel);
    IBinder iBinder = null;
    // Fields missing from the parcel keep these defaults: not visible, z-index 0, fade-in on and
    // transparency 0.
    boolean visible = false;
    float zIndex = 0.0f;
    boolean fadeIn = true;
    float transparency = 0.0f;
    while (parcel.dataPosition() < validateObjectHeader) {
      int header = SafeParcelReader.C(parcel);
      // The switch value picks the local that its case fills: 2 is the binder, 3 visibility, 4
      // z-index, 5 fade-in and 6 transparency. Any other value goes to the default branch.
      switch (SafeParcelReader.u(header)) {
        case 2:
          iBinder = SafeParcelReader.D(parcel, header);
          break;
        case 3:
          visible = SafeParcelReader.v(parcel, header);
          break;
        case 4:
          zIndex = SafeParcelReader.A(parcel, header);
          break;
        case 5:
          fadeIn = SafeParcelReader.v(parcel, header);
          break;
        case 6:
          transparency = SafeParcelReader.A(parcel, header);
          break;
        default:
          SafeParcelReader.L(parcel, header);
          break;
      }
    }
    SafeParcelReader.t(parcel, validateObjectHeader);
    return new TileOverlayOptions(iBinder, visible, zIndex, fadeIn, transparency);
  }

  @Override
  public final Object[] newArray(int i) {
    // Returns a typed array of the requested length, for reading arrays of these options.
    return new TileOverlayOptions[i];
  }
}
