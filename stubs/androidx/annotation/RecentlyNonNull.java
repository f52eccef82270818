// Stand-in for the SDK's androidx.annotation.RecentlyNonNull (shipped in the Android SDK's android.jar,
// not in the androidx annotation artifact): a non-null marker.
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface RecentlyNonNull {
}
