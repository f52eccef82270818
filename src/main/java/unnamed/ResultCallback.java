/*
 * Receives one boolean once a permission request has finished.
 */
package unnamed;

/**
 * Simple result of a PermissionRequester request: whether every permission was granted.
 */
public interface ResultCallback {
    void onResult(boolean allGranted);
}
