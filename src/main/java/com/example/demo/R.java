package com.example.demo;

public final class R {
   
    public static final class style {
        public static final int translucent=0x7f050000;
    }
    
    public static final class string {
        public static final int tb_munion_tip_download_prefix=0x7f060000;
        public static final int umeng_common_action_cancel=0x7f060005;
        public static final int umeng_common_action_continue=0x7f060004;
        public static final int umeng_common_action_info_exist=0x7f060001;
        public static final int umeng_common_action_pause=0x7f060003;
        public static final int umeng_common_download_failed=0x7f06000b;
        public static final int umeng_common_download_finish=0x7f06000c;
        public static final int umeng_common_download_notification_prefix=0x7f060006;
        public static final int umeng_common_icon=0x7f06000f;
        public static final int umeng_common_info_interrupt=0x7f060002;
        public static final int umeng_common_network_break_alert=0x7f06000a;
        public static final int umeng_common_patch_finish=0x7f06000d;
        public static final int umeng_common_pause_notification_prefix=0x7f060007;
        public static final int umeng_common_silent_download_finish=0x7f06000e;
        public static final int umeng_common_start_download_notification=0x7f060008;
        public static final int umeng_common_start_patch_notification=0x7f060009;
        public static final int UMBreak_Network=0x7f060010;
        public static final int UMUpdateTitle=0x7f060011;
        public static final int UMNewVersion=0x7f060012;
        public static final int UMUpdateContent=0x7f060013;
        public static final int UMTargetSize=0x7f060015;
        public static final int UMUpdateSize=0x7f060014;
        public static final int UMGprsCondition=0x7f060016;
        public static final int UMUpdateNow=0x7f060017;
        public static final int UMNotNow=0x7f060019;
        public static final int UMIgnore=0x7f06001a;
        public static final int UMDialog_InstallAPK=0x7f06001c;
        public static final int UMToast_IsUpdating=0x7f06001b;
        public static final int UMUpdateCheck=0x7f06001d;
        public static final int UMAppUpdate=0x7f060018;
    }
    
    public static final class layout {
        public static final int getui_notification=0x7f030006;
        public static final int increment_popup_dialog=0x7f030009;
        public static final int notification_inc=0x7f03000a;
        public static final int tb_munion_aditem=0x7f03000d;
        public static final int umeng_common_download_notification=0x7f03000e;
        public static final int umeng_update_dialog=0x7f03000f;
    }
    
