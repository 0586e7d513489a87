/*
 * Streams an Ogg-wrapped Speex file from a URL and plays it through an AudioTrack. decodeurl reads
 * each Ogg page header, checks the capture pattern and reads the segment table, then reads each
 * segment in turn. The first valid packet is parsed as the Speex header, which creates the
 * AudioTrack at its sample rate. The second packet is skipped, and later packets are decoded by
 * the native Speex object and written to the track. A running CRC over the header and payload
 * bytes is compared with the page's stored checksum, and pause and interruption are polled before
 * each page and each segment.
 */
package com.nhn.speex;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.RecoverySystem;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xiph.speex.OggCrc;

public class SpeexDecoder {
	protected boolean enhanced = false;
	protected String srcFile;
	private AudioTrack track;
	private boolean paused = false;
	private List<RecoverySystem.ProgressListener> listenerList = new ArrayList<RecoverySystem.ProgressListener>();
	private String ttsUrl;

	public SpeexDecoder(String path) throws Exception {
		ttsUrl = path;
	}

	/**
	 * Builds a mono 16-bit streaming track with twice the platform minimum buffer; a negative
	 * minimum is an error code and aborts with an exception. It is called only from
	 * readSpeexHeader, so track stays null until a valid Speex header packet arrives.
	 */
	private void initializeAndroidAudio(int sampleRate) throws Exception {
		int minSize = AudioTrack.getMinBufferSize(sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (minSize < 0) {
			throw new Exception("Failed to get minimum buffer size: "
					+ Integer.toString(minSize));
		}
		int playBufSize = minSize * 2;
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, playBufSize,
				AudioTrack.MODE_STREAM);
	}

	public void addOnMetadataListener(RecoverySystem.ProgressListener l) {
		listenerList.add(l);
	}

	protected Speex speexDecoder;

	/**
	 * Synchronized because the decode loop polls this flag on its own thread while other threads
	 * set it.
	 */
	public synchronized void setPaused(boolean isp) {
		this.paused = isp;
	}

	public synchronized boolean isPaused() {
		return paused;

	}

	public void decodeurl() throws Exception {

		// Holds the 27-byte fixed page header followed by up to 255 lacing bytes from index 27, so
		// at most 282 bytes are used.
		byte[] header = new byte[2048];
		int origchksum, chksum;

		int packetNo = 0;

		// A new native codec is created and opened on every call.
		speexDecoder = new Speex();
		speexDecoder.init();

		URL url = new URL(ttsUrl);// 创建URL对象
		URLConnection conn = url.openConnection();// 打开连接

		DataInputStream dis = new DataInputStream(conn.getInputStream());// 构造输入流

		try {
			while (true) {
				// Thread.interrupted clears the flag as it reads it, so stopping is seen only
				// once.
				if (Thread.interrupted()) {
					/*
					 * Clear interrupted state before quitting.
					 */
					dis.close();
					if (track != null)
						track.stop();
					return;
				}
				// While paused the track is stopped and the loop sleeps in 100 ms steps; output
				// restarts because play() is called again after the next decoded write.
				while (isPaused()) {
					if (track != null)
						track.stop();
					Thread.sleep(100);
				}
				// Only the first byte is read with plain read so a clean end of stream returns
				// quietly; a page cut off later makes readFully throw EOFException, handled below.
				if (-1 == dis.read(header, 0, 1)) {
					dis.close();
					return;
				}
				// Reads the other 26 bytes of the 27-byte (0x1b) page header.
				dis.readFully(header, 1, 0x1b - 1);
				// The stored CRC is little-endian at offset 22 and is zeroed in the buffer because
				// the Ogg CRC is computed with that field set to zero.
				origchksum = readInt(header, 22);
				readLong(header, 6);
				header[22] = 0;
				header[23] = 0;
				header[24] = 0;
				header[25] = 0;

				chksum = OggCrc.checksum(0, header, 0, 27);

				String headerStr = new String(header, 0, 4);

				if ("OggS".equals(headerStr) == false) {
					System.err.println("missing ogg id!");
					return;
				}

				/* how many segments are there? */
				int numSegments = header[26] & 0xFF;
				// Byte 26 gives the number of lacing values, which are read into header from index
				// 27.
				dis.readFully(header, 27, numSegments);
				chksum = OggCrc.checksum(chksum, header, 27, numSegments);

				int curSegment = 0;

				while (curSegment < numSegments) {
					if (Thread.interrupted()) {
						dis.close();
						if (track != null)
							track.stop();
						return;
					}
					while (isPaused()) {
						if (track != null)
							track.stop();
						Thread.sleep(100);
					}

					// A lacing value of 255 means the packet continues in the next segment; such
					// packets end decoding here.
					int bodyLen = header[curSegment + 27] & 0xFF;
					if (bodyLen == 255) {
						System.err.println("sorry, don't handle 255 sizes!");
						return;
					}

					byte[] payload = new byte[65536];
					int packetLen = dis.read(payload, 0, bodyLen);
					// A single read may return fewer bytes than asked, so reading repeats until
					// bodyLen bytes arrive or the stream ends.
					if (packetLen > -1 && packetLen < bodyLen) {

						// keep reading until the whole segment has arrived
						int len = bodyLen - packetLen;
						while (len > 0) {
							int plus = dis.read(payload, packetLen, len);
							if (plus > -1) {
								packetLen += plus;
								len -= plus;
							} else {
								break;
							}
						}

					}
					chksum = OggCrc.checksum(chksum, payload, 0, bodyLen);

					// packetNo counts packets across pages; since every accepted segment is a
					// whole packet, 0 is the stream header and 1 the comment packet.
					if (packetNo == 0) { // header packet

						if (readSpeexHeader(payload, 0, bodyLen, true)) {
							packetNo++;
						} else {
							// An invalid header leaves packetNo at 0, so the next packet is tried
							// as the header.
							packetNo = 0;
						}
					} else if (packetNo == 1) { // comment packet

						packetNo++;
					} else { // audio packet

						short[] decoded = new short[320];

						// Decoded samples go into a 320-sample buffer whose length is passed as
						// the size limit.
						int decsize = speexDecoder.decode(payload, decoded,
								decoded.length);
						if (decsize > 0) {

							// Only the decsize samples returned by decode are written.
							track.write(decoded, 0, decsize);
							track.setStereoVolume(0.7f, 0.7f);
							track.play();

						}

						packetNo++;
					}
					curSegment++;

				}

				// The page's CRC is checked only after all its segments were played, and the
				// IOException reaches the caller after finally releases the track.
				if (chksum != origchksum) {
					throw new IOException("Ogg CheckSums do not match");
				}

			}
		} catch (EOFException e) {
			// end of stream reached
			dis.close();
		} finally {
			// Runs on every exit, including the early returns, so the track is released exactly
			// when one was created.
			if (track != null) {
				track.stop();
				track.release();
			}
			System.out.println("release............");
		}

	}

