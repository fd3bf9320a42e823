package com.peldevik.xianjian.guopan;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040001;
        public static final int blue=0x7f04000c;
        public static final int dark_gray=0x7f040007;
        public static final int dark_red=0x7f040003;
        public static final int dialog_btn_normal=0x7f04000e;
        public static final int dialog_btn_press=0x7f04000d;
        public static final int gray=0x7f04000b;
        public static final int green=0x7f040008;
        public static final int light_gray=0x7f040005;
        public static final int light_yellow=0x7f040006;
        public static final int orange=0x7f040009;
        public static final int red=0x7f040002;
        public static final int silver=0x7f04000a;
        public static final int transparent=0x7f040004;
        public static final int white=0x7f040000;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int ixnevio_splash=0x7f020001;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f070000;
        public static final int accountcenter=0x7f070004;
        public static final int entergame=0x7f070006;
        public static final int login=0x7f070002;
        public static final int payment=0x7f070005;
        public static final int quickLogin=0x7f070003;
        public static final int server=0x7f070001;
    }
    public static final class layout {
        public static final int z_game_center=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int FullHeightDialog=0x7f060005;
        public static final int Style_Scrollable=0x7f060003;
        public static final int Theme_AppStartLoad=0x7f060006;
        public static final int customerDialog=0x7f060004;
        public static final int menu_selected_btn=0x7f060002;
    }
}
