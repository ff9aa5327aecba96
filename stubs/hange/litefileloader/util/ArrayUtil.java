/*
 * Stand-in for an array helper of an outside file-loader library that no registry serves.
 */
package hange.litefileloader.util;

public class ArrayUtil {

    public static boolean contains(Object[] array, Object value) {
        for (Object item : array) {
            if (item == null ? value == null : item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
