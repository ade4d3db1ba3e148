package com.ralvevia.smartpass.billing;

public final class R {
    public static final class dimen {
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int ic_action_search=0x7f020038;
        public static final int ic_launcher=0x7f020039;
    }
    public static final class id {
        public static final int menu_settings=0x7f08001f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f090000;
    }
    public static final class string {
        public static final int alml_err_app_disconnect_auth=0x7f050014;
        public static final int alml_err_application_auth=0x7f050015;
        public static final int alml_err_application_bind=0x7f050008;
        public static final int alml_err_application_invalidate=0x7f050034;
        public static final int alml_err_application_issue=0x7f050026;
        public static final int alml_err_auone_token_not_setup_auth=0x7f050012;
        public static final int alml_err_auone_token_not_setup_invalidate=0x7f050031;
        public static final int alml_err_auone_token_not_setup_issue=0x7f050021;
        public static final int alml_err_auth_auth=0x7f05000c;
        public static final int alml_err_auth_invalidate=0x7f05002a;
        public static final int alml_err_auth_issue=0x7f050019;
        public static final int alml_err_captcha_auth=0x7f050011;
        public static final int alml_err_captcha_inavalidate=0x7f05002e;
        public static final int alml_err_captcha_issue=0x7f05001d;
        public static final int alml_err_connect_auth=0x7f050009;
        public static final int alml_err_connect_invalidate=0x7f050027;
        public static final int alml_err_connect_issue=0x7f050016;
        public static final int alml_err_disabled_auidsetting_auth=0x7f050013;
        public static final int alml_err_disabled_auidsetting_invalidate=0x7f050032;
        public static final int alml_err_disabled_auidsetting_issue=0x7f050024;
        public static final int alml_err_illegal_access_auth=0x7f05000f;
        public static final int alml_err_input_auth=0x7f050010;
        public static final int alml_err_input_invalidate=0x7f05002d;
        public static final int alml_err_input_issue=0x7f05001c;
        public static final int alml_err_item_already_bought_issue=0x7f05001f;
        public static final int alml_err_item_buy_cancel_issue=0x7f05001e;
        public static final int alml_err_item_not_registered_invalidate=0x7f05002f;
        public static final int alml_err_item_not_registered_issue=0x7f050020;
        public static final int alml_err_item_setting_excluded_invalidate=0x7f050030;
        public static final int alml_err_market_app_disconnect_invalidate=0x7f050033;
        public static final int alml_err_market_app_disconnect_issue=0x7f050025;
        public static final int alml_err_market_app_nothing_bind=0x7f050006;
        public static final int alml_err_need_version_up_auth=0x7f05000e;
        public static final int alml_err_need_version_up_invalidate=0x7f05002c;
        public static final int alml_err_need_version_up_issue=0x7f05001b;
        public static final int alml_err_over_credit_limit_issue=0x7f050023;
        public static final int alml_err_pc_relation_issue=0x7f050022;
        public static final int alml_err_permission_bind=0x7f050007;
        public static final int alml_err_server_auth=0x7f05000a;
        public static final int alml_err_server_invalidate=0x7f050028;
        public static final int alml_err_server_issue=0x7f050017;
        public static final int alml_err_server_maintenance_auth=0x7f05000b;
        public static final int alml_err_server_maintenance_invalidate=0x7f050029;
        public static final int alml_err_server_maintenance_issue=0x7f050018;
        public static final int alml_err_updating_auth=0x7f05000d;
        public static final int alml_err_updating_invalidate=0x7f05002b;
        public static final int alml_err_updating_issue=0x7f05001a;
        public static final int alml_error=0x7f050004;
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int loading___=0x7f050005;
        public static final int menu_settings=0x7f050002;
        public static final int title_activity_main=0x7f050003;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
