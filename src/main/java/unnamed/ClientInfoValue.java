/*
 * Immutable value form of ClientInfo that holds a nullable client type and nullable Android client
 * info, plus a builder that collects both and produces it. Equality and hashing compare the two
 * fields with null treated as an ordinary value, so any ClientInfo whose getters return equal
 * values matches.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.ClientInfo;

public final class ClientInfoValue extends ClientInfo {
    public final ClientType clientType;
    public final AndroidClientInfo androidInfo;

    public ClientInfoValue(@Nullable ClientType clientType, @Nullable AndroidClientInfo androidInfo) {
        this.clientType = clientType;
        this.androidInfo = androidInfo;
    }

    @Override
    @Nullable
    public ClientType getClientType() {
        return this.clientType;
    }

    @Override
    @Nullable
    public AndroidClientInfo getAndroidClientInfo() {
        return this.androidInfo;
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (o == this) {
            return true;
        }
        // Compares against any ClientInfo through its getters, not only this class, so another
        // implementation with equal fields counts as equal.
        if (!(o instanceof ClientInfo)) {
            return false;
        }

        ClientInfo that = (ClientInfo) o;
        ClientType clientType1 = this.clientType;
        // A null field matches only a null getter result; otherwise the field's own equals
        // decides.
        if (clientType1 != null ? !clientType1.equals(that.getClientType()) : that.getClientType() != null) {
            return false;
        }

        AndroidClientInfo info = this.androidInfo;
        if (info != null) {
            z = info.equals(that.getAndroidClientInfo());
        } else if (that.getAndroidClientInfo() != null) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        ClientType type = this.clientType;
        int i = 0;
        // The hash is (h(clientType) ^ 1000003) * 1000003 XOR h(androidInfo), where null hashes to
        // 0; with both fields null it reduces to 1000003 * 1000003, wrapped to int.
        int hashCode = ((type == null ? 0 : type.hashCode()) ^ 1000003) * 1000003;
        AndroidClientInfo info = this.androidInfo;
        if (info != null) {
            i = info.hashCode();
        }
        return hashCode ^ i;
    }

    @Override
    public String toString() {
        return "ClientInfo{clientType=" + this.clientType + ", androidClientInfo=" + this.androidInfo + "}";
    }

    /**
     * Mutable builder whose unset fields stay null; build() passes the current references into a
     * new value object, so later setter calls do not change objects already built.
     */
    public static final class ClientInfoBuilder extends ClientInfo.Builder {
        public ClientType clientType;
        public AndroidClientInfo androidInfo;

        @Override
        public ClientInfo build() {
            return new ClientInfoValue(this.clientType, this.androidInfo);
        }

        @Override
        public ClientInfo.Builder setAndroidClientInfo(@Nullable AndroidClientInfo androidClientInfo) {
            this.androidInfo = androidClientInfo;
            return this;
        }

        @Override
        public ClientInfo.Builder setClientType(@Nullable ClientType clientType) {
            this.clientType = clientType;
            return this;
        }
    }
}
