package mx.dortalix.callblocker;

public final class R {
    private R() { }

    public static final class color {
        private color() { }

        public static int black = 0x7f050021;
        public static int green = 0x7f05005c;
        public static int red = 0x7f0502f4;
        public static int white = 0x7f050303;
    }

    public static final class drawable {
        private drawable() { }

        public static int gradient_main_background = 0x7f070086;
        public static int guard_off = 0x7f070087;
        public static int guard_on = 0x7f070088;
        public static int switch_background = 0x7f0700dc;
        public static int switch_track_img = 0x7f0700dd;
    }

    public static final class id {
        private id() { }

        public static int btn_Asis_def = 0x7f080062;
        public static int btn_Max_def = 0x7f080063;
        public static int btn_hide = 0x7f080064;
        public static int id_menu_about = 0x7f0800d9;
        public static int id_menu_update = 0x7f0800da;
        public static int id_wv_pag = 0x7f0800db;
        public static int imageView2 = 0x7f0800e0;
        public static int iv_splash_logo = 0x7f0800e9;
        public static int switch1 = 0x7f0801b1;
        public static int textView = 0x7f0801c7;
        public static int toolbar = 0x7f0801d6;
        public static int tv_app_desc = 0x7f0801e2;
        public static int tv_app_name = 0x7f0801e3;
        public static int tv_id_asisdef = 0x7f0801e4;
        public static int tv_id_maxdef = 0x7f0801e5;
    }

    public static final class layout {
        private layout() { }

        public static int activity_about = 0x7f0b001c;
        public static int activity_call_dialog = 0x7f0b001d;
        public static int activity_main = 0x7f0b001e;
        public static int activity_splash_intro = 0x7f0b001f;
    }

    public static final class menu {
        private menu() { }

        public static int main_menu = 0x7f0d0000;
    }

    public static final class mipmap {
        private mipmap() { }

        public static int ic_logo = 0x7f0e0000;
        public static int ic_logo_foreground = 0x7f0e0001;
        public static int ic_logo_round = 0x7f0e0002;
        public static int ic_nodef = 0x7f0e0003;
        public static int ic_nodef_foreground = 0x7f0e0004;
        public static int ic_nodef_round = 0x7f0e0005;
    }

    public static final class string {
        private string() { }

        public static int app_donations = 0x7f10001c;
        public static int app_name = 0x7f10001d;
        public static int btn_hide = 0x7f100025;
        public static int i_menu_about = 0x7f100030;
        public static int str_update = 0x7f1000a3;
        public static int switch_monitor = 0x7f1000a4;
        public static int switch_off = 0x7f1000a5;
        public static int switch_on = 0x7f1000a6;
        public static int tv_app_desc = 0x7f1000a7;
        public static int txt_Asist_def = 0x7f1000a8;
        public static int txt_Max_def = 0x7f1000a9;
    }

    public static final class style {
        private style() { }

        public static int Base_Theme_CallBlocker = 0x7f110059;
        public static int Theme_CallBlocker = 0x7f110222;
    }

    public static final class xml {
        private xml() { }

        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130002;
    }
}
