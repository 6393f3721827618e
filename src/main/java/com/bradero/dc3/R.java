package com.bradero.dc3;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_firebase_crashlytics_build_ids_arch = 2130903040;
        public static int com_google_firebase_crashlytics_build_ids_build_id = 2130903041;
        public static int com_google_firebase_crashlytics_build_ids_lib = 2130903042;

        private array() {
        }
    }

    public static final class color {
        public static int delicious_brand_primary = 2131099734;
        public static int ic_launcher_background = 2131099809;

        private color() {
        }
    }

    public static final class drawable {
        public static int notification_icon = 2131231055;
        public static int splash_screen = 2131231064;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_base = 2131886111;
        public static int app_id = 2131886112;
        public static int app_name = 2131886114;
        public static int base_url = 2131886127;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886145;
        public static int default_web_client_id = 2131886165;
        public static int error_message_bad_url = 2131886173;
        public static int error_message_file_not_found = 2131886174;
        public static int error_message_general = 2131886175;
        public static int facebook_app_id = 2131886179;
        public static int fb_login_protocol_scheme = 2131886183;
        public static int firebase_database_url = 2131886184;
        public static int gcm_defaultSenderId = 2131886189;
        public static int google_api_key = 2131886195;
        public static int google_app_id = 2131886196;
        public static int google_crash_reporting_api_key = 2131886197;
        public static int google_storage_bucket = 2131886198;
        public static int language_code = 2131886213;
        public static int progress_dialog_message_prefix_connecting = 2131886335;
        public static int progress_dialog_message_prefix_downloading = 2131886336;
        public static int progress_dialog_title_connecting = 2131886337;
        public static int progress_dialog_title_downloading = 2131886338;
        public static int project_id = 2131886339;
        public static int store_id = 2131886355;
        public static int text_are_you_sure = 2131886356;
        public static int text_cancel = 2131886357;
        public static int text_canceled = 2131886358;
        public static int text_error = 2131886359;
        public static int text_no = 2131886360;
        public static int text_no_connection = 2131886361;
        public static int text_no_wifi = 2131886362;
        public static int text_not_enough_space = 2131886363;
        public static int text_not_mounted = 2131886364;
        public static int text_quit = 2131886365;
        public static int text_retry = 2131886366;
        public static int text_yes = 2131886367;
        public static int user_message_download_canceled = 2131886369;
        public static int user_message_download_complete = 2131886370;

        private string() {
        }
    }

    public static final class style {
        public static int CustomAlertDialogStyle = 2131951908;
        public static int MyTheme = 2131951932;

        private style() {
        }
    }
}
