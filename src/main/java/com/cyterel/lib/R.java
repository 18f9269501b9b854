package com.cyterel.lib;

public final class R {

    public static final class anim {
        public static final int slide_in_from_bottom = 2130968577;
        public static final int slide_in_from_top = 2130968578;
        public static final int slide_out_to_bottom = 2130968579;
        public static final int slide_out_to_top = 2130968580;
    }

    public static final class attr {
        public static final int foldNumber = 2130771997;
        public static final int ptrAdapterViewBackground = 2130771994;
        public static final int ptrAnimationStyle = 2130771990;
        public static final int ptrDrawable = 2130771984;
        public static final int ptrDrawableBottom = 2130771996;
        public static final int ptrDrawableEnd = 2130771986;
        public static final int ptrDrawableStart = 2130771985;
        public static final int ptrDrawableTop = 2130771995;
        public static final int ptrHeaderBackground = 2130771979;
        public static final int ptrHeaderSubTextColor = 2130771981;
        public static final int ptrHeaderTextAppearance = 2130771988;
        public static final int ptrHeaderTextColor = 2130771980;
        public static final int ptrListViewExtrasEnabled = 2130771992;
        public static final int ptrMode = 2130771982;
        public static final int ptrOverScroll = 2130771987;
        public static final int ptrRefreshableHeadLayout = 2130771977;
        public static final int ptrRefreshableViewBackground = 2130771978;
        public static final int ptrRotateDrawableWhilePulling = 2130771993;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130771991;
        public static final int ptrShowIndicator = 2130771983;
        public static final int ptrSubHeaderTextAppearance = 2130771989;
        public static final int switchMinWidth = 2130771972;
        public static final int switchPadding = 2130771973;
        public static final int switchTextAppearance = 2130771971;
        public static final int textAllCaps = 2130771976;
        public static final int textOff = 2130771969;
        public static final int textOn = 2130771968;
        public static final int thumb = 2130771974;
        public static final int thumbTextPadding = 2130771970;
        public static final int track = 2130771975;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131165187;
        public static final int header_footer_top_bottom_padding = 2131165188;
        public static final int indicator_corner_radius = 2131165185;
        public static final int indicator_internal_padding = 2131165186;
        public static final int indicator_right_padding = 2131165184;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2130837530;
        public static final int default_ptr_rotate = 2130837531;
        public static final int indicator_arrow = 2130837580;
        public static final int indicator_bg_bottom = 2130837581;
        public static final int indicator_bg_top = 2130837582;
        public static final int switch_bg_disabled_holo_dark = 2130837681;
        public static final int switch_bg_disabled_holo_light = 2130837682;
        public static final int switch_bg_focused_holo_dark = 2130837683;
        public static final int switch_bg_focused_holo_light = 2130837684;
        public static final int switch_bg_holo_dark = 2130837685;
        public static final int switch_bg_holo_light = 2130837686;
        public static final int switch_inner_holo_dark = 2130837687;
        public static final int switch_inner_holo_light = 2130837688;
        public static final int switch_thumb_activated_holo_dark = 2130837693;
        public static final int switch_thumb_activated_holo_light = 2130837694;
        public static final int switch_thumb_disabled_holo_dark = 2130837695;
        public static final int switch_thumb_disabled_holo_light = 2130837696;
        public static final int switch_thumb_holo_dark = 2130837697;
        public static final int switch_thumb_holo_light = 2130837698;
        public static final int switch_thumb_pressed_holo_dark = 2130837699;
        public static final int switch_thumb_pressed_holo_light = 2130837700;
        public static final int switch_track_holo_dark = 2130837701;
        public static final int switch_track_holo_light = 2130837702;
    }

