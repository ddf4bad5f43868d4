package com.dalvodor.lytoutstorelib;

public final class R {
	
	public static final class string {
        public static final int action_settings=2131099733;
        public static final int app_name=2131099648;
        public static final int hello_world=2131099734;
    }
	
    public static final class style {
        public static final int AppBaseTheme=2131296256;
        public static final int AppTheme=2131296257;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131165187;
        public static final int activity_vertical_margin=2131165188;
    }
    public static final class drawable {
        public static final int back_game=2130837505;
        public static final int btn_ok_normal=2130837506;
        public static final int di_daohang=2130837509;
        public static final int titol_shop=2130837603;
    }
    public static final class id {
        public static final int lyt_aliPay_container=2131361794;
        public static final int lyt_pay_container=2131361793;
        public static final int lyt_pay_ly=2131361792;
    }
    public static final class layout {
        public static final int activity_lyt_out_store=2130903040;
    }
    
}
