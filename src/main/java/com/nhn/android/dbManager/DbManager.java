/*
 * Reads and writes the phrasebook's SQLCipher database through the shared static dbHelper.db
 * handle. It covers the category tree, example sentences per foreign-language table, keyword-index
 * searches, favorites, search and speech-recognition history, and the number, time, date and
 * letter wordbooks, copying each cursor row into Category, ExamSentence/Exam, MajorWord, Num,
 * History and similar beans. getInstence must run before any query: it loads the SQLCipher native
 * libraries and builds the DbManager whose constructor creates the shared DBHelper, and every
 * other method dereferences dbHelper.db directly. The foreign language comes either from the
 * FLanguage preference in FrmMain.setFLanguage or from NationalFlag.showNationalFlag(). It selects
 * the tbl_<lang> table and the lang filter on tbl_m_exam, while mother-language text is always
 * read from the _kr columns. Most methods open one cursor, map its rows and close it before
 * returning.
 */
package com.nhn.android.dbManager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.nhn.android.Global;
import com.nhn.android.db.obj.Category;
import com.nhn.android.db.obj.Exam;
import com.nhn.android.db.obj.ExamSentence;
import com.nhn.android.db.obj.Favorite;
import com.nhn.android.db.obj.ForeignLetterBean;
import com.nhn.android.db.obj.History;
import com.nhn.android.db.obj.MajorWord;
import com.nhn.android.db.obj.Num;
import com.nhn.android.db.obj.SpeechRecHistory;
import com.nhn.android.phrasebookplus.FrmMain;
import com.nhn.util.NationalFlag;
import com.nhn.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

public class DbManager {
	
	/**
	 * Replaced by a new list on every queryFavorites call, which returns this same reference, so a
	 * caller's list is no longer the field's value after the next call.
	 */
	static ArrayList<ExamSentence> list;
	/**
	 * Shared by all instances and created only by the first constructor call that finds it null.
	 * If that creation throws, it stays null and getInstence builds a new manager on its next
	 * call.
	 */
	public static DBHelper dbHelper;
	Context context;
	/**
	 * Singleton handed out by getInstence; it is rebuilt whenever it or dbHelper is null.
	 */
	public static DbManager dbManager;

