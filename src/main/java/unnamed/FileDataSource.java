/*
 * Passes a File unchanged to the FileBase constructor and adds no behavior of its own.
 */
package unnamed;

import java.io.File;

public class FileDataSource extends FileBase {
    public FileDataSource(File file) {
        super(file);
    }
}
