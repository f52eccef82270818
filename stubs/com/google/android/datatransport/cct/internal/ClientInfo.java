// Stand-in for transport-backend-cct's ClientInfo (not served here): the client information sent with
// log batches, its client type and Android part, and the builder its value class fills.
package com.google.android.datatransport.cct.internal;

/**
 * No static builder() here, unlike the library's class, which returns its generated builder.
 */
public abstract class ClientInfo {

    public enum ClientType {
        UNKNOWN,
        ANDROID_FIREBASE
    }

    public abstract ClientType getClientType();

    public abstract AndroidClientInfo getAndroidClientInfo();

    public abstract static class Builder {
        public abstract ClientInfo build();

        public abstract Builder setAndroidClientInfo(AndroidClientInfo androidClientInfo);

        public abstract Builder setClientType(ClientType clientType);
    }
}
