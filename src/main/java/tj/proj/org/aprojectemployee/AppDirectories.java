/*
 * Fixed paths under external storage, built once at class load; each nests in the previous one,
 * and nothing here creates them on disk.
 */
package tj.proj.org.aprojectemployee;

import android.os.Environment;

import java.io.File;

public class AppDirectories {
    static File externalStorageDir = Environment.getExternalStorageDirectory();
    public static final String rootDir = externalStorageDir + "/TujiRoot";
    public static final String personalEditionDir = rootDir + "/PersonalEdition";
    public static final String imageDir = personalEditionDir + "/image";
    public static final String downloadDir = personalEditionDir + "/download";
    public static final String cacheDir = personalEditionDir + "/cache";
}
