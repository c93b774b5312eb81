/*
 * Holds a single File that is fixed at construction.
 */
package unnamed;

import java.io.File;

public class FileBase {
    public final File file;

    public FileBase(File file) {
        this.file = file;
    }
}
