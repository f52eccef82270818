/*
 * Static accessors that take an untyped Object, cast it to the platform PlaybackState or
 * PlaybackState.CustomAction, and return one of its properties. Callers can thus hold these types
 * as Object. The argument must be an instance of the matching class, or the cast throws
 * ClassCastException. The RequiresApi(21) annotation marks these as callable only on API level 21
 * or higher.
 */
package unnamed;

import android.media.session.PlaybackState;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import java.util.List;

@RequiresApi(21)
public class PlaybackStateApi21 {
    public static int getState2(Object obj) {
        return ((PlaybackState) obj).getState();
    }

    public static long getPosition2(Object obj) {
        return ((PlaybackState) obj).getPosition();
    }

    public static float getPlaybackSpeed2(Object obj) {
        return ((PlaybackState) obj).getPlaybackSpeed();
    }

    public static long getBufferedPosition2(Object obj) {
        return ((PlaybackState) obj).getBufferedPosition();
    }

    public static long getActions2(Object obj) {
        return ((PlaybackState) obj).getActions();
    }

    public static List<Object> getCustomActions2(Object obj) {
        // The double cast through a raw List reinterprets the list of CustomAction as List<Object>
        // without copying it. Each element can then go to the CustomActionApi21 accessors.
        return (List<Object>) (List) ((PlaybackState) obj).getCustomActions();
    }

    public static CharSequence getErrorMessage2(Object obj) {
        return ((PlaybackState) obj).getErrorMessage();
    }

    public static long getLastPositionUpdateTime2(Object obj) {
        return ((PlaybackState) obj).getLastPositionUpdateTime();
    }

    public static long getActiveQueueItemId2(Object obj) {
        return ((PlaybackState) obj).getActiveQueueItemId();
    }

    /**
     * The same pattern for custom actions: each method casts its argument to
     * PlaybackState.CustomAction.
     */
    public static final class CustomActionApi21 {
        public static String getAction2(Object obj) {
            return ((PlaybackState.CustomAction) obj).getAction();
        }

        public static CharSequence getName2(Object obj) {
            return ((PlaybackState.CustomAction) obj).getName();
        }

        public static int getIcon2(Object obj) {
            return ((PlaybackState.CustomAction) obj).getIcon();
        }

        public static Bundle getExtras2(Object obj) {
            return ((PlaybackState.CustomAction) obj).getExtras();
        }
    }
}
