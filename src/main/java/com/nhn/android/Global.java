/*
 * Holds the app's shared constants and mutable static state: message codes for download and
 * install progress, language identifiers, dictionary search URLs and their display names, file
 * paths and preference keys. Every member is static, so each process has one copy that any class
 * reads or writes directly, without an instance. Only supportedLangCodes is set by code when the
 * class loads: a static block runs after the field initializers and may replace that list with a
 * longer one. Every other mutable field keeps its initial value until some caller assigns it.
 */
package com.nhn.android;

import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.db.obj.ForeignLetterBean;
import com.nhn.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class Global {
	/**
	 * Download status codes. Numbers repeat across the groups in this class: DOWN_STOP and
	 * DBDOWNLOAD_MD5_CHECK_FAILD are both 10, and DOWNLOAD_ERROR and DBDOWNLOAD_SDCARD_IN_USED are
	 * both 9. A code therefore only has meaning together with the group its sender uses.
	 */
	public static final int DOWN_START = 1; //下载开始
	public static final int DOWN_POSITION= 2; //下载进行中
	public static final int DOWN_COMPLETE= 3; 
	public static final int DOWN_STOP = 10; 
	public static final int Down_ERROR = 0;
	public static final int DOWNLOAD_ERROR = 9;
	public static final int FINISH_FRMLOGO = 1;
	public static final int WIFI_DISCONNECT = 100;
	public static final int DBDOWNLOAD_SPACE_NOT_ENOUGH = 2;
	public static final int DBDOWNLOAD_PROGRESS_BAR_INIT = 3;
	public static final int DBDOWNLOAD_PROGRESS_BAR_UPDATE = 4;
	public static final int DBDOWNLOAD_SUCCESS = 6;
	public static final int DBDOWNLOAD_NETWORK_ERROR = 5;
	public static final int DBDOWNLOAD_SDCARD_SPACE_NOT_ENOUGH = 8;
	public static final int DBDOWNLOAD_SDCARD_IN_USED = 9;
	public static final int DBDOWNLOAD_MD5_CHECK_FAILD = 10;
	public static final int WEB_NOCONNECTED = 400;
	/**
	 * Within this block, FILE_NO_FOUND and DB_SUCCESS are both 5, and INIT_PROGRESS and FILE_CHECK
	 * are both 6. A Java switch cannot list both names of a pair as case labels, and a receiver
	 * cannot tell them apart by value alone.
	 */
	public static final int INSTALL_COMPLETE = 4;
	public static final int INIT_PROGRESS = 6;
	public static final int FILE_NO_FOUND = 5;
	public static final int DB_SUCCESS = 5;
	public static final int FILE_CHECK = 6;
	public static final int FILE_CHECK_COMPLETE = 7;
	public static final int INSTALL = 8;
	public static final int APP_INIT_SUCCESS = 7;
	public static final int NO_SPACE = 11;
	public static final int SENTENCE_TYPE = 0;
	public static final int DIALOG_TYPE = 1;
	public static final int DIALOG = 2;
	
	public static final int EXAM = 0;
	public static final int CATEGRY = 1;
	public static final int CATEGRY_EXAM = 2;
	/**
	 * SENTENCE has the same value as CATEGRY.
	 */
	public static final int SENTENCE = 1;
	
	public static final int MAX_NUM = 999;
	
	public static final int FOR_NAME = 1;
	public static final int FOR_LV = 2;
	
	/**
	 * Native-language selector with only two values. The KO value 0 matches KO_FOREIGN only by
	 * number, because the two belong to separate groups.
	 */
	public static final int KO_TONGUE = 0; 				//本国语类型
	public static final int JP_TONGUE = 1;
	
	/**
	 * Foreign-language ids run from 0 to 15 and each value is used once, but they are not in name
	 * order. Refer to them by constant rather than by position.
	 */
	public static final int KO_FOREIGN = 0;    		//外语类型
	public static final int JP_FOREIGN = 2;
	public static final int AE_FOREIGN = 13;
	public static final int CN_FOREIGN = 3;
	public static final int EN_FOREIGN = 1;
	public static final int FR_FOREIGN = 4;
	public static final int RU_FOREIGN = 8;
	public static final int ES_FOREIGN = 5;
	public static final int TH_FOREIGN = 10;
	public static final int DE_FOREIGN = 6;
	public static final int IT_FOREIGN = 9;
	public static final int VN_FOREIGN = 7;
	public static final int MN_FOREIGN = 12;
	public static final int ID_FOREIGN = 11;
	public static final int TR_FOREIGN = 14;
	public static final int PT_FOREIGN = 15;

	/**
	 * Uses the market scheme rather than http, so it opens in a store app instead of a browser.
	 */
	public static final String APP_URL = "market://details?id=com.nhn.android.phrasebook";

	public static final String USER_AGENT_KEY_APP_NAME = "globalphrasebook";  // 添加user-agent中使用的渠道名
	
	public static final String TRANS_DIC_URL = "https://papago.naver.com/";
	/**
	 * Every search URL ends in "query=", so the search term is appended directly. Characters
	 * outside the URL-safe set must be percent-encoded before they are appended.
	 */
	public static final String EN_M_DIC_SEARCH_URL = "https://endic.naver.com/search.nhn?searchOption=all&query=";
	public static final String JP_M_DIC_SEARCH_URL = "https://ja.dict.naver.com/search.nhn?query=";
	public static final String CN_M_DIC_SEARCH_URL = "https://korean.dict.naver.com/kozhdict/chinese/#/search?range=all&query=";
	public static final String FR_M_DIC_SEARCH_URL = "https://dict.naver.com/frkodict/#/search?query=";
	public static final String ES_M_DIC_SEARCH_URL = "https://dict.naver.com/eskodict/#/search?range=all&query=";
	public static final String DE_M_DIC_SEARCH_URL = "https://dict.naver.com/dekodict/#/search?range=all&query=";
	public static final String IT_M_DIC_SEARCH_URL = "https://dict.naver.com/itkodict/italian/#/search?query=";
	public static final String TH_M_DIC_SEARCH_URL = "https://dict.naver.com/thkodict/thai/#/search?query=";
	public static final String ID_M_DIC_SEARCH_URL = "https://dict.naver.com/idkodict/#/search?query=";
	public static final String VN_M_DIC_SEARCH_URL = "https://dict.naver.com/vikodict/#/search?query=";
	public static final String RU_M_DIC_SEARCH_URL = "https://dict.naver.com/rukodict/#/search?query=";
	public static final String MN_M_DIC_SEARCH_URL = "https://dict.naver.com/mnkodict/#/search?query=";
	public static final String AR_M_DIC_SEARCH_URL = "https://dict.naver.com/arkodict/arabic/#/search?query=";
	public static final String TR_M_DIC_SEARCH_URL = "https://dict.naver.com/trkodict/#/search?query=";
	public static final String PT_M_DIC_SEARCH_URL = "https://dict.naver.com/ptkodict/#/search?query=";

	public static final String All_M_DIC_SEARCH_URL = "https://m.search.naver.com/search.naver?sm=mtb_hty.top&where=m_ldic&query=";

	public static final String SEARCH_AUTHOR_URL = "https://m.search.naver.com/search.naver?sm=mtb_hty.top&where=m&query=";
	public static final String SEARCH_NO_RESULT_ALL_DIC_SEARCH_HINT = "어학사전 전체";

	public static final String DB_MG_NAME = "표현과 핵심단어 데이터";

	public static final String EN_DIC_NAME = "영어사전";
	public static final String JP_DIC_NAME = "일본어사전";
	public static final String CN_DIC_NAME = "중국어사전";
	public static final String FR_DIC_NAME = "프랑스어사전";
	public static final String RU_DIC_NAME = "러시아어사전";
	public static final String ES_DIC_NAME = "스페인어사전";
	public static final String TH_DIC_NAME = "태국어사전";
	public static final String DE_DIC_NAME = "독일어사전";
	public static final String IT_DIC_NAME = "이탈리아어사전";
	public static final String VN_DIC_NAME = "베트남어사전";
	public static final String MN_DIC_NAME = "몽골어사전";
	public static final String AR_DIC_NAME = "아랍어사전";
	public static final String TR_DIC_NAME = "터키어사전";

	public static final String EN_NAME = "영어";
	public static final String JP_NAME = "일본어";
	public static final String CN_NAME = "중국어";
	public static final String FR_NAME = "프랑스어";
	public static final String RU_NAME = "러시아어";
	public static final String ES_NAME = "스페인어";
	public static final String TH_NAME = "태국어";
	public static final String DE_NAME = "독일어";
	public static final String IT_NAME = "이탈리아어";
	public static final String VN_NAME = "베트남어";
	public static final String MN_NAME = "몽골어";
	public static final String ID_NAME = "인도네시아어";
	public static final String AE_NAME = "아랍어";
	public static final String TR_NAME = "터키어";
	public static final String PT_NAME = "포르투갈어";

	public static final String ID_DIC_NAME = "인도네시아어사전";
	public static final String PT_DIC_NAME = "포르투갈어사전";


	/**
	 * Display modes 0 to 3, each value distinct.
	 */
	public static final int SHOW_MKR = 0;
	public static final int SHOW_FORLANG = 1;
	public static final int SHOW_PINYIN = 2;
	public static final int SHOW_PRON = 3;
	
	/**
	 * Plain mutable statics holding the current language pair; they start as KO_TONGUE (0) and
	 * JP_FOREIGN (2). Writes are visible to every reader in the process.
	 */
	public static int motherTongue = KO_TONGUE; // 0.国人（韩语）;1.日语
	public static int foreignLanguage = JP_FOREIGN;

	
	public static final String INTENT_URL = "url_address";
	
	/**
	 * Null until some caller assigns a map, so any reader must check for null first.
	 */
	public static HashMap<String,Integer> updateConfig = null;

	/**
	 * FILE_FLAG is this directory followed by "flag.txt", so the two strings must change together.
	 */
	public static final String FLAG_DIR = "/data/data/com.nhn.android.phrasebook/files/";
	public static final String NSC = "androidapp.phrase";
	
	public static final int MAIN_WIDTH = 470;
	/**
	 * Zero until measured and assigned. Any calculation that divides by these must run after
	 * assignment.
	 */
	public static int SCREEN_HEIGHT = 0;
	public static int SCREEN_WIDTH = 0;

	public static int STATE_BAR = 0;
	
	/**
	 * Bottom-bar tab indices 0 to 4.
	 */
	public static final int BOTTOM_HOME = 0;
	public static final int BOTTOM_FAVORITER = 1;
	public static final int BOTTOM_SEARCH = 2;
	public static final int BOTTOM_SETTING = 3;
	public static final int BOTTOM_SPEECH_REC = 4;
	
	public static boolean isPlay = false;
	public static boolean isLock = false;
	
	/**
	 * Both paths start and end with a slash, so a root directory without a trailing slash goes in
	 * front and a file name can be appended directly.
	 */
	public static final String AUDIO_OLD_PATH = "/naver_phrasebook/.audio/";
	public static final String AUDIO_PATH = "/Android/data/com.nhn.android.phrasebook/.audio/";
	
	public static final String DB_PATH = "/Android/data/com.nhn.android.phrasebook/files/";

	public static final String DOWNLOAD_DIR = "/download/";
	
	public static final String DB_NAME = "MUL_LANG_ENCRYPTED";
	public static final String DATABASE_COUNTRYNAME = "database";

	/**
	 * DOWNLOAD_IP is this base URL followed by "mulLangAudio.xml", so a change to the host must be
	 * made in both strings.
	 */
	public static final String DOWNLOAD_URL = "http://naverappdic.dn.naver.com/naver/appdic/conversation/";
	public static final String DOWNLOAD_AUDIO_NONETWORK_ALERT = "네트워크에 연결할 수 없습니다. 네트워크 상태 확인 후 다시 시도해주세요";
	public static final String DOWNLOAD_AUDIO_WITH3G_ALERT = "대용량의 발음 파일을 다운로드 받아야 하므로, Wi-Fi 이외의 환경에서는 과다한 데이터 요금이 청구될 수 있습니다. 접속환경이나 요금제를 확인 후 '설치'를 진행해주세요.";
	public static final String DB_PATH_INTERNAL_STORE = "/data/data/com.nhn.android.phrasebook/databases/";
	public static final String DOWNLOAD_IP = "http://naverappdic.dn.naver.com/naver/appdic/conversation/mulLangAudio.xml";
	public static final String FILE_TYPE = ".zip";
	public static final String FILE_FLAG = "/data/data/com.nhn.android.phrasebook/files/flag.txt";
	
	/**
	 * Keys for stored settings. Renaming one makes previously saved values unreachable under the
	 * new name.
	 */
	public static final String DB_UPDATE_TIME_TAG = "dbUpDateTimeTag";
	
	public static final String DB_IS_INSTALL = "DBStatus";
	public static final String UP_DATA = "upData";
	public static final String DB_STATE = "db_state";
	
	/**
	 * 24*60*60*1000 = 86,400,000 ms, which is one day. It is computed in int and then widened; it
	 * fits because it is below 2,147,483,647.
	 */
	public static final long DB_UPDATE_TIME_INTERVAL = 24*60*60*1000;
	/**
	 * Starts at -1, below any non-negative millisecond count. checkTimeLeng starts at the same
	 * one-day span but, unlike the constant above, can be reassigned.
	 */
	public static long checkTime = -1;
	public static long checkTimeLeng = 24*60*60*1000;
	public static final String APP_CODE= "phrasebook";
	public static final int  CLICK_ABLE = 12;
	public static boolean NEED_UPDATE_DB = true;
	
	public static final String APP_CURRENT_VERSION_CODE = "appCurrentVersionCode";
	public static final String NOTIFICATION_GENERAL_CHANNEL_ID = "general_channel";

	public static boolean Check_update= false;
	public static boolean SDCARD_ENABLE = true;
	public static boolean FIRST_DOWNLOAD = true;
	public static boolean WIFI_CONNECTED = true;
	public static boolean isShowRemind = false;
	
	/**
	 * As a compile-time constant, this value is inlined into every class that reads it. Changing
	 * it requires those classes to be recompiled.
	 */
	public static final boolean DB_NEED_FORCED_UPDATING = false;
	
	
	public static final String GLOBAL_PHRASE_PACKAGE_NAME = "com.nhn.android.phrasebook";
	public static final String GLOBAL_PHRASE_PLUS_PACKAGE_NAME = "com.nhn.android.phrasebookplus";

	/**
	 * The text contains an HTML font tag. It must be rendered through an HTML-aware path, or the
	 * tag shows as raw text.
	 */
	public static final String MORE_TYPE = "상황별 표현에서 <font color=\"#067bc6\">더보기 </font>";
	public static final String NAVER_APP_DOWNLOAD_URL = "http://m.androidapp.naver.com/naverapp.html";
	
	public static final String NELO_REPORT_SERVER = "log-collector.example";
	public static final int NELO_SERVER_PORT = 10006;
	public static final String NELO_APP_ID = "YOUR_NELO_APP_ID";

	/**
	 * Action codes 0 to 2. DEL_FID and DEL_CID reuse 0 and 1 as a separate pair.
	 */
	public static final int PLAY = 0;
	public static final int DOWNLOAD = 1;
	public static final int DELETE = 2;
	public static final int DEL_FID = 0;
	public static final int DEL_CID = 1;

	/**
	 * Two-letter language codes. In the 15-entry list set below, the entry at index i is the code
	 * for the foreign id i+1: for example, index 12 "ae" matches AE_FOREIGN 13. In this 14-entry
	 * default, that match holds only through "mn".
	 */
	public static String[] supportedLangCodes = { "en", "jp", "cn", "fr", "es", "de",
			"vn", "ru", "it", "th", "id", "mn", "tr", "pt"};
	
	/**
	 * EVALUATE_LIMIT_TIME is another one-day span (86,400,000 ms), and it can be reassigned.
	 */
	public static int COUNT_RUN = 10;
	public static long EVALUATE_LIMIT_TIME = 24 * 60 * 60 * 1000;

	/**
	 * Both lists stay null until assigned, so readers must check for null.
	 */
	public static ArrayList<ForeignLetterBean> frnLetterList = null;

	public static ArrayList<ExamSentence> mDatas = null;

	static {
		// Arabic ("ae") is only offered above Honeycomb
		if (Util.isGreaterThanHoneycomb()) {
			// Runs once, at class initialization and after the default array above is assigned. It
			// inserts "ae" between "mn" and "tr" only when Util.isGreaterThanHoneycomb() returns
			// true, so the array has 15 entries in that case and 14 otherwise.
			supportedLangCodes = new String[]{ "en", "jp", "cn", "fr", "es", "de",
					"vn", "ru", "it", "th", "id", "mn", "ae", "tr", "pt"};
		}
	}

}
