// Stands in for the speech recognition server SpeechRecognise talks to (speech.server.host /
// speech.server.port): speaks the protocol NetworkManager writes, ends the utterance itself and
// answers with the phrase search result XML for what the user said, looked up in the content
// database, with the spoken answer as an Ogg Speex file that ContentServer serves under /tts/.
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * Loopback TCP server, one thread per session. It cannot recognise speech: what the user says is
 * the setting {@link #spoken}; {@link #refuse} makes it answer NACK instead of ACK.
 * <p>
 * End point: after a frame whose mean square exceeds SPEECH_LEVEL, QUIET_FRAMES quieter frames in
 * a row (or the client's 0x02); it then sends EPD and the result.
 * <p>
 * Result (the schema XMLContentHandler reads): the sentences of the phrasebook language (header
 * LangType) whose Korean text in tbl_m_exam (key-word markup removed, blanks and .,?! ignored)
 * contains the phrase, each with the sexes its tbl_&lt;lang&gt;_index holds. When exactly one
 * sentence equals the phrase, it comes first, exact is true and tts is the URL of a 0.5 s tone
 * (TONE_HZ, narrowband Speex) written to contentDir/tts/.
 */
public class RecognitionServer {

	public static volatile String spoken;
	public static volatile boolean refuse;
	public static final int TONE_HZ = 440;
	private static final long SPEECH_LEVEL = 10000;
	private static final int QUIET_FRAMES = 15;

	private final File dir;
	private final ServerSocket server;
	private final AtomicInteger sessions = new AtomicInteger();

	private RecognitionServer(File contentDir, int port) throws IOException {
		dir = contentDir;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::accept);
	}

	public static RecognitionServer start(File contentDir, int port) throws IOException {
		return new RecognitionServer(contentDir, port);
	}

	public int port() {
		return server.getLocalPort();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "recognition-server");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				Socket s = server.accept();
				daemon(() -> session(s));
			}
		} catch (IOException e) {
			// the socket failed
		}
	}

	private void session(Socket s) {
		try (Socket socket = s) {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			String lang = null;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				if (line.startsWith("LangType: ")) {
					lang = line.substring(10);
				}
			}
			if (refuse) {
				out.write("NACK\n".getBytes(StandardCharsets.UTF_8));
			} else {
				out.write(("ACK s" + sessions.incrementAndGet() + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				boolean speech = false;
				int quiet = 0;
				int type;
				while ((type = in.read()) == 0x01) {
					byte[] frame = new byte[Integer.reverseBytes(in.readInt()) * 2];
					in.readFully(frame);
					long sum = 0;
					ByteBuffer pcm = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
					while (pcm.hasRemaining()) {
						int x = pcm.getShort();
						sum += x * x;
					}
					if (sum / (frame.length / 2) > SPEECH_LEVEL) {
						speech = true;
						quiet = 0;
					} else if (speech && ++quiet == QUIET_FRAMES) {
						break;
					}
				}
				if (type == -1) {
					return;
				}
				out.write("EPD\n".getBytes(StandardCharsets.UTF_8));
				out.flush();
				byte[] xml = answer(lang).getBytes(StandardCharsets.UTF_8);
				out.write(("RESULT 0 1\n" + xml.length + "\n").getBytes(StandardCharsets.UTF_8));
				out.write(xml);
			}
			out.flush();
			s.shutdownOutput();
			// frames in flight: read until the client closes
			while (in.read() != -1) {
			}
		} catch (IOException | SQLException e) {
			// the client went away
		}
	}

	private String answer(String lang) throws SQLException, IOException {
		String said = plain(spoken);
		List<String> exact = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		StringBuilder items = new StringBuilder();
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(dir, ContentBuilder.DB_NAME).getAbsolutePath())) {
			PreparedStatement q = db.prepareStatement("select exam_id, m_exam_man_kr, m_exam_women_kr from tbl_m_exam where lang = ? order by exam_id");
			q.setString(1, lang);
			ResultSet rs = q.executeQuery();
			while (rs.next()) {
				String man = plain(rs.getString(2));
				String women = plain(rs.getString(3));
				if (man.equals(said) || women.equals(said)) {
					exact.add(rs.getString(1));
				} else if (man.contains(said) || women.contains(said)) {
					ids.add(rs.getString(1));
				}
			}
			ids.addAll(0, exact);
			// lang is a language of tbl_m_exam here, so tbl_<lang>_index exists
			for (String id : ids) {
				PreparedStatement sex = db.prepareStatement("select distinct sex from tbl_" + lang + "_index where exam_id = ?");
				sex.setString(1, id);
				ResultSet r = sex.executeQuery();
				while (r.next()) {
					items.append("<item id=\"").append(id).append("\" sex=\"").append(r.getString(1)).append("\"/>");
				}
			}
		}
		String query = spoken.replace("&", "&amp;").replace("<", "&lt;");
		return "<result><query>" + query + "</query><realquery>" + query + "</realquery><exact>"
				+ (exact.size() == 1) + "</exact>" + (exact.size() == 1 ? "<tts>" + tts(lang + "_" + exact.get(0) + ".spx") + "</tts>" : "")
				+ "<lang>" + lang + "</lang><items>" + items + "</items></result>";
	}

	private static String plain(String text) {
		return text.replaceAll("<\\d+\\|([^>]*)>", "$1").replaceAll("[\\s.,?!]", "");
	}

	/** Writes the reading (a tone) as Ogg Speex, narrowband 8 kHz, one 20 ms frame a packet; returns its URL. */
	private String tts(String name) throws IOException {
		File file = new File(dir, "tts/" + name);
		file.getParentFile().mkdirs();
		tone(file);
		return "http://tts.example/tts/" + name;
	}

	/** Writes 0.5 s of the tone (4000 samples) to file as Ogg Speex. */
	public static void tone(File file) throws IOException {
		SpeexEncoder encoder = new SpeexEncoder();
		encoder.init(0, 8, 8000, 1);
		OggSpeexWriter writer = new OggSpeexWriter(0, 8000, 1, 1, false);
		writer.open(file);
		writer.writeHeader("tts");
		short[] pcm = new short[encoder.getFrameSize()];
		byte[] packet = new byte[254];
		for (int n = 0; n < 4000; ) {
			for (int i = 0; i < pcm.length; i++, n++) {
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * n / 8000));
			}
			encoder.processData(pcm, 0, pcm.length);
			writer.writePacket(packet, 0, encoder.getProcessedData(packet, 0));
		}
		writer.close();
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != '\n'; b = in.read()) {
			if (b == -1) {
				throw new IOException("closed");
			}
			line.write(b);
		}
		return line.toString("UTF-8").replace("\r", "");
	}
}
