/*
 * Stand-in for a file-type helper of an outside file-loader library that no registry serves.
 */
package hange.litefileloader.util;

public class FileTypeUtil {

    /** The name's extension without the dot; "" when it has none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
