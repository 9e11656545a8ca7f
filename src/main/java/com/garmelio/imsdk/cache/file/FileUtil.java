/*
 * Wraps a path string in a java.io.File, which does not touch the file system.
 */
package com.garmelio.imsdk.cache.file;

import java.io.File;

public final class FileUtil {
    public static File getFile(String path) { return new File(path); }
}
