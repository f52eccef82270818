/*
 * Reports the result of one permission request as separate lists of granted, rejected, permanently
 * denied and requested permissions.
 */
package unnamed;

import java.util.ArrayList;

import rebus.permissionutils.PermissionEnum;

/**
 * Full result of a PermissionRequester request, as lists of permissions.
 */
public interface PermissionListener {
    void onPermissionsResult(ArrayList<PermissionEnum> grantedPermissions, ArrayList<PermissionEnum> rejectedPermissions,
                             ArrayList<PermissionEnum> permanentlyDeniedPermissions, ArrayList<PermissionEnum> requestedPermissions);
}
