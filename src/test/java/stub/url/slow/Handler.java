package stub.url.slow;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A slow network: slow:/path reads the file /path at most five bytes a read. The JVM finds it when
 * the system property java.protocol.handler.pkgs holds "stub.url".
 */
public class Handler extends URLStreamHandler {
	@Override
	protected URLConnection openConnection(URL u) {
		return new URLConnection(u) {
			@Override
			public void connect() {
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return new FilterInputStream(new FileInputStream(u.getPath())) {
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						return super.read(b, off, Math.min(len, 5));
					}
				};
			}
		};
	}
}
