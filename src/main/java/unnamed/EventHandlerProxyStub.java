/*
 * Binder stub for the event handler proxy descriptor. Code 1 unpacks an event and calls onEvent,
 * code 2 replies with getId(), and any other code returns false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

public abstract class EventHandlerProxyStub extends BinderStub implements EventHandlerProxy {

    public EventHandlerProxyStub() {
        super("com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code == 1) {
            // Java evaluates arguments left to right, so the reads follow the sender's order:
            // string, string, optional Bundle, long.
            onEvent(data.readString(), data.readString(), ParcelHelper.readTypedObject(data, Bundle.CREATOR), data.readLong());
            reply.writeNoException();
        } else if (code != 2) {
            return false;
        } else {
            int id = getId();
            reply.writeNoException();
            reply.writeInt(id);
        }
        return true;
    }
}
