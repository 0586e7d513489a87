/*
 * Runs one speech recognition session as an event-driven state machine that connects an audio
 * source, a feature extractor and a network client to a listener. recognize() checks the
 * configuration, passes it to the network manager and starts it. From then on, each event goes
 * through handleEvent, which uses the current status to decide whether to start audio, forward
 * speech samples, report partial or final results, or tear everything down. Cancel, error and
 * unexpected events always reset the state to inactive and shut down both managers. After a final
 * result, the recorded audio file can optionally be posted over HTTP together with the results.
 */
package com.naver.speech.main;

import com.google.gson.Gson;
import com.naver.speech.utils.HttpFileUploader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 네이버 음성 인식서버를 이용해 음성 인식 기능을 구현한 클래스
 * 
 * 음성 인식 기능을 사용하기 위해서는 이 클래스를 AudioManager, FeatureExtractor, NetworkManager 와 결합 해서 사용해야 한다.
 */
public class SpeechRecognizer {
    /**
     * toString returns the short text, not the constant name; for example CMDSEARCH prints as
     * "CmdSearch".
     */
    public static enum ServiceCode {
        WEBSEARCH("WebSearch"), MAPSEARCH("MapSearch"), DICTATION("Dictation"), CMDSEARCH("CmdSearch"), CONTVOICEINPUT("ContVoiceInput");

        private String text;

        ServiceCode(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    };

    /**
     * As with ServiceCode, toString yields the short code, such as ENGLISH printing as "Eng".
     */
    public static enum LanguageCode {
        KOREAN("Kor"), JAPAN("Jpn"), ENGLISH("Eng");

        private String text;

