package com.talneria.supersaiyan;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int ssjn_overlayHeight=0x7f010081;
        public static final int ssjn_overlayTextSize=0x7f010082;
        public static final int ssjn_overlaySizeScheme=0x7f010083;
        public static final int ssjn_overlayTextColor=0x7f010084;
        public static final int ssjn_overlayTheme=0x7f010085;
        public static final int ssjn_overlayWidth=0x7f010080;
    }
    public static final class color {
        public static final int ssjn__emphasis=0x7f070007;
    }
    public static final class dimen {
        public static final int ssjn__overlay_height=0x7f0b0010;
        public static final int ssjn__overlay_text_size_large=0x7f0b0016;
        public static final int ssjn__overlay_text_size_normal=0x7f0b0014;
        public static final int ssjn__overlay_text_size_small=0x7f0b0012;
        public static final int ssjn__overlay_text_size_xlarge=0x7f0b0018;
        public static final int ssjn__overlay_width_large=0x7f0b0015;
        public static final int ssjn__overlay_width_normal=0x7f0b0013;
        public static final int ssjn__overlay_width_small=0x7f0b0011;
        public static final int ssjn__overlay_width_xlarge=0x7f0b0017;
        public static final int ssjn__text_size_list_header=0x7f0b0019;
    }
    public static final class drawable {
        public static final int fastscroll_thumb_default_holo=0x7f0200cf;
        public static final int fastscroll_thumb_holo=0x7f0200d0;
        public static final int fastscroll_thumb_pressed_holo=0x7f0200d1;
        public static final int ic_launcher=0x7f02011b;
        public static final int popup_full_bright=0x7f0201be;
        public static final int popup_full_dark=0x7f0201bf;
        public static final int popup_green=0x7f0201c0;
        public static final int popup_orange=0x7f0201c1;
    }
    public static final class id {
        public static final int dark=0x7f0d0033;
        public static final int green=0x7f0d0034;
        public static final int large=0x7f0d0030;
        public static final int light=0x7f0d0035;
        public static final int list_header_title=0x7f0d01cc;
        public static final int normal=0x7f0d0013;
        public static final int orange=0x7f0d0036;
        public static final int small=0x7f0d0031;
        public static final int xlarge=0x7f0d0032;
    }
    public static final class layout {
        public static final int list_header=0x7f030054;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f09005e;
        public static final int AppTheme=0x7f090000;
    }
    public static final class styleable {
        /** Attributes specific to {@link com.talneria.supersaiyan.SuperSaiyanScrollView}.
         */
        public static final int[] SuperSaiyanScrollView = {
            0x7f010080, 0x7f010081, 0x7f010082, 0x7f010083,
            0x7f010084, 0x7f010085
        };
        public static final int SuperSaiyanScrollView_ssjn_overlayHeight = 1;
        public static final int SuperSaiyanScrollView_ssjn_overlaySizeScheme = 3;
        public static final int SuperSaiyanScrollView_ssjn_overlayTextColor = 4;
        public static final int SuperSaiyanScrollView_ssjn_overlayTextSize = 2;
        /** 
          Specify the theme of the overlay. Can be one of the following values:
          <ul>
            <li><code>full_dark</code> - a black background with no transparency</li>
            <li><code>full_bright</code> - a white background with no transparency</li>
            <li><code>green</code> - a green background</li>
            <li><code>orange</code> - an orange background</li>
            <li><code>light</code> - a slightly transparent background</li>
            <li><code>dark</code> - a slightly transparent dark background</li>
           </ul>
         */
        public static final int SuperSaiyanScrollView_ssjn_overlayTheme = 5;
        /** 
          Specify the width of the overlay.
         */
        public static final int SuperSaiyanScrollView_ssjn_overlayWidth = 0;
    };
}
