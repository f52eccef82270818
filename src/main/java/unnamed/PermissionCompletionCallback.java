/*
 * Reports the result of one permission request as two flags.
 */
package unnamed;

/**
 * Result of a PermissionRequester request: whether it was granted, and whether something was
 * denied for good.
 */
public interface PermissionCompletionCallback {
    void onComplete(boolean allGranted, boolean somePermanentlyDenied);
}
