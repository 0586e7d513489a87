/*
 * Drives SpeechRecognizer by handing events straight to handleEvent. The audio and network
 * managers and the listener only append labels to a shared log, which each test compares with the
 * order it expects. setUp wires the collaborators and server settings before each test. ready()
 * calls recognize, posts both prepared events and clears the log. The last test uses a real
 * NetworkManager and waits in next() for errors reported from its thread.
 */
package com.naver.speech.main;

import static com.naver.speech.main.SpeechRecognizer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.naver.speech.feature.EpdFeatureExtractor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The recognizer's state machine: which events it takes in which order, and how a session ends. */
public class SpeechRecognizerTest {
	/**
	 * Synchronized because in the last test the network thread writes while the test thread reads;
	 * next() also locks it while it iterates.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final SpeechRecognizer sr = new SpeechRecognizer();
	/**
	 * The sample values are never checked; only the calls a frame causes are logged.
	 */
	private final short[] frame = new short[320];

	@Before
	public void setUp() {
		sr.setAudioManager(new AudioManager() {
			public void start() {
				log.add("audio start");
			}

			public void stop() {
				log.add("audio stop");
			}

			public void shutdown() {
				log.add("audio shutdown");
			}
		});
		sr.setNetworkManger(new NetworkManager() {
			public void start() {
				log.add("net start");
			}

			public void saySpeech(short[] speech) {
				log.add("net speech");
			}

			public void setOnEPD() {
				log.add("net epd");
			}

			public void shutdown() {
				log.add("net shutdown");
			}
		});
		sr.setFeatureExtractor(new EpdFeatureExtractor());
		sr.setSpeechRecognitionListener(new NaverSpeechRecognitionListener() {
			public void onReady() {
				log.add("ready");
			}

			public void onPartitialResult(String result) {
				log.add("partial " + result);
			}

			public void onEndPointDetected() {
				log.add("end point");
			}

			public void onRecord(short[] speech) {
				log.add("record");
			}

			public void onResult(SpeechRecognizerResult result) {
				log.add("result " + result.getResults().get(0));
			}

			public void onError(int errorCode) {
				log.add("error " + errorCode);
			}

			public void onInactive() {
				log.add("inactive");
			}
		});
		// The fake NetworkManager's start only logs, so nothing connects to this address.
		sr.setServer("127.0.0.1", 1);
		sr.setServiceCode(ServiceCode.WEBSEARCH);
		sr.setLanguage(LanguageCode.KOREAN);
	}

	private void post(int type, Object data) {
		// Calls handleEvent directly on the test thread, not through a queue.
		sr.handleEvent(Message.obtain(type, data));
	}

	private void ready() throws SpeechRecognizerException {
		sr.recognize();
		post(EVENT_NETOWORK_PREPARED, "s1");
		post(EVENT_AUDIO_PREPARED, null);
		// Drops the start-up entries, so each assertion lists only what follows ready.
		log.clear();
	}

	@Test
	public void serverSessionRunsFromConnectToResult() throws Exception {
		sr.recognize();
		post(EVENT_NETOWORK_PREPARED, "s1");
		post(EVENT_AUDIO_PREPARED, null);
		post(EVENT_SPEECH, frame);
		post(EVENT_PARTIAL_RESULT, "감사");
		post(EVENT_SPEECH, frame);
		post(EVENT_ENDPOINT_DETECTED, null);
		post(EVENT_RESULT, new SpeechRecognizerResult(List.of("감사합니다"), 0));
		post(EVENT_NETWORK_UNPREPARED, null);
		// The endpoint stops audio before the listener hears of it, and the result stops audio
		// again before it is delivered. Only the network going away makes the session inactive.
		assertEquals(List.of("net start", "audio start", "ready", "net speech", "record", "partial 감사", "net speech",
				"audio stop", "end point", "audio stop", "result 감사합니다", "inactive"), log);
	}

	@Test
	public void clientEndPointIsSentAndTheResultStillTaken() throws Exception {
		ready();
		// A client end point is passed to the server and the listener at once. The later server
		// endpoint then only stops audio, and later speech and the result are still taken.
		post(EVENT_EPD, null);
		post(EVENT_SPEECH, frame);
		post(EVENT_ENDPOINT_DETECTED, null);
		post(EVENT_RESULT, new SpeechRecognizerResult(List.of("x"), 0));
		assertEquals(List.of("net epd", "end point", "net speech", "audio stop", "result x"), log);
	}

	@Test
	public void eventOutOfOrderEndsTheSession() throws Exception {
		ready();
		// A result before any endpoint is out of order: network then audio shut down, and the
		// listener gets ERROR_UNKOWN_EVENT.
		post(EVENT_RESULT, new SpeechRecognizerResult(List.of("x"), 0));
		assertEquals(List.of("net shutdown", "audio shutdown", "error " + ERROR_UNKOWN_EVENT), log);

		ready();
		post(EVENT_ENDPOINT_DETECTED, null);
		// Speech after the endpoint is rejected in the same way.
		post(EVENT_SPEECH, frame);
		assertEquals(List.of("audio stop", "end point", "net shutdown", "audio shutdown", "error " + ERROR_UNKOWN_EVENT), log);
	}

	@Test
	public void errorAndCancelShutBothManagersDown() throws Exception {
		ready();
		// On an error event audio shuts down before network, the reverse of the out-of-order case.
		// stop then shuts both down again and reports inactive.
		post(EVENT_ERROR, ERROR_NETWORK_NACK);
		sr.stop();
		assertEquals(List.of("audio shutdown", "net shutdown", "error " + ERROR_NETWORK_NACK,
				"audio shutdown", "net shutdown", "inactive"), log);

		// An empty host makes recognize throw before anything starts.
		sr.setServer("", 1);
		try {
			sr.recognize();
			fail();
		} catch (SpeechRecognizerException e) {
			assertEquals("serer is null or empty", e.getMessage());
		}
	}

	@Test
	public void networkFailuresReachTheListenerAsErrorCodes() throws Exception {
		// A real NetworkManager, so the connect and read failures come from actual sockets.
		sr.setNetworkManger(new NetworkManager());
		int closedPort;
		// Port 0 binds a free port; closing the socket at once leaves that port with nothing
		// listening.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		sr.setServer("127.0.0.1", closedPort);
		sr.recognize();
		assertEquals("error " + ERROR_NETWORK_INITIALIZE, next());

		// a server that hangs up without a word
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			sr.setServer("127.0.0.1", s.getLocalPort());
			sr.recognize();
			// Accepting and closing at once gives the client a connection that ends with no data.
			s.accept().close();
			assertEquals("error " + ERROR_NETWORK_READ, next());
		}
	}

	/** The error the listener gets from the network thread. */
	private String next() throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 seconds), because the error arrives on
		// another thread.
		for (int i = 0; i < 200; i++) {
			synchronized (log) {
				for (String call : log) {
					if (call.startsWith("error")) {
						// Clearing on a match means the next call finds only newer errors.
						log.clear();
						return call;
					}
				}
			}
			Thread.sleep(50);
		}
		// This value fails the caller's assertEquals when no error arrives in time.
		return "no error";
	}
}
