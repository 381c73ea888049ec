package com.lanrovo.uls.detect;

public final class R {
    public static final class attr {
        public static final int font = 0x7f010145;
        public static final int fontProviderAuthority = 0x7f01013e;
        public static final int fontProviderCerts = 0x7f010141;
        public static final int fontProviderFetchStrategy = 0x7f010142;
        public static final int fontProviderFetchTimeout = 0x7f010143;
        public static final int fontProviderPackage = 0x7f01013f;
        public static final int fontProviderQuery = 0x7f010140;
        public static final int fontStyle = 0x7f010144;
        public static final int fontWeight = 0x7f010146;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0b0000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0d0000;
        public static final int notification_icon_bg_color = 0x7f0d0099;
        public static final int ripple_material_light = 0x7f0d00aa;
        public static final int secondary_text_default_material_light = 0x7f0d00ac;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f0900c0;
        public static final int compat_button_inset_vertical_material = 0x7f0900c1;
        public static final int compat_button_padding_horizontal_material = 0x7f0900c2;
        public static final int compat_button_padding_vertical_material = 0x7f0900c3;
        public static final int compat_control_corner_material = 0x7f0900c4;
        public static final int notification_action_icon_size = 0x7f0900ff;
        public static final int notification_action_text_size = 0x7f090100;
        public static final int notification_big_circle_margin = 0x7f090101;
        public static final int notification_content_margin_start = 0x7f090046;
        public static final int notification_large_icon_height = 0x7f090102;
        public static final int notification_large_icon_width = 0x7f090103;
        public static final int notification_main_column_padding_top = 0x7f090047;
        public static final int notification_media_narrow_margin = 0x7f090048;
        public static final int notification_right_icon_size = 0x7f090104;
        public static final int notification_right_side_padding_top = 0x7f090044;
        public static final int notification_small_icon_background_padding = 0x7f090105;
        public static final int notification_small_icon_size_as_large = 0x7f090106;
        public static final int notification_subtext_size = 0x7f090107;
        public static final int notification_top_pad = 0x7f090108;
        public static final int notification_top_pad_large_text = 0x7f090109;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f020381;
        public static final int notification_bg = 0x7f020382;
        public static final int notification_bg_low = 0x7f020383;
        public static final int notification_bg_low_normal = 0x7f020384;
        public static final int notification_bg_low_pressed = 0x7f020385;
        public static final int notification_bg_normal = 0x7f020386;
        public static final int notification_bg_normal_pressed = 0x7f020387;
        public static final int notification_icon_background = 0x7f020388;
        public static final int notification_template_icon_bg = 0x7f020445;
        public static final int notification_template_icon_low_bg = 0x7f020446;
        public static final int notification_tile_bg = 0x7f020389;
        public static final int notify_panel_notification_icon_bg = 0x7f02038a;
    }

    public static final class id {
        public static final int action_container = 0x7f0e0389;
        public static final int action_divider = 0x7f0e0390;
        public static final int action_image = 0x7f0e038a;
        public static final int action_text = 0x7f0e038b;
        public static final int actions = 0x7f0e0399;
        public static final int async = 0x7f0e0084;
        public static final int blocking = 0x7f0e0085;
        public static final int chronometer = 0x7f0e0395;
        public static final int forever = 0x7f0e0086;
        public static final int icon = 0x7f0e00b4;
        public static final int icon_group = 0x7f0e039a;
        public static final int info = 0x7f0e0396;
        public static final int italic = 0x7f0e0087;
        public static final int iv_icon = 0x7f0e0388;
        public static final int line1 = 0x7f0e002e;
        public static final int line3 = 0x7f0e002f;
        public static final int normal = 0x7f0e005a;
        public static final int notification_background = 0x7f0e0397;
        public static final int notification_main_column = 0x7f0e0392;
        public static final int notification_main_column_container = 0x7f0e0391;
        public static final int right_icon = 0x7f0e0398;
        public static final int right_side = 0x7f0e0393;
        public static final int text = 0x7f0e0037;
        public static final int text2 = 0x7f0e0038;
        public static final int time = 0x7f0e0394;
        public static final int title = 0x7f0e0039;
        public static final int tv_desc = 0x7f0e03a1;
        public static final int tv_title = 0x7f0e00f6;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 0x7f0c0008;
    }

    public static final class layout {
        public static final int notification_action = 0x7f0400d5;
        public static final int notification_action_tombstone = 0x7f0400d6;
        public static final int notification_template_custom_big = 0x7f0400dd;
        public static final int notification_template_icon_group = 0x7f0400de;
        public static final int notification_template_part_chronometer = 0x7f0400e2;
        public static final int notification_template_part_time = 0x7f0400e3;
        public static final int notify_normal = 0x7f0400eb;
    }

    public static final class string {
        public static final int app_name = 0x7f07008a;
        public static final int status_bar_notification_info_overflow = 0x7f070043;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0a0088;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0a0089;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0a0125;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0a008c;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0a008e;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0a0090;
        public static final int Widget_Compat_NotificationActionText = 0x7f0a0091;
    }

    public static final class styleable {
        public static final int[] FontFamily = {
            0x7f01013e, 0x7f01013f, 0x7f010140, 0x7f010141,
            0x7f010142, 0x7f010143
        };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f010144,
            0x7f010145, 0x7f010146
        };
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_fontWeight = 5;
    }

    public static final class anim {
        public static final int slide_in = 0x7f05001c;
        public static final int slide_in_back = 0x7f05001d;
        public static final int slide_out = 0x7f05001e;
        public static final int slide_out_back = 0x7f05001f;
    }

}
