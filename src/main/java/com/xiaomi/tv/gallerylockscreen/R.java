package com.xiaomi.tv.gallerylockscreen;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130968576;
        public static final int activity_vertical_margin = 2130968577;
        public static final int lockcreen_magazine_thumbnail_height = 2130968578;
        public static final int lockcreen_magazine_thumbnail_round_border_size = 2130968579;
        public static final int lockcreen_magazine_thumbnail_round_corner_radius = 2130968580;
        public static final int lockcreen_magazine_thumbnail_width = 2130968581;
    }

    public static final class drawable {
        public static final int icon = 2130837504;
        public static final int lockscreen_magazine_system_thumbnail = 2130837505;
        public static final int lockscreen_magazine_tag_thumbnail_default = 2130837506;
    }

    public static final class id {
        public static final int apply = 2131165187;
        public static final int checkbox = 2131165192;
        public static final int declaration_content = 2131165184;
        public static final int loadingprogressbar = 2131165186;
        public static final int lockscreen_switch = 2131165188;
        public static final int no_longer_tips = 2131165185;
        public static final int summary = 2131165191;
        public static final int thumbnail = 2131165189;
        public static final int title = 2131165190;
    }

    public static final class layout {
        public static final int declaration_view = 2130903040;
        public static final int lockcreen_magazine_list = 2130903041;
        public static final int lockcreen_magazine_list_header = 2130903042;
        public static final int lockcreen_magazine_list_item = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2131034112;
        public static final int cancel = 2131034113;
        public static final int declaration = 2131034114;
        public static final int declaration_title = 2131034115;
        public static final int lockscreen_magazine_subscribe = 2131034116;
        public static final int lockscreen_magazine_summary = 2131034117;
        public static final int lockscreen_magazine_system_subscribe = 2131034118;
        public static final int lockscreen_magazine_system_title = 2131034119;
        public static final int lockscreen_magazine_title = 2131034120;
        public static final int no_long_show = 2131034121;
        public static final int ok = 2131034122;
        public static final int resource_apply = 2131034123;
        public static final int resource_no_network_text = 2131034124;
        public static final int theme_apply_failured = 2131034125;
        public static final int theme_apply_success = 2131034126;
        public static final int theme_applying = 2131034127;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
    }
}
