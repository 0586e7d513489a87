package com.nhn.android.phrasebookplus;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nhn.android.phrasebook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "globalphrasebook";
  public static final int VERSION_CODE = 136;
  public static final String VERSION_NAME = "1.3.6";
  public static final String AUDIO_OLD_PATH = "/naver_phrasebook/.audio/";
  public static final String APP_INFO_URL = "http://audio-host.example/appdic/conversation/mulLangAudio.xml";
  public static final String DOWNLOAD_URL = "http://audio-host.example/appdic/conversation/";
  public static final int SET_LANG_SPLIT_NUM = 14;
  public static final int EXAM_CATEGORY_ID = 14;
  public static final String DB_OLD_NAME = "MUL_LANG.db";
  public static final String DB_NAME = "MUL_LANG_ENCRYPTED";
  public static final String USER_AGENT_KEY_APP_NAME = "globalphrasebook";
  public static final String NOTICE_APP_CODE = "phrasebook";
  public static final String LCS_APP_NAME = "GlobalPhraseBook";
  public static final String LCS_CLIENT_CODE = "android.globalphrasebook";
  public static final String DOWNLOAD_AUDIO_SERVICE_FILTER_NAME = "com.nhn.util.DownLoadAudioService";
  public static final String SPEECH_RECOGNIZER_X_PAY = "Free";
  public static final String NSC_CODE = "androidapp.phrase";
  public static final String PACKAGE_NAME = "com.nhn.android.phrasebook";
  public static final String DOWNLOAD_DIR = "/download/";
}
