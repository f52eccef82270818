/*
 * Wraps one non-null ObjectWrapper, rejecting null at construction through
 * Preconditions.checkNotNull, and returns it unchanged from getValue.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class ValueHolder {

    public final ObjectWrapper value;

    public ValueHolder(ObjectWrapper objectWrapper) {
        Preconditions.checkNotNull(objectWrapper);
        value = objectWrapper;
    }

    public final ObjectWrapper getValue() {
        return value;
    }

}
