package info.qualetro.simplehud;

public final class R {
    public static final class anim {
        public static final int progressbar = 2130968584;
    }
    public static final class drawable {
        public static final int simplehud_bg = 2130837848;
        public static final int simplehud_error = 2130837849;
        public static final int simplehud_info = 2130837850;
        public static final int simplehud_spinner = 2130837851;
        public static final int simplehud_success = 2130837852;
    }
    public static final class id {
        public static final int simplehud_image = 2131231181;
        public static final int simplehud_message = 2131231182;
    }
    public static final class layout {
        public static final int simplehud = 2130903147;
    }
    public static final class string {
        public static final int app_name = 2131099648;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int SimpleHUD = 2131165275;
    }
}