	/**
	 * Accepts only an 80-byte packet starting with the 8-byte magic; fields are little-endian at
	 * rate 36, mode 40, channels 48, frame size 56 and frames per packet 64, and only the sample
	 * rate is used.
	 */
	private boolean readSpeexHeader(byte[] data, int offset, int psize,
			boolean verbose) throws Exception {

		if (psize != 80) {
			System.out.println("Oooops");
		} else {

			String magic = new String(data, offset, 8);
			if ("Speex   ".equals(magic) == false) {
				return false;
			}

			int mode = data[offset + 40] & 0xFF;
			int sampleRate = readInt(data, offset + 36);
			int nchannels = readInt(data, offset + 48);
			int nframes = readInt(data, offset + 64);
			int framesize = readInt(data, offset + 56);

			System.out.println("mode=" + mode + " sampleRate==" + sampleRate
					+ " channels=" + nchannels + "nframes=" + nframes
					+ "framesize=" + framesize);

			initializeAndroidAudio(sampleRate);

			return true;

		}
		return false;

	}

	/**
	 * Little-endian 32-bit read: bytes 0x80 0x3E 0x00 0x00 give 0x3E80 = 16000.
	 */
	protected static int readInt(byte data[], int offset) {
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16)
				| ((data[offset + 3] & 0xFF) << 24);
	}

	/**
	 * Little-endian 64-bit read; bytes from index 3 up are widened to long before shifting so they
	 * are not lost in int arithmetic.
	 */
	protected static long readLong(byte data[], int offset) {
		return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF) << 16)
				| ((long) (data[offset + 3] & 0xFF) << 24)
				| ((long) (data[offset + 4] & 0xFF) << 32)
				| ((long) (data[offset + 5] & 0xFF) << 40)
				| ((long) (data[offset + 6] & 0xFF) << 48)
				| ((long) (data[offset + 7] & 0xFF) << 56);
	}

	/**
	 * Little-endian 16-bit read with the high byte kept signed: 0x34 0x12 gives 0x1234, and 0xFF
	 * 0xFF gives -1.
	 */
	protected static int readShort(byte data[], int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] << 8);
	}

}
