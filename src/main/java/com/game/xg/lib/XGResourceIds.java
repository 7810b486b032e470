/*
 * Holds resource ids as hard-coded ints, grouped like an Android R class into string, color and
 * style holders. Each holder has a private constructor, so only its static fields are used.
 * Because the values are fixed here rather than read from a generated R, they point at the
 * intended resources only if the app's resource table assigns the same numbers. The fields are not
 * final, so code can reassign them at runtime.
 */
package com.game.xg.lib;

public final class XGResourceIds {
    private XGResourceIds() {
    }

    public static final class string {
        public static int xg_download_dir = 2131493058;
        public static int xg_update_content = 2131493059;
        public static int xg_update_title = 2131493060;
        public static int permission_dialog_title = 2131493022;
        public static int permission_dialog_msg = 2131493021;
        public static int text_button_ok = 2131493051;
        public static int text_button_setting = 2131493052;
        public static int text_button_cancel = 2131493050;

        public static int permission_sd_msg = 2131493024;
        public static int permission_read_phone_msg = 2131493023;
        public static int permission_audio_msg = 2131493016;
        public static int permission_both_msg = 2131493017;
        public static int permission_check_missing_title = 2131493020;
        public static int permission_check_missing_msg = 2131493019;
        public static int permission_check_guide_path = 2131493018;
        public static int text_exit_game = 2131493053;
        public static int text_exit_game_desc = 2131493054;

        private string() {
        }
    }

    public static final class color {
        public static int colorPrimary = 2130968618;
        public static int colorPrimaryDark = 2130968619;
        public static int colorAccent = 2130968617;

        private color() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131558406;
        public static int DialogTheme = 2131558562;
        public static int AppBaseTheme = 2131558405;

        private style() {
        }
    }
}
