package com.peldario.base.config;

/**
 * 本模块中引用的资源 id
 */
public final class R {
	public static final class string {
		public static final int app_name = 0x7f070048;
        public static final int talkingdata_key = 0x7f070093;
        public static final int umeng_key = 0x7f0700a2;
        public static final int tencent_scheme = 0x7f070095;
        public static final int tencent_x5_appkey = 0x7f070096;
    }
    public static final class drawable
    {
        public static final int splash=0x7f0201dd;
        public static final int guide1=0x7f0200d8;
        public static final int guide2=0x7f0200d9;
        public static final int guide3=0x7f0200da;
        public static final int guide4=0x7f0200db;
        public static final int guide5=0x7f0200dc;
        public static final int app_logo_b=0x7f020058;
        public static final int applogo=0x7f02005b;
    }
    public static final class style {
        public static final int AppTheme = 0x7f0900ab;
        public static final int AppBaseTheme = 0x7f09000c;
    }
}
