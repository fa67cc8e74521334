package com.tormeno.starkalyanonline;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static int about_us_body = 0x7f10001b;

        public static int about_us_subtitle = 0x7f10001c;

        public static int about_us_title = 0x7f10001d;

        public static int all_winnings = 0x7f10001e;

        public static int app_name = 0x7f100020;

        public static int back = 0x7f100022;

        public static int bid_points_label = 0x7f100023;

        public static int bid_points_value = 0x7f100024;

        public static int contact_whatsapp = 0x7f100036;

        public static int dashboard_subtitle = 0x7f100037;

        public static int deposit_history_title = 0x7f100038;

        public static int deposit_title = 0x7f100039;

        public static int digit_label = 0x7f10003a;

        public static int divider_or = 0x7f10003b;

        public static int drawer_menu_label = 0x7f10003c;

        public static int field_confirm_password = 0x7f100042;

        public static int field_mobile_number = 0x7f100043;

        public static int field_name = 0x7f100044;

        public static int field_password = 0x7f100045;

        public static int filter_date = 0x7f100046;

        public static int forgot_password_action = 0x7f100047;

        public static int forgot_password_link = 0x7f100048;

        public static int forgot_password_subtitle = 0x7f100049;

        public static int forgot_password_title = 0x7f10004a;

        public static int game_type_parenthesized = 0x7f10004b;

        public static int game_type_title = 0x7f10004c;

        public static int hello_blank_fragment = 0x7f10004d;

        public static int home_games = 0x7f10004f;

        public static int home_hero_badge = 0x7f100050;

        public static int home_hero_metric_one_label = 0x7f100051;

        public static int home_hero_metric_one_value = 0x7f100052;

        public static int home_hero_metric_two_label = 0x7f100053;

        public static int home_hero_metric_two_value = 0x7f100054;

        public static int home_hero_subtitle = 0x7f100055;

        public static int home_hero_title = 0x7f100056;

        public static int home_marquee = 0x7f100057;

        public static int home_quick_actions = 0x7f100058;

        public static int home_starline_cta = 0x7f100059;

        public static int home_starline_hint = 0x7f10005a;

        public static int home_subtitle = 0x7f10005b;

        public static int home_title = 0x7f10005c;

        public static int home_today = 0x7f10005d;

        public static int jodi_label = 0x7f100060;

        public static int legal_details_body = 0x7f100061;

        public static int legal_details_subtitle = 0x7f100062;

        public static int legal_details_title = 0x7f100063;

        public static int login_action = 0x7f100064;

        public static int login_link = 0x7f100065;

        public static int login_prompt_register = 0x7f100066;

        public static int login_subtitle = 0x7f100067;

        public static int login_title = 0x7f100068;

        public static int market_closed = 0x7f100079;

        public static int market_daily_actions_body = 0x7f10007a;

        public static int market_daily_actions_title = 0x7f10007b;

        public static int market_daily_badge = 0x7f10007c;

        public static int market_daily_browse_quizzes = 0x7f10007d;

        public static int market_daily_category_line = 0x7f10007e;

        public static int market_daily_correct = 0x7f10007f;

        public static int market_daily_current_affairs = 0x7f100080;

        public static int market_daily_explanation_title = 0x7f100081;

        public static int market_daily_logout = 0x7f100082;

        public static int market_daily_next = 0x7f100083;

        public static int market_daily_phone = 0x7f100084;

        public static int market_daily_phone_and_category = 0x7f100085;

        public static int market_daily_question_prefix = 0x7f100086;

        public static int market_daily_quiz = 0x7f100087;

        public static int market_daily_quiz_complete = 0x7f100088;

        public static int market_daily_reason_body = 0x7f100089;

        public static int market_daily_reason_title = 0x7f10008a;

        public static int market_daily_restart = 0x7f10008b;

        public static int market_daily_result_body = 0x7f10008c;

        public static int market_daily_result_title = 0x7f10008d;

        public static int market_daily_show_result = 0x7f10008e;

        public static int market_daily_subtitle = 0x7f10008f;

        public static int market_daily_support_body = 0x7f100090;

        public static int market_daily_support_title = 0x7f100091;

        public static int market_daily_title = 0x7f100092;

        public static int market_daily_view_scores = 0x7f100093;

        public static int market_daily_wrong = 0x7f100094;

        public static int menu_about = 0x7f1000ab;

        public static int menu_biddings = 0x7f1000ac;

        public static int menu_contact = 0x7f1000ad;

        public static int menu_invite = 0x7f1000ae;

        public static int menu_legal = 0x7f1000af;

        public static int menu_logout = 0x7f1000b0;

        public static int menu_payments = 0x7f1000b1;

        public static int menu_policy = 0x7f1000b2;

        public static int menu_rates = 0x7f1000b3;

        public static int menu_winnings = 0x7f1000b4;

        public static int menu_withdraw = 0x7f1000b5;

        public static int navigation_drawer_close = 0x7f1000f4;

        public static int navigation_drawer_open = 0x7f1000f5;

        public static int pana_label = 0x7f1000f6;

        public static int payment_title = 0x7f1000fc;

        public static int quiz_best_empty = 0x7f1000fd;

        public static int quiz_best_value = 0x7f1000fe;

        public static int quiz_categories_badge = 0x7f1000ff;

        public static int quiz_categories_heading = 0x7f100100;

        public static int quiz_categories_subheading = 0x7f100101;

        public static int quiz_categories_title = 0x7f100102;

        public static int quiz_latest_score = 0x7f100103;

        public static int quiz_meta_line = 0x7f100104;

        public static int quiz_no_attempts = 0x7f100105;

        public static int quiz_percentage_value = 0x7f100106;

        public static int quiz_score_value = 0x7f100107;

        public static int quiz_scores_attempts = 0x7f100108;

        public static int quiz_scores_average = 0x7f100109;

        public static int quiz_scores_best = 0x7f10010a;

        public static int quiz_scores_empty_body = 0x7f10010b;

        public static int quiz_scores_empty_title = 0x7f10010c;

        public static int quiz_scores_heading = 0x7f10010d;

        public static int quiz_scores_subheading = 0x7f10010e;

        public static int quiz_scores_title = 0x7f10010f;

        public static int quiz_start_action = 0x7f100110;

        public static int register_action = 0x7f100111;

        public static int register_link = 0x7f100112;

        public static int register_prompt_login = 0x7f100113;

        public static int registration_subtitle = 0x7f100114;

        public static int registration_title = 0x7f100115;

        public static int results_title = 0x7f100116;

        public static int splash_checking_status = 0x7f10011d;

        public static int splash_fallback_status = 0x7f10011e;

        public static int splash_status = 0x7f10011f;

        public static int starline_closed = 0x7f100120;

        public static int starline_closed_today = 0x7f100121;

        public static int starline_open_now = 0x7f100122;

        public static int starline_play = 0x7f100123;

        public static int starline_rate_value = 0x7f100124;

        public static int statement_title = 0x7f100125;

        public static int transfer_title = 0x7f100127;

        public static int wallet_amount_value = 0x7f100128;

        public static int wallet_menu_title = 0x7f100129;

        public static int wallet_title = 0x7f10012a;

        public static int win_points_value = 0x7f10012b;

        public static int withdraw_history_title = 0x7f10012c;

        public static int withdraw_title = 0x7f10012d;
    }

    public static final class color {
        private color() {}

        public static int appShellEnd = 0x7f05001d;

        public static int appShellGlowPrimary = 0x7f05001e;

        public static int appShellGlowSecondary = 0x7f05001f;

        public static int authBackButtonBackground = 0x7f050020;

        public static int authBackButtonIcon = 0x7f050021;

        public static int authBackdropBottom = 0x7f050022;

        public static int authBackdropMid = 0x7f050023;

        public static int authBackdropTop = 0x7f050024;

        public static int authChipBackground = 0x7f050025;

        public static int authChipStroke = 0x7f050026;

        public static int authChipText = 0x7f050027;

        public static int authDivider = 0x7f050028;

        public static int authFieldBackground = 0x7f050029;

        public static int authFieldHint = 0x7f05002a;

        public static int authFieldStroke = 0x7f05002b;

        public static int authFieldText = 0x7f05002c;

        public static int authGlowPrimary = 0x7f05002d;

        public static int authGlowSecondary = 0x7f05002e;

        public static int authLogoEnd = 0x7f05002f;

        public static int authLogoStart = 0x7f050030;

        public static int authPanel = 0x7f050031;

        public static int authPanelStroke = 0x7f050032;

        public static int authTextMuted = 0x7f050033;

        public static int authTextPrimary = 0x7f050034;

        public static int authTextSecondary = 0x7f050035;

        public static int auth_field_stroke = 0x7f050036;

        public static int auth_hint = 0x7f050037;

        public static int biddingInputStroke = 0x7f05003c;

        public static int bidding_input_stroke_tint = 0x7f05003d;

        public static int colorAccent = 0x7f05004c;

        public static int colorAccentDark = 0x7f05004d;

        public static int colorBackground = 0x7f05004e;

        public static int colorOutline = 0x7f05004f;

        public static int colorPrimary = 0x7f050050;

        public static int colorPrimaryDark = 0x7f050051;

        public static int colorPrimaryLight = 0x7f050052;

        public static int colorSurface = 0x7f050053;

        public static int colorSurfaceLight = 0x7f050054;

        public static int colorSurfaceMuted = 0x7f050055;

        public static int contactTileBackground = 0x7f050056;

        public static int contactTileIcon = 0x7f050057;

        public static int contactTileStroke = 0x7f050058;

        public static int contactTileText = 0x7f050059;

        public static int drawer_item_icon = 0x7f050084;

        public static int drawer_item_text = 0x7f050085;

        public static int errorColor = 0x7f050086;

        public static int greyText = 0x7f05008b;

        public static int marketDailyBadgeBg = 0x7f050241;

        public static int marketDailyBadgeText = 0x7f050242;

        public static int marketDailyCardTint = 0x7f050243;

        public static int marketDailyHeroEnd = 0x7f050244;

        public static int marketDailyHeroStart = 0x7f050245;

        public static int marketDailyQuestionText = 0x7f050246;

        public static int marketDailyQuizCorrect = 0x7f050247;

        public static int marketDailyQuizWrong = 0x7f050248;

        public static int resultHighlight = 0x7f05032e;

        public static int resultRowDivider = 0x7f05032f;

        public static int scrimDark = 0x7f050332;

        public static int successColor = 0x7f050337;

        public static int surfacePanelDarkStroke = 0x7f050338;

        public static int textPrimaryOnDark = 0x7f05033f;

        public static int textSecondaryOnDark = 0x7f050340;

        public static int white = 0x7f050343;
    }

    public static final class drawable {
        private drawable() {}

        public static int ak777_logo = 0x7f070078;

        public static int applogostar = 0x7f070079;

        public static int baseline_account_balance_wallet_24 = 0x7f07007c;

        public static int baseline_add_24 = 0x7f07007d;

        public static int baseline_alternate_email_24 = 0x7f07007e;

        public static int baseline_arrow_back_24 = 0x7f07007f;

        public static int baseline_calendar_month_24 = 0x7f070080;

        public static int baseline_call_24 = 0x7f070081;

        public static int baseline_cancel_24 = 0x7f070082;

        public static int baseline_info_24 = 0x7f070083;

        public static int baseline_phone_24 = 0x7f070084;

        public static int baseline_qr_code_24 = 0x7f070085;

        public static int baseline_refresh_24 = 0x7f070086;

        public static int baseline_remove_24 = 0x7f070087;

        public static int bg_accent_chip = 0x7f070088;

        public static int bg_app_shell = 0x7f070089;

        public static int bg_auth_back_button = 0x7f07008a;

        public static int bg_auth_chip = 0x7f07008b;

        public static int bg_auth_logo_ring = 0x7f07008c;

        public static int bg_dark_metric_card = 0x7f07008d;

        public static int bg_dashboard_header = 0x7f07008e;

        public static int bg_digit_selected = 0x7f07008f;

        public static int bg_digit_unselected = 0x7f070090;

        public static int bg_drawer_avatar_ring = 0x7f070091;

        public static int bg_drawer_badge = 0x7f070092;

        public static int bg_drawer_footer_chip = 0x7f070093;

        public static int bg_drawer_header_card = 0x7f070094;

        public static int bg_drawer_item = 0x7f070095;

        public static int bg_drawer_panel = 0x7f070096;

        public static int bg_icon_chip = 0x7f070097;

        public static int bg_input_mobile = 0x7f070098;

        public static int bg_login_modern = 0x7f070099;

        public static int bg_market_daily_hero = 0x7f07009a;

        public static int bg_rate_pill = 0x7f07009b;

        public static int bg_soft_card = 0x7f07009c;

        public static int bg_surface_panel = 0x7f07009d;

        public static int bg_surface_panel_dark = 0x7f07009e;

        public static int bg_wallet_pill = 0x7f07009f;

        public static int bg_winning_card_gradient = 0x7f0700a0;

        public static int bg_winning_header_gradient = 0x7f0700a1;

        public static int bg_winning_shape_large = 0x7f0700a2;

        public static int bg_winning_shape_small = 0x7f0700a3;

        public static int circle_accent = 0x7f0700ac;

        public static int circle_logo_border = 0x7f0700ad;

        public static int circle_primary = 0x7f0700ae;

        public static int ic_game_double_pana = 0x7f0700bd;

        public static int ic_game_full_sangam = 0x7f0700be;

        public static int ic_game_half_sangam = 0x7f0700bf;

        public static int ic_game_jodi_digit = 0x7f0700c0;

        public static int ic_game_single_digit = 0x7f0700c1;

        public static int ic_game_single_pana = 0x7f0700c2;

        public static int ic_game_triple_pana = 0x7f0700c3;

        public static int ic_launcher_background = 0x7f0700c5;

        public static int ic_launcher_foreground = 0x7f0700c6;

        public static int ic_milan_day_logo = 0x7f0700ca;

        public static int ic_new_kalyan_logo = 0x7f0700cf;

        public static int ic_trophy_outline = 0x7f0700d1;

        public static int img = 0x7f0700d2;

        public static int milanday_logo = 0x7f0700e9;

        public static int outline_contacts_product_24 = 0x7f07011d;

        public static int outline_done_all_24 = 0x7f07011e;

        public static int outline_help_24 = 0x7f07011f;

        public static int outline_history_24 = 0x7f070120;

        public static int outline_list_alt_24 = 0x7f070121;

        public static int outline_lock_24 = 0x7f070122;

        public static int outline_logout_24 = 0x7f070123;

        public static int outline_payments_24 = 0x7f070124;

        public static int outline_pending_24 = 0x7f070125;

        public static int outline_privacy_tip_24 = 0x7f070126;

        public static int outline_share_24 = 0x7f070127;

        public static int outline_wine_bar_24 = 0x7f070128;

        public static int whatsapp = 0x7f07012c;
    }

    public static final class id {
        private id() {}

        public static int action_wallet = 0x7f080045;

        public static int backButton = 0x7f08005d;

        public static int bannerCard = 0x7f08005e;

        public static int btnAddFund = 0x7f08006b;

        public static int btnBack = 0x7f08006c;

        public static int btnBidHistory = 0x7f08006d;

        public static int btnBrowseQuizzes = 0x7f08006e;

        public static int btnCalendar = 0x7f08006f;

        public static int btnDeposit = 0x7f080070;

        public static int btnEditProfile = 0x7f080071;

        public static int btnGameRates = 0x7f080072;

        public static int btnLogin = 0x7f080073;

        public static int btnLogout = 0x7f080074;

        public static int btnNext = 0x7f080075;

        public static int btnOption1 = 0x7f080076;

        public static int btnOption2 = 0x7f080077;

        public static int btnOption3 = 0x7f080078;

        public static int btnOption4 = 0x7f080079;

        public static int btnPickRange = 0x7f08007a;

        public static int btnPlay = 0x7f08007b;

        public static int btnQuick1 = 0x7f08007c;

        public static int btnQuick2 = 0x7f08007d;

        public static int btnQuick3 = 0x7f08007e;

        public static int btnQuick4 = 0x7f08007f;

        public static int btnQuick5 = 0x7f080080;

        public static int btnQuick6 = 0x7f080081;

        public static int btnQuizScores = 0x7f080082;

        public static int btnRegister = 0x7f080083;

        public static int btnRequest = 0x7f080084;

        public static int btnRestart = 0x7f080085;

        public static int btnSaveChanges = 0x7f080086;

        public static int btnSelectClosePana = 0x7f080087;

        public static int btnSelectOpenPana = 0x7f080088;

        public static int btnSignUp = 0x7f080089;

        public static int btnStartQuiz = 0x7f08008a;

        public static int btnSubmit = 0x7f08008b;

        public static int btnSubmitBid = 0x7f08008c;

        public static int btnTransactions = 0x7f08008d;

        public static int btnTransfer = 0x7f08008e;

        public static int btnWhatsApp = 0x7f08008f;

        public static int btnWinHistory = 0x7f080090;

        public static int btnWithdraw = 0x7f080091;

        public static int btnWithdrawFund = 0x7f080092;

        public static int btn_amount_1 = 0x7f080093;

        public static int btn_amount_2 = 0x7f080094;

        public static int btn_amount_3 = 0x7f080095;

        public static int btn_amount_4 = 0x7f080096;

        public static int btn_amount_5 = 0x7f080097;

        public static int btn_amount_6 = 0x7f080098;

        public static int btn_confirm = 0x7f080099;

        public static int btn_confirm_payment = 0x7f08009a;

        public static int btn_decrement = 0x7f08009b;

        public static int btn_deposit_history = 0x7f08009c;

        public static int btn_increment = 0x7f08009d;

        public static int btn_segment_bank = 0x7f08009e;

        public static int btn_segment_upi = 0x7f08009f;

        public static int btn_submit_upi = 0x7f0800a0;

        public static int btn_submit_withdraw = 0x7f0800a1;

        public static int btn_withdraw_history = 0x7f0800a2;

        public static int cardCall = 0x7f0800a7;

        public static int cardEmail = 0x7f0800a8;

        public static int cardForm = 0x7f0800a9;

        public static int cardWallet = 0x7f0800aa;

        public static int cardWhatsApp = 0x7f0800ab;

        public static int card_game_type = 0x7f0800ac;

        public static int card_withdraw = 0x7f0800ad;

        public static int container = 0x7f0800c4;

        public static int container_transactions = 0x7f0800c5;

        public static int container_withdraw = 0x7f0800c6;

        public static int contentRoot = 0x7f0800c9;

        public static int coordinator_withdraw = 0x7f0800cd;

        public static int dividerEnd = 0x7f0800e9;

        public static int dividerStart = 0x7f0800ea;

        public static int drawer_layout = 0x7f0800f3;

        public static int editProfileView = 0x7f0800fa;

        public static int emptyScoreState = 0x7f0800ff;

        public static int etConfirmPassword = 0x7f080105;

        public static int etDate = 0x7f080106;

        public static int etEmail = 0x7f080107;

        public static int etHalfDigit = 0x7f080108;

        public static int etMobile = 0x7f080109;

        public static int etName = 0x7f08010a;

        public static int etPassword = 0x7f08010b;

        public static int etPhone = 0x7f08010c;

        public static int etPoints = 0x7f08010d;

        public static int etSearch = 0x7f08010e;

        public static int et_acc_name = 0x7f08010f;

        public static int et_account_number = 0x7f080110;

        public static int et_amount = 0x7f080111;

        public static int et_bank_name = 0x7f080112;

        public static int et_googlepay = 0x7f080113;

        public static int et_ifsc = 0x7f080114;

        public static int et_paytm = 0x7f080115;

        public static int et_phonepe = 0x7f080116;

        public static int fabWhatsApp = 0x7f08011a;

        public static int fab_refresh = 0x7f08011b;

        public static int fragment_container = 0x7f08012a;

        public static int gameName = 0x7f08012e;

        public static int gameTypeRoot = 0x7f08012f;

        public static int gridContact = 0x7f080136;

        public static int group_auth = 0x7f080137;

        public static int header_date = 0x7f08013b;

        public static int header_digit = 0x7f08013c;

        public static int header_pana = 0x7f08013d;

        public static int header_row = 0x7f08013e;

        public static int header_session = 0x7f08013f;

        public static int imgAddFundIcon = 0x7f08014e;

        public static int imgGameRatesIcon = 0x7f08014f;

        public static int imgIcon = 0x7f080150;

        public static int imgWhatsAppIcon = 0x7f080151;

        public static int imgWithdrawFundIcon = 0x7f080152;

        public static int img_avatar = 0x7f080153;

        public static int img_qr_code = 0x7f080154;

        public static int ivAvatar = 0x7f08015e;

        public static int ivBack = 0x7f08015f;

        public static int ivLogo = 0x7f080160;

        public static int ivLogoCircle = 0x7f080161;

        public static int ivStatus = 0x7f080162;

        public static int ivWalletIcon = 0x7f080163;

        public static int layoutCategoryContainer = 0x7f080168;

        public static int layoutQuizItems = 0x7f080169;

        public static int layoutSangamExtra = 0x7f08016a;

        public static int layoutScoresContainer = 0x7f08016b;

        public static int layout_bank = 0x7f08016c;

        public static int layout_history_buttons = 0x7f08016d;

        public static int layout_rates_container = 0x7f08016e;

        public static int layout_rates_holder = 0x7f08016f;

        public static int layout_upi = 0x7f080170;

        public static int linearContainer = 0x7f080177;

        public static int loaderOverlay = 0x7f08017a;

        public static int logoFrame = 0x7f08017c;

        public static int marketDailyRoot = 0x7f08017f;

        public static int nav_biddings = 0x7f0801bb;

        public static int nav_contact = 0x7f0801bc;

        public static int nav_deposit = 0x7f0801be;

        public static int nav_how_to_play = 0x7f0801c0;

        public static int nav_invite = 0x7f0801c1;

        public static int nav_legal = 0x7f0801c2;

        public static int nav_logout = 0x7f0801c3;

        public static int nav_payments = 0x7f0801c4;

        public static int nav_policy = 0x7f0801c5;

        public static int nav_rates = 0x7f0801c6;

        public static int nav_statement = 0x7f0801c7;

        public static int nav_transfer = 0x7f0801c8;

        public static int nav_view = 0x7f0801c9;

        public static int nav_winnings = 0x7f0801ca;

        public static int nav_withdraw = 0x7f0801cb;

        public static int nsvHome = 0x7f0801de;

        public static int payment_container = 0x7f0801fc;

        public static int pbLoading = 0x7f0801fd;

        public static int profileView = 0x7f080205;

        public static int progressBar = 0x7f080206;

        public static int progress_loading = 0x7f080209;

        public static int qr_dialog_container = 0x7f08020a;

        public static int radioSession = 0x7f08020c;

        public static int rbClose = 0x7f08020e;

        public static int rbOpen = 0x7f08020f;

        public static int resultCard = 0x7f080212;

        public static int rootBidding = 0x7f080218;

        public static int rootFrame = 0x7f080219;

        public static int rootHistory = 0x7f08021a;

        public static int rootLayout = 0x7f08021b;

        public static int rootLinear = 0x7f08021c;

        public static int rootPana = 0x7f08021d;

        public static int rootSangam = 0x7f08021e;

        public static int rootWallet = 0x7f08021f;

        public static int root_game_rates = 0x7f080220;

        public static int row_amount_selector = 0x7f080222;

        public static int rvBiddingHistory = 0x7f080225;

        public static int rvDeposits = 0x7f080226;

        public static int rvDigits = 0x7f080227;

        public static int rvGameTypes = 0x7f080228;

        public static int rvGames = 0x7f080229;

        public static int rvStarlineGames = 0x7f08022a;

        public static int rvWinningHistory = 0x7f08022b;

        public static int rvWithdraws = 0x7f08022c;

        public static int rv_results = 0x7f08022d;

        public static int scrollContainer = 0x7f080234;

        public static int scrollRoot = 0x7f080237;

        public static int scroll_rates = 0x7f080239;

        public static int scroll_root = 0x7f08023a;

        public static int scroll_transactions = 0x7f08023b;

        public static int scroll_view_payment = 0x7f08023c;

        public static int scroll_withdraw = 0x7f08023d;

        public static int segment_container = 0x7f080249;

        public static int spinner_methods = 0x7f080260;

        public static int splashRoot = 0x7f080261;

        public static int starlineButton = 0x7f08026c;

        public static int swipeRefresh = 0x7f080278;

        public static int swipe_refresh = 0x7f080279;

        public static int tag_toolbar_inset_applied = 0x7f080284;

        public static int tag_toolbar_original_height = 0x7f080285;

        public static int tag_toolbar_original_padding_top = 0x7f080286;

        public static int text_input_layout_amount = 0x7f080294;

        public static int tilConfirmPassword = 0x7f08029c;

        public static int tilDate = 0x7f08029d;

        public static int tilEmail = 0x7f08029e;

        public static int tilHalfDigit = 0x7f08029f;

        public static int tilMobile = 0x7f0802a0;

        public static int tilName = 0x7f0802a1;

        public static int tilPassword = 0x7f0802a2;

        public static int tilPhone = 0x7f0802a3;

        public static int tilPoints = 0x7f0802a4;

        public static int til_acc_name = 0x7f0802a5;

        public static int til_account_number = 0x7f0802a6;

        public static int til_amount = 0x7f0802a7;

        public static int til_bank_name = 0x7f0802a8;

        public static int til_googlepay = 0x7f0802a9;

        public static int til_ifsc = 0x7f0802aa;

        public static int til_paytm = 0x7f0802ab;

        public static int til_phonepe = 0x7f0802ac;

        public static int tile_qr = 0x7f0802ad;

        public static int tile_upi = 0x7f0802ae;

        public static int toolbar = 0x7f0802b4;

        public static int toolbarBid = 0x7f0802b5;

        public static int toolbarPana = 0x7f0802b6;

        public static int toolbarQuizCategories = 0x7f0802b7;

        public static int toolbarQuizScores = 0x7f0802b8;

        public static int toolbarSangam = 0x7f0802b9;

        public static int toolbar_contact = 0x7f0802ba;

        public static int toolbar_custom = 0x7f0802bb;

        public static int toolbar_deposit = 0x7f0802bc;

        public static int toolbar_game_type = 0x7f0802bd;

        public static int toolbar_gamerates = 0x7f0802be;

        public static int toolbar_howtoplay = 0x7f0802bf;

        public static int toolbar_privacy = 0x7f0802c0;

        public static int topbar = 0x7f0802c3;

        public static int tvAccountName = 0x7f0802d0;

        public static int tvAccountPhone = 0x7f0802d1;

        public static int tvAddFundLabel = 0x7f0802d2;

        public static int tvAmount = 0x7f0802d3;

        public static int tvApp = 0x7f0802d4;

        public static int tvAppName = 0x7f0802d5;

        public static int tvAttemptsValue = 0x7f0802d6;

        public static int tvAverageValue = 0x7f0802d7;

        public static int tvBadge = 0x7f0802d8;

        public static int tvBestValue = 0x7f0802d9;

        public static int tvBidPoints = 0x7f0802da;

        public static int tvBrand = 0x7f0802db;

        public static int tvCategoryAccent = 0x7f0802dc;

        public static int tvCategoryDescription = 0x7f0802dd;

        public static int tvCategoryTitle = 0x7f0802de;

        public static int tvChooseSessionLabel = 0x7f0802df;

        public static int tvClose = 0x7f0802e0;

        public static int tvClosePanaSelected = 0x7f0802e1;

        public static int tvClosePannaLabel = 0x7f0802e2;

        public static int tvCreatedAt = 0x7f0802e3;

        public static int tvCurrent = 0x7f0802e4;

        public static int tvDailyDate = 0x7f0802e5;

        public static int tvDate = 0x7f0802e6;

        public static int tvDetail = 0x7f0802e7;

        public static int tvEmail = 0x7f0802e8;

        public static int tvEmoji = 0x7f0802e9;

        public static int tvEmpty = 0x7f0802ea;

        public static int tvExplanation = 0x7f0802eb;

        public static int tvExplanationTitle = 0x7f0802ec;

        public static int tvForgotPassword = 0x7f0802ed;

        public static int tvGameName = 0x7f0802ee;

        public static int tvGameRatesLabel = 0x7f0802ef;

        public static int tvHeroHeadline = 0x7f0802f0;

        public static int tvHeroSubhead = 0x7f0802f1;

        public static int tvHowToPlay = 0x7f0802f2;

        public static int tvInsightBody1 = 0x7f0802f3;

        public static int tvInsightBody2 = 0x7f0802f4;

        public static int tvInsightBody3 = 0x7f0802f5;

        public static int tvInsightTag1 = 0x7f0802f6;

        public static int tvInsightTag2 = 0x7f0802f7;

        public static int tvInsightTag3 = 0x7f0802f8;

        public static int tvInsightTitle1 = 0x7f0802f9;

        public static int tvInsightTitle2 = 0x7f0802fa;

        public static int tvInsightTitle3 = 0x7f0802fb;

        public static int tvLabel = 0x7f0802fc;

        public static int tvLegalDetails = 0x7f0802fd;

        public static int tvLoading = 0x7f0802fe;

        public static int tvLoginLink = 0x7f0802ff;

        public static int tvMarquee = 0x7f080300;

        public static int tvMinNote = 0x7f080301;

        public static int tvName = 0x7f080302;

        public static int tvOpen = 0x7f080303;

        public static int tvOpenPanaSelected = 0x7f080304;

        public static int tvOpenPannaLabel = 0x7f080305;

        public static int tvOptionTitle = 0x7f080306;

        public static int tvPhone = 0x7f080307;

        public static int tvPoints = 0x7f080308;

        public static int tvProgress = 0x7f080309;

        public static int tvQuizLastScore = 0x7f08030a;

        public static int tvQuizMeta = 0x7f08030b;

        public static int tvQuizQuestion = 0x7f08030c;

        public static int tvQuizSubtitle = 0x7f08030d;

        public static int tvQuizTag = 0x7f08030e;

        public static int tvQuizTitle = 0x7f08030f;

        public static int tvRate = 0x7f080310;

        public static int tvResult = 0x7f080311;

        public static int tvResultBody = 0x7f080312;

        public static int tvResultTitle = 0x7f080313;

        public static int tvScoreCategory = 0x7f080314;

        public static int tvScoreQuizTitle = 0x7f080315;

        public static int tvScoreTimestamp = 0x7f080316;

        public static int tvScoreValue = 0x7f080317;

        public static int tvSelectedRange = 0x7f080318;

        public static int tvSessionOrLabel = 0x7f080319;

        public static int tvStatus = 0x7f08031a;

        public static int tvSubtitle = 0x7f08031b;

        public static int tvSubtitleLegacy = 0x7f08031c;

        public static int tvTitle = 0x7f08031d;

        public static int tvTo = 0x7f08031e;

        public static int tvToolbar = 0x7f08031f;

        public static int tvToolbarTitle = 0x7f080320;

        public static int tvUserEmail = 0x7f080321;

        public static int tvUserName = 0x7f080322;

        public static int tvWalletAmount = 0x7f080323;

        public static int tvWalletTitle = 0x7f080324;

        public static int tvWelcome = 0x7f080325;

        public static int tvWhatsApp = 0x7f080326;

        public static int tvWhatsAppLabel = 0x7f080327;

        public static int tvWinDate = 0x7f080328;

        public static int tvWinPoints = 0x7f080329;

        public static int tvWithdrawFundLabel = 0x7f08032a;

        public static int tv_current_points = 0x7f08032b;

        public static int tv_date = 0x7f08032c;

        public static int tv_digit = 0x7f08032d;

        public static int tv_error = 0x7f08032e;

        public static int tv_min_deposit = 0x7f08032f;

        public static int tv_pana = 0x7f080330;

        public static int tv_rate_base = 0x7f080331;

        public static int tv_rate_dash = 0x7f080332;

        public static int tv_rate_name = 0x7f080333;

        public static int tv_rate_value = 0x7f080334;

        public static int tv_session = 0x7f080335;

        public static int tv_txn_amount = 0x7f080336;

        public static int tv_txn_date = 0x7f080337;

        public static int tv_txn_desc = 0x7f080338;

        public static int tv_withdraw_note = 0x7f080339;

        public static int tv_withdraw_time = 0x7f08033a;

        public static int tv_withdraw_title = 0x7f08033b;

        public static int txt_phone = 0x7f08033c;

        public static int txt_username = 0x7f08033d;

        public static int vpBanners = 0x7f08034e;

        public static int webView = 0x7f08034f;

        public static int whatsapp_button = 0x7f080351;

        public static int whatsapp_text = 0x7f080352;
    }

    public static final class layout {
        private layout() {}

        public static int action_wallet = 0x7f0b001c;

        public static int activity_bidding = 0x7f0b001d;

        public static int activity_bidding_history = 0x7f0b001e;

        public static int activity_contact = 0x7f0b001f;

        public static int activity_dashboard = 0x7f0b0020;

        public static int activity_deposit = 0x7f0b0021;

        public static int activity_deposit_history = 0x7f0b0022;

        public static int activity_forgot_password = 0x7f0b0023;

        public static int activity_game_rates = 0x7f0b0024;

        public static int activity_game_type = 0x7f0b0025;

        public static int activity_how_to_play = 0x7f0b0026;

        public static int activity_legal_details = 0x7f0b0027;

        public static int activity_login = 0x7f0b0028;

        public static int activity_main = 0x7f0b0029;

        public static int activity_market_daily = 0x7f0b002a;

        public static int activity_pana_bid = 0x7f0b002b;

        public static int activity_payment = 0x7f0b002c;

        public static int activity_privacy_policy = 0x7f0b002d;

        public static int activity_quiz_categories = 0x7f0b002e;

        public static int activity_quiz_scores = 0x7f0b002f;

        public static int activity_registration = 0x7f0b0030;

        public static int activity_results = 0x7f0b0031;

        public static int activity_sangam_bid = 0x7f0b0032;

        public static int activity_starline = 0x7f0b0033;

        public static int activity_statement = 0x7f0b0034;

        public static int activity_transfer = 0x7f0b0035;

        public static int activity_wallet = 0x7f0b0036;

        public static int activity_winning_history = 0x7f0b0037;

        public static int activity_withdraw = 0x7f0b0038;

        public static int activity_withdraw_history = 0x7f0b0039;

        public static int dashboard_contact = 0x7f0b003b;

        public static int fragment_home = 0x7f0b004b;

        public static int item_banner = 0x7f0b004e;

        public static int item_bidding_history = 0x7f0b004f;

        public static int item_deposit = 0x7f0b0050;

        public static int item_game = 0x7f0b0051;

        public static int item_game_rate_row = 0x7f0b0052;

        public static int item_game_type = 0x7f0b0053;

        public static int item_quiz_category_section = 0x7f0b0054;

        public static int item_quiz_option = 0x7f0b0055;

        public static int item_quiz_score = 0x7f0b0056;

        public static int item_result_row = 0x7f0b0057;

        public static int item_starline_game = 0x7f0b0058;

        public static int item_starline_rate = 0x7f0b0059;

        public static int item_transaction = 0x7f0b005a;

        public static int item_winning_history = 0x7f0b005b;

        public static int item_withdraw = 0x7f0b005c;

        public static int nav_header_dashboard = 0x7f0b0090;

        public static int tile_contact = 0x7f0b009b;
    }

    public static final class menu {
        private menu() {}

        public static int drawer_menu = 0x7f0d0000;

        public static int menu_dashboard = 0x7f0d0001;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;

        public static int ic_launcher_round = 0x7f0e0001;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f130000;

        public static int data_extraction_rules = 0x7f130001;

        public static int network_security_config = 0x7f130002;
    }

    public static final class style {
        private style() {}

        public static int Theme_StarKalyan = 0x7f110274;

        public static int Theme_StarKalyan_NoActionBar = 0x7f110275;

        public static int Widget_StarKalyan_Button = 0x7f110467;

        public static int Widget_StarKalyan_Button_Outlined = 0x7f110468;

        public static int Widget_StarKalyan_Card = 0x7f110469;

        public static int Widget_StarKalyan_TextInputLayout = 0x7f11046a;

        public static int Widget_StarKalyan_Toolbar = 0x7f11046b;
    }
}
