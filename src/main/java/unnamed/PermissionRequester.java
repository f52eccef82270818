package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.FragmentCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rebus.permissionutils.PermissionEnum;

/**
 * This class facilitates the process of asking for permissions.
 * <p/>
 * In addition to regular callback for the request result ({@link ResultCallback}), it also provides a {@link PermissionListener}
 * which is more advanced and provides list of permissions as a result.
 * <p/>
 * <p/>
 * How to use it or how it works?
 * --------------------------------
 * - It's based on SingleTon pattern - with {@link #getInstance()} you can retrive an instance
 * - Then you can require one permission with the method : {@link #addPermission(PermissionEnum)}
 * or by calling the method - {@link #addPermissions(PermissionEnum...)} that accepts one or more permissions
 * - Then you can (optionally) call {@link #setRetryAfterRationale(boolean)} to ask for permission again, after displaying Rationale
 * to the user. Default is not to retry
 * - Finally, call {@link #requestPermissions(Activity)}, and pass in the Activity as param. This method will proceed and request the pending permission(s)
 * - In {@link Activity#onRequestPermissionsResult(int, String[], int[])} (of your Activity) call the method
 * {@link #onRequestPermissionsResult(Activity, int, String[], int[])} to help retriving the permissions results faster
 * <p/>
 * Also, You can change the request code of this this class by calling {@link #setRequestCode(int)} - default is 100
 * <p/>
 */
public class PermissionRequester {

    /**
     * Singleton instance
     */
    public static PermissionRequester instance;

    /**
     * Each list below is recreated by addPermission, addPermissions or resetLists, so references
     * held elsewhere go stale after a new request.
     */
    public ArrayList<PermissionEnum> requestedPermissions;
    public ArrayList<PermissionEnum> rejectedPermissions;
    public ArrayList<PermissionEnum> grantedPermissions;
    public ArrayList<PermissionEnum> permanentlyDeniedPermissions;
    public ArrayList<PermissionEnum> deniedPermissions;

    public PermissionListener listener;
    public ResultCallback resultCallback;
    public RationaleCallback rationaleCallback;
    public PermissionCompletionCallback completionCallback;
    public boolean retryAfterRationale = false;

    public int requestCode = 100;

    /**
     * Lazily creates the shared instance; not synchronized, so it is meant to be used from one
     * thread.
     */
    public static PermissionRequester getInstance() {

        if (instance == null) {
            instance = new PermissionRequester();
        }

        return instance;
    }

    /**
     * You must call this method in order to start the process of requesting permissions
     */
    public void requestPermissions(Activity activity) {
        requestPermissionsFor(activity, null, null);
    }

    /**
     * Specify whether or not the request permissions api should re-attempt after Rationale.
     * <p/>
     * By default, this value is false
     */
    public PermissionRequester setRetryAfterRationale(boolean retryAfterRationale) {

        this.retryAfterRationale = retryAfterRationale;
        return this;
    }

    /**
     * Receive notification of permission results in the form of lists of accepted, rejected, and permanently
     * denied permissions.
     * Note: Setting this will remove any other result handlers previously set
     */
    public PermissionRequester setPermissionListener(PermissionListener listener) {
        // Only the listener stays set; a later resultCallback or completionCallback assignment
        // would fire alongside it.
        resultCallback = null;
        completionCallback = null;
        this.listener = listener;

        return this;
    }

    public final void resetLists() {
        grantedPermissions = new ArrayList<PermissionEnum>();
        rejectedPermissions = new ArrayList<PermissionEnum>();
        permanentlyDeniedPermissions = new ArrayList<PermissionEnum>();
        deniedPermissions = new ArrayList<PermissionEnum>();
    }

    /**
     * Set UINT code which uniquely identifies the request
     *
     * @param requestCode - default is 100
     */
    public PermissionRequester setRequestCode(int requestCode) {
        this.requestCode = requestCode;

        return this;
    }

    /**
     * Add a single permission to the request group
     */
    public PermissionRequester addPermission(PermissionEnum permissionToRequest) {
        // Replaces any earlier request, so calling this twice keeps only the last permission.
        requestedPermissions = new ArrayList<PermissionEnum>();
        requestedPermissions.add(permissionToRequest);

        return this;
    }

    /**
     * Add a group of permissions to the request queue
     */
    public PermissionRequester addPermissions(PermissionEnum... permissionToRequest) {
        // Also replaces the earlier request list instead of appending to it.
        requestedPermissions = new ArrayList<PermissionEnum>();
        Collections.addAll(requestedPermissions, permissionToRequest);

        return this;
    }

