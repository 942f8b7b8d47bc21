package com.lanveria.boyaaad;

public final class R {
    public static final class attr {
        public static final int auto_play=0x7f010000;
    }
    public static final class drawable {
        public static final int ad_float_normal=0x7f020000;
        public static final int ad_float_press=0x7f020001;
        public static final int lanveria_ad_act_bg=0x7f020003;
        public static final int lanveria_ad_btn_green_selector=0x7f020004;
        public static final int lanveria_ad_btn_yellow_selector=0x7f020005;
        public static final int lanveria_ad_classify_bg=0x7f020006;
        public static final int lanveria_ad_close=0x7f020007;
        public static final int lanveria_ad_common_bg=0x7f020008;
        public static final int lanveria_ad_continue_btn=0x7f020009;
        public static final int lanveria_ad_continue_btn_press=0x7f02000a;
        public static final int lanveria_ad_costum_progress_bar=0x7f02000b;
        public static final int lanveria_ad_dot_default=0x7f02000c;
        public static final int lanveria_ad_dot_selected=0x7f02000d;
        public static final int lanveria_ad_exit=0x7f02000e;
        public static final int lanveria_ad_exit_press=0x7f02000f;
        public static final int lanveria_ad_grid_item_bg=0x7f020010;
        public static final int lanveria_ad_grid_press=0x7f020011;
        public static final int lanveria_ad_grid_selector=0x7f020012;
        public static final int lanveria_ad_hot=0x7f020013;
        public static final int lanveria_ad_icon_defaut=0x7f020014;
        public static final int lanveria_ad_line=0x7f020015;
        public static final int lanveria_ad_loading=0x7f020016;
        public static final int lanveria_ad_progress=0x7f020017;
        public static final int lanveria_ad_recommend_selector=0x7f020018;
        public static final int lanveria_ad_setting_text_selector=0x7f020019;
        public static final int lanveria_ad_shape=0x7f02001a;
        public static final int lanveria_ad_shape_btn=0x7f02001b;
        public static final int lanveria_ad_shape_one=0x7f02001c;
        public static final int lanveria_ad_shape_three=0x7f02001d;
        public static final int lanveria_ad_shape_two=0x7f02001e;
        public static final int lanveria_ad_sidebar_left=0x7f02001f;
        public static final int lanveria_ad_sidebar_right=0x7f020020;
        public static final int lanveria_ad_to_left=0x7f020021;
        public static final int lanveria_donw_tip_bg=0x7f020022;
        public static final int line=0x7f020037;
    }
    public static final class id {
        public static final int ad_tv_sidebar=0x7f0a002b;
        public static final int lanveria_ad_classify_item_rl=0x7f0a001d;
        public static final int lanveria_ad_classify_item_rl_three=0x7f0a0025;
        public static final int lanveria_ad_classify_item_rl_two=0x7f0a0021;
        public static final int lanveria_ad_classify_iv_icon=0x7f0a0009;
        public static final int lanveria_ad_classify_ll_root=0x7f0a001c;
        public static final int lanveria_ad_float_icon=0x7f0a002d;
        public static final int lanveria_ad_h5_btn_close=0x7f0a0032;
        public static final int lanveria_ad_h5_fl_root=0x7f0a002f;
        public static final int lanveria_ad_ll_webview_loading=0x7f0a0030;
        public static final int lanveria_ad_toast_tv_text=0x7f0a0041;
        public static final int lanveria_ad_wb=0x7f0a0031;
        public static final int lanveria_banner_ad_root=0x7f0a0013;
        public static final int lanveria_tv_ad_down_tip=0x7f0a000a;
        public static final int bsg_poster=0x7f0a0015;
        public static final int btn_ad_banner_continue=0x7f0a0018;
        public static final int btn_ad_banner_exit=0x7f0a0019;
        public static final int btn_banner_single_close=0x7f0a001a;
        public static final int btn_lanveria_ad_classify_close=0x7f0a0029;
        public static final int btn_lanveria_ad_sudo_close=0x7f0a0040;
        public static final int btn_interstitial_close=0x7f0a0037;
        public static final int btn_interstitial_exit=0x7f0a0038;
        public static final int btn_interstitial_single_close=0x7f0a0039;
        public static final int dots_poster=0x7f0a0016;
        public static final int fl_ad_iv_root=0x7f0a0008;
        public static final int fl_lanveria_ad_classify_root=0x7f0a001b;
        public static final int fl_lanveria_ad_sudo_root=0x7f0a003d;
        public static final int gv_lanveria_ad_app=0x7f0a003f;
        public static final int hl_ad_one=0x7f0a0020;
        public static final int hl_ad_three=0x7f0a0028;
        public static final int hl_ad_two=0x7f0a0024;
        public static final int image_interstitial_ad=0x7f0a0034;
        public static final int interstitial_error_tv=0x7f0a0035;
        public static final int iv_ad_poster=0x7f0a002e;
        public static final int iv_lanveria_ad_left_one=0x7f0a001e;
        public static final int iv_lanveria_ad_left_three=0x7f0a0026;
        public static final int iv_lanveria_ad_left_two=0x7f0a0022;
        public static final int iv_icon=0x7f0a0011;
        public static final int ll_ad_sidebar=0x7f0a002a;
        public static final int ll_banner_btn_root=0x7f0a0017;
        public static final int ll_lanveria_ad_root=0x7f0a003e;
        public static final int ll_interstitial_btn_root=0x7f0a0036;
        public static final int load_more_footer=0x7f0a003a;
        public static final int load_more_progressBar=0x7f0a003c;
        public static final int load_more_view=0x7f0a003b;
        public static final int pr_ad_lanveria=0x7f0a000c;
        public static final int rl_classify_root=0x7f0a0007;
        public static final int rl_interstitial_root=0x7f0a0033;
        public static final int rl_poster=0x7f0a0014;
        public static final int rl_sodu_root=0x7f0a000e;
        public static final int small_window_layout=0x7f0a002c;
        public static final int sudo_iv_bg=0x7f0a0010;
        public static final int sudo_line=0x7f0a0012;
        public static final int tv_lanveria_ad_classify_one=0x7f0a001f;
        public static final int tv_lanveria_ad_classify_three=0x7f0a0027;
        public static final int tv_lanveria_ad_classify_two=0x7f0a0023;
        public static final int tv_lanveria_install=0x7f0a000d;
        public static final int tv_classify_name=0x7f0a000b;
        public static final int tv_name=0x7f0a000f;
    }
    public static final class layout {
        public static final int lanveria_ad_app_classify_item=0x7f030002;
        public static final int lanveria_ad_app_grid_item=0x7f030003;
        public static final int lanveria_ad_banner=0x7f030004;
        public static final int lanveria_ad_classify_main=0x7f030005;
        public static final int lanveria_ad_float_sidebar_small=0x7f030006;
        public static final int lanveria_ad_float_window_small=0x7f030007;
        public static final int lanveria_ad_gridview_item_act=0x7f030008;
        public static final int lanveria_ad_h5_main=0x7f030009;
        public static final int lanveria_ad_interstitial_main=0x7f03000a;
        public static final int lanveria_ad_load_more_footer=0x7f03000b;
        public static final int lanveria_ad_sudoku_main=0x7f03000c;
        public static final int lanveria_toast=0x7f03000d;
    }
    public static final class string {
        public static final int lanveria_ad_download_texy=0x7f060000;
        public static final int lanveria_ad_float_text=0x7f060007;
        public static final int lanveria_ad_install=0x7f060008;
        public static final int lanveria_ad_network_error=0x7f060005;
        public static final int lanveria_ad_no_ad_tip=0x7f060006;
        public static final int lanveria_ad_start_download_app=0x7f060002;
        public static final int lanveria_ad_text_continue=0x7f060003;
        public static final int lanveria_ad_text_exit=0x7f060004;
        public static final int lanveria_ad_title_applist=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int TextAppearance_GameList_GameItem_GameName=0x7f070004;
        public static final int TextAppearance_Nodata_Text=0x7f070003;
        public static final int boyaaaAdDialog=0x7f070002;
    }
    public static final class styleable {
        public static final int[] LanveriaGifImageView={
        	0x7f010000
        };
        public static final int LanveriaGifImageView_auto_play=0;
    }
}