    public static final class id {
        public static final int both = 2131099651;
        public static final int disabled = 2131099648;
        public static final int fl_inner = 2131099850;
        public static final int flip = 2131099656;
        public static final int gridview = 2131099657;
        public static final int image_view = 2131099731;
        public static final int manualOnly = 2131099652;
        public static final int progress_bar = 2131099732;
        public static final int pullDownFromTop = 2131099653;
        public static final int pullFromEnd = 2131099650;
        public static final int pullFromStart = 2131099649;
        public static final int pullUpFromBottom = 2131099654;
        public static final int pull_to_refresh_image = 2131099851;
        public static final int pull_to_refresh_progress = 2131099852;
        public static final int pull_to_refresh_sub_text = 2131099854;
        public static final int pull_to_refresh_text = 2131099853;
        public static final int rotate = 2131099655;
        public static final int scrollview = 2131099659;
        public static final int webview = 2131099658;
    }

    public static final class layout {
        public static final int image_upload = 2130903052;
        public static final int pull_to_refresh_header_horizontal = 2130903077;
        public static final int pull_to_refresh_header_vertical = 2130903078;
    }

    public static final class raw {
        public static final int access_sample = 2131034113;
    }

    public static final class string {
        public static final int app_name = 2131230720;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296259;
        public static final int AppTheme = 2131296260;
        public static final int Switch = 2131296256;
        public static final int Switch_Dark = 2131296258;
        public static final int Switch_Light = 2131296257;
    }

    public static final class styleable {
        public static final int[] FoldingMenu = {R.attr.foldNumber};
        public static final int[] PullToRefresh = {R.attr.ptrRefreshableHeadLayout, R.attr.ptrRefreshableViewBackground, R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor, R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrDrawableStart, R.attr.ptrDrawableEnd, R.attr.ptrOverScroll, R.attr.ptrHeaderTextAppearance, R.attr.ptrSubHeaderTextAppearance, R.attr.ptrAnimationStyle, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrListViewExtrasEnabled, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrAdapterViewBackground, R.attr.ptrDrawableTop, R.attr.ptrDrawableBottom};
        public static final int[] Switch = {R.attr.textOn, R.attr.textOff, R.attr.thumbTextPadding, R.attr.switchTextAppearance, R.attr.switchMinWidth, R.attr.switchPadding, R.attr.thumb, R.attr.track};
        public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842905, 16842906, 16842907, R.attr.textAllCaps};
        public static final int FoldingMenu_foldNumber = 0;
        public static final int PullToRefresh_ptrRefreshableHeadLayout = 0;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 1;
        public static final int PullToRefresh_ptrHeaderBackground = 2;
        public static final int PullToRefresh_ptrHeaderTextColor = 3;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 4;
        public static final int PullToRefresh_ptrMode = 5;
        public static final int PullToRefresh_ptrShowIndicator = 6;
        public static final int PullToRefresh_ptrDrawable = 7;
        public static final int PullToRefresh_ptrDrawableStart = 8;
        public static final int PullToRefresh_ptrDrawableEnd = 9;
        public static final int PullToRefresh_ptrOverScroll = 10;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 12;
        public static final int PullToRefresh_ptrAnimationStyle = 13;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 14;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 15;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 16;
        public static final int PullToRefresh_ptrAdapterViewBackground = 17;
        public static final int PullToRefresh_ptrDrawableTop = 18;
        public static final int PullToRefresh_ptrDrawableBottom = 19;
        public static final int Switch_textOn = 0;
        public static final int Switch_textOff = 1;
        public static final int Switch_thumbTextPadding = 2;
        public static final int Switch_switchTextAppearance = 3;
        public static final int Switch_switchMinWidth = 4;
        public static final int Switch_switchPadding = 5;
        public static final int Switch_thumb = 6;
        public static final int Switch_track = 7;
        public static final int TextAppearance_android_textSize = 0;
        public static final int TextAppearance_android_typeface = 1;
        public static final int TextAppearance_android_textStyle = 2;
        public static final int TextAppearance_android_textColor = 3;
        public static final int TextAppearance_android_textColorHighlight = 4;
        public static final int TextAppearance_android_textColorHint = 5;
        public static final int TextAppearance_android_textColorLink = 6;
        public static final int TextAppearance_textAllCaps = 7;
    }
}