    @NonNull
    public final String[] collectPendingPermissions(Activity activity, Fragment fragment, android.app.Fragment fragment2) {

        List<String> pendingPermissions = new ArrayList<String>();

        boolean permitted;

        for (PermissionEnum permissionToRequest : requestedPermissions) {

            permitted = false;

            if (activity != null) {
                //Activity is present
                permitted = PermissionChecker.isGranted(activity, permissionToRequest);
            } else if (fragment2 != null) {
                //Framework fragment is present
                permitted = PermissionChecker.isGranted(fragment2.getActivity(), permissionToRequest);
            } else if (fragment != null) {
                permitted = PermissionChecker.isGranted(fragment.getActivity(), permissionToRequest);
            }

            if (!permitted) {
                //Permission is not granted. ask for it
                pendingPermissions.add(permissionToRequest.toString());
            } else {
                //user already granted access
                grantedPermissions.add(permissionToRequest);
            }
        }

        return pendingPermissions.toArray(new String[pendingPermissions.size()]);
    }

    /**
     * Calls the main processor which requests for permissions
     */
    public final void requestPermissionsFor(Activity activity, Fragment fragment, android.app.Fragment fragment2) {
        // Lists are cleared on each pass, so a retry after rationale starts with fresh results.
        resetLists();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            //Select pending permissions
            String[] pendingPermissions = collectPendingPermissions(activity, fragment, fragment2);
            //In case there is no pending permission, consider it complete

            if (pendingPermissions.length == 0) {
                //With no pending permissions, call notify
                notifyResult();
            } else {
                //Request for the required permissions
                if (activity != null) {
                    // If no host is given, nothing is requested and no result is ever delivered.
                    ActivityCompat.requestPermissions(activity, pendingPermissions, requestCode);
                } else if (fragment2 != null) {
                    FragmentCompat.requestPermissions(fragment2, pendingPermissions, requestCode);
                } else if (fragment != null) {
                    fragment.requestPermissions(pendingPermissions, requestCode);
                }
            }
        } else {
            //No runtime permissions before M - every requested permission counts as granted
            grantedPermissions.addAll(requestedPermissions);

            notifyResult();
        }
    }

    /**
     * Success means nothing was denied.
     */
    public final void notifyResult() {

        if (resultCallback != null) {
            resultCallback.onResult(deniedPermissions.size() == 0);
        }

        if (listener != null) {
            listener.onPermissionsResult(grantedPermissions, rejectedPermissions, permanentlyDeniedPermissions, requestedPermissions);
        }

        if (completionCallback != null) {
            completionCallback.onComplete(deniedPermissions.size() == 0, !permanentlyDeniedPermissions.isEmpty());
        }

        // Clearing the singleton ends the request, so a late platform result for it is ignored by
        // handleRequestResult.
        instance = null;
    }

    public static void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        handleRequestResult(activity, null, null, requestCode, permissions, grantResults);
    }

    /**
     * Results whose code does not match the instance's requestCode are dropped, and the instance
     * is kept waiting.
     */
    public static void handleRequestResult(Activity activity, Fragment fragment, android.app.Fragment fragment2, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (instance == null) {
            return;
        }

        if (requestCode == instance.requestCode) {
            //This is the according request code

            for (int i = 0; i < permissions.length; i++) {

                // Assumes grantResults has at least as many entries as permissions.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    //if result granted, add to granted permissions list
                    instance.grantedPermissions.add(PermissionEnum.fromManifestPermission(permissions[i]));
                } else {

                    //Grant result is not granted
                    boolean denied = true;

                    if (activity != null) {
                        // No rationale to show after a denial is read as "never ask again", so the
                        // permission counts as permanently denied.
                        denied = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                    } else if (fragment2 != null) {
                        denied = !FragmentCompat.shouldShowRequestPermissionRationale(fragment2, permissions[i]);
                    } else if (fragment != null) {
                        denied = !fragment.shouldShowRequestPermissionRationale(permissions[i]);
                    }

                    if (denied) { //The user pressed neverAskAgain, add to permanently denied
                        instance.permanentlyDeniedPermissions.add(PermissionEnum.fromManifestPermission(permissions[i]));
                    }

                    // Every refused permission lands in both rejected and denied, and possibly
                    // also in permanently denied.
                    instance.rejectedPermissions.add(PermissionEnum.fromManifestPermission(permissions[i]));
                    instance.deniedPermissions.add(PermissionEnum.fromManifestPermission(permissions[i]));
                }
            }

            //Permissions results has been stocked for all permissions. Now, we check if re-request is needed in case there was denials

            if (instance.deniedPermissions.size() != 0 && instance.retryAfterRationale) {

                // Cleared before retrying so that a second round of denials notifies instead of
                // looping.
                instance.retryAfterRationale = false;
                // run rationale only if the callback is set and there is some permission which was not permanently denied..
                if (instance.rationaleCallback != null && instance.permanentlyDeniedPermissions.size() != instance.rejectedPermissions.size()) {
                    instance.rationaleCallback.showRationale(new RationaleCallback.RationaleOption() {
                        @Override
                        public void sendRequest(boolean proceed) {
                            // If the user declines, the current results are reported.
                            if (proceed) instance.requestPermissionsFor(activity, fragment, fragment2);
                            else instance.notifyResult();
                        }
                    });
                } else {
                    instance.requestPermissionsFor(activity, fragment, fragment2);
                }
            } else {
                instance.notifyResult();
            }
        }
    }
}
