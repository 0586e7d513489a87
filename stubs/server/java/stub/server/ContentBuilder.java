package stub.server;

import com.nhn.util.DesEncrypter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the content server's publishing side: builds the files ContentServer hands out.
 * args[0]: folder of *.sql files (schema*.sql first, then name order), args[1]: output folder. Writes the
 * phrasebook database MUL_LANG_ENCRYPTED (plain SQLite; the SQLCipher stand-in opens it as
 * such), one audio pack &lt;code&gt;.zip per language whose root entries are named as the
 * database's audio values of that language, each a short silent MP3 encrypted with
 * DesEncrypter's key (DES/ECB/PKCS5Padding, as MediaManager decrypts it), and a copy of
 * server.properties (versions).
 */
public class ContentBuilder {

	static final String DB_NAME = "MUL_LANG_ENCRYPTED";
	static final List<String> LANGS = Arrays.asList("en", "jp", "cn", "fr", "es", "de", "vn",
			"ru", "it", "th", "id", "mn", "ae", "tr", "pt");

	public static void main(String[] args) throws Exception {
		File sqlDir = new File(args[0]);
		File out = new File(args[1]);
		out.mkdirs();
		File db = new File(out, DB_NAME);
		db.delete();
		Map<String, TreeSet<String>> audio = new TreeMap<String, TreeSet<String>>();
		try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
			con.setAutoCommit(false);
			File[] files = sqlDir.listFiles((d, n) -> n.endsWith(".sql"));
			// schema*.sql first, then name order
			Arrays.sort(files, Comparator.comparing((File f) -> !f.getName().startsWith("schema")).thenComparing(File::getName));
			try (Statement st = con.createStatement()) {
				for (File f : files) {
					StringBuilder sql = new StringBuilder();
					for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
						if (sql.length() == 0 && line.trim().startsWith("--")) {
							continue;
						}
						sql.append(line).append('\n');
						// a ';' at line end outside a quoted string ends the statement
						if (line.trim().endsWith(";") && sql.chars().filter(ch -> ch == '\'').count() % 2 == 0) {
							st.execute(sql.toString());
							sql.setLength(0);
						}
					}
					if (sql.toString().trim().length() > 0) {
						st.execute(sql.toString());
					}
				}
				con.commit();
				// audio columns (names holding "audio" or "path"), per language: tbl_<code> or a lang column
				List<String> tables = new ArrayList<String>();
				try (ResultSet rs = st.executeQuery("select name from sqlite_master where type='table'")) {
					while (rs.next()) {
						tables.add(rs.getString(1));
					}
				}
				for (String t : tables) {
					List<String> cols = new ArrayList<String>();
					boolean hasLang = false;
					try (ResultSet rs = st.executeQuery("pragma table_info(\"" + t + "\")")) {
						while (rs.next()) {
							String c = rs.getString("name");
							hasLang |= c.equals("lang");
							if (c.contains("audio") || c.contains("path")) {
								cols.add(c);
							}
						}
					}
					String code = t.startsWith("tbl_") ? t.substring(4) : "";
					if (cols.isEmpty() || (!LANGS.contains(code) && !hasLang)) {
						continue;
					}
					for (String c : cols) {
						String q = "select " + (LANGS.contains(code) ? "'" + code + "'" : "lang")
								+ ", \"" + c + "\" from \"" + t + "\"";
						try (ResultSet rs = st.executeQuery(q)) {
							while (rs.next()) {
								String v = rs.getString(2);
								if (LANGS.contains(rs.getString(1)) && v != null && !v.equals("0")) {
									audio.computeIfAbsent(rs.getString(1), k -> new TreeSet<String>()).add(v);
								}
							}
						}
					}
				}
			}
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, DesEncrypter.gernerateKey());
		byte[] mp3 = cipher.doFinal(silentMp3());
		for (String code : LANGS) {
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(out, code + ".zip")))) {
				for (String name : audio.getOrDefault(code, new TreeSet<String>())) {
					zip.putNextEntry(new ZipEntry(name));
					zip.write(mp3);
					zip.closeEntry();
				}
			}
		}
		Files.copy(new File(sqlDir, "server.properties").toPath(), new File(out, "server.properties").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		System.out.println("content: " + db + " (" + db.length() + " bytes), audio " + audio.keySet());
	}

	/** Ten silent MPEG-1 Layer III frames: 128 kbit/s, 44.1 kHz, mono, zero side info. */
	static byte[] silentMp3() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < 10; i++) {
			byte[] frame = new byte[417];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB;
			frame[2] = (byte) 0x90;
			frame[3] = (byte) 0xC4;
			b.write(frame, 0, frame.length);
		}
		return b.toByteArray();
	}
}
