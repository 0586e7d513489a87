// Stands in for the native library "native-jeonzlib" behind com.nhn.util.jni.NativeunzipLib
// (cannot load on the host JVM): skips its loadLibrary and deletes folder trees in Java.
package stub.shadow;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.nhn.util.jni.NativeunzipLib")
public class ShadowNativeunzipLib {

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Removes the folder and all it holds; 0 when it is gone, -1 when something stayed. */
	@Implementation
	protected static int rmdirNative(String path) {
		return delete(new File(path)) ? 0 : -1;
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
