/*
 * A single-method callback for when the map camera has stopped moving.
 */
package unnamed;

/** Told when the map camera stops moving. */
public interface CameraIdleListener {
    void onCameraIdle();
}
