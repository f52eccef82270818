/*
 * The requester hands over a RationaleOption, and the implementer calls sendRequest on it once the
 * user has answered.
 */
package unnamed;

/**
 * Shows the user why permissions are needed before PermissionRequester asks again.
 */
public interface RationaleCallback {

    void showRationale(RationaleOption option);

    /**
     * The user's answer to the rationale: proceed asks again.
     */
    interface RationaleOption {
        void sendRequest(boolean proceed);
    }
}
