/*
 * Maps each string resource name to a fixed int identifier. The identifiers are public static
 * final constants on a final class that cannot be instantiated. Callers read a field and pass the
 * int on to whatever resolves it, and nothing here is computed at run time. Because each
 * initializer is a constant expression, the Java compiler copies the value into every class that
 * reads it. A changed number therefore only takes effect after those callers are recompiled.
 */
package com.bytedance.gromore;

/**
 * 这是一个用来存放 String 资源的类。
 */
public final class R$string {
    /**
     * Private and empty so no instance can be made. Together with the final class, this leaves the
     * static fields as the only usable members.
     */
    private R$string() {}

    /**
     * Values rise strictly in declaration order, so no two names share a number. This block runs
     * without gaps from 2131820563 to 2131820589, giving 27 constants, each one above the one
     * before it.
     */
    public static final int abc_action_bar_home_description = 2131820563;

    public static final int abc_action_bar_up_description = 2131820564;

    public static final int abc_action_menu_overflow_description = 2131820565;

    public static final int abc_action_mode_done = 2131820566;

    public static final int abc_activity_chooser_view_see_all = 2131820567;

    public static final int abc_activitychooserview_choose_application = 2131820568;

    public static final int abc_capital_off = 2131820569;

    public static final int abc_capital_on = 2131820570;

    public static final int abc_menu_alt_shortcut_label = 2131820571;

    public static final int abc_menu_ctrl_shortcut_label = 2131820572;

    public static final int abc_menu_delete_shortcut_label = 2131820573;

    public static final int abc_menu_enter_shortcut_label = 2131820574;

    public static final int abc_menu_function_shortcut_label = 2131820575;

    public static final int abc_menu_meta_shortcut_label = 2131820576;

    public static final int abc_menu_shift_shortcut_label = 2131820577;

    public static final int abc_menu_space_shortcut_label = 2131820578;

    public static final int abc_menu_sym_shortcut_label = 2131820579;

    public static final int abc_prepend_shortcut_label = 2131820580;

    public static final int abc_search_hint = 2131820581;

    public static final int abc_searchview_description_clear = 2131820582;

    public static final int abc_searchview_description_query = 2131820583;

    public static final int abc_searchview_description_search = 2131820584;

    public static final int abc_searchview_description_submit = 2131820585;

    public static final int abc_searchview_description_voice = 2131820586;

    public static final int abc_shareactionprovider_share_with = 2131820587;

    public static final int abc_shareactionprovider_share_with_application = 2131820588;

    /**
     * This ends the first consecutive run. The next value, 2131820608, is 19 higher, so stepping
     * from one identifier to the next by adding one holds only inside a run, not across such gaps.
     */
    public static final int abc_toolbar_collapse_description = 2131820589;

    public static final int app_name = 2131820608;

    /**
     * This pair is adjacent: live_in_loading_failed is 2131820957 + 1.
     */
    public static final int live_in_loading = 2131820957;

    public static final int live_in_loading_failed = 2131820958;

    /**
     * search_menu_title and status_bar_notification_info_overflow each stand alone, 64 apart
     * (2131821111 − 2131821047).
     */
    public static final int search_menu_title = 2131821047;

    public static final int status_bar_notification_info_overflow = 2131821111;

    /**
     * This starts the second consecutive run: 49 tt_appdownloader constants from 2131821164 to
     * 2131821212, each exactly one above the one declared before it.
     */
    public static final int tt_appdownloader_button_cancel_download = 2131821164;

    public static final int tt_appdownloader_button_queue_for_wifi = 2131821165;

    public static final int tt_appdownloader_button_start_now = 2131821166;

    public static final int tt_appdownloader_download_percent = 2131821167;

    public static final int tt_appdownloader_download_remaining = 2131821168;

    public static final int tt_appdownloader_download_unknown_title = 2131821169;

    public static final int tt_appdownloader_duration_hours = 2131821170;

    public static final int tt_appdownloader_duration_minutes = 2131821171;

    public static final int tt_appdownloader_duration_seconds = 2131821172;

    public static final int tt_appdownloader_jump_unknown_source = 2131821173;

    public static final int tt_appdownloader_label_cancel = 2131821174;

    public static final int tt_appdownloader_label_cancel_directly = 2131821175;

    public static final int tt_appdownloader_label_ok = 2131821176;

    public static final int tt_appdownloader_label_reserve_wifi = 2131821177;

    /**
     * The notification entries occupy 2131821178 through 2131821206, which is 29 consecutive
     * values inside the same run.
     */
    public static final int tt_appdownloader_notification_download = 2131821178;

    public static final int tt_appdownloader_notification_download_complete_open = 2131821179;

    public static final int tt_appdownloader_notification_download_complete_with_install = 2131821180;

    public static final int tt_appdownloader_notification_download_complete_without_install = 2131821181;

    public static final int tt_appdownloader_notification_download_continue = 2131821182;

    public static final int tt_appdownloader_notification_download_delete = 2131821183;

    public static final int tt_appdownloader_notification_download_failed = 2131821184;

    public static final int tt_appdownloader_notification_download_install = 2131821185;

    public static final int tt_appdownloader_notification_download_open = 2131821186;

    public static final int tt_appdownloader_notification_download_pause = 2131821187;

    public static final int tt_appdownloader_notification_download_restart = 2131821188;

    public static final int tt_appdownloader_notification_download_resume = 2131821189;

    public static final int tt_appdownloader_notification_download_space_failed = 2131821190;

    public static final int tt_appdownloader_notification_download_waiting_net = 2131821191;

    public static final int tt_appdownloader_notification_download_waiting_wifi = 2131821192;

    public static final int tt_appdownloader_notification_downloading = 2131821193;

    public static final int tt_appdownloader_notification_install_finished_open = 2131821194;

    public static final int tt_appdownloader_notification_insufficient_space_error = 2131821195;

    public static final int tt_appdownloader_notification_need_wifi_for_size = 2131821196;

    public static final int tt_appdownloader_notification_no_internet_error = 2131821197;

    public static final int tt_appdownloader_notification_no_wifi_and_in_net = 2131821198;

    public static final int tt_appdownloader_notification_paused_in_background = 2131821199;

    public static final int tt_appdownloader_notification_pausing = 2131821200;

    public static final int tt_appdownloader_notification_prepare = 2131821201;

    public static final int tt_appdownloader_notification_request_btn_no = 2131821202;

    public static final int tt_appdownloader_notification_request_btn_yes = 2131821203;

    public static final int tt_appdownloader_notification_request_message = 2131821204;

    public static final int tt_appdownloader_notification_request_title = 2131821205;

    public static final int tt_appdownloader_notification_waiting_download_complete_handler = 2131821206;

    /**
     * The entries after the notification block fill 2131821207 through 2131821212, closing the run
     * without a gap.
     */
    public static final int tt_appdownloader_resume_in_wifi = 2131821207;

    public static final int tt_appdownloader_tip = 2131821208;

    public static final int tt_appdownloader_wifi_recommended_body = 2131821209;

    public static final int tt_appdownloader_wifi_recommended_title = 2131821210;

    public static final int tt_appdownloader_wifi_required_body = 2131821211;

    /**
     * This is the largest value in the class: 2131821164 + 48 = 2131821212, the 49th entry of the
     * run. A constant added after it must keep a unique number, because reusing one would make two
     * names stand for the same identifier.
     */
    public static final int tt_appdownloader_wifi_required_title = 2131821212;

}
