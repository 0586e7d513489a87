/*
 * Wraps a native library that extracts a password-protected archive into a directory and removes a
 * directory, with Java-side path checks before each native call; the library loads when the class
 * initializes.
 */
package com.nhn.util.jni;

import java.io.File;

public class NativeunzipLib {
    static {
        System.loadLibrary("native-jeonzlib");
    }

    public static native int unzipFileNative(String input, String output, String passwd);
    public static native int rmdirNative(String path);

    public int unzipFile(String input, String output, String passwd) {
        File file = new File(output);
        // Creates the output directory and any missing parents first.
        if (!file.exists()) {
            file.mkdirs();
        }

        System.out.println("start of unzip");

        // The native status code is returned unchanged.
        int exit = unzipFileNative(input, output, passwd);
        System.out.println("end of unzip");
        return exit;
    }

    public int deleteAudio(String path) {
        File file = new File(path);
        int exit = 1;  // default return 1 if path is not exist.
        if (file.exists()) {
            // Called only for existing paths, so the native code never sees a missing one.
            exit = rmdirNative(path);
        }

        return exit;
    }


}
