package com.example.mylibrary;

public final class R {
	public static final class layout {
		public static final int library_main_layout = 2131361912;
		public static final int new_update_detected_activity = 2131361917;
	}
	public static final class id {
		public static final int app_update_dlg_app_icon = 2131230781;
		public static final int app_update_dlg_btn_container = 2131230782;
		public static final int app_update_dlg_btn_do_not_update = 2131230783;
		public static final int app_update_dlg_btn_update_now = 2131230784;
		public static final int app_update_dlg_sep_line = 2131230785;
		public static final int app_update_dlg_title = 2131230786;
		public static final int app_update_dlg_update_msg = 2131230787;
		public static final int app_update_dlg_version_name_and_data_size = 2131230788;
	}
	public static final class drawable {
		public static final int app_update_checkbox_selector = 2131165281;
		public static final int app_update_dlg_close_btn_bg = 2131165282;
		public static final int app_update_dlg_restart_btn_bg = 2131165283;
		public static final int crash_checkbox2_disable = 2131165496;
		public static final int crash_checkbox2_forcus = 2131165497;
		public static final int crash_checkbox2_hover = 2131165498;
		public static final int crash_checkbox2_normal = 2131165499;
		public static final int crash_checkbox2_pushed = 2131165500;
		public static final int crash_checkbox_disable = 2131165501;
		public static final int crash_checkbox_focus = 2131165502;
		public static final int crash_checkbox_hover = 2131165503;
		public static final int crash_checkbox_normal = 2131165504;
		public static final int crash_checkbox_pushed = 2131165505;
		public static final int crash_dlg_btn_1_bg_focused = 2131165506;
		public static final int crash_dlg_btn_1_bg_hovered = 2131165507;
		public static final int crash_dlg_btn_1_bg_pressed = 2131165508;
		public static final int crash_dlg_btn_2_bg_focused = 2131165509;
		public static final int crash_dlg_btn_2_bg_hovered = 2131165510;
		public static final int crash_dlg_btn_2_bg_normal = 2131165511;
		public static final int crash_dlg_btn_2_bg_pressed = 2131165512;
	}
	public static final class bool {
		public static final int app_update_dlg_show_app_icon = 2130968580;
	}
	public static final class string {
		public static final int app_update_dlg_cb_text = 2131558472;
		public static final int app_update_dlg_do_not_update = 2131558473;
		public static final int app_update_dlg_tip_file_already_downloaded = 2131558474;
		public static final int app_update_dlg_title = 2131558475;
		public static final int app_update_dlg_update_description = 2131558476;
		public static final int app_update_dlg_update_now = 2131558477;
		public static final int app_update_dlg_version_and_size = 2131558478;
		public static final int app_update_download_notification_desc = 2131558479;
		public static final int app_update_patch_notification_desc = 2131558480;
		public static final int app_update_tip_already_up_to_date = 2131558481;
		public static final int app_update_tip_error_handling_ret_data = 2131558482;
		public static final int app_update_tip_error_no_network = 2131558483;
		public static final int app_update_tip_error_update_already_in_process = 2131558484;
		public static final int app_update_tip_error_version_ignored = 2131558485;
		public static final int app_update_tip_failed_to_load_check_for_update_file = 2131558486;
		public static final int app_update_warn_download_manager_disabled = 2131558487;
		public static final int dont_update_and_exit = 2131558550;
		public static final int google_play_update = 2131558589;
	}
}
