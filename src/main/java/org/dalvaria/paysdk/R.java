package org.dalvaria.paysdk;

public final class R {
    public static final class drawable {
        public static final int logo_alipay = 2130837984;
        public static final int logo_wechat = 2130837985;
        public static final int shape_dialog_bg = 2130838158;
    }
    public static final class color {
        public static final int regard_container_bkg = 2131558633;
        public static final int regard_image_bkg = 2131558634;
        public static final int regard_text_bkg = 2131558713;
    }
    public static final class style {
        public static final int AppTheme = 2131361986;
        public static final int BottomDialog = 2131362035;
        public static final int LoadingDialog = 2131362042;
    }
    public static final class string {
        public static final int paysdk_pay_loading = 2131230929;
        public static final int paysdk_title_activity_payloading = 2131230930;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296350;
        public static final int activity_vertical_margin = 2131296408;
        public static final int regards_text_size = 2131296498;
        public static final int regards_type_choose_size = 2131296499;
        public static final int regards_type_image_size = 2131296500;
    }
    public static final class id {
        public static final int pay_ll_alipay_container = 2131624775;
        public static final int pay_tv_alipay = 2131624776;
        public static final int pb_load = 2131624807;
        public static final int regards_ll_first_container = 2131624774;
        public static final int regards_ll_forth_container = 2131624777;
        public static final int tv_load_dialog = 2131624808;
    }
    public static final class layout {
        public static final int activity_main = 2130968617;
        public static final int fragment_paychannel_dialog = 2130968714;
        public static final int loading_dialog = 2130968738;
    }
}
