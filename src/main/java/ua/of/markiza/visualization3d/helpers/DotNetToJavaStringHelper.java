/*
 * Returns true for a null or zero-length string.
 */
package ua.of.markiza.visualization3d.helpers;

public final class DotNetToJavaStringHelper {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.equals("");
    }
}
