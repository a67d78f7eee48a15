package com.umeng;

public final class R {

	private R() {
	}

	public static final class drawable {
		public static final int umeng_socialize_back_icon = 2131231459;
		public static final int umeng_socialize_btn_bg = 2131231460;
		public static final int umeng_socialize_copy = 2131231461;
		public static final int umeng_socialize_copyurl = 2131231462;
		public static final int umeng_socialize_delete = 2131231463;
		public static final int umeng_socialize_edit_bg = 2131231464;
		public static final int umeng_socialize_menu_default = 2131231466;
		public static final int umeng_socialize_more = 2131231467;
		public static final int umeng_socialize_share_music = 2131231470;
		public static final int umeng_socialize_share_video = 2131231471;
		public static final int umeng_socialize_share_web = 2131231472;

		private drawable() {
		}
	}

	public static final class id {
		public static final int progress_bar_parent = 2131362422;
		public static final int root = 2131362481;
		public static final int socialize_image_view = 2131362576;
		public static final int socialize_text_view = 2131362577;
		public static final int umeng_back = 2131362982;
		public static final int umeng_del = 2131362983;
		public static final int umeng_image_edge = 2131362984;
		public static final int umeng_share_btn = 2131362985;
		public static final int umeng_share_icon = 2131362986;
		public static final int umeng_socialize_follow = 2131362987;
		public static final int umeng_socialize_follow_check = 2131362988;
		public static final int umeng_socialize_share_bottom_area = 2131362989;
		public static final int umeng_socialize_share_edittext = 2131362990;
		public static final int umeng_socialize_share_titlebar = 2131362991;
		public static final int umeng_socialize_share_word_num = 2131362992;
		public static final int umeng_socialize_titlebar = 2131362993;
		public static final int umeng_title = 2131362994;
		public static final int umeng_web_title = 2131362995;
		public static final int webView = 2131363026;

		private id() {
		}
	}

	public static final class layout {
		public static final int socialize_share_menu_item = 2131558657;
		public static final int umeng_socialize_oauth_dialog = 2131558673;
		public static final int umeng_socialize_share = 2131558674;

		private layout() {
		}
	}

	public static final class string {
		public static final int app_name = 2131886133;
		public static final int umeng_socialize_sharetodouban = 2131886538;
		public static final int umeng_socialize_sharetolinkin = 2131886539;
		public static final int umeng_socialize_sharetorenren = 2131886540;
		public static final int umeng_socialize_sharetosina = 2131886541;
		public static final int umeng_socialize_sharetotencent = 2131886542;
		public static final int umeng_socialize_sharetotwitter = 2131886543;

		private string() {
		}
	}

	public static final class style {
		public static final int Theme_UMDefault = 2131952296;
		public static final int umeng_socialize_popup_dialog = 2131952786;

		private style() {
		}
	}

}
