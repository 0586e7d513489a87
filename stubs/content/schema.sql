-- Tables of the phrasebook database file MUL_LANG_ENCRYPTED, as DbManager and DBOldManager read them.
-- Columns read by position (cursor.getString(n)) keep the order noted beside them.
-- positions 0 id, 1 type (1 large, 2 middle, 3 small), 2 order, 3 parent (a large category is its own parent), 4 Korean name
CREATE TABLE tbl_category (category_id INTEGER PRIMARY KEY, category_type INTEGER, category_order INTEGER, category_parent_id INTEGER, category_kr TEXT, category_jp TEXT, category_img TEXT, category_kr_length INTEGER, sum_sentence_ae INTEGER,sum_sentence_cn INTEGER,sum_sentence_de INTEGER,sum_sentence_en INTEGER,sum_sentence_es INTEGER,sum_sentence_fr INTEGER,sum_sentence_id INTEGER,sum_sentence_it INTEGER,sum_sentence_jp INTEGER,sum_sentence_mn INTEGER,sum_sentence_ru INTEGER,sum_sentence_th INTEGER,sum_sentence_vn INTEGER,sum_sentence_tr INTEGER,sum_sentence_pt INTEGER);
-- exactly 11 columns: queryFavorites reads position 14 of tbl_m_exam + tbl_favorite as tbl_favorite.category_id
CREATE TABLE tbl_m_exam (m_exam_id INTEGER PRIMARY KEY, exam_id INTEGER, lang TEXT, m_exam_man_kr TEXT, m_exam_women_kr TEXT, m_exam_man_pron_kr TEXT, m_exam_women_pron_kr TEXT, m_exam_man_jp TEXT, m_exam_women_jp TEXT, m_exam_man_pron_jp TEXT, m_exam_women_pron_jp TEXT);
CREATE TABLE tbl_en (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_en_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_jp (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_jp_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_cn (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT, exam_man_pinyin TEXT, exam_wowen_pinyin TEXT);
CREATE TABLE tbl_cn_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_fr (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_fr_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_es (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_es_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_de (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_de_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_vn (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_vn_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_ru (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_ru_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_it (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_it_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_th (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_th_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_id (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_id_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_mn (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_mn_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_ae (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_ae_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_tr (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_tr_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_pt (exam_id INTEGER PRIMARY KEY, category_id INTEGER, exam_type TEXT, exam_man_org TEXT, exam_women_org TEXT, exam_man_audio TEXT, exam_wowen_audio TEXT, rep_word_yn TEXT, rep_word_id TEXT);
CREATE TABLE tbl_pt_index (exam_id INTEGER, keyword TEXT, sex TEXT, ordered_index INTEGER, sentence_length INTEGER);
CREATE TABLE tbl_used_freq (exam_id INTEGER, lang TEXT, category_id INTEGER, used_freq_type TEXT, ordered INTEGER);
CREATE TABLE tbl_major_word (major_word_id INTEGER PRIMARY KEY, exam_id INTEGER, lang TEXT, major_word_man_foreign TEXT, major_word_women_foreign TEXT, major_word_man_kr TEXT, major_word_women_kr TEXT, major_word_man_jp TEXT, major_word_women_jp TEXT, major_word_man_pron_kr TEXT, major_word_women_pron_kr TEXT, major_word_man_pron_jp TEXT, major_word_women_pron_jp TEXT, major_word_man_pinyin TEXT, major_word_women_pinyin TEXT, major_word_man_audio_kr TEXT, major_word_women_audio_kr TEXT, major_word_man_audio_jp TEXT, major_word_women_audio_jp TEXT);
CREATE TABLE tbl_major_word_index (lang TEXT, major_word_man_foreign TEXT, pinyin TEXT, foreign_alphabet TEXT, major_word_man_kr TEXT);
-- positions 3 foreign, 5 pronunciation, 6 pinyin, 7 audio, 9 Korean
CREATE TABLE tbl_num_wordbook (num_id INTEGER PRIMARY KEY, type TEXT, lang TEXT, num_foreign TEXT, num_value INTEGER, num_pron_kr TEXT, num_pinyin TEXT, path TEXT, num_pron_jp TEXT, num_kr TEXT);
-- positions 1 foreign, 2 Korean, 3 pronunciation, 4 pinyin, 5 audio
CREATE TABLE tbl_time_wordbook (time_id INTEGER PRIMARY KEY, time_foreign TEXT, time_kr TEXT, time_pron_kr TEXT, time_pinyin TEXT, path TEXT, lang TEXT);
-- type 0 months, 1 days, 2 week days, 3 other - positions 3 foreign, 4 Korean, 5 pronunciation, 6 pinyin, 7 audio
CREATE TABLE tbl_date_wordbook (date_id INTEGER PRIMARY KEY, type INTEGER, lang TEXT, date_foreign TEXT, date_kr TEXT, date_pron_kr TEXT, date_pinyin TEXT, path TEXT);
CREATE TABLE tbl_character (id INTEGER PRIMARY KEY, letter TEXT, sub_letter TEXT, pronun_symbol TEXT, pronun_symbol_kr TEXT, lang TEXT, type TEXT);
-- user tables, empty when shipped
CREATE TABLE tbl_favorite (favorate_id INTEGER PRIMARY KEY, exam_id INTEGER, update_date TEXT, category_id INTEGER);
CREATE TABLE tbl_history (history_id INTEGER PRIMARY KEY, keyword TEXT, lang TEXT, update_date TEXT);
CREATE TABLE tbl_speech_rec_history (history_id INTEGER PRIMARY KEY, keyword TEXT, showword TEXT, lang TEXT, is_exact_matching TEXT, examids TEXT, update_date TEXT);
