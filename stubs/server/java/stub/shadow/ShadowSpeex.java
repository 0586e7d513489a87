// Stands in for the native library "speex" behind com.nhn.speex.Speex (cannot load on the host
// JVM): open and decode run the pure-Java decoder of javasound-speex.
package stub.shadow;

import java.io.StreamCorruptedException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xiph.speex.SpeexDecoder;

@Implements(className = "com.nhn.speex.Speex")
public class ShadowSpeex {
	private SpeexDecoder decoder;

	/** Narrowband (mode 0, 8 kHz, mono) decoder with perceptual enhancement; the compression only tunes an encoder. */
	@Implementation
	protected int open(int compression) {
		decoder = new SpeexDecoder();
		decoder.init(0, 8000, 1, true);
		return 0;
	}

	/** Decodes one frame from the first size bytes of encoded into lin; returns the sample count, -1 on a corrupt frame. */
	@Implementation
	protected int decode(byte[] encoded, short[] lin, int size) {
		try {
			decoder.processData(encoded, 0, size);
		} catch (StreamCorruptedException e) {
			return -1;
		}
		return decoder.getProcessedData(lin, 0);
	}
}
