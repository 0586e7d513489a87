package com.naver.speech.main;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Microphone capture for {@link SpeechRecognizer}: 16 kHz mono 16-bit PCM from AudioRecord, read
 * on its own thread in 320-sample (20 ms) frames. Posts EVENT_AUDIO_PREPARED once, then one
 * EVENT_SPEECH per frame, and EVENT_EPD on the frame where the FeatureExtractor detects the end of
 * speech. Events are posted while holding the recognizer's lock and only by the current recording,
 * so nothing is posted once stop() or shutdown() has been called (both are called with that lock
 * held). When recording is on, the frames are also written to getFileName() as a WAV file, which
 * is complete when stop() or shutdown() returns.
 */
public class AudioManager {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SIZE = 320;
    private static final int WAV_HEADER_SIZE = 44;

    private SpeechRecognizer recognizer;
    private FeatureExtractor featureExtractor;
    private boolean isRecording = false;
    private String path;
    private String sessionId = "";
    private volatile Thread thread;
    private RandomAccessFile wav;

    public void setHandler(SpeechRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    public void setFeatureExtractor(FeatureExtractor featureExtractor) {
        this.featureExtractor = featureExtractor;
    }

    public void setOnRecording(String path) {
        this.isRecording = true;
        this.path = path;
    }

    public void setOffRecording() {
        this.isRecording = false;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getFileName() {
        return new File(path, sessionId + ".wav").getPath();
    }

    public void start() {
        thread = new Thread() {
            public void run() {
                record(this);
            }
        };
        thread.start();
    }

    public void stop() {
        thread = null;
        closeWav();
    }

    public void shutdown() {
        thread = null;
        closeWav();
    }

    private void record(Thread self) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), FRAME_SIZE * 2 * 10);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            post(self, SpeechRecognizer.EVENT_ERROR, SpeechRecognizer.ERROR_AUDIO_INITIALIZE);
            return;
        }
        try {
            featureExtractor.reset();
            audioRecord.startRecording();
            post(self, SpeechRecognizer.EVENT_AUDIO_PREPARED, null);
            while (self == thread) {
                short[] frame = new short[FRAME_SIZE];
                if (audioRecord.read(frame, 0, FRAME_SIZE) < 0) {
                    post(self, SpeechRecognizer.EVENT_ERROR, SpeechRecognizer.ERROR_AUDIO_READ);
                    break;
                }
                boolean endPoint = featureExtractor.extract(frame);
                post(self, SpeechRecognizer.EVENT_SPEECH, frame);
                if (endPoint)
                    post(self, SpeechRecognizer.EVENT_EPD, null);
            }
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
    }

    /**
     * Hands an event to the recognizer unless this recording has been stopped. A failure of the
     * WAV file is posted instead as ERROR_AUDIO_INITIALIZE (opening) or ERROR_AUDIO_READ (writing).
     */
    private void post(Thread self, int type, Object data) {
        synchronized (recognizer) {
            if (self != thread)
                return;
            try {
                if (type == SpeechRecognizer.EVENT_AUDIO_PREPARED && isRecording) {
                    wav = new RandomAccessFile(getFileName(), "rw");
                    wav.setLength(0);
                    wav.write(new byte[WAV_HEADER_SIZE]);
                } else if (type == SpeechRecognizer.EVENT_SPEECH && wav != null) {
                    ByteBuffer buffer = ByteBuffer.allocate(FRAME_SIZE * 2).order(ByteOrder.LITTLE_ENDIAN);
                    buffer.asShortBuffer().put((short[]) data);
                    wav.write(buffer.array());
                }
            } catch (IOException e) {
                data = type == SpeechRecognizer.EVENT_AUDIO_PREPARED ? SpeechRecognizer.ERROR_AUDIO_INITIALIZE
                        : SpeechRecognizer.ERROR_AUDIO_READ;
                type = SpeechRecognizer.EVENT_ERROR;
            }
            recognizer.handleEvent(Message.obtain(type, data));
        }
    }

    /**
     * Fills in the WAV header (PCM, mono, 16 kHz, 16 bit) for the samples written and closes the
     * file.
     */
    private void closeWav() {
        if (wav == null)
            return;
        try {
            int dataSize = (int) wav.length() - WAV_HEADER_SIZE;
            ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes()).put("fmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE)
                    .putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes()).putInt(dataSize);
            wav.seek(0);
            wav.write(header.array());
            wav.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        wav = null;
    }
}
