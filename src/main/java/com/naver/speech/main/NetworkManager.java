package com.naver.speech.main;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client for the recognition server: one TCP connection to server:port per recognition.
 *
 * Wire protocol (text is UTF-8; binary numbers are little-endian):
 *
 * Client to server
 *   1. Header lines "Key: Value\r\n", in this order: ClientInfo, ServiceCode (e.g. "WebSearch"),
 *      Lang (e.g. "Kor"), FeatVer, then Auth, Cmd (the commands joined by ",") and nMe2DayID only
 *      when set, then every extra header; ended by an empty line "\r\n".
 *   2. After the server's ACK, any number of:
 *        audio frame:  byte 0x01, int32 n, then n samples as int16 (16 kHz mono PCM; n is 320)
 *        user EPD:     byte 0x02 (the user or the client's end-point detection ended the speech)
 *      The client never sends anything else; it closes the connection to cancel.
 *
 * Server to client: lines ended by "\n" (a "\r" before it is dropped), one message per line:
 *   "ACK <sessionId>"          first line: session accepted        -> EVENT_NETOWORK_PREPARED(sessionId)
 *   "NACK"                     first line: session refused         -> EVENT_ERROR(ERROR_NETWORK_NACK)
 *   "AUTHFAIL"                 first line: Auth refused            -> EVENT_ERROR(ERROR_SECURITY)
 *   "PARTIAL <text>"           intermediate result                 -> EVENT_PARTIAL_RESULT(text)
 *   "EPD"                      server detected the end of speech   -> EVENT_ENDPOINT_DETECTED
 *   "RESULT <ctrl> <count>"    final result: followed by <count> (at least 1) records, best first,
 *                              each a line "<length>\n" and then exactly <length> bytes of UTF-8
 *                              text (no terminator)                -> EVENT_RESULT(SpeechRecognizerResult)
 *                              <ctrl> 256 keeps the recording going (ContVoiceInput); use 0 otherwise.
 *   "NORESULT"                 nothing recognised                  -> EVENT_ERROR(ERROR_NO_REULST)
 *   After the result the server ends its side (half-close, e.g. Socket.shutdownOutput()): EOF after
 *   a RESULT -> EVENT_NETWORK_UNPREPARED, and the client then closes the connection.
 *   Any other line, or EOF before a RESULT  -> EVENT_ERROR(ERROR_NETWORK_READ).
 *
 * Other errors: connecting or sending the headers fails -> ERROR_NETWORK_INITIALIZE; sending a frame
 * or the EPD fails -> ERROR_NETWORK_WRITE; reading fails -> ERROR_NETWORK_READ; no message from the
 * server for TIMEOUT (10 s) -> ERROR_TIMEOUT.
 *
 * Rules for the server: keep reading (and dropping, if need be) what the client sends until the
 * client closes the connection, since closing with unread data can reset the connection and lose
 * what the server wrote last. Frames that were in flight may still arrive after EPD or RESULT; the
 * client sends 0x02 at most once per result. Send nothing after ACK until the first audio frame has
 * arrived, no PARTIAL after EPD, and PARTIAL or EPD before RESULT unless the client has sent 0x02.
 *
 * Events are posted from the reader thread while holding the recognizer's lock, and only for the
 * current connection, so nothing is posted after shutdown() (called with that lock held).
 */
public class NetworkManager {
    private static final int TIMEOUT = 10000;

    private SpeechRecognizer recognizer;
    private String server;
    private int port;
    private String clientInfo;
    private SpeechRecognizer.LanguageCode languageCode;
    private SpeechRecognizer.ServiceCode serviceCode;
    private String featureVersion;
    private String auth;
    private List<String> commands;
    private String me2DayID;
    private Map<String, String> extraHeader;

    private volatile Socket socket;
    private OutputStream out;
    private volatile boolean writeFailed;

    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public void setServer(String server, int port) {
        this.server = server;
        this.port = port;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setLanguageCode(SpeechRecognizer.LanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    public void setServiceCode(SpeechRecognizer.ServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setFeatureVersion(String featureVersion) {
        this.featureVersion = featureVersion;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setMe2DayID(String me2DayID) {
        this.me2DayID = me2DayID;
    }

    public void setExtraHeader(Map<String, String> extraHeader) {
        this.extraHeader = extraHeader;
    }

    public void start() {
        final Socket s = new Socket();
        socket = s;
        writeFailed = false;
        new Thread() {
            public void run() {
                session(s);
            }
        }.start();
    }

    public void saySpeech(short[] speech) {
        ByteBuffer buffer = ByteBuffer.allocate(5 + speech.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0x01).putInt(speech.length);
        buffer.asShortBuffer().put(speech);
        send(buffer.array());
    }

    public void setOnEPD() {
        send(new byte[] { 0x02 });
    }

    public void shutdown() {
        Socket s = socket;
        socket = null;
        close(s);
    }

    /**
     * A failed write closes the connection; the reader thread then reports ERROR_NETWORK_WRITE.
     */
    private void send(byte[] data) {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            writeFailed = true;
            close(socket);
        }
    }

    private void session(Socket s) {
        InputStream in;
        try {
            s.connect(new InetSocketAddress(server, port), TIMEOUT);
            s.setSoTimeout(TIMEOUT);
            StringBuilder header = new StringBuilder();
            header.append("ClientInfo: ").append(clientInfo).append("\r\n");
            header.append("ServiceCode: ").append(serviceCode).append("\r\n");
            header.append("Lang: ").append(languageCode).append("\r\n");
            header.append("FeatVer: ").append(featureVersion).append("\r\n");
            if (auth != null)
                header.append("Auth: ").append(auth).append("\r\n");
            if (commands != null)
                header.append("Cmd: ").append(TextUtils.join(",", commands)).append("\r\n");
            if (me2DayID != null)
                header.append("nMe2DayID: ").append(me2DayID).append("\r\n");
            for (Map.Entry<String, String> e : extraHeader.entrySet())
                header.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            header.append("\r\n");
            out = s.getOutputStream();
            out.write(header.toString().getBytes("UTF-8"));
            out.flush();
            in = new BufferedInputStream(s.getInputStream());
        } catch (IOException e) {
            close(s);
            post(s, SpeechRecognizer.EVENT_ERROR, SpeechRecognizer.ERROR_NETWORK_INITIALIZE);
            return;
        }

        boolean hasResult = false;
        try {
            String line = readLine(in);
            if (line != null && line.startsWith("ACK ")) {
                post(s, SpeechRecognizer.EVENT_NETOWORK_PREPARED, line.substring(4));
            } else {
                error(s, "NACK".equals(line) ? SpeechRecognizer.ERROR_NETWORK_NACK
                        : "AUTHFAIL".equals(line) ? SpeechRecognizer.ERROR_SECURITY : SpeechRecognizer.ERROR_NETWORK_READ);
                return;
            }
            while ((line = readLine(in)) != null) {
                if (line.startsWith("PARTIAL ")) {
                    post(s, SpeechRecognizer.EVENT_PARTIAL_RESULT, line.substring(8));
                } else if (line.equals("EPD")) {
                    post(s, SpeechRecognizer.EVENT_ENDPOINT_DETECTED, null);
                } else if (line.startsWith("RESULT ")) {
                    String[] fields = line.split(" ");
                    int count = Integer.parseInt(fields[2]);
                    List<String> results = new ArrayList<String>();
                    for (int i = 0; i < count; i++) {
                        byte[] text = new byte[Integer.parseInt(readLine(in))];
                        new DataInputStream(in).readFully(text);
                        results.add(new String(text, "UTF-8"));
                    }
                    hasResult = true;
                    post(s, SpeechRecognizer.EVENT_RESULT, new SpeechRecognizerResult(results, Integer.parseInt(fields[1])));
                } else if (line.equals("NORESULT")) {
                    error(s, SpeechRecognizer.ERROR_NO_REULST);
                    return;
                } else {
                    error(s, SpeechRecognizer.ERROR_NETWORK_READ);
                    return;
                }
            }
            close(s);
            if (hasResult)
                post(s, SpeechRecognizer.EVENT_NETWORK_UNPREPARED, null);
            else
                post(s, SpeechRecognizer.EVENT_ERROR, SpeechRecognizer.ERROR_NETWORK_READ);
        } catch (SocketTimeoutException e) {
            error(s, SpeechRecognizer.ERROR_TIMEOUT);
        } catch (IOException | NumberFormatException | IndexOutOfBoundsException e) {
            error(s, writeFailed ? SpeechRecognizer.ERROR_NETWORK_WRITE : SpeechRecognizer.ERROR_NETWORK_READ);
        }
    }

    private void error(Socket s, int code) {
        close(s);
        post(s, SpeechRecognizer.EVENT_ERROR, code);
    }

    /**
     * Hands an event to the recognizer unless this connection has been shut down.
     */
    private void post(Socket s, int type, Object data) {
        synchronized (recognizer) {
            if (s == socket)
                recognizer.handleEvent(Message.obtain(type, data));
        }
    }

    /**
     * Reads one line of UTF-8 up to "\n", without it and without a "\r" before it; null at EOF.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1)
                return line.size() == 0 ? null : line.toString("UTF-8");
            line.write(b);
        }
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static void close(Socket s) {
        try {
            if (s != null)
                s.close();
        } catch (IOException e) {
        }
    }
}
