package com.telvator.sdk;

public final class R {
	public static final class id {
		public static final int error_console = 2131099745;
		public static final int fullscreen_custom_content = 2131099744;
		public static final int main_content = 2131099746;
		public static final int progress_indicator = 2131099747;

		public static final int pullrefreshlistview_footer_content = 2131099755;
		public static final int pullrefreshlistview_footer_hint_textview = 2131099756;
		public static final int pullrefreshlistview_footer_progressbar = 2131099757;
		public static final int pullrefreshlistview_header_content = 2131099758;
		public static final int pullrefreshlistview_header_text = 2131099759;
		public static final int pullrefreshlistview_header_hint_textview = 2131099760;
		public static final int pullrefreshlistview_header_time = 2131099761;
		public static final int pullrefreshlistview_header_arrow = 2131099762;
		public static final int pullrefreshlistview_header_progressbar = 2131099763;
	}

	public static final class layout {
		public static final int htmlwebview_screen = 2130903082;
		public static final int htmlwebview_video_loading_progress = 2130903083;

		public static final int pullrefreshlistview_footer = 2130903090;
		public static final int pullrefreshlistview_header = 2130903091;
	}

	public static final class string {
		public static final int htmlwebview_loading_video = 2131427346;

		public static final int pullrefreshlistview_header_last_time = 2131427344;
		public static final int pullrefreshlistview_footer_hint_normal = 2131427345;
		public static final int pullrefreshlistview_header_hint_loading = 2131427343;
		public static final int pullrefreshlistview_header_hint_normal = 2131427341;
		public static final int pullrefreshlistview_header_hint_ready = 2131427342;
	}

	public static final class drawable {
		public static final int htmlwebview_video_poster = 2130837597;
		public static final int html5webview_video_poster = 2130837596;

		public static final int pullrefreshlistview_footer_line = 2130837639;
		public static final int pullrefreshlistview_arrow = 2130837638;
	}
}