    public static final class id {
        public static final int app_name_title=0x7f070035;
        public static final int app_logo=0x7f070036;
        public static final int app_logo_province=0x7f070037;
        public static final int app_name=0x7f070038;
        public static final int app_version=0x7f070039;
        public static final int app_size=0x7f07003a;
        public static final int app_need_size=0x7f07003b;
        public static final int app_progress=0x7f07003c;
        public static final int click_upload=0x7f07003d;
        public static final int upload_status=0x7f07003e;
        public static final int update=0x7f07003f;
        public static final int update_msg=0x7f070040;
        public static final int update_msg1=0x7f070041;
        public static final int update_msg2=0x7f070042;
        public static final int other_operation=0x7f070044;
        public static final int wifi_download=0x7f070046;
        public static final int manage_app=0x7f070045;
        public static final int next_time=0x7f070047;
        public static final int click_down_img=0x7f070049;
        public static final int click_down=0x7f070048;
        public static final int maybe=0x7f07004a;
        public static final int maybe_list=0x7f07004b;
        public static final int recommend_lin1=0x7f07004c;
        public static final int recommend_logo1=0x7f07004d;
        public static final int recommend1=0x7f070051;
        public static final int recommend_pro1=0x7f07004f;
        public static final int status1=0x7f070050;
        public static final int rec_install1=0x7f07004e;
        public static final int recommend_lin2=0x7f070052;
        public static final int recommend_logo2=0x7f070053;
        public static final int recommend2=0x7f070057;
        public static final int recommend_pro2=0x7f070055;
        public static final int status2=0x7f070056;
        public static final int rec_install2=0x7f070054;
        public static final int recommend_lin3=0x7f070058;
        public static final int recommend_logo3=0x7f070059;
        public static final int recommend3=0x7f07005d;
        public static final int recommend_pro3=0x7f07005b;
        public static final int status3=0x7f07005c;
        public static final int rec_install3=0x7f07005a;
        public static final int recommend_lin4=0x7f07005e;
        public static final int recommend_logo4=0x7f07005f;
        public static final int recommend4=0x7f070063;
        public static final int recommend_pro4=0x7f070061;
        public static final int status4=0x7f070062;
        public static final int rec_install4=0x7f070060;
        public static final int m_background=0x7f070034;
        public static final int close=0x7f070064;
        public static final int downlaod_progress_horizontal=0x7f070078;
        public static final int download_app_name=0x7f070076;
        public static final int download_app_version=0x7f070077;
        public static final int down_click_linearLayout=0x7f070043;
        public static final int download_layout=0x7f070072;
        public static final int status=0x7f070073;
        public static final int status_img=0x7f070074;
        public static final int status_txt=0x7f070075;
        public static final int setup_layout=0x7f070079;
        public static final int setup_app_name=0x7f07007a;
        public static final int setup_app_version=0x7f07007b;
        public static final int setup_message=0x7f07007c;
        public static final int setup_icon=0x7f07007d;
        public static final int setup_text=0x7f07007e;
        public static final int getui_notification_bg=0x7f07000d;
        public static final int getui_notification_icon=0x7f07000e;
        public static final int getui_notification_date=0x7f07000f;
        public static final int getui_notification_icon2=0x7f070010;
        public static final int getui_notification_style1=0x7f070011;
        public static final int getui_notification_style1_title=0x7f070012;
        public static final int getui_notification_style1_content=0x7f070013;
        public static final int getui_notification_style2=0x7f070014;
        public static final int getui_notification__style2_title=0x7f070015;
        public static final int getui_notification_style3=0x7f070016;
        public static final int getui_notification_style3_content=0x7f070017;
        public static final int getui_notification_style4=0x7f070018;
        public static final int getui_notification_download_content=0x7f070019;
        public static final int getui_notification_download_progressbar=0x7f07001a;
        public static final int getui_bigview_expanded=0x7f07001b;
        public static final int getui_bigview_banner=0x7f07001c;
        public static final int getui_notification_headsup=0x7f07001d;
        public static final int getui_headsup_banner=0x7f07001e;
        public static final int getui_icon_headsup=0x7f070020;
        public static final int getui_message_headsup=0x7f070023;
        public static final int getui_big_text_headsup=0x7f070025;
        public static final int getui_big_imageView_headsup=0x7f070024;
        public static final int getui_time_headsup=0x7f070022;
        public static final int getui_title_headsup=0x7f070021;
        public static final int getui_big_notification=0x7f07002b;
        public static final int getui_big_notification_icon=0x7f070028;
        public static final int getui_big_notification_icon2=0x7f07002a;
        public static final int getui_big_notification_date=0x7f070029;
        public static final int getui_big_imageView_headsup2=0x7f07001f;
        public static final int getui_big_notification_title=0x7f07002c;
        public static final int getui_big_notification_title_center=0x7f07002d;
        public static final int getui_big_notification_content=0x7f07002e;
        public static final int getui_big_bigview_defaultView=0x7f07002f;
        public static final int getui_big_bigtext_defaultView=0x7f070030;
        public static final int getui_big_default_Content=0x7f070026;
        public static final int getui_big_defaultView=0x7f070027;
        public static final int umeng_common_title=0x7f070087;
        public static final int umeng_common_icon_view=0x7f070082;
        public static final int umeng_common_notification_controller=0x7f070083;
        public static final int umeng_common_rich_notification_continue=0x7f070084;
        public static final int umeng_common_rich_notification_cancel=0x7f070085;
        public static final int umeng_common_notification=0x7f070086;
        public static final int umeng_common_progress_text=0x7f070088;
        public static final int umeng_common_progress_bar=0x7f070089;
        public static final int ad_image=0x7f070081;
        public static final int umeng_update_frame=0x7f07008a;
        public static final int umeng_update_wifi_indicator=0x7f07008b;
        public static final int umeng_update_id_close=0x7f07008c;
        public static final int umeng_update_content=0x7f07008d;
        public static final int umeng_update_id_check=0x7f07008e;
        public static final int umeng_update_id_ok=0x7f07008f;
        public static final int umeng_update_id_cancel=0x7f070090;
        public static final int umeng_update_id_ignore=0x7f070091;
        public static final int notification_diffsize=0x7f07006f;
        public static final int notification_fullsize=0x7f07006e;
        public static final int notification_name=0x7f07006b;
        public static final int notification_version=0x7f07006c;
        public static final int notification_right_under_left=0x7f07006d;
        public static final int notification_right_left=0x7f070069;
        public static final int notification_right_top_left=0x7f07006a;
        public static final int notification_update_icon=0x7f070070;
        public static final int notification_update_text=0x7f070071;
        public static final int notification_icon=0x7f070067;
        public static final int notification_right=0x7f070068;
        public static final int notification_background=0x7f070065;
        public static final int notification_layout=0x7f070066;
    }
    
    public static final class drawable {
        public static final int tb_munion_icon=0x7f020006;
        public static final int tb_munion_item_selector=0x7f020007;
        public static final int umeng_common_gradient_green=0x7f020008;
        public static final int umeng_common_gradient_orange=0x7f020009;
        public static final int umeng_common_gradient_red=0x7f02000a;
        public static final int umeng_update_btn_check_off_focused_holo_light=0x7f02000b;
        public static final int umeng_update_btn_check_off_holo_light=0x7f02000c;
        public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f02000d;
        public static final int umeng_update_btn_check_on_focused_holo_light=0x7f02000e;
        public static final int umeng_update_btn_check_on_holo_light=0x7f02000f;
        public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f020010;
        public static final int umeng_update_button_cancel_bg_focused=0x7f020011;
        public static final int umeng_update_button_cancel_bg_normal=0x7f020012;
        public static final int umeng_update_button_cancel_bg_selector=0x7f020013;
        public static final int umeng_update_button_cancel_bg_tap=0x7f020014;
        public static final int umeng_update_button_check_selector=0x7f020015;
        public static final int umeng_update_button_close_bg_selector=0x7f020016;
        public static final int umeng_update_button_ok_bg_focused=0x7f020017;
        public static final int umeng_update_button_ok_bg_normal=0x7f020018;
        public static final int umeng_update_button_ok_bg_selector=0x7f020019;
        public static final int umeng_update_button_ok_bg_tap=0x7f02001a;
        public static final int umeng_update_close_bg_normal=0x7f02001b;
        public static final int umeng_update_close_bg_tap=0x7f02001c;
        public static final int umeng_update_dialog_bg=0x7f02001d;
        public static final int umeng_update_title_bg=0x7f02001e;
        public static final int umeng_update_wifi_disable=0x7f02001f;
    }
    
    public static final class color {
        public static final int tb_munion_item_force=0x7f040001;
        public static final int transparent_background=0x7f040000;
    }
}
