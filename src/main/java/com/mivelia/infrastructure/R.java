package com.mivelia.infrastructure;

public final class R {
    public static final class string {
        public static final int app_name = 2131689509;
        public static final int notification_channel_communication_service = 2131689626;
        public static final int notification_channel_communication_service_id = 2131689627;
        public static final int status_bar_notification_info_overflow = 2131689636;
    }

    public static final class xml {
        public static final int device_filter = 2131886080;
    }

    public static final class drawable {
        public static final int ic_dxoone = 2131231025;
        public static final int notification_action_background = 2131231092;
        public static final int notification_bg = 2131231093;
        public static final int notification_bg_low = 2131231094;
        public static final int notification_bg_low_normal = 2131231095;
        public static final int notification_bg_low_pressed = 2131231096;
        public static final int notification_bg_normal = 2131231097;
        public static final int notification_bg_normal_pressed = 2131231098;
        public static final int notification_icon_background = 2131231099;
        public static final int notification_template_icon_bg = 2131231100;
        public static final int notification_template_icon_low_bg = 2131231101;
        public static final int notification_tile_bg = 2131231102;
        public static final int notify_panel_notification_icon_bg = 2131231103;
    }
}
