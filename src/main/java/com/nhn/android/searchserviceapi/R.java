package com.nhn.android.searchserviceapi;

public final class R
{

    public static final class id
    {
        public static final int message = 2131231029;
        public static final int naver_notice_body_area = 2131231033;
        public static final int naver_notice_body_button = 2131231034;
        public static final int naver_notice_body_text = 2131231035;
        public static final int naver_notice_card = 2131231036;
        public static final int naver_notice_date = 2131231037;
        public static final int naver_notice_empty_msg = 2131231038;
        public static final int naver_notice_listview = 2131231039;
        public static final int naver_notice_show_button = 2131231040;
        public static final int naver_notice_title = 2131231041;
        public static final int naver_notice_title_area = 2131231042;
        public static final int naver_notice_title_back_button = 2131231043;
        public static final int naver_notice_title_card = 2131231044;
        public static final int naver_notice_type = 2131231045;
        public static final int navernotice_webview = 2131231046;
        public static final int navernotice_webview_eventlayout = 2131231047;
        public static final int notice_close = 2131231054;
        public static final int notice_promotion_text = 2131231055;
        public static final int progress_bar = 2131231086;
        public static final int title = 2131231294;
        public static final int title_bg = 2131231295;
        public static final int value = 2131231323;
        public static final int web_holder = 2131231327;
        public static final int webview_backkey = 2131231328;
        public static final int webview_border = 2131231329;
        public static final int webview_bottom = 2131231330;
        public static final int webview_endkey = 2131231331;
        public static final int webview_forwordkey = 2131231332;
        public static final int webview_gotoKey = 2131231333;
        public static final int webview_title = 2131231334;
    }

    public static final class style
    {
        public static final int AppBaseTheme = 2131492864;
        public static final int AppTheme = 2131492865;
    }

    public static final class string
    {
        public static final int app_name = 2131427331;
        public static final int js_dialog_before_unload = 2131427457;
        public static final int js_dialog_before_unload_negative_button = 2131427458;
        public static final int js_dialog_before_unload_positive_button = 2131427459;
        public static final int js_dialog_before_unload_title = 2131427460;
        public static final int js_dialog_cancel = 2131427461;
        public static final int js_dialog_ok = 2131427462;
        public static final int js_dialog_title = 2131427463;
        public static final int js_dialog_title_default = 2131427464;
        public static final int key_body_view = 2131427465;
        public static final int key_notice_data = 2131427466;
        public static final int minibrowser_loading_video = 2131427472;
        public static final int notice_close = 2131427491;
        public static final int notice_dont_show_agin_text = 2131427492;
        public static final int notice_list_check_details_by_button = 2131427493;
        public static final int notice_list_show_details = 2131427494;
        public static final int notice_list_upadte_latest_version = 2131427495;
        public static final int notice_list_using_latest_version = 2131427496;
        public static final int notice_msg_no_items = 2131427497;
        public static final int notice_msg_please_wait = 2131427498;
        public static final int notice_name = 2131427499;
        public static final int notice_popup_cancel = 2131427500;
        public static final int notice_popup_error_network = 2131427501;
        public static final int notice_popup_error_server_api = 2131427502;
        public static final int notice_popup_event_go = 2131427503;
        public static final int notice_popup_go = 2131427504;
        public static final int notice_popup_later = 2131427505;
        public static final int notice_popup_ok = 2131427506;
        public static final int notice_popup_update_now = 2131427507;
        public static final int notice_promotion_text = 2131427508;
        public static final int notice_type_event = 2131427509;
        public static final int notice_type_normal = 2131427510;
        public static final int notice_type_update = 2131427511;
    }

    public static final class layout
    {
        public static final int js_dialog_prompt = 2131361814;
        public static final int minibrowser_video_loading_progress = 2131361819;
        public static final int naver_notice_archive_activity = 2131361820;
        public static final int naver_notice_archive_list_item = 2131361821;
        public static final int naver_notice_event_toolbar = 2131361822;
        public static final int naver_notice_minibrowser_toolbar2 = 2131361823;
        public static final int naver_notice_top_green_bar = 2131361824;
        public static final int naver_notice_top_option_common = 2131361825;
        public static final int naver_notice_webview_layout = 2131361826;
        public static final int naver_notice_webview_layout2 = 2131361827;
        public static final int naver_notice_webview_page = 2131361828;
        public static final int navernoticeweb = 2131361829;
        public static final int wheel_text = 2131361893;
    }

    public static final class drawable
    {
        public static final int bg_noti_box = 2131165202;
        public static final int btn_noti_back_normal = 2131165479;
        public static final int btn_noti_back_press = 2131165480;
        public static final int btn_noti_off = 2131165481;
        public static final int btn_noti_on = 2131165482;
        public static final int btn_noti_update_disable = 2131165483;
        public static final int btn_noti_update_normal = 2131165484;
        public static final int btn_noti_update_press = 2131165485;
        public static final int ic_new4 = 2131165589;
        public static final int minibrowser_spinner_white_76 = 2131165709;
        public static final int naver_notice_arrow_normal = 2131165727;
        public static final int naver_notice_bg_promotion = 2131165728;
        public static final int naver_notice_bg_top_01 = 2131165729;
        public static final int naver_notice_bg_top_green = 2131165730;
        public static final int naver_notice_bg_top_green_new = 2131165731;
        public static final int naver_notice_body_btn_selector = 2131165732;
        public static final int naver_notice_btn02_focus = 2131165733;
        public static final int naver_notice_btn02_normal = 2131165734;
        public static final int naver_notice_btn02_select = 2131165735;
        public static final int naver_notice_btn_focused = 2131165736;
        public static final int naver_notice_btn_pressed = 2131165737;
        public static final int naver_notice_ico_event_1 = 2131165738;
        public static final int naver_notice_ico_event_2 = 2131165739;
        public static final int naver_notice_ico_minus = 2131165740;
        public static final int naver_notice_ico_n = 2131165741;
        public static final int naver_notice_ico_off_1 = 2131165742;
        public static final int naver_notice_ico_off_2 = 2131165743;
        public static final int naver_notice_ico_on_1 = 2131165744;
        public static final int naver_notice_ico_on_2 = 2131165745;
        public static final int naver_notice_ico_on_3 = 2131165746;
        public static final int naver_notice_ico_on_4 = 2131165747;
        public static final int naver_notice_promotion_btn_normal = 2131165748;
        public static final int naver_notice_selector_back_btn = 2131165749;
        public static final int naver_notice_selector_btn_archive_detail = 2131165750;
        public static final int naver_notice_selector_close_btn = 2131165751;
        public static final int naver_notice_selector_fwd_btn = 2131165752;
        public static final int naver_notice_show_btn_selector = 2131165753;
        public static final int naver_notice_title_back_btn_selector = 2131165754;
        public static final int naver_notice_webview_bottom = 2131165755;
        public static final int naver_notice_webview_progressbar = 2131165756;
        public static final int wheel_bg = 2131165852;
        public static final int wheel_val = 2131165853;
    }
}
