/*
 * Maps a package name to a store code: null, or any name without ".amazon", gives 1, while
 * "a.b.amazon.c" gives 2.
 */
package unnamed;

/**
 * Tells which store build the package is: 2 for an Amazon Appstore build (package name with an
 * ".amazon" part), 1 for the Google Play build.
 */
public class AppTypeHelper {

    public static int getAppType(String packageName) {
        return packageName != null && packageName.contains(".amazon") ? 2 : 1;
    }
}