	/**
	 * Creates the shared helper only when none exists yet and swallows any failure, so a caller
	 * must not assume dbHelper is set after construction; getInstence checks it.
	 */
	public DbManager(Context context) {
		this.context = context;
		if (dbHelper == null) {
			try {
				dbHelper = new DBHelper(context);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 查询大分类
	 */
	public List<Category> queryCategory() {
		// Returns the top levels of the tree (category_type 1 and 2) in category_order. A failing
		// query is printed and whatever rows were mapped so far are returned, so the result may be
		// empty but is never null.
		Cursor cursor = null;
		List<Category> list = new ArrayList<Category>();
		try {
			cursor = dbHelper.db.rawQuery("select * from tbl_category where category_type in(1,2) order by category_order ASC", null);
			iteraterCursor(list, cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据大分类id查询对应的小分类
	 * 
	 * @param mType
	 */
	public List<Category> querySmallCategory(int mType) {
		Cursor cursor = null;
		List<Category> list = new ArrayList<Category>();
		try {
			// The numeric id is embedded inside quotes, so it is compared with category_parent_id
			// as text. Any exception is swallowed and yields an empty or partial list.
			cursor = dbHelper.db.rawQuery("select * from tbl_category where category_parent_id='" + mType + "'", null);
			iteraterCursor(list, cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Maps every remaining cursor row into a Category, including the per-language sentence counts
	 * that getMidCount later picks from. It advances the cursor but leaves closing it to the
	 * caller.
	 */
	private void iteraterCursor(List<Category> list, Cursor cursor) {
		while (cursor.moveToNext()) {
			Category cagegory = new Category();
			cagegory.setId(cursor.getString(cursor.getColumnIndex("category_id")));
			cagegory.setType(cursor.getString(cursor.getColumnIndex("category_type")));
			cagegory.setOrder(cursor.getString(cursor.getColumnIndex("category_order")));
			cagegory.setParentId(cursor.getString(cursor.getColumnIndex("category_parent_id")));
			cagegory.setKo(cursor.getString(cursor.getColumnIndex("category_kr")));
			cagegory.setJp(cursor.getString(cursor.getColumnIndex("category_jp")));
			cagegory.setImg(cursor.getString(cursor.getColumnIndex("category_img")));
			cagegory.setCountSentence_cn(cursor.getString(cursor.getColumnIndex("sum_sentence_cn")));
			cagegory.setCountSentence_de(cursor.getString(cursor.getColumnIndex("sum_sentence_de")));
			cagegory.setCountSentence_en(cursor.getString(cursor.getColumnIndex("sum_sentence_en")));
			cagegory.setCountSentence_es(cursor.getString(cursor.getColumnIndex("sum_sentence_es")));
			cagegory.setCountSentence_fr(cursor.getString(cursor.getColumnIndex("sum_sentence_fr")));
			cagegory.setCountSentence_id(cursor.getString(cursor.getColumnIndex("sum_sentence_id")));
			cagegory.setCountSentence_jp(cursor.getString(cursor.getColumnIndex("sum_sentence_jp")));
			cagegory.setCountSentence_it(cursor.getString(cursor.getColumnIndex("sum_sentence_it")));
			cagegory.setCountSentence_mn(cursor.getString(cursor.getColumnIndex("sum_sentence_mn")));
			cagegory.setCountSentence_ru(cursor.getString(cursor.getColumnIndex("sum_sentence_ru")));
			cagegory.setCountSentence_vn(cursor.getString(cursor.getColumnIndex("sum_sentence_vn")));
			cagegory.setCountSentence_th(cursor.getString(cursor.getColumnIndex("sum_sentence_th")));
			cagegory.setCountSentence_ae(cursor.getString(cursor.getColumnIndex("sum_sentence_ae")));
			// getColumnIndex returns -1 when the column is absent, so the Turkish and Portuguese
			// counts are read only when the table has those columns; otherwise they stay unset on
			// the Category.
			if(cursor.getColumnIndex("sum_sentence_tr") > -1)
				cagegory.setCountSentence_tr(cursor.getString(cursor.getColumnIndex("sum_sentence_tr")));
			if(cursor.getColumnIndex("sum_sentence_pt") > -1)
				cagegory.setCountSentence_pt(cursor.getString(cursor.getColumnIndex("sum_sentence_pt")));
			list.add(cagegory);
		}
	}

	/**
	 * 判断该分类下是否有子分类
	 * @return 有子分类返回1，否则返回-1
	 */
	public int  caculateCountSma(String id) {
		// Returns 1 as soon as at least one child row exists for the given parent id, and -1 when
		// there is none or the query throws.
		Cursor cur = null;
		int haveSmall = -1;
		String sql = "SELECT category_id FROM tbl_category WHERE category_parent_id=?";
		try {
			cur = dbHelper.db.rawQuery(sql, new String[] { id });
			while(cur.moveToNext() ){
				haveSmall = 1;
			}
		} catch (Exception e) {
		}finally{
			if(cur != null){
				cur.close();
			}
		}
		return haveSmall;
	}

	
	/**
	 * 统计句子的数目
	 * @param id 中分类的id
	 */
	public int caculateCountMid(String id) {
		// Counts rows in tbl_cn only, whatever the current foreign language is, and returns 0 when
		// no row comes back.
		int count = 0;
		Cursor cursor = null;
		cursor = dbHelper.db.rawQuery("SELECT count(*) FROM tbl_cn WHERE category_id =?", new String[] { id });
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	
	/**
	 * 查询出对应分类下的对话例文
	 * 
	 * @param categoryId
	 */
	public ArrayList<ExamSentence> queryDialog(String categoryId) {
		// Reads only the Chinese table. The LEFT JOIN keeps sentences that have no
		// Chinese-language tbl_m_exam row, and their mother-language fields are then null. The
		// women's pinyin column is aliased to exam_women_pinyin so that the lookup below finds it.
		Cursor cursor = null;
		ArrayList<ExamSentence> list = new ArrayList<ExamSentence>();
		// Reads tbl_cn with its Korean mother-language lines from tbl_m_exam; 'me' rows are left out
		// so only dialogue examples remain.
		String sql = "SELECT t1.*,t1.exam_wowen_pinyin as exam_women_pinyin,t3.m_exam_man_kr as m_exam_man,t3.m_exam_women_kr as m_exam_women,t3.m_exam_man_pron_kr as m_exam_man_pron,t3.m_exam_women_pron_kr as m_exam_women_pron from tbl_cn t1 "
				+ "LEFT JOIN tbl_m_exam t3 ON t3.exam_id = t1.exam_id AND t3.lang = 'cn' " + "WHERE t1.category_id = ? " + "AND t1.exam_type != 'me'";
		cursor = dbHelper.db.rawQuery(sql, new String[] { categoryId });
		while (cursor.moveToNext()) {
			ExamSentence examSentence = new ExamSentence(new Exam());
			examSentence.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id")));
			examSentence.exam.setCategoryId(cursor.getString(cursor.getColumnIndexOrThrow("category_id")));
			examSentence.exam.setType(cursor.getString(cursor.getColumnIndexOrThrow("exam_type")));
			examSentence.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
			examSentence.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
			examSentence.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
			examSentence.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
			// 母语译文
			examSentence.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man")));
			examSentence.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women")));
			examSentence.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron")));
			examSentence.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron")));
			//中文拼音
			examSentence.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
			examSentence.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_women_pinyin")));
			list.add(examSentence);
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * 按当前外语查询出基本例文或者扩展例文，pinyin为中文专用
	 * 
	 * @param mType
	 * @param what 1:基本例文 2:扩展例文
	 * @param haveSmallType
	 */
	public ArrayList<ExamSentence> queryFreq(int mType,int what, boolean haveSmallType) {
		
				//设置基本例文和扩展例文的母语
				String mTong = "kr";
				// These aliases rename the Korean mother-language columns to generic names
				// (m_exam_man and so on), which initDataObj reads whatever the mother language is.
				String m_exam = "t3.m_exam_man_kr as m_exam_man,t3.m_exam_women_kr as m_exam_women,t3.m_exam_man_pron_kr as m_exam_man_pron,t3.m_exam_women_pron_kr as m_exam_women_pron,";
				if (mTong.equals("kr")) {
					m_exam = "t3.m_exam_man_kr as m_exam_man,t3.m_exam_women_kr as m_exam_women,t3.m_exam_man_pron_kr as m_exam_man_pron,t3.m_exam_women_pron_kr as m_exam_women_pron,";
				} else if (mTong.equals("jp")) {
					m_exam = "t3.m_exam_man_jp as m_exam_man,t3.m_exam_women_jp as m_exam_women,t3.m_exam_man_pron_jp as m_exam_man_pron,t3.m_exam_women_pron_jp as m_exam_women_pron,";
				}
		
		
        // Without the preference store no language can be chosen, so an empty list is returned
        // before the switch dereferences it.
        if (FrmMain.setFLanguage == null) {
            return new ArrayList<ExamSentence>();
        }
        
            // FLanguage values 1 to 15 pick the table and the lang code, for example 5 gives
            // tbl_es and "es". The missing-preference value -1 and any other number fall to
            // Chinese. Chinese also adds the pinyin columns and sets isHavePinYin so that
            // initDataObj reads them.
            int fLanguage = FrmMain.setFLanguage.getInt("FLanguage", -1);
            String f_table;
            String pinyin = "";
            String langName;
            boolean isHavePinYin = false;
            switch (fLanguage) {
	            case 1:
	                f_table = "tbl_en";
	                langName = "en";
	                break;
	            case 2:
	                f_table = "tbl_jp";
	                langName = "jp";
	                break;
	            case 3:
	                f_table = "tbl_cn";
	                pinyin = "t1.exam_man_pinyin as exam_man_pinyin, t1.exam_wowen_pinyin as exam_women_pinyin,";
	                isHavePinYin = true;
	                langName = "cn";
	                break;
	            case 4:
	                f_table = "tbl_fr";
	                langName = "fr";
	                break;
	            case 5:
	                f_table = "tbl_es";
	                langName = "es";
	                break;
	            case 6:
	                f_table = "tbl_de";
	                langName = "de";
	                break;
	            case 7:
	                f_table = "tbl_vn";
	                langName = "vn";
	                break;
	            case 8:
	                f_table = "tbl_ru";
	                langName = "ru";
	                break;
	            case 9:
	                f_table = "tbl_it";
	                langName = "it";
	                break;
	            case 10:
	                f_table = "tbl_th";
	                langName = "th";
	                break;
	            case 11:
	                f_table = "tbl_id";
	                langName = "id";
	                break;
	            case 12:
	                f_table = "tbl_mn";
	                langName = "mn";
	                break;
	            case 13:
	                f_table = "tbl_ae";
	                langName = "ae";
	                break;
	            case 14:
	                f_table = "tbl_tr";
	                langName = "tr";
	                break;
	            case 15:
	                f_table = "tbl_pt";
	                langName = "pt";
	                break;
	            default:
	                f_table = "tbl_cn";
	                pinyin = "t1.exam_man_pinyin as exam_man_pinyin, t1.exam_wowen_pinyin as exam_women_pinyin,";
	                isHavePinYin = true;
	                langName = "cn";
	                break;
            }
        // The filters depend on what. With what 1 and a small type, exam ids come from
        // tbl_used_freq rows of type 'me' for this category and language; without a small type,
        // category_id must match and exam_type must be 'me'. With what 2 the same tests are
        // negated. Any other value of what leaves every filter empty, so all sentences of the
        // language are returned.
        String require = "";
        String usedType = "";
        String usedTypeTable = "";
        String usedexamId = "";
        String innerJoinUesd = "";
        boolean usedDialog = false;
        if (what == 1){
            // 基本例文
        	
        	if(haveSmallType){
        		require = "and t1.exam_id in (select exam_id from tbl_used_freq where lang = '"+ langName +"' and category_id = '" +mType + "' " +
        				"and used_freq_type == 'me') ";
        	} else {
        		require = "and t1.category_id = '" + mType + "' and t1.exam_type = 'me'";
        	}
        	
        }else if(what == 2){
        	// 扩展例文
        	if(haveSmallType){
        		// With extended examples under a small type, tbl_used_freq is joined twice. As t4
        		// inside the subquery it is matched on exam_id, and as t5 outside it is
        		// inner-joined per language to supply used_freq_type and the final order by
        		// t5.ordered. usedDialog makes initDataObj read that type.
        		usedDialog = true;
        		usedType = " , t5.*";
        		usedTypeTable = " , tbl_used_freq t4  ";
           		usedexamId = " AND t1.exam_id = t4.exam_id ";
        		require =  "and t1.exam_id in (select exam_id from tbl_used_freq where lang = '"+ langName +"' and category_id = '" +mType + "' " +
        				"and used_freq_type != 'me') ";
        		innerJoinUesd = " inner join tbl_used_freq t5 on t.exam_id_t =t5.exam_id and t5.lang = '"+ langName + "' and t5.used_freq_type <> 'me' order by t5.ordered";
        	} else {
        		require = "and t1.category_id = '" + mType + "' and t1.exam_type != 'me'";
        	}
        }
        
		ArrayList<ExamSentence> list = new ArrayList<ExamSentence>();
		// The inner DISTINCT subquery renames exam_id to exam_id_t and rep_word_id to
		// rep_word_group_id. The outer LEFT JOIN with tbl_favorite, also aliased t4 at that level,
		// therefore adds its own columns without hiding them, and favorate_id is null for
		// sentences that are not favorites. Without the t5 join, rows keep the subquery's
		// exam_id_t order.
		String sql = "select t.*, t4.*  " + usedType + " from (select DISTINCT t1.exam_id AS exam_id_t, t1.category_id as category_id, t1.exam_type as exam_type, t1.exam_man_org as exam_man_org, t1.exam_women_org as exam_women_org, "
                + "t1.exam_man_audio as exam_man_audio, t1.exam_wowen_audio as exam_wowen_audio, t1.rep_word_yn as rep_word_yn,  t1.rep_word_id as rep_word_group_id, t3.m_exam_id,t3.exam_id, "
                +pinyin  + m_exam + "t3.lang " 
                +" from "+ f_table +" t1,  tbl_m_exam t3 "+ usedTypeTable +" where t1.exam_id = t3.exam_id and t3.lang = '" + langName + "' " + usedexamId + require 
                + " order by exam_id_t) t left join tbl_favorite t4 on t.exam_id_t = t4.exam_id" + innerJoinUesd ;
		initDataObj(isHavePinYin, list, sql,usedDialog);
		return list;
	}

	
	/**
	 * 初始化数据，usedDialog为true时同时获取使用频度
	 * @param isHavePinYin
	 * @param list
	 * @param sql
	 * @param usedDialog
	 */	
	private void initDataObj(boolean isHavePinYin, ArrayList<ExamSentence> list,String sql, boolean usedDialog) {
		// Runs the SQL built by queryFreq and reads columns by the aliases it defines (exam_id_t,
		// rep_word_group_id, m_exam_man and so on), so a renamed alias there must be renamed here
		// too. The cursor is closed after the last row.
		Cursor cursor  =  dbHelper.db.rawQuery(sql, null);
		while (cursor.moveToNext()){
			ExamSentence examSentence = new ExamSentence(new Exam());
			examSentence.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id_t")));
			examSentence.exam.setCategoryId(cursor.getString(cursor.getColumnIndexOrThrow("category_id")));
			examSentence.exam.setType(cursor.getString(cursor.getColumnIndexOrThrow("exam_type")));
			examSentence.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
			examSentence.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
			examSentence.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
			examSentence.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
			examSentence.exam.setReWordYN(cursor.getString(cursor.getColumnIndex("rep_word_yn")));
			examSentence.exam.setReWordGroupId(cursor.getString(cursor.getColumnIndex("rep_word_group_id")));
			examSentence.exam.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorate_id")));
			
			
			// 母语译文
			examSentence.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man")));
			examSentence.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women")));
			examSentence.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron")));
			examSentence.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron")));
			
			// 获取使用频度
			if(usedDialog){
				examSentence.exam.setUsedType(cursor.getString(cursor.getColumnIndex("used_freq_type")));
			}
			
			//中文拼音
			if(isHavePinYin){
				examSentence.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
				examSentence.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_women_pinyin")));
			}
			list.add(examSentence);
		}		
		cursor.close();
	}

	
	

	/**
	 * 根据外语设置返回语言缩写，例如：cn
	 */
	public static String checkShortLan(String lang) {
			// Uses the same 1 to 15 mapping as queryFreq. For any other value, including -1 when
			// the preference is missing, the caller's lang is returned unchanged rather than
			// falling back to Chinese. FrmMain.setFLanguage must be non-null here, since it is
			// dereferenced without a check.
			int foreignLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
			switch (foreignLan) {
			case 1:
				lang = "en";
				break;
			case 2:
				lang = "jp";
				break;
			case 3:
				lang = "cn";
				break;
			case 4:
				lang = "fr";
				break;
			case 5:
				lang = "es";
				break;
			case 6:
				lang = "de";
				break;
			case 7:
				lang = "vn";
				break;
			case 8:
				lang = "ru";
				break;
			case 9:
				lang = "it";
				break;
			case 10:
				lang = "th";
				break;
			case 11:
				lang = "id";
				break;
			case 12:
				lang = "mn";
				break;
			case 13:
				lang = "ae";
				break;
			case 14:
				lang = "tr";
				break;
			case 15:
				lang = "pt";
				break;
			default:
				break;
			}
		return lang;
	}
	
	/**
	 * 返回句子的数量
	 * @param category
	 */
	public static String getMidCount(String count, Category category) {
		// Picks the Category's sentence count for the current foreign language, for example
		// FLanguage 8 returns getCountSentence_ru(). Unknown values return the passed count.
		// Turkish and Portuguese may return whatever the Category holds when iteraterCursor found
		// no such column.
		int foreignLan = FrmMain.setFLanguage.getInt("FLanguage", -1);
		switch (foreignLan) {
		case 1:
			count = category.getCountSentence_en();
			break;
		case 2:
			count = category.getCountSentence_jp();
			break;
		case 3:
			count = category.getCountSentence_cn();
			break;
		case 4:
			count = category.getCountSentence_fr();
			break;
		case 5:
			count = category.getCountSentence_es();
			break;
		case 6:
			count = category.getCountSentence_de();
			break;
		case 7:
			count = category.getCountSentence_vn();
			break;
		case 8:
			count = category.getCountSentence_ru();
			break;
		case 9:
			count = category.getCountSentence_it();
			break;
		case 10:
			count = category.getCountSentence_th();
			break;
		case 11:
			count = category.getCountSentence_id();
			break;
		case 12:
			count = category.getCountSentence_mn();
			break;
		case 13:
			count = category.getCountSentence_ae();
			break;
		case 14:
			count = category.getCountSentence_tr();
			break;
		case 15:
			count = category.getCountSentence_pt();
			break;
		default:
			break;
		}
		return count;
	}

	
	/**
	 * Synchronized so that concurrent first calls build one instance. The SQLCipher native
	 * libraries are loaded before the DBHelper is created, because the encrypted database cannot
	 * be opened without them.
	 */
	public static synchronized DbManager getInstence(Context context) {
		if (dbManager == null || dbHelper == null) {
			SQLiteDatabase.loadLibs(context);
			dbManager = new DbManager(context);
		}
		return dbManager;
	}
	
	
	/**
	 * A null forlang means the current preference language. checkShortLan starts from "", so an
	 * unknown preference value queries lang '' and finds nothing. Only the first matching row is
	 * mapped, and null is returned when there is none.
	 */
	public MajorWord queryMajorWord(String examId,String forlang) {
		MajorWord major = null;
        String lang = "";
		Cursor cursor = null;
		if (forlang == null) {
			lang = checkShortLan(lang);
		} else {
			lang = forlang;
		}
		cursor = dbHelper.db.rawQuery("SELECT * FROM tbl_major_word WHERE exam_id = ?"
				+ " and lang=?", new String[] { examId, lang });
		if (cursor.moveToNext()) {
			major = new MajorWord();
			major.setId(cursor.getString(cursor.getColumnIndex("major_word_id")));
			major.setExamId(cursor.getString(cursor.getColumnIndex("exam_id")));
			major.setWordManForeign(cursor.getString(cursor.getColumnIndex("major_word_man_foreign")));
			major.setWordWomenForeign(cursor.getString(cursor.getColumnIndex("major_word_women_foreign")));
			major.setWordManKr(cursor.getString(cursor.getColumnIndex("major_word_man_kr")));
			major.setWordWomenKr(cursor.getString(cursor.getColumnIndex("major_word_women_kr")));
			major.setWordManJp(cursor.getString(cursor.getColumnIndex("major_word_man_jp")));
			major.setWordWomenJp(cursor.getString(cursor.getColumnIndex("major_word_women_jp")));
			major.setWordManPronKr(cursor.getString(cursor.getColumnIndex("major_word_man_pron_kr")));
			major.setWordWomenPronKr(cursor.getString(cursor.getColumnIndex("major_word_women_pron_kr")));
			major.setWordManPronJp(cursor.getString(cursor.getColumnIndex("major_word_man_pron_jp")));
			major.setWordWomenPronJp(cursor.getString(cursor.getColumnIndex("major_word_women_pron_jp")));
			major.setWordManPinyin(cursor.getString(cursor.getColumnIndex("major_word_man_pinyin")));
			major.setWordWomenPinyin(cursor.getString(cursor.getColumnIndex("major_word_women_pinyin")));

			major.setWordManAudioKr(cursor.getString(cursor.getColumnIndex("major_word_man_audio_kr")));
			major.setWordWomenAudioKr(cursor.getString(cursor.getColumnIndex("major_word_women_audio_kr")));
			major.setWordManAudioJp(cursor.getString(cursor.getColumnIndex("major_word_man_audio_jp")));
			major.setWordWomenAudioJP(cursor.getString(cursor.getColumnIndex("major_word_women_audio_jp")));
			major.setLang(cursor.getString(cursor.getColumnIndex("lang")));
		}
		cursor.close();
		return major;
	}
	
	public ArrayList<ExamSentence> queryFavorites(int foreignLan, String cId) {
		Calendar.getInstance().getTimeInMillis();
		list = new ArrayList<ExamSentence>();
		StringBuffer sql = new StringBuffer(200);
		// The language table comes from the flag for foreignLan. Favorites are joined with their
		// mother-language rows and then with that table, optionally filtered by category, and
		// listed with the newest update_date first, which changeFavoritePosition relies on for
		// ordering.
		String table = "tbl_" + NationalFlag.getFlagByIntFlag(foreignLan).trim();
		
		sql.append("select * from (tbl_m_exam m inner join  ");
		sql.append("tbl_favorite f on m.exam_id=f.exam_id) s inner join ");
		sql.append(table);
		sql.append(" cn on s.exam_id=cn.exam_id ");
		sql.append("where lang='").append(NationalFlag.getFlagByIntFlag(foreignLan)).append("'");
		List<String> args = new ArrayList<String>();
		if (cId != null && !"".equals(cId)) {
			sql.append(" and s.category_id=?");
			args.add(cId);
		}
		sql.append(" order by update_date desc");
		
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), args.toArray(new String[args.size()])); 
		while (cursor.moveToNext()) {
			ExamSentence es = new ExamSentence(new Exam());
			es.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id")));
			es.exam.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
			String mManColumn = "m_exam_man_kr";
			String mWomenColumn = "m_exam_women_kr";
			String mManPranColumn = "m_exam_man_pron_kr";
			String mWomenPranColumn = "m_exam_women_pron_kr";
			if(foreignLan == Global.CN_FOREIGN){
				es.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
				es.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_wowen_pinyin")));
			}
			es.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex(mManColumn)));
			es.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex(mWomenColumn)));
			es.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex(mManPranColumn)));
			es.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex(mWomenPranColumn)));
			es.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
			es.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
			es.exam.setReWordGroupId(cursor.getString(cursor.getColumnIndex("rep_word_id")));
			es.exam.setReWordYN(cursor.getString(cursor.getColumnIndex("rep_word_yn")));
			es.exam.setType(cursor.getString(cursor.getColumnIndex("exam_type")));
			es.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
			es.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
			es.exam.setFavoriteId(cursor.getString(cursor.getColumnIndex("favorate_id")));
			// Read by position in the select * result, so its meaning depends on the column order
			// of tbl_m_exam, tbl_favorite and the language table; changing any of those layouts
			// shifts it.
			es.exam.setInCatoryId(cursor.getString(14));
			// Every row here comes from tbl_favorite through the inner join, so each result is
			// flagged as a favorite.
			es.exam.setFavorite(true);
			list.add(es);
		}
		cursor.close();
		return list;
	}
	
	public int  delFavorites(){
		// Removes every favorite and returns 1 on success, or 0 when execSQL throws.
		int state = 0;
		StringBuffer sql = new StringBuffer(100);
		sql.append("DELETE from tbl_favorite"); 
		try {
			dbHelper.db.execSQL(sql.toString());
			state = 1;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return state;
	}
	/**
	 * lang serves both as the table suffix and as the tbl_m_exam filter, and only "cn" adds the
	 * pinyin columns. A new ExamSentence is always returned: when no row matches, even its id is
	 * left unset. The favorite id comes back as fid, null when the exam is not a favorite.
	 */
	public ExamSentence getExamByExamId(String examId,String lang) {
		StringBuffer sql = new StringBuffer(200);
		sql.append("SELECT n.exam_man_org exam_man_org,n.exam_women_org exam_women_org, ");
		
		if(lang.equals("cn")){
			sql.append("n.exam_man_pinyin exam_man_pinyin,n.exam_wowen_pinyin exam_wowen_pinyin, ");	
		}
			
		sql.append("n.exam_man_audio exam_man_audio,n.exam_wowen_audio exam_wowen_audio,c.* FROM ");
		sql.append("tbl_").append(lang).append(" n ");
		sql.append("INNER JOIN(SELECT m.m_exam_man_kr,m.m_exam_women_kr,m.m_exam_man_pron_kr, ");
		sql.append("m.m_exam_women_pron_kr,m.exam_id,f.favorate_id fid FROM (SELECT ");
		sql.append("m_exam_man_kr,m_exam_women_kr,m_exam_man_pron_kr,m_exam_women_pron_kr, ");
		sql.append("exam_id FROM tbl_m_exam WHERE exam_id = ? AND lang = ? ");
		sql.append(")m LEFT JOIN tbl_favorite f ON m.exam_id = f.exam_id)c ON n.exam_id = c.exam_id ");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { examId, lang }); 
		ExamSentence es = new ExamSentence(new Exam());
		if(cursor.moveToFirst()){
			es.exam.setId(examId);
			es.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
			es.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
			if(lang.equals("cn")){
				es.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
				es.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_wowen_pinyin")));	
			}
			es.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
			es.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
			es.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man_kr")));
			es.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women_kr")));
			es.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron_kr")));
			es.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron_kr")));
			es.exam.setFavoriteId(cursor.getString(cursor.getColumnIndex("fid")));
		}
		cursor.close();
		return es;
	}
	
	
	
	/**
	 * type chooses whether the ids are category ids (Global.DEL_CID) or favorite ids
	 * (Global.DEL_FID). The result is -1 when the delete throws; otherwise it is the number of
	 * favorites left.
	 */
	public int  delFavorites(String fid,int type){
		int state = -1;
		StringBuffer sql = new StringBuffer(100);
		if(type == Global.DEL_CID){
		sql.append("DELETE from tbl_favorite where category_id in (");	
		}else if(type == Global.DEL_FID){
			sql.append("DELETE from tbl_favorite where favorate_id in (");	
		}
		// Each comma-separated id gets one placeholder and is trimmed and unquoted. For example,
		// "'3','5'" becomes "in (?,?)" with the arguments "3" and "5".
		String[] ids = fid.split(",");
		for (int i = 0; i < ids.length; i++) {
			sql.append(i == 0 ? "?" : ",?");
			ids[i] = ids[i].trim().replace("'", "");
		}
		sql.append(")"); 
		try {
			dbHelper.db.execSQL(sql.toString(), ids);
			// -2 is only a marker that the delete ran; it is replaced below by the remaining
			// count.
			state = -2;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(state != -1){
			// queryAllCount returns the count as text, so it is parsed back into the int result.
			state = Integer.parseInt(this.queryAllCount());
		}
		return state;
	}
	
	/**
	 * 通过修改收藏的更新时间来调整收藏例文的顺序
	 * 
	 * @param dragSrcItemID 被移动的例文
	 * @param dragItemAdjacentId 目标相邻的例文，为null时移到最前或目标之后
	 * @param targetID 目标例文
	 * @param insertBeforeTarget 无相邻例文时，true为设为当前时间
	 */
	public boolean changeFavoritePosition(String dragSrcItemID, String dragItemAdjacentId, String targetID, Boolean insertBeforeTarget) {
		// The list is ordered by update_date descending, so a move is done by giving the dragged
		// favorite a new timestamp relative to the target. The target's time is read first and
		// parsed with milliseconds, then without them. The method returns true once the update has
		// run.
		String sqladjacentItemTime = null;
		String targetTime = null;
		String adjacentItemTime = null;
		Date targetTimeDate = null;
		Date adjacentItemTimeDate = null;
		String sqlCommonPart = "select update_date from tbl_favorite where exam_id = ?";
		String newTime = "";
		String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		SimpleDateFormat sd = new SimpleDateFormat(pattern);
		String pattern1 = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sd1 = new SimpleDateFormat(pattern1);
		String sqlTargetTime = sqlCommonPart;
		Cursor targetCursor = dbHelper.db.rawQuery(sqlTargetTime, new String[] { targetID });
		if (targetCursor.moveToNext()) {
			targetTime = targetCursor.getString(targetCursor.getColumnIndex("update_date"));
		}
		targetCursor.close();
		// 先按带毫秒的格式解析，失败再按不带毫秒的格式解析
		try {
			targetTimeDate = sd.parse(targetTime);
		} catch (Exception e) {
			try {
				targetTimeDate = sd1.parse(targetTime);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
		// The default new time is 5 seconds older than the target, which places the dragged item
		// just below it in the newest-first order.
		Date newTimeDate = new Date(targetTimeDate.getTime()-5000);
		newTime = sd.format(newTimeDate);
        	if(dragItemAdjacentId == null){
        		if(insertBeforeTarget){
            		// strftime's %f gives seconds with milliseconds, matching the first pattern,
            		// so this value parses on the first attempt later. Being the current time, it
            		// puts the item at the top.
            		String sqlUpdateNewTime = "update tbl_favorite set update_date = (select strftime('%Y-%m-%d %H:%M:%f','now')) where exam_id = ?";
            		dbHelper.db.execSQL(sqlUpdateNewTime, new Object[] { dragSrcItemID });
            	}else{
            		String sqlUpdateNewTime = "update tbl_favorite set update_date = ? where exam_id = ?";
            		dbHelper.db.execSQL(sqlUpdateNewTime, new Object[] { newTime, dragSrcItemID });
            	}
        	}else{
        		 sqladjacentItemTime = sqlCommonPart;
        		 Cursor adjacentCursor = dbHelper.db.rawQuery(sqladjacentItemTime, new String[] { dragItemAdjacentId });
        		 if (adjacentCursor.moveToNext()) {
        			 adjacentItemTime = adjacentCursor.getString(adjacentCursor.getColumnIndex("update_date"));
             	}
                adjacentCursor.close();
                
    			try {
    				adjacentItemTimeDate = sd.parse(adjacentItemTime);
    			} catch (Exception e) {
    				try {
    					adjacentItemTimeDate = sd1.parse(adjacentItemTime);
    				} catch (ParseException e1) {
    					e1.printStackTrace();
    				}
    			}
    			// 取目标与相邻例文时间的中间值
    			Date newTimeDate1 = new Date((targetTimeDate.getTime()+adjacentItemTimeDate.getTime())/2);
    			// For example, a target at 10:00:00.000 and an adjacent item at 10:00:10.000 give
    			// 10:00:05.000, which sorts between them. The result is always written in the
    			// millisecond format.
    			newTime = sd.format(newTimeDate1);
        		
        		String sqlUpdateNewTime = "update tbl_favorite set update_date = ? where exam_id = ?";
        		dbHelper.db.execSQL(sqlUpdateNewTime, new Object[] { newTime, dragSrcItemID });
        	}

		return true;  
	}
	
	/**
	 * 添加喜爱
	 * @param eId
	 * @return 新收藏的id，已满返回-2，已存在返回-1，失败返回0
	 */
	public int addFavorites(String eId){
		// Returns -2 once the stored count is already above Global.MAX_NUM, so inserts stop only
		// after the count exceeds that limit. It returns -1 when the exam is already a favorite, 0
		// when the insert throws, and otherwise the new favorite id.
		int state = 0;
		String cId = null;
		StringBuffer sql = new StringBuffer(100);
		
		// 限制收藏数量上限
		sql.append("select count(favorate_id) from tbl_favorite");
		Cursor count = dbHelper.db.rawQuery(sql.toString(), null);
		if (count.moveToNext()) {
			if (count.getInt(0) > Global.MAX_NUM){
				count.close();
				state = -2;
				return state;
			}
			count.close();
		}
		//检索是否找到重复的喜爱数据
		sql.delete(0, sql.length());
		sql.append("select favorate_id from tbl_favorite where exam_id=?");
		Cursor isExists = dbHelper.db.rawQuery(sql.toString(), new String[] { eId });
		if(isExists.moveToNext() && (isExists.getString(0) != null || !isExists.getString(0).equals(""))){
			isExists.close();
			state = -1;
			return state;
		}else{
			isExists.close();
			sql.delete(0, sql.length());
			// Looks up the exam's category in the current language table. A type "2" category is
			// used directly, otherwise its parent is used, so favorites are filed under
			// second-level categories, which queryCt and queryCount group by.
			sql.append("select category_id,category_type,category_parent_id  ");
			sql.append("from tbl_category where category_id = ");
			sql.append("(select category_id from ");
			sql.append("tbl_").append(NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag()));
			sql.append(" where exam_id=?)");
			Cursor cIdCursor = dbHelper.db.rawQuery(sql.toString(), new String[] { eId });
			if(cIdCursor.moveToNext()){
				if(cIdCursor.getString(1).equals("2")){
					cId = cIdCursor.getString(0);
				}else{
					cId = cIdCursor.getString(2);
				}
			}
			cIdCursor.close();
			sql.delete(0, sql.length());
			sql.append("insert into tbl_favorite(exam_id,update_date,category_id) values(");
			sql.append("?,(select strftime('%Y-%m-%d %H:%M:%f','now')),?)");

			try {
				dbHelper.db.execSQL(sql.toString(), new Object[] { eId, String.valueOf(cId) });
			} catch (Exception e) {
				return state;
			}
			sql.delete(0, sql.length());
			// The new row's id is read back as the largest favorate_id, so this depends on ids
			// growing with each insert.
			sql.append("select max(favorate_id) from tbl_favorite");
			Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
			if (cursor != null) {
				cursor.moveToFirst();
				state = cursor.getInt(0);
				cursor.close();
			}
		}
		return state;
	}
	
	/**
	 * 查找收藏的目录和目录下的文件数量
	 */
	public ArrayList<ExamSentence> queryCt(){
		// Joins each category that holds favorites (p) with its parent (c). Positions 0 and 2 are
		// the parent's id and Korean name, and 4 and 6 are the child's id and Korean name. Each
		// folder's size comes from queryCount, and the inner join drops categories whose parent
		// row is missing.
		ArrayList<ExamSentence> as = new ArrayList<ExamSentence>();
		StringBuffer sql = new StringBuffer(100);
		sql.append("select c.category_id,c.category_parent_id,c.category_kr,c.category_jp,p.* ");
		sql.append("from tbl_category c inner JOIN (select category_id,category_parent_id,category_kr,category_jp ");
		sql.append("from tbl_category where category_id in (select DISTINCT category_id from tbl_favorite)) p on  ");
		sql.append("c.category_id=p.category_parent_id ORDER BY p.category_kr");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			ExamSentence es = new ExamSentence(new Exam());
			es.exam.setLargeCatoryId(cursor.getString(0));
			es.exam.setLargeCatory(cursor.getString(2));
			String  inCatoryId = cursor.getString(4);
			es.exam.setInCatoryId(inCatoryId);
			es.exam.setSize(Long.parseLong(this.queryCount(inCatoryId, 0)));
			es.exam.setInCatory(cursor.getString(6));
			es.exam.setFolder(true);
			as.add(es);
		}
		cursor.close();
		return as;
	}
	/**
	 * 查找全部喜爱数目
	 */
	public String queryAllCount(){
		// Returns the favorite count as a string; it stays "" only when no row is returned.
		String count = "";
		StringBuffer sql = new StringBuffer(100);
		sql.append("select count(favorate_id) from tbl_favorite");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		if(cursor.moveToNext()){
			count = cursor.getString(0);
		}
		cursor.close();
		return count;
	}
	/**
	 * 查找指定类别下面的例文数目
	 * @param inCatoryId 二级类别id，type=0时使用
	 */
	public String queryCount(String inCatoryId,int type){
		// type 0 counts the favorites filed under inCatoryId, and any other type counts all of
		// them. A failing query yields "0", so callers that parse the result get a number.
		String value = "";
		StringBuffer sql = new StringBuffer(100);
		sql.append("select count(favorate_id) from tbl_favorite");
		String[] args = null;
		if(type == 0){
			sql.append(" where category_id=?");
			args = new String[] { inCatoryId };
		}
		try {
			Cursor cursor = dbHelper.db.rawQuery(sql.toString(), args);
			if(cursor.moveToNext()){
				value = cursor.getString(0);
			}
			cursor.close();	
		} catch (Exception e) {
			value = "0";
		}
		
		return value;
	}
	public ArrayList<ExamSentence> queryFavoritesByCId(String cId){
		// Uses the language from NationalFlag.showNationalFlag() rather than the FLanguage
		// preference.
		return queryFavorites(NationalFlag.showNationalFlag(),cId);
	}
	
	public String checkF(String examId){
		// Returns the favorite id for the exam, or null when it is not a favorite.
		String isF = null;
		StringBuffer sql = new StringBuffer(100);
		sql.append("select favorate_id from tbl_favorite where exam_id=?");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { examId });
		if(cursor.moveToNext()){
			isF = cursor.getString(0);
		}
		cursor.close();
		return isF;
	}
	
	/**
	 * Builds the word-index prefix search for one input kind, always exposing the displayed word
	 * first. Type 0 (pinyin) matches foreign_alphabet and also returns pinyin and the alphabet
	 * key; type 1 (Chinese characters) matches the foreign word. Type 2 (Korean) returns distinct
	 * Korean words, and type 3 returns distinct foreign words by alphabet. value must already have
	 * its quotes doubled, while fLan is escaped here.
	 */
	private static StringBuffer getSql(int type,String value,String fLan){
		StringBuffer sql = new StringBuffer(100);
		sql.append("select ");
		switch (type){
           case 0:
        	   sql.append("major_word_man_foreign,pinyin,foreign_alphabet s from tbl_major_word_index where lang='").append(repleace(fLan)).append("' ");
        	   sql.append("and foreign_alphabet like '").append(value).append("%'").append(" order by s");
        	   break;
           case 1:
        	   sql.append("major_word_man_foreign s,pinyin from tbl_major_word_index where lang='").append(repleace(fLan)).append("' ");
        	   sql.append("and major_word_man_foreign like '").append(value).append("%'").append(" order by s");
        	   break;
           case 2:
        	   sql.append("DISTINCT(major_word_man_kr) s from tbl_major_word_index where lang='").append(repleace(fLan)).append("' ");
        	   sql.append("and major_word_man_kr like '").append(value).append("%'").append(" order by s");
        	   break;
           case 3:
        	   sql.append("DISTINCT(major_word_man_foreign) s from tbl_major_word_index where lang='").append(repleace(fLan)).append("' ");
        	   sql.append("and foreign_alphabet like '").append(value).append("%'").append(" order by s");
        	   break;
           default:
        	   break;
		}
		return sql;
	}
	
	
	public List<ExamSentence> getAll(String fLan,String value) {
		List<ExamSentence> searchList = new ArrayList<ExamSentence>();
		// The type is decided on the trimmed input, while the LIKE pattern uses the untrimmed text
		// with its quotes doubled.
		int type = checkCN(value.trim());
        String s = value.replace("'", "''");
		Cursor cursor = dbHelper.db.rawQuery(getSql(type, s, fLan).toString(), null);
		// When a non-Chinese foreign-word search (type 3) finds nothing, the same text is searched
		// again as Korean (type 2).
		if (cursor.getCount() == 0 && type == 3){
			cursor.close();
			cursor = dbHelper.db.rawQuery(getSql(2, s, fLan).toString(), null);
		}
		// The buffer starts with "--" so that every recorded key is enclosed in "--" on both
		// sides, which keeps one key from matching inside a longer one.
		StringBuffer temp = new StringBuffer("--");
		while (cursor.moveToNext()) {
			ExamSentence es = new ExamSentence(new Exam());
			es.exam.setManOrg(cursor.getString(0));
			if(type == 0){
				String p = cursor.getString(2);
				// Pinyin rows are deduplicated on the lowercased foreign_alphabet column, so "Ni"
				// and "ni" yield one entry. Each seen key is recorded as "key--" after a leading "--".
				if (!temp.toString().contains("--"+p.toLowerCase()+"--")) {
					es.exam.setPinyinMan(cursor.getString(1));
					searchList.add(es);
					temp.append(p.toLowerCase()+"--");
				}
			}else if(type == 1){
				String p = cursor.getString(0);
				// Chinese-character results are deduplicated on the exact word, without changing
				// case.
				if (!temp.toString().contains("--"+p+"--")) {
					es.exam.setPinyinMan(cursor.getString(1));
					searchList.add(es);
					temp.append(p+"--");
				}
			}else{
				searchList.add(es);
			}
			
			
		}
		cursor.close();
		return searchList;
	}

	
	
	/**
	 * 判断输入的是字母、中文还是韩文
	 */
	public static int checkCN(String value) {
		// Classifies search input. With Chinese as the foreign language and spaces removed, input
		// made only of ASCII letters is pinyin (0), so "ni hao" gives 0, and an empty string also
		// gives 0. Otherwise a first character in U+4E00 to U+9FA5 gives 1 ("你好") and anything
		// else gives 2. For other languages, StringUtil.getFLan decides between Korean (2) and
		// foreign (3); there, empty input makes charAt(0) throw StringIndexOutOfBoundsException.
		int type = 0;
		String s = value.trim().replace(" ", "");
		if (NationalFlag.showNationalFlag() == Global.CN_FOREIGN) {
			Pattern pa = Pattern.compile("[a-zA-Z]");
			Matcher matcher = pa.matcher(s);
			int letterCount = 0;
			while (matcher.find()) {
				letterCount++;
			}
			if (letterCount != s.length()) {
				type = s.substring(0, 1).matches("[\u4e00-\u9fa5]") ? 1 : 2;
			}
		} else {
			type = StringUtil.getFLan(s.charAt(0)).equals("kr") ? 2 : 3;
		}
		return type;
	}
	
	/**
	 * 获取全部历史记录
	 */
	public ArrayList<History> getAllHistory() {
		StringBuffer sql = new StringBuffer(200);
		// Lists history newest first and maps columns by position, 0 to 3 being id, keyword, lang
		// and update date.
		sql.append("select * from tbl_history ").append(" order by update_date desc");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		ArrayList<History> historys = new ArrayList<History>();
		while (cursor.moveToNext()) {
			History history = new History();
			history.setId(cursor.getInt(0));
			history.setKeyword(cursor.getString(1));
			history.setLang(cursor.getString(2));
			history.setData(cursor.getString(3));
			historys.add(history);
		}
		cursor.close();
		return historys;
	}

	public ArrayList<Favorite> getAllFavorite() {
		StringBuffer sql = new StringBuffer(200);
		// Maps columns by position in tbl_favorite: 0 favorite id, 1 exam id, 2 update date, 3
		// category id.
		sql.append("select * from tbl_favorite");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		while (cursor.moveToNext()) {
			Favorite favorite = new Favorite();
			favorite.setFid(cursor.getInt(0));
			favorite.setEid(cursor.getString(1));
			favorite.setData(cursor.getString(2));
			favorite.setCid(cursor.getString(3));
			favorites.add(favorite);
		}
		cursor.close();
		return favorites;
	}

	/**
	 * 添加历史记录
	 * 
	 * @param history
	 */
	public  void addHistory(History history) {
		// Inserts with the caller's id instead of letting the table assign one. Each text value
		// goes through repleace, so quotes are doubled and null becomes ''.
		StringBuffer sql = new StringBuffer();
		sql.append("insert into tbl_history(history_id,keyword,lang,update_date) values(");
		sql.append(history.getId()).append(",").append("'" + repleace(history.getKeyword()) + "',");
		sql.append("'" + repleace(history.getLang()) + "',").append("'" + repleace(history.getData()) + "'");
		sql.append(")");
		dbHelper.db.execSQL(sql.toString());
	}

	/**
	 * 添加喜爱记录
	 * 
	 * @param favorite
	 */
	public void addFavorite(Favorite favorite) {
		StringBuffer sql = new StringBuffer();
		// The favorite id is written as a literal number, and the other three values are bound. A
		// null category id is stored as "".
		sql.append("insert into tbl_favorite(favorate_id,exam_id,update_date,category_id) values(");
		sql.append(favorite.getFid()).append(",").append("?,");
		sql.append("?,").append("?");
		sql.append(")");
		dbHelper.db.execSQL(sql.toString(), new Object[] { String.valueOf(favorite.getEid()),
				String.valueOf(favorite.getData()), favorite.getCid() != null ? favorite.getCid() : "" });
	}

	/**
	 * 查询历史记录的关键词
	 */
	public String[] getHistory(String fLan) {
		StringBuffer sql = new StringBuffer(200);
		// Distinct keywords come back in update_date order, newest first.
		sql.append("select DISTINCT(keyword) from tbl_history ").append(" order by update_date desc");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		// The array is one slot longer than the row count, so its last element is always null; an
		// empty table gives a one-element array holding null.
		String[] data = new String[cursor.getCount()+1];
		int i = 0;
		while (cursor.moveToNext()) {
			data[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		return data;
	}
	
	public String[] getSpechRecHistory() {
		StringBuffer sql = new StringBuffer(200);
		sql.append("select DISTINCT(keyword) from tbl_speech_rec_history ").append(" order by update_date desc");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		// Sized like getHistory's array, so the last element is always null.
		String[] data = new String[cursor.getCount()+1];
		int i = 0;
		while (cursor.moveToNext()) {
			data[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		return data;
	}

	public SpeechRecHistory getResultFromSpeechRecHistory(String input_show_value) {
		StringBuffer sql = new StringBuffer(100);
		// Every matching row overwrites the same bean, so the last row read wins. With no match,
		// an empty SpeechRecHistory is returned. Column 4 must hold an integer, since it is parsed
		// with Integer.parseInt.
		sql.append("select * from tbl_speech_rec_history where keyword = '").append(repleace(input_show_value)).append("'");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		SpeechRecHistory history = new SpeechRecHistory();
		while (cursor.moveToNext()) {
			history.setId(cursor.getInt(0));
			history.setKeyword(cursor.getString(1));
			history.setShowword(cursor.getString(2));
			history.setLang(cursor.getString(3));
			history.setIsExactMatching(Integer.parseInt(cursor.getString(4)));
			history.setExamIds(cursor.getString(5));
			history.setData(cursor.getString(6));
		}
		cursor.close();
		return history;
	}
	
	/**
	 * 查找对应类别信息
	 */
	public ExamSentence getCategryById(String cId) {
		// Fills different fields by level, which is read from column 1, and stores that level
		// ("1", "2" or "3") in categoryId instead of the id. A second-level category is a folder
		// only when it has children. A third-level one takes its parent id from column 3 as the
		// in-category id. Any other level or a missing row returns an empty bean.
		StringBuffer sql = new StringBuffer(100);
		sql.append("select * from tbl_category where category_id=?");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { cId });
		ExamSentence es = new ExamSentence(new Exam());
		if (cursor.moveToNext()) {
			String cType = cursor.getString(1);
			if ("1".equals(cType)) {
				es.exam.setLargeCatoryId(cursor.getString(0));
				es.exam.setLargeCatory(cursor.getString(4));
				es.exam.setCategoryId("1");
			}
			if ("2".equals(cType)) {
				es.exam.setInCatory(cursor.getString(4));
				es.exam.setInCatoryId(cursor.getString(0));
				es.exam.setCategoryId("2");
				int count = getCountBycId(Integer.parseInt(cursor.getString(0)));
				if (count > 0) {
					es.exam.setFolder(true);
				} else {
					es.exam.setFolder(false);
				}
			}
			if ("3".equals(cType)) {
				es.exam.setSmallCatory(cursor.getString(4));
				es.exam.setSmallCatoryId(cursor.getString(0));
				es.exam.setInCatoryId(cursor.getString(3));
				es.exam.setCategoryId("3");
			}
		}
		cursor.close();
		return es;
	}
	
	public ArrayList<ExamSentence> getInCategoryByParentId(int pId){
		ArrayList<ExamSentence> datas = new ArrayList<ExamSentence>();
		StringBuffer sql = new StringBuffer(100);
		sql.append("select * from tbl_category where category_parent_id='");
		sql.append(pId).append("' order by category_order ASC");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			// Rows whose id equals their parent id (column 0 against column 3) are skipped, so a
			// category listed as its own child is not returned.
			if(!cursor.getString(0).equals(cursor.getString(3))){
				ExamSentence es = new ExamSentence(new Exam());
				es.exam.setCategoryId(cursor.getString(0));
				// The size comes from the sum_sentence_<flag> column of the current language and
				// must parse as a long.
				es.exam.setSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("sum_sentence_"+NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag())))));
				es.exam.setInCatory(cursor.getString(4));
				datas.add(es);
			}
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * 获得该分类下面子分类的数量
	 * @param cid
	 */
	public int getCountBycId(int cid){
		int count = 0;
		StringBuffer sql = new StringBuffer(100);
		sql.append("select count(category_id) from tbl_category where category_parent_id='");
		sql.append(cid).append("'");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		if(cursor.moveToNext()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}
	
	/**
	 * 获取含输入词语的例句
	 * 
	 * @param value 输入的关键词
	 */
	public ArrayList<ExamSentence> queryByInExam(String value,int start,int end) {
		// Prefix-searches the current language's keyword index. Each exam is grouped to its
		// smallest ordered_index and shortest sentence_length, joined with that language's
		// mother-language row and sentence text, and left-joined with favorites as fid. Results
		// rank by ordered_index, then shorter sentence, then sex descending. The input has its
		// quotes doubled before it is embedded.
		ArrayList<ExamSentence> list = new ArrayList<ExamSentence>();
		String s = value.replaceAll("'", "''");
		StringBuffer sql = new StringBuffer(200);
		String table = NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag());

		sql.append("SELECT\ts.*, f.favorate_id AS fid FROM ( SELECT ");
		sql.append("n.category_id as category_id,n.exam_man_org as exam_man_org,n.exam_women_org as exam_women_org,n.exam_man_audio as exam_man_audio,n.exam_wowen_audio as exam_wowen_audio, ");
		sql.append("n.exam_type as exam_type,");
		if(NationalFlag.showNationalFlag() == Global.CN_FOREIGN){
			sql.append("n.exam_man_pinyin as exam_man_pinyin,n.exam_wowen_pinyin as exam_wowen_pinyin,");
		}
		sql.append("m.* FROM tbl_").append(table+" n ");
		sql.append("INNER JOIN( SELECT * FROM ( SELECT exam_id,m_exam_man_kr,m_exam_man_pron_kr, ");
		sql.append("m_exam_women_kr,m_exam_women_pron_kr FROM ");
		sql.append("tbl_m_exam ");
		sql.append("WHERE ");
		sql.append("lang = '").append(table).append("' ");
		sql.append( ")s INNER JOIN(SELECT DISTINCT exam_id,sex,min(ordered_index)ordered_index2,min(sentence_length)sen_len2 FROM ");
		sql.append("tbl_").append(table+"_index ");
		sql.append("WHERE keyword LIKE ");
		sql.append("'").append(s).append("%' ").append("group by exam_id ");
		sql.append( "ORDER BY ordered_index2,sen_len2,sex DESC)c ON s.exam_id = c.exam_id)m ON n.exam_id = m.exam_id ");
		sql.append(")s LEFT JOIN tbl_favorite f ON s.exam_id = f.exam_id order by s.ordered_index2, s.sen_len2, s.sex desc");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			ExamSentence es = new ExamSentence(new Exam());
			es.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id")));
			// 母语释义默认为韩语
			es.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man_kr")));
			es.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron_kr")));
			es.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women_kr")));
			es.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron_kr")));
			
			es.exam.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
			es.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
			es.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
			es.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
			es.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
			es.exam.setType(cursor.getString(cursor.getColumnIndex("exam_type")));
			es.exam.setSex(cursor.getString(cursor.getColumnIndex("sex")));
			// 中文专用
			if(NationalFlag.showNationalFlag() == Global.CN_FOREIGN){
				es.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
				es.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_wowen_pinyin")));
			}
			
			//判断查询的数据是否收藏过
			String fid = cursor.getString(cursor.getColumnIndex("fid"));
			if ( null != fid && !"".equals(fid)){
				es.exam.setFavorite(true);
				es.exam.setFavoriteId(fid);
			}
			list.add(es);
		}
		cursor.close();	
		return list;
	}
	
	/**
	 * 根据例文id列表获取例句
	 * 
	 * @param idList 含"id"和"sex"的列表
	 * @param table 语言缩写
	 */
	public ArrayList<ExamSentence> queryWithIDInExam(ArrayList<HashMap<String, String>> idList, String table, Boolean isStartBySpeechRec) {
		ArrayList<ExamSentence> list = new ArrayList<ExamSentence>();
		StringBuffer sql = new StringBuffer(200);
		Iterator<HashMap<String, String>> itor = idList.iterator();	
		// Runs one query per entry, so results are appended in idList order. An id with several
		// index rows of different sex yields one result each unless the sex filter below applies.
		while(itor.hasNext()){
			HashMap<String, String> idValue = itor.next();
			if(sql.length() > 0){
				sql.delete(0, sql.length());
				}
			sql.append("SELECT\ts.*, f.favorate_id AS fid FROM ( SELECT ");
			sql.append("n.category_id as category_id,n.exam_man_org as exam_man_org,n.exam_women_org as exam_women_org,n.exam_man_audio as exam_man_audio,n.exam_wowen_audio as exam_wowen_audio, ");
			sql.append("n.exam_type as exam_type,");
			if(NationalFlag.showNationalFlag() == Global.CN_FOREIGN){
				sql.append("n.exam_man_pinyin as exam_man_pinyin,n.exam_wowen_pinyin as exam_wowen_pinyin,");
			}
			sql.append("m.* FROM tbl_").append(table+" n ");
			sql.append("INNER JOIN( SELECT * FROM ( SELECT exam_id,m_exam_man_kr,m_exam_man_pron_kr, ");
			sql.append("m_exam_women_kr,m_exam_women_pron_kr FROM ");
			sql.append("tbl_m_exam ");
			sql.append("WHERE ");
			sql.append("lang = '").append(table).append("' ");
			sql.append( ")s INNER JOIN(SELECT DISTINCT exam_id,sex FROM ");
			sql.append("tbl_").append(table+"_index ");
			sql.append("WHERE exam_id = ");
			sql.append("? ");
			List<String> args = new ArrayList<String>();
			args.add(idValue.get("id"));
			// The sex value from the entry narrows the match only for speech-recognition searches
			// or when the table is "th"; otherwise both sexes of the exam are returned.
			if(isStartBySpeechRec || table.equals("th")){
				sql.append("AND sex = ").append("?");
				args.add(idValue.get("sex"));
			}
			sql.append(")c ON s.exam_id = c.exam_id)m ON n.exam_id = m.exam_id ");
			sql.append(")s LEFT JOIN tbl_favorite f ON s.exam_id = f.exam_id");
			Log.d(".........sql..........", sql.toString());
			Cursor cursor = dbHelper.db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				ExamSentence es = new ExamSentence(new Exam());
				es.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id")));
				// 母语释义默认为韩语
				es.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man_kr")));
				es.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron_kr")));
				es.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women_kr")));
				es.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron_kr")));
				
				es.exam.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
				es.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
				es.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
				es.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
				es.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
				es.exam.setType(cursor.getString(cursor.getColumnIndex("exam_type")));
				es.exam.setSex(cursor.getString(cursor.getColumnIndex("sex")));
				// 中文专用
				if(NationalFlag.showNationalFlag() == Global.CN_FOREIGN){
					es.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
					es.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_wowen_pinyin")));
				}
				
				//判断查询的数据是否收藏过
				String fid = cursor.getString(cursor.getColumnIndex("fid"));
				if ( null != fid && !"".equals(fid)){
					es.exam.setFavorite(true);
					es.exam.setFavoriteId(fid);
				}
				list.add(es);
			}
			cursor.close();	
		}
		return list;
	}
	