        LanguageCode(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    /**
     * These are event types read from Message.getType() in handleEvent. EVENT_CANCEL and
     * EVENT_ERROR are handled in any state; every other type is valid only in certain statuses.
     */
    public static final int EVENT_NETOWORK_PREPARED = 0;
    public static final int EVENT_NETWORK_UNPREPARED = 1;
    public static final int EVENT_AUDIO_PREPARED = 2;
    public static final int EVENT_PARTIAL_RESULT = 4;
    public static final int EVENT_ENDPOINT_DETECTED = 5;
    public static final int EVENT_RESULT = 6;
    public static final int EVENT_SPEECH = 7;
    public static final int EVENT_EPD = 8;
    public static final int EVENT_CANCEL = 9;
    public static final int EVENT_ERROR = 10;

    /**
     * Error codes are grouped by tens: network in the 10s, audio in the 20s, security 30,
     * result/timeout in the 40s, and the unknown-event code 50. An EVENT_ERROR message carries one
     * of these as an Integer in its data.
     */
    public static final int ERROR_NETWORK_INITIALIZE = 10;
    public static final int ERROR_NETWORK_FINALIZE = 11;
    public static final int ERROR_NETWORK_READ = 12;
    public static final int ERROR_NETWORK_WRITE = 13;
    public static final int ERROR_NETWORK_NACK = 14;

    public static final int ERROR_AUDIO_INITIALIZE = 20;
    public static final int ERROR_AUDIO_FINIALIZE = 21;
    public static final int ERROR_AUDIO_READ = 22;

    public static final int ERROR_SECURITY = 30;

    public static final int ERROR_NO_REULST = 40;
    public static final int ERROR_TIMEOUT = 41;

    public static final int ERROR_UNKOWN_EVENT = 50;

    /**
     * ERROR_UNKOWN_EVENT (50) and any other code fall through to the generic message.
     */
    public static final String errorMessage(int code) {
        // A fixed string is returned for each listed code, so the result is never null.
        switch (code) {
        case ERROR_NETWORK_INITIALIZE:
            return "Error initializing network";
        case ERROR_NETWORK_FINALIZE:
            return "Error finalizing network";
        case ERROR_NETWORK_READ:
            return "Error reading from network";
        case ERROR_NETWORK_WRITE:
            return "Error writing to network";
        case ERROR_NETWORK_NACK:
            return "Recognition server returned NACK";
        case ERROR_AUDIO_INITIALIZE:
            return "Audio initialization failure";
        case ERROR_AUDIO_FINIALIZE:
            return "Audio finalization failure";
        case ERROR_AUDIO_READ:
            return "Audio read failure";
        case ERROR_SECURITY:
            return "Error on recognition API aut / security";
        case ERROR_NO_REULST:
            return "No recognition result";
        case ERROR_TIMEOUT:
            return "Recognition time out";
        }

        return "Unknown recognition error";
    }

    /**
     * Normal progression: INACTIVE → NETWORK_READY → AUDIO_READY → PARTIAL_RESULT →
     * END_POINT_DETECTED or USER_EPD → RESULT → INACTIVE. The RESULT state can loop back to
     * AUDIO_READY for continuous input.
     */
    private static final int STATUS_INACTIVE = 0;
    private static final int STATUS_NETWORK_READY = 1;
    private static final int STATUS_AUDIO_READY = 2;
    private static final int STATUS_PARTIAL_RESULT = 3;
    private static final int STATUS_END_POINT_DETECTED = 4;
    private static final int STATUS_RESULT = 5;
    private static final int STATUS_USER_EPD = 6;

    private AudioManager audioManager;
    private FeatureExtractor featureExtractor;
    private NetworkManager networkManger;
    /**
     * Starts at 0 (STATUS_INACTIVE) through default int initialisation, so a fresh instance
     * accepts only the network-prepared event.
     */
    private int status;
    /**
     * recognize does not check the listener, but almost every transition calls it, so a listener
     * must be set before any event arrives.
     */
    private NaverSpeechRecognitionListener callback;

    private String server = null;
    /**
     * A port of 0 means "not set" and makes recognize throw.
     */
    private int port = 0;
    private String clientInfo = "NaverSpeech Client - 1.2";

    /**
     * 서버에 요청하는 서비스 종류를 나타냄
     */
    private ServiceCode serviceCode = null;
    /**
     * 언어 코드
     */
    private LanguageCode languageCode = null;
    private String auth = null;
    /**
     * serviceCode가 CMDSEARCH 인 경우 지원하는 명령어 목록을 담음
     */
    private List<String> commands = null;
    private String me2dayID = null;
    /**
     * Holds caller-supplied headers. They are handed to the network manager only when recognize
     * runs, so later additions are not pushed again until the next recognize.
     */
    private Map<String, String> extra = new HashMap<String, String>();

    /**
     * @deprecated
     * use {@link SpeechRecognizer#setSpeechRecognitionListener(NaverSpeechRecognitionListener)}
     */
    @Deprecated
    public void setSpeechRecognizerCallback(SpeechRecognizerCallback callback) {
        // Both setters write to the same field, so whichever one runs last decides the listener.
        this.callback = callback;
    }

    public void setSpeechRecognitionListener(NaverSpeechRecognitionListener callback) {
        this.callback = callback;
    }

    public void setNetworkManger(NetworkManager networkManger) {
        this.networkManger = networkManger;
    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public AudioManager getAudioManager() {
        return this.audioManager;
    }

    public void setFeatureExtractor(FeatureExtractor featureExtractor) {
        this.featureExtractor = featureExtractor;
    }

    public void setServer(String server, int port) {
        this.server = server;
        this.port = port;
    }

    public void setClientInfo(String info) {
        this.clientInfo = info;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * The check ignores case, so "lang" or "AUTH" also throw. These names are the ones the
     * recognizer sets itself from its own fields.
     */
    public void addExtraHeader(String key, String value) {
        if (key.equalsIgnoreCase("ServiceCode") || key.equalsIgnoreCase("Lang") || key.equalsIgnoreCase("FeatVer")
                || key.equalsIgnoreCase("Auth") || key.equalsIgnoreCase("Cmd") || key.equalsIgnoreCase("nMe2DayID")) {
            throw new RuntimeException("Key :" + key + " is a reserved header keyword.");
        }
        // A repeated key replaces the earlier value.
        this.extra.put(key, value);
    }

    /**
     * Recording is read when the network becomes ready, and uploading is read when a final result
     * arrives. Changing either flag mid-session affects only the steps that have not run yet.
     */
    private boolean isAudioWritePCM = false;
    private boolean isUploadFile = false;
    private String url = "";
    private String path;//로컬 저장 경로
    /**
     * This is filled only when recording is on at network-ready time; otherwise it keeps its
     * previous value (initially empty). The upload sends it as "id".
     */
    private String sessionId = "";

    /**
     * PCM 녹음 저장을 켜고 로컬 저장 경로를 설정한다.
     * @param path 로컬 저장 경로
     */
    public void setOnRecord(String path) {
        this.isAudioWritePCM = true;
        this.path = path;
    }
    public void setOffRecord() {
        this.isAudioWritePCM = false;
    }

    /**
     * An upload also needs recording to be on, because uploadFile sends the file the audio manager
     * wrote.
     */
    public void setOnUploading(String url) {
        this.url = url;
        this.isUploadFile = true;
    }

    public void setOffUploading() {
        this.isUploadFile = false;
    }


    public String getSessionID() {
        return sessionId;
    }
    /**
     * Delegates to the audio manager, so an audio manager must be set first.
     */
    public String getFileName(){
        return audioManager.getFileName();
    }

    /**
     * 서버에 요청할 서비스 종류를 설정한다.
     * @param serviceCode
     */
    public void setServiceCode(ServiceCode serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * 음성 지원 언어를 설정한다.
     * @param languageCode
     */
    public void setLanguage(LanguageCode languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * {@link ServiceCode#CMDSEARCH} 설정시 지원되는 명령어 목록을 설정한다.
     * @param commands
     */
    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setMe2DayID(String id) {
        this.me2dayID = id;
    }

    /**
     * 음성 인식 기능을 실행한다.
     * 필요한 manger나 extractor가 설정되지 않았을 경우
     * ServerAddressNdPort 값이 설정되지 않았을 경우 exception이 발생한다. 
     * @return 항상 true
     * @throws SpeechRecognizerException
     */
    public boolean recognize() throws SpeechRecognizerException {
        // Every required collaborator and setting is checked before any wiring happens, so a
        // failed call leaves the managers untouched.
        if (audioManager == null)
            throw new SpeechRecognizerException("AudioManager is null");
        if (networkManger == null)
            throw new SpeechRecognizerException("NetworkManger is null");
        if (featureExtractor == null)
            throw new SpeechRecognizerException("FeatureExtractor is null");
        if (clientInfo == null)
            throw new SpeechRecognizerException("ClientInfo is null");
        if (languageCode == null)
            throw new SpeechRecognizerException("LanguageCode is null");
        if (serviceCode == null)
            throw new SpeechRecognizerException("ServiceCode is null");
        if (server == null || "".equals(server))
            throw new SpeechRecognizerException("serer is null or empty");
        if (port == 0)
            throw new SpeechRecognizerException("port is 0");
        // CMDSEARCH is the only service that needs a non-empty command list; for other services a
        // null list is passed through as-is.
        if (serviceCode == ServiceCode.CMDSEARCH && (commands == null || commands.size() == 0))
            throw new SpeechRecognizerException("Commands is null or empty");

        // The audio manager gets this recognizer as its handler, and the network manager gets a
        // reference back to it. The feature version sent to the network comes from the configured
        // extractor.
        this.audioManager.setHandler(this);
        this.audioManager.setFeatureExtractor(featureExtractor);
        this.networkManger.setSpeechRecognizer(this);
        this.networkManger.setServer(server, port);
        this.networkManger.setClientInfo(clientInfo);
        this.networkManger.setLanguageCode(languageCode);
        this.networkManger.setServiceCode(serviceCode);
        this.networkManger.setFeatureVersion(featureExtractor.getVersion());
        this.networkManger.setAuth(auth);
        this.networkManger.setCommands(commands);
        this.networkManger.setMe2DayID(me2dayID);
        this.networkManger.setExtraHeader(extra);

        // Starting the network is the only step taken here. Audio starts later, when handleEvent
        // sees EVENT_NETOWORK_PREPARED in the inactive state.
        this.networkManger.start();
        return true;
    }

    /**
     * 음성 인식을 중지한다.
     */
    public void stop() {
        // Goes through the normal event path, which sends cancel straight to handleCancel whatever
        // the current status is.
        handleEvent(Message.obtain(EVENT_CANCEL, null));
    }

    /**
     * A user-triggered end point has an effect only once audio is ready; it is ignored while
     * inactive, while the network is ready, or when already in USER_EPD.
     */
    public void setEPD() {
        handleEvent(Message.obtain(EVENT_EPD, null));
    }

    /**
     * The message data type depends on the event: a String session id for network-prepared, a
     * String for partial results, short[] samples for speech, a SpeechRecognizerResult for
     * results, and an Integer code for errors.
     */
    public void handleEvent(Message msg) {
        SpeechRecognizerResult result = null;
        String partialResult = null;
        short[] audio = null;

        int event = msg.getType();
        System.out.println("======= Status : " + status + ", event : " + msg.getType());
        // Cancel and error are checked before the status switch, so they work from every state.
        if (event == EVENT_CANCEL) {
            handleCancel(msg);
        } else if (event == EVENT_ERROR) {
            handleError(msg);
        } else {
            switch (status) {
            case STATUS_INACTIVE:
                // The network-prepared message carries the session id. It is stored only when
                // recording, and the recording path must be set before the audio manager starts.
                if (event == EVENT_NETOWORK_PREPARED) {
                    this.status = STATUS_NETWORK_READY;
                    if (isAudioWritePCM) {
                        this.audioManager.setOnRecording(path);
                        this.audioManager.setSessionId((String) msg.getData());
                        this.sessionId = (String)msg.getData();
                    } else {
                        this.audioManager.setOffRecording();
                    }
                    this.audioManager.start();
                } else if (event == EVENT_EPD) {

                } else {
                    handleUnknownEvent(msg);
                }
                break;
            case STATUS_NETWORK_READY:
                // onReady fires only after both network and audio are prepared, in that order.
                if (event == EVENT_AUDIO_PREPARED) {
                    this.status = STATUS_AUDIO_READY;
                    callback.onReady();
                } else if (event == EVENT_EPD) {

                } else {
                    handleUnknownEvent(msg);
                }
                break;
            case STATUS_AUDIO_READY:
                // The first partial result moves the session into PARTIAL_RESULT, where further
                // partials keep the same status.
                if (event == EVENT_PARTIAL_RESULT) {
                    status = STATUS_PARTIAL_RESULT;
                    partialResult = (String) msg.getData();
                    callback.onPartitialResult(partialResult);
                } else if (event == EVENT_ENDPOINT_DETECTED) {
                    this.status = STATUS_END_POINT_DETECTED;
                    // Continuous voice input keeps the microphone running after an end point so
                    // that more speech can stream in; every other service stops audio here.
                    if (this.serviceCode != ServiceCode.CONTVOICEINPUT) {
                        audioManager.stop();
                    }
                    callback.onEndPointDetected();
                } else if (event == EVENT_SPEECH) {
                    // Speech is forwarded to the server and echoed to onRecord only in this state;
                    // in later states it is forwarded without onRecord.
                    audio = (short[]) msg.getData();
                    networkManger.saySpeech(audio);
                    callback.onRecord(audio);
                } else if (event == EVENT_EPD) {

                    // The user end point is told to the server, which is then expected to send a
                    // result or more partials.
                    this.status = STATUS_USER_EPD;
                    networkManger.setOnEPD(); // EPD 수행할 경우 서버에 전송한다.
                    callback.onEndPointDetected();
                } else {
                    handleUnknownEvent(msg);
                }
                break;
            case STATUS_PARTIAL_RESULT:
                if (event == EVENT_PARTIAL_RESULT) {
                    status = STATUS_PARTIAL_RESULT;
                    partialResult = (String) msg.getData();
                    callback.onPartitialResult(partialResult);
                } else if (event == EVENT_ENDPOINT_DETECTED) {
                    this.status = STATUS_END_POINT_DETECTED;
                    if (this.serviceCode != ServiceCode.CONTVOICEINPUT) {
                        audioManager.stop();
                    }
                    callback.onEndPointDetected();
                } else if (event == EVENT_RESULT) {
                    status = STATUS_RESULT;
                    result = (SpeechRecognizerResult) msg.getData();
                    if(result.getContVoiceInputCtrl() != 256 ) // EPD 후에도 녹음 진행을 해야 하는 경우 녹음 중지 호출하지 않음
                        audioManager.stop();
                    callback.onResult(result);
                    if(isUploadFile)
                        uploadFile(result);
                } else if (event == EVENT_SPEECH) {

                    // Samples keep going to the server after partial results so recognition can
                    // continue.
                    audio = (short[]) msg.getData();
                    networkManger.saySpeech(audio);
                } else if (event == EVENT_EPD) {

                    this.status = STATUS_USER_EPD;
                    networkManger.setOnEPD(); // EPD 수행할 경우 서버에 전송한다.
                    callback.onEndPointDetected();
                } else {
                    handleUnknownEvent(msg);
                }
                break;
            case STATUS_END_POINT_DETECTED:
                // Only a result is normally expected after an end point. Speech is also accepted
                // for continuous input, because its audio was not stopped; any other event ends
                // the session as unknown.
                if (event == EVENT_RESULT) {
                    status = STATUS_RESULT;
                    result = (SpeechRecognizerResult) msg.getData();
                    if(result.getContVoiceInputCtrl() != 256 ) // EPD 후에도 녹음 진행을 해야 하는 경우 녹음 중지 호출하지 않음
                        audioManager.stop();
                    callback.onResult(result);
                    if(isUploadFile)
                        uploadFile(result);

                } else if (event == EVENT_SPEECH && this.serviceCode == ServiceCode.CONTVOICEINPUT) {
                    audio = (short[]) msg.getData();
                    networkManger.saySpeech(audio);
                } else {
                    handleUnknownEvent(msg);
                }
                break;
            case STATUS_USER_EPD:
                // After a user end point, a partial result returns to PARTIAL_RESULT. Repeated EPD
                // or endpoint events are ignored so a second press does not raise an error.
                if (event == EVENT_RESULT) {
                    status = STATUS_RESULT;
                    result = (SpeechRecognizerResult) msg.getData();
                    if(result.getContVoiceInputCtrl() != 256 ) // EPD 후에도 녹음 진행을 해야 하는 경우 녹음 중지 호출하지 않음
                        audioManager.stop();
                    callback.onResult(result);
                    if(isUploadFile)
                        uploadFile(result);
                } else if (event == EVENT_PARTIAL_RESULT) {

                    this.status = STATUS_PARTIAL_RESULT;
                    partialResult = (String) msg.getData();
                    callback.onPartitialResult(partialResult);
                } else if (event == EVENT_SPEECH) {

                    audio = (short[]) msg.getData();
                    networkManger.saySpeech(audio);
                } else if (event == EVENT_EPD) {

                } else if (event == EVENT_ENDPOINT_DETECTED) {

                } else {
                    handleUnknownEvent(msg);
                }
                break;
            // The network closing after a result is the normal way back to inactive.
            case STATUS_RESULT:
                if (event == EVENT_NETWORK_UNPREPARED) {
                    status = STATUS_INACTIVE;
                    callback.onInactive();
                } else if (event == EVENT_SPEECH && this.serviceCode == ServiceCode.CONTVOICEINPUT) {

                    // For continuous input, new speech after a result restarts the cycle at
                    // AUDIO_READY without a second onReady.
                    this.status = STATUS_AUDIO_READY;
                    audio = (short[]) msg.getData();
                    networkManger.saySpeech(audio);
                } else {
                    handleUnknownEvent(msg);
                }
                break;
            // Status is only ever set to the seven constants above, so this branch does nothing.
            default:
                break;
            }
        }
    }

    /**
     * Audio is shut down before the network here, and the listener hears onInactive instead of an
     * error.
     */
    private void handleCancel(Message msg) {
        status = STATUS_INACTIVE;
        this.audioManager.shutdown();
        this.networkManger.shutdown();
        callback.onInactive();
    }

    private void handleError(Message msg) {
        status = STATUS_INACTIVE;
        this.audioManager.shutdown();
        this.networkManger.shutdown();
        // The message data must be an Integer error code; it is unboxed for onError.
        callback.onError((Integer) msg.getData());
    }

    /**
     * Any event outside a state's expected set ends the session. Both managers are shut down and
     * ERROR_UNKOWN_EVENT (50) is reported, so callers only see a generic failure.
     */
    private void handleUnknownEvent(Message msg) {
        System.err.println("Can't handle event ( status : " + status + ", event : " + msg.getType() + ")");
        status = STATUS_INACTIVE;
        this.networkManger.shutdown();
        this.audioManager.shutdown();
        callback.onError(ERROR_UNKOWN_EVENT);
    }

    /**
     * Sends the recorded file only when both uploading and recording are on; otherwise it just
     * logs which flag is off.
     */
    private void uploadFile(SpeechRecognizerResult result) {

        if(!isUploadFile)
            System.err.println("ERROR : uploadFile is off, but uploadFile function is called");
        else if(!isAudioWritePCM)
            System.err.println("ERROR : isAudioWritePCM is off, but uploadFile function is called");
        else {
            System.out.println("uploadFile");
            HttpFileUploader uploadFile = null;
            try {
                String filename = this.audioManager.getFileName();
                List<String> resultsList = result.getResults();
                // The array copy is used only for the log line, which prints the first result or
                // null if the list is empty.
                String[] results = resultsList.toArray(new String[resultsList.size()]);
                Gson gson = new Gson();
                // The multipart request carries the session id, the result list as a JSON array,
                // and the audio file under the field "file" with an audio/wav content type.
                uploadFile = new HttpFileUploader(new URL(this.url))
                        .addParameter("id", sessionId)
                        .addParameter("result", gson.toJson(resultsList))
                        .setFilenameParameter("file")
                        .addFile(new File(filename),"audio/wav");

                System.out.println("id : " + sessionId + " results[0] : " + (results.length > 0 ? results[0] : null) + " file : " + filename);
                System.out.println("results : " + gson.toJson(resultsList));
            } catch (MalformedURLException e) {
                // A bad upload URL is logged and the upload is skipped, so the recognition result
                // that was already delivered is unaffected.
                e.printStackTrace();
                return;
            }

            // This local shadows the status field, so the HTTP code never changes the recognizer's
            // state. Only 200 is treated as success, and in that case the response body is logged.
            int status = uploadFile.upload();
            //음성서버에서 보낸 status가 아니라 서버에서 upload한 결과값
            if (status == 200) {
                String response = uploadFile.getResponse();
                System.out.println("http upload status : " + status + "response : " + response);
            } else {
                System.err.println("ERROR : http upload status " + status);
            }
        }
    }

}
