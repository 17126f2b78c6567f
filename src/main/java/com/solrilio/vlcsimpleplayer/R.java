package com.solrilio.vlcsimpleplayer;

public final class R {
    public static final class attr {
        public static final int metaButtonBarButtonStyle=0x7f010001;
        public static final int metaButtonBarStyle=0x7f010000;
    }
    public static final class color {
        public static final int black_overlay=0x7f070000;
    }
    public static final class drawable {
        public static final int ic_action_pause_over_video=0x7f0200f4;
        public static final int ic_action_play_over_video=0x7f0200f5;
        public static final int ic_launcher=0x7f02011b;
    }
    public static final class id {
        public static final int action_settings=0x7f0d0228;
        public static final int button_start=0x7f0d0079;
        public static final int textView=0x7f0d0077;
        public static final int url_getter=0x7f0d0078;
        public static final int vlc_button_play_pause=0x7f0d006f;
        public static final int vlc_container=0x7f0d006c;
        public static final int vlc_duration=0x7f0d0071;
        public static final int vlc_overlay=0x7f0d006e;
        public static final int vlc_overlay_title=0x7f0d0072;
        public static final int vlc_seekbar=0x7f0d0070;
        public static final int vlc_surface=0x7f0d006d;
    }
    public static final class layout {
        public static final int activity_fullscreen_vlc_player=0x7f030015;
        public static final int activity_media_selector=0x7f030018;
    }
    public static final class menu {
        public static final int menu_media_selector=0x7f0f0006;
    }
    public static final class string {
        public static final int action_settings=0x7f080001;
        public static final int app_name=0x7f080000;
        public static final int button_start=0x7f080002;
        public static final int default_url=0x7f080004;
        public static final int dummy_button=0x7f080006;
        public static final int dummy_content=0x7f080007;
        public static final int instruction=0x7f080003;
        public static final int title_activity_fullscreen_vlc_player=0x7f080005;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int FullscreenTheme=0x7f090001;
        public static final int ButtonBar=0x7f090002;
        public static final int ButtonBarButton=0x7f090003;
        public static final int FullscreenActionBarStyle=0x7f090004;
    }
    public static final class styleable {
        public static final int[] ButtonBarContainerTheme = {
            0x7f010000, 0x7f010001
        };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
    }
}