	public ArrayList<ExamSentence> queryMultiByInExam(String[] values,int start,int end) {
		ArrayList<ExamSentence> list = new ArrayList<ExamSentence>();
		StringBuffer value = new StringBuffer();
		// Joins prefix tests with OR, for example {"a","b"} gives keyword like 'a%%' or keyword
		// like 'b%%'. In LIKE, "%%" behaves like a single "%". Quotes in each value are doubled.
		for (int i=0;i<values.length;i++){
			value.append("keyword like '" + values[i].replace("'", "''") + "%%'");
			if (i != values.length-1){
				value.append(" or ");
			}	
		}
		StringBuffer sql = new StringBuffer(200);
		String table = NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag());

		sql.append("SELECT\ts.*, f.favorate_id AS fid FROM ( SELECT ");
		sql.append("n.category_id as category_id,n.exam_man_org as exam_man_org,n.exam_women_org as exam_women_org,n.exam_man_audio as exam_man_audio,n.exam_wowen_audio as exam_wowen_audio, ");
		sql.append("n.exam_type as exam_type,");
		if(NationalFlag.showNationalFlag() == Global.CN_FOREIGN){
			sql.append("n.exam_man_pinyin as exam_man_pinyin,n.exam_wowen_pinyin as exam_wowen_pinyin,");
		}
		sql.append("m.* FROM tbl_").append(table+" n ");
		sql.append("INNER JOIN( SELECT * FROM ( SELECT exam_id,m_exam_man_kr,m_exam_man_pron_kr, ");
		sql.append("m_exam_women_kr,m_exam_women_pron_kr FROM ");
		sql.append("tbl_m_exam ");
		sql.append("WHERE ");
		sql.append("lang = '").append(table).append("' ");
		// cnt counts the index rows that matched for each exam, so exams matching more of the
		// keywords rank first. Only rows with ordered_index 1 and a non-null sentence_length take
		// part.
		sql.append( ")s INNER JOIN(SELECT DISTINCT exam_id,count(exam_id) cnt,sex,min(ordered_index)ordered_index2,min(sentence_length)sen_len2 FROM ");
		sql.append("tbl_").append(table+"_index ");
		sql.append("WHERE").append("(").append(value).append(")").append("and ordered_index = 1  and sentence_length is not null ").append("group by exam_id ");
		sql.append( "ORDER BY cnt desc,ordered_index2,sen_len2,sex DESC)c ON s.exam_id = c.exam_id)m ON n.exam_id = m.exam_id ");
		sql.append(")s LEFT JOIN tbl_favorite f ON s.exam_id = f.exam_id order by s.cnt desc, s.ordered_index2,  s.sen_len2, s.sex desc ");
		
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while (cursor.moveToNext()) {
			ExamSentence es = new ExamSentence(new Exam());
			es.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id")));
			// 母语释义默认为韩语
			es.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man_kr")));
			es.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron_kr")));
			es.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women_kr")));
			es.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron_kr")));
			
			es.exam.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
			es.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
			es.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
			es.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
			es.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
			es.exam.setType(cursor.getString(cursor.getColumnIndex("exam_type")));
			es.exam.setSex(cursor.getString(cursor.getColumnIndex("sex")));
			// 中文专用
			if(NationalFlag.showNationalFlag() == Global.CN_FOREIGN){
				es.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
				es.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_wowen_pinyin")));
			}
			
			//判断查询的数据是否收藏过
			String fid = cursor.getString(cursor.getColumnIndex("fid"));
			if ( null != fid && !"".equals(fid)){
				es.exam.setFavorite(true);
				es.exam.setFavoriteId(fid);
			}
			list.add(es);
		}
		cursor.close();	
		return list;
	}

	
	
	/**
	 * 根据分类id补全例文的分类信息
	 * 
	 * @param cid 对应的分类id
	 */
	public ExamSentence queryFlagByCId(ExamSentence es, String cid){
		// Fills category names into the given bean and returns the same object. A second-level row
		// sets the in-category id and name plus the parent id as the large-category id; a
		// first-level row sets the large category. Other levels and missing rows leave the bean as
		// it was.
		StringBuffer sql = new StringBuffer(100);
		sql.append("select * from tbl_category where category_id = ?");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { String.valueOf(cid) });
		if (cursor.moveToNext()) {
			if(cursor.getString(1).equals("2")){
				es.exam.setInCatoryId(cursor.getString(0));
				es.exam.setInCatory(cursor.getString(4));
				es.exam.setLargeCatoryId(cursor.getString(3));
			}else if(cursor.getString(1).equals("1")){
				es.exam.setLargeCatoryId(cursor.getString(0));
				es.exam.setLargeCatory(cursor.getString(4));
			}
			
		}
		cursor.close();
		return es;
	}
	
	/*
	*超过100条时删除最旧的一条；关键词已存在则更新时间
	*return false-已经存在返回false,true-不存在
	*/
	private boolean checkedHistoryAndUpdate(String value){
		// Keeps tbl_history bounded. Once it holds 100 or more rows, the row with the oldest
		// update_date is deleted, so each add leaves at most 100. It returns true only when the
		// trimmed keyword is not stored yet; an existing keyword gets its time refreshed and
		// returns false. A failed delete also returns false, which skips the insert.
		int countByReplace = 0;
		boolean flag = false;
		StringBuffer sql = new StringBuffer(100);
		sql.append("select count(history_id) from tbl_history");
		Cursor countCursor = dbHelper.db.rawQuery(sql.toString(), null);
		
		if(countCursor.moveToFirst()){
			countByReplace = countCursor.getInt(0);
			if(countByReplace > 99){
				sql.delete(0, sql.length());
				sql.append("DELETE from tbl_history where history_id=(select history_id from tbl_history where update_date=(select min(update_date) from tbl_history))");
				try {
					dbHelper.db.execSQL(sql.toString());
				} catch (Exception e) {
					countCursor.close();
					return flag;
				}
			}
		}
		countCursor.close();
		sql.delete(0, sql.length());
		sql.append("select history_id from tbl_history where keyword ='");
		sql.append(repleace(value.trim())).append("'");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		if(cursor.moveToFirst()){
			if(cursor.getString(0) == null||"".equals(cursor.getString(0))){
				cursor.close();
				flag = true;
			}else{
				sql.delete(0, sql.length());
				sql.append("update tbl_history set update_date=(select datetime('now')) where history_id='");
				sql.append(cursor.getString(0)).append("'");
				dbHelper.db.execSQL(sql.toString());
				cursor.close();
			}
		}else{
			cursor.close();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Returns 1 only when a new keyword row was inserted. An existing keyword, whose time was
	 * refreshed, or a failed insert both return 0. The stored keyword is the untrimmed value,
	 * while the duplicate check used the trimmed one.
	 */
	public int  addHistory(String value){
		int back = 0;
		StringBuffer sql = new StringBuffer(100);
		if(checkedHistoryAndUpdate(value)){
			sql.append("INSERT into tbl_history(keyword,lang,update_date) VALUES('");
			sql.append(repleace(value)).append("','").append(NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag())).append("',(select datetime('now')))");
			try {
				dbHelper.db.execSQL(sql.toString());
				back = 1;
			} catch (Exception e) {
			}
		}
		return back;
	}
	
	/*
	*超过10条时删除最旧的一条；关键词已存在则更新时间
	*return false-已经存在返回false,true-不存在
	*/
	private boolean checkedSpeechRecHistoryAndUpdate(String value){
		// Same scheme as checkedHistoryAndUpdate with a limit of 10: at 10 or more rows the oldest
		// speech entry is deleted before the keyword lookup.
		int countByReplace = 0;
		boolean flag = false;
		StringBuffer sql = new StringBuffer(100);
		sql.append("select count(history_id) from tbl_speech_rec_history");
		Cursor countCursor = dbHelper.db.rawQuery(sql.toString(), null);
		
		if(countCursor.moveToFirst()){
			countByReplace = countCursor.getInt(0);
			Log.d("checkedSpeechRecHistoryAndUpdate", Integer.toString(countByReplace));
			if(countByReplace > 9){
				sql.delete(0, sql.length());
				sql.append("DELETE from tbl_speech_rec_history where history_id=(select history_id from tbl_speech_rec_history where update_date=(select min(update_date) from tbl_speech_rec_history))");
				try {
					dbHelper.db.execSQL(sql.toString());
				} catch (Exception e) {
					countCursor.close();
					return flag;
				}
			}
		}
		countCursor.close();
		sql.delete(0, sql.length());
		sql.append("select history_id from tbl_speech_rec_history where keyword ='");
		sql.append(repleace(value.trim())).append("'");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		if(cursor.moveToFirst()){
			if(cursor.getString(0) == null||"".equals(cursor.getString(0))){
				cursor.close();
				flag = true;
			}else{
				sql.delete(0, sql.length());
				sql.append("update tbl_speech_rec_history set update_date=(select datetime('now')) where history_id='");
				sql.append(cursor.getString(0)).append("'");
				dbHelper.db.execSQL(sql.toString());
				cursor.close();
			}
		}else{
			cursor.close();
			flag = true;
		}
		return flag;
	}
	
	public int addSpeechRecHistory(String input_real_value, String input_show_value, String lang, Integer isExactMatching, String examids) {
		int back = 0;
		StringBuffer sql = new StringBuffer(100);
		// The duplicate check uses the real input value, which is also what is stored as keyword;
		// the shown value is stored separately.
		if(checkedSpeechRecHistoryAndUpdate(input_real_value)){
			sql.append("INSERT into tbl_speech_rec_history(keyword,showword,lang,is_exact_matching,examids,update_date) VALUES('");
			// Drops the trailing quote of the opening text so that the bound placeholders follow
			// "VALUES(" directly.
			sql.delete(sql.length() - 1, sql.length());
			sql.append("?,?,?,?,?,(select datetime('now')))");
			try {
				dbHelper.db.execSQL(sql.toString(), new Object[] { input_real_value != null ? input_real_value : "",
						input_show_value != null ? input_show_value : "", String.valueOf(lang),
						String.valueOf(isExactMatching), String.valueOf(examids) });
				back = 1;
			} catch (Exception e) {
			}
		}
		return back;
	}
	
	public int  delHistory(){
		// Clears the whole search history and returns 1, or 0 when the delete throws.
		int back = 0;
		StringBuffer sql = new StringBuffer(100);
		sql.append("delete from tbl_history");
		try {
			dbHelper.db.execSQL(sql.toString());
			back =1; 
		} catch (Exception e) {
			
		} 
		return back;
	}
	
	public int  delSpeechRecHistory(){
		// Clears the speech-recognition history and returns 1, or 0 on failure.
		int back = 0;
		StringBuffer sql = new StringBuffer(100);
		sql.append("delete from tbl_speech_rec_history");
		try {
			dbHelper.db.execSQL(sql.toString());
			back =1; 
		} catch (Exception e) {
			
		} 
		return back;
	}
	
	
	/**
	 * 获取相应Flag by 输入框的value
	 */
	public ArrayList<ExamSentence> queryFlagByValue(String value,ArrayList<ExamSentence> list){
		StringBuffer sql = new StringBuffer(100);
		String s = value.replaceAll("'", "''");
		// Matches the text anywhere in category_kr, listing higher levels first and, within a
		// level, shorter names first.
		sql.append("select * from tbl_category where category_kr like '%").append(s).append("%' ORDER BY category_type asc,category_kr_length asc");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			ExamSentence es = new ExamSentence(new Exam());
			es.exam.setCategoryId(cursor.getString(0));
			String type = cursor.getString(1);
			//中分类
			if(type.equals("2")){
				es.exam.setInCatory(cursor.getString(4));
				es.exam.setInCatoryId(cursor.getString(0));
				es.exam.setType(type);
				// For a second-level match, the parent lookup fills in the large-category id and
				// name.
				es = queryFlagByCId(es,cursor.getString(3));
			//小分类
			}else if(type.equals("3")){
				es.exam.setSmallCatory(cursor.getString(4));
				es.exam.setSmallCatoryId(cursor.getString(0));
				es.exam.setType(type);
				// A third-level match needs two lookups: the parent fills the in-category fields
				// and the large-category id, and that id is then looked up for the large-category
				// name.
				es = queryFlagByCId(es,cursor.getString(3));
				es = queryFlagByCId(es,es.exam.getLargeCatoryId());
				//大分类
			}else if(type.equals("1")){
				es.exam.setLargeCatory(cursor.getString(4));
				es.exam.setLargeCatoryId(cursor.getString(0));
				es.exam.setType(type);
			}
			es.exam.setFolder(true);
			list.add(es);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 按语言和类型查询数字表
	 */
	public ArrayList<Num> queryNumByFLan(String fLan,String type){
		ArrayList<Num> nums = new ArrayList<Num>();
		StringBuffer sql = new StringBuffer(100);
	    // Maps columns by position: 3 foreign text, 9 mother-language text, 5 pronunciation, 6
	    // pinyin, 7 path.
	    sql.append("select * from tbl_num_wordbook where type=? and lang=?");
	    Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { type, fLan });
	    while(cursor.moveToNext()){
	    	Num num = new Num();
	    	num.setfLan(cursor.getString(3));
	    	num.setmLan(cursor.getString(9));
	    	num.setPron(cursor.getString(5));
	    	num.setPinyin(cursor.getString(6));
	    	num.setPath(cursor.getString(7));
	    	nums.add(num);
	    }
	    cursor.close();
		return nums;
	}
	/**
	 * 根据examId查询出对应的部分数据
	 */
	public Exam queryExamByExamId(String tableName,String examId){
		Exam exam = new Exam();
		StringBuffer sql = new StringBuffer(100);
		// The language code is the text after the first underscore, so "tbl_cn" gives "cn". It
		// filters tbl_m_exam and, for "cn", adds the pinyin columns read at positions 9 and 10. An
		// empty Exam is returned when no row matches.
		String tFLan = tableName.substring(tableName.indexOf("_")+1);
			sql.append("select c.exam_id,c.exam_man_org,c.exam_women_org,c.exam_man_audio,c.exam_wowen_audio,m.m_exam_man_pron_kr,m.m_exam_women_pron_kr,m.m_exam_man_kr,m.m_exam_women_kr ");
			if(tFLan.equals("cn")){
				sql.append(",c.exam_man_pinyin,c.exam_wowen_pinyin ");
			}
			sql.append("from (select exam_id,exam_man_org,exam_women_org,exam_man_audio,exam_wowen_audio");
			if(tFLan.equals("cn")){
				sql.append(" ,exam_man_pinyin,exam_wowen_pinyin ");
			}
			sql.append(" FROM " + tableName);
			sql.append(" where exam_id=?");
			sql.append(") c INNER JOIN tbl_m_exam m on c.exam_id=m.exam_id where lang=?");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { examId, tFLan });
		if(cursor != null && cursor.moveToFirst()){
			exam.setId(cursor.getString(0));
			exam.setManOrg(cursor.getString(1));
			exam.setWomenOrg(cursor.getString(2));
			exam.setManAudio(cursor.getString(3));
			exam.setWomentAudio(cursor.getString(4));
			exam.setMotherManPron(cursor.getString(5));
			exam.setMotherWomenPron(cursor.getString(6));
			exam.setMotherManOrg(cursor.getString(7));
			exam.setMotherWomenOrg(cursor.getString(8));
			if(tFLan.equals("cn")){
				exam.setPinyinMan(cursor.getString(9));
				exam.setPinyinWomen(cursor.getString(10));
			}
		}
		cursor.close();
		return exam;
	}
	/**
	 * 显示某语言的时间
	 */
	public List<Num> queryTimeByFlan(int flag){
		List<Num> nums = new ArrayList<Num>();
		StringBuffer sql = new StringBuffer(100);
		// Maps positional columns 1 to 5 of the time wordbook for the flag's language.
		sql.append("select * from tbl_time_wordbook where lang = '").append(NationalFlag.getFlagByIntFlag(flag)).append("'");
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			Num num = new Num();
			num.setfLan(cursor.getString(1));
			num.setmLan(cursor.getString(2));
			num.setPron(cursor.getString(3));
			num.setPinyin(cursor.getString(4));
			num.setPath(cursor.getString(5));
			nums.add(num);
		}
		cursor.close();
		return nums;
	}
	/**
	 * 根据传入的lang 和type 的值查询星期或月份
	 */
	public List<Num> queryDateByFLan(int flag,int type){
		List<Num> nums = new ArrayList<Num>();
		String sFlag = NationalFlag.getFlagByIntFlag(flag);
		StringBuffer sql = new StringBuffer(100);
		sql.append("select * from tbl_date_wordbook");
		sql.append(" where type=").append(type).append(" and lang='");
		sql.append(sFlag).append("'");
		// Maps positional columns 3 to 7; type is embedded as a number.
		Cursor cursor = dbHelper.db.rawQuery(sql.toString(), null);
		while(cursor.moveToNext()){
			Num num = new Num();
			num.setfLan(cursor.getString(3));
			num.setmLan(cursor.getString(4));
			num.setPron(cursor.getString(5));
			num.setPinyin(cursor.getString(6));
			num.setPath(cursor.getString(7));
			nums.add(num);
		}
		cursor.close();
		return nums;
	}

	
	/**
	 * 根据分类id查询对话例文，exam_type=me 不做查询
	 */
	
	public ArrayList<ExamSentence> queryDialogueByCid(String cid) {
			// Uses the current NationalFlag language and leaves out 'me' rows. The inner ORDER BY
			// m_exam_id is overridden by the outer order by exam_id. Unlike the search methods,
			// any non-null fid, even an empty one, marks the sentence as a favorite.
			String table = NationalFlag.getFlagByIntFlag(NationalFlag.showNationalFlag());
			ArrayList<ExamSentence> list = new ArrayList<ExamSentence>();
			StringBuffer sql = new StringBuffer(100);
			
			sql.append("select m.*,f.favorate_id as fid from ( ");
			sql.append("SELECT n.exam_id as exam_id,m_exam_man_kr,m_exam_women_kr,m_exam_man_pron_kr,m_exam_women_pron_kr, ");
			sql.append("exam_type,exam_man_org,exam_women_org,exam_man_audio,exam_wowen_audio ");
			if (table.equals("cn")){
				sql.append(",exam_man_pinyin,exam_wowen_pinyin ");
			}
			sql.append("FROM(SELECT * FROM ");
			sql.append("tbl_m_exam ");
			sql.append("WHERE lang = '").append(table).append("') n ");
			sql.append("INNER JOIN(SELECT * FROM ");
			sql.append("tbl_").append(table + " ");
			sql.append("WHERE exam_type != 'me' AND  ");
			sql.append("category_id =? ");
			sql.append(")s ON n.exam_id = s.exam_id ORDER BY m_exam_id ");
			sql.append(") m LEFT JOIN tbl_favorite f on m.exam_id=f.exam_id order by exam_id");
			
			
			Cursor cursor = dbHelper.db.rawQuery(sql.toString(), new String[] { cid });
			while(cursor.moveToNext()){
				ExamSentence es = new ExamSentence(new Exam());
				// 母语释义默认为韩语
				es.exam.setMotherManOrg(cursor.getString(cursor.getColumnIndex("m_exam_man_kr")));
				es.exam.setMotherWomenOrg(cursor.getString(cursor.getColumnIndex("m_exam_women_kr")));
				es.exam.setMotherManPron(cursor.getString(cursor.getColumnIndex("m_exam_man_pron_kr")));
				es.exam.setMotherWomenPron(cursor.getString(cursor.getColumnIndex("m_exam_women_pron_kr")));
				es.exam.setType(cursor.getString(cursor.getColumnIndex("exam_type")));
				es.exam.setManOrg(cursor.getString(cursor.getColumnIndex("exam_man_org")));
				es.exam.setWomenOrg(cursor.getString(cursor.getColumnIndex("exam_women_org")));
				es.exam.setManAudio(cursor.getString(cursor.getColumnIndex("exam_man_audio")));
				es.exam.setWomentAudio(cursor.getString(cursor.getColumnIndex("exam_wowen_audio")));
				es.exam.setId(cursor.getString(cursor.getColumnIndex("exam_id")));
				//判断查询的数据是否收藏过
				String fid = cursor.getString(cursor.getColumnIndex("fid"));
				if (null != fid) {
					es.exam.setFavorite(true);
					es.exam.setFavoriteId(fid);
				}
				//中文专用
				if ("cn".equals(table)) {
					es.exam.setPinyinMan(cursor.getString(cursor.getColumnIndex("exam_man_pinyin")));
					es.exam.setPinyinWomen(cursor.getString(cursor.getColumnIndex("exam_wowen_pinyin")));
				}
				list.add(es);
			}
			cursor.close();
			return list;
	}
	
	/**
	 * Doubles single quotes for embedding in a SQL string literal, so "it's" becomes "it''s"; null
	 * becomes "".
	 */
	public static  String repleace(String value){
		return value != null?value.replace("'", "''"):"";
    }
	
	public ArrayList<ForeignLetterBean> queryForeignLetter(String lang,String type){
    	// Both values are bound. Each row's letter, sub-letter, pronunciation symbols, lang and
    	// type are copied into a ForeignLetterBean.
    	String sql = "SELECT * FROM tbl_character WHERE lang=? AND type=?";
    	ArrayList<ForeignLetterBean> al = new ArrayList<ForeignLetterBean>();
    	Cursor cur = dbHelper.db.rawQuery(sql, new String[] { lang, type });
    	while (cur.moveToNext()){
    		ForeignLetterBean flb = new ForeignLetterBean();
    		flb.setLang(cur.getString(cur.getColumnIndex("id")));
    		flb.setLetter(cur.getString(cur.getColumnIndex("letter")));
    		flb.setSubLetter(cur.getString(cur.getColumnIndex("sub_letter")));
    		flb.setPronunSymbol(cur.getString(cur.getColumnIndex("pronun_symbol")));
    		flb.setPronunSymbolKr(cur.getString(cur.getColumnIndex("pronun_symbol_kr")));
    		flb.setLang(cur.getString(cur.getColumnIndex("lang")));
    		flb.setType(cur.getString(cur.getColumnIndex("type")));
    		al.add(flb);
    	}
    	cur.close();
		return al;
    	
    }

}
