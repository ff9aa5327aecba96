/*
 * Stand-in for the file list item of an outside file-loader library that no registry serves.
 */
package hange.litefileloader;

import java.io.File;

public class FileItem {

    private final File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
