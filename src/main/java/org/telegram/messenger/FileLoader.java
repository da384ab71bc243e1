/*
 * Resolves media folders: every type, MEDIA_DIR_CACHE or any other value, maps to the same
 * subfolder of the app's cache directory.
 */
package org.telegram.messenger;

import java.io.File;

public class FileLoader {
    public static final int MEDIA_DIR_CACHE = 4;

    /** The folder for the given media type; only the cache folder exists. It is created when missing. */
    public static File getDirectory(int type) {
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "cache");
        dir.mkdirs();
        return dir;
    }
}
