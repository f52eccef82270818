/*
 * An immutable pair of the store user id and the id of the request that reported it, both stored
 * as given.
 */
package unnamed;

/**
 * The Amazon store user the purchases are made for, with the request that reported it.
 */
public class UserSession {
    public final String userId;
    public final String requestId;

    public UserSession(String userId, String requestId) {
        this.userId = userId;
        this.requestId = requestId;
    }

    public String getUserId() {
        return userId;
    }

    public String getRequestId() {
        return requestId;
    }
}
