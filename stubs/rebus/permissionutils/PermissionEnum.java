// Stand-in for rebus permission-utils' PermissionEnum (the library is not served): the runtime
// permissions the app asks for, each naming its manifest permission.
package rebus.permissionutils;

import android.Manifest;

/**
 * Only five entries here; rebus permission-utils' PermissionEnum lists many more runtime
 * permissions.
 */
public enum PermissionEnum {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String manifestPermission;

    PermissionEnum(String manifestPermission) {
        this.manifestPermission = manifestPermission;
    }

    /**
     * The manifest permission, for example "android.permission.READ_CONTACTS".
     */
    @Override
    public String toString() {
        return manifestPermission;
    }

    /**
     * The entry of a manifest permission, or null for one the app does not ask for.
     */
    public static PermissionEnum fromManifestPermission(String permission) {
        for (PermissionEnum entry : values()) {
            if (entry.manifestPermission.equals(permission)) {
                return entry;
            }
        }
        return null;
    }
}
