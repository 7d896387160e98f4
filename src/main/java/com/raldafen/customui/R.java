package com.raldafen.customui;

public final class R {

    public static final class anim {
        public static final int push_bottom_in = 0x7f040006;
        public static final int push_bottom_out = 0x7f040007;
    }

    public static final class array {
        public static final int date = 0x7f070000;
    }


    public static final class attr {
        public static final int borderColor = 0x7f01000a;
        public static final int borderSize = 0x7f01000b;
        public static final int border_color = 0x7f01001f;
        public static final int border_color_ci = 0x7f01000e;
        public static final int border_width = 0x7f01001e;
        public static final int border_width_ci = 0x7f01000d;
        public static final int centerString = 0x7f010009;
        public static final int centerViewIcon = 0x7f010011;
        public static final int check = 0x7f010000;
        public static final int check_image = 0x7f010001;
        public static final int corner_radius = 0x7f01001d;
        public static final int hidden_left_icon = 0x7f010019;
        public static final int hidden_right_icon = 0x7f01001a;
        public static final int leftButtonClickable = 0x7f010012;
        public static final int leftString = 0x7f010007;
        public static final int leftViewIcon = 0x7f01000f;
        public static final int leftViewString = 0x7f010015;
        public static final int leftViewStringColor = 0x7f010013;
        public static final int leftViewTextBottomLine = 0x7f01001b;
        public static final int max = 0x7f010027;
        public static final int mutate_background = 0x7f010020;
        public static final int numOfButton = 0x7f01000c;
        public static final int oval = 0x7f010021;
        public static final int progressTextColor = 0x7f010025;
        public static final int progressTextSize = 0x7f010026;
        public static final int rightString = 0x7f010008;
        public static final int rightViewIcon = 0x7f010010;
        public static final int rightViewString = 0x7f010016;
        public static final int rightViewStringColor = 0x7f010014;
        public static final int rightViewTextBottomLine = 0x7f01001c;
        public static final int roundColor = 0x7f010022;
        public static final int roundProgressColor = 0x7f010023;
        public static final int roundWidth = 0x7f010024;
        public static final int selectBGColor = 0x7f010003;
        public static final int selectTextColor = 0x7f010005;
        public static final int style = 0x7f010029;
        public static final int textIsDisplayable = 0x7f010028;
        public static final int titlebarString = 0x7f010017;
        public static final int titlebarStringColor = 0x7f010018;
        public static final int uncheck_image = 0x7f010002;
        public static final int unselectBGColor = 0x7f010004;
        public static final int unselectTextColor = 0x7f010006;
    }


    public static final class color {
        public static final int TextColor = 0x7f08000d;
        public static final int app_color_gray = 0x7f080000;
        public static final int app_color_text_new = 0x7f080002;
        public static final int bgColor = 0x7f08000e;
        public static final int black_light_title_text_color = 0x7f080008;
        public static final int blue_one = 0x7f08000b;
        public static final int blue_two = 0x7f08000c;
        public static final int border = 0x7f0800cd;
        public static final int chense = 0x7f08002a;
        public static final int contents_text = 0x7f080011;
        public static final int encode_view = 0x7f080012;
        public static final int gray_one = 0x7f080006;
        public static final int gray_two = 0x7f080009;
        public static final int help_button_view = 0x7f080013;
        public static final int help_view = 0x7f080014;
        public static final int ios_for_style_dialog_button_press_color = 0x7f080007;
        public static final int ios_style_dialog_button_press_color = 0x7f080001;
        public static final int possible_result_points = 0x7f080015;
        public static final int red = 0x7f080003;
        public static final int result_image_border = 0x7f080016;
        public static final int result_minor_text = 0x7f080017;
        public static final int result_points = 0x7f080018;
        public static final int result_text = 0x7f080019;
        public static final int result_view = 0x7f08001a;
        public static final int sbc_header_text = 0x7f08001b;
        public static final int sbc_header_view = 0x7f08001c;
        public static final int sbc_layout_view = 0x7f08001e;
        public static final int sbc_list_item = 0x7f08001d;
        public static final int sbc_page_number_text = 0x7f08001f;
        public static final int sbc_snippet_text = 0x7f080020;
        public static final int semi_transparent_white = 0x7f080010;
        public static final int setting_bg_more_btn_focus_color = 0x7f080029;
        public static final int shadow_color = 0x7f08000a;
        public static final int share_text = 0x7f080021;
        public static final int share_view = 0x7f080022;
        public static final int status_text = 0x7f080024;
        public static final int status_view = 0x7f080023;
        public static final int transparent = 0x7f080025;
        public static final int transparent_background = 0x7f08000f;
        public static final int viewfinder_frame = 0x7f080026;
        public static final int viewfinder_laser = 0x7f080027;
        public static final int viewfinder_mask = 0x7f080028;
        public static final int white = 0x7f080004;
        public static final int white_one = 0x7f080005;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_margin_padding_lr = 0x7f090004;
        public static final int activity_textview_size = 0x7f090005;
        public static final int activity_titlebar_height = 0x7f090002;
        public static final int activity_titlebar_searchbar_height = 0x7f090003;
        public static final int activity_vertical_margin = 0x7f090001;
        public static final int app_titlebar_default_height = 0x7f090006;
        public static final int appbar_margin = 0x7f090007;
    }


    public static final class drawable {
        public static final int border_of_layout = 0x7f020005;
        public static final int button_for_ios_style_dialog_selector = 0x7f020015;
        public static final int cmp_progress_dialog_toast_frame = 0x7f02001b;
        public static final int com_ttshrk_view_scroll_picker_background = 0x7f02001d;
        public static final int com_ttshrk_view_scroll_picker_bar = 0x7f02001e;
        public static final int findbox = 0x7f020405;
        public static final int ic_action_search = 0x7f020406;
        public static final int ic_launcher = 0x7f020409;
        public static final int icon_account = 0x7f02040c;
        public static final int icon_password = 0x7f020432;
        public static final int icon_return = 0x7f020436;
        public static final int icon_valid = 0x7f020443;
        public static final int image_bg = 0x7f020449;
        public static final int image_bg_titlebar = 0x7f02044b;
        public static final int image_close_status = 0x7f02044d;
        public static final int image_open_status = 0x7f020465;
        public static final int image_toast_error = 0x7f02046e;
        public static final int image_toast_success = 0x7f02046f;
        public static final int mm_title_act_btn = 0x7f02047a;
        public static final int mm_title_act_btn_disable = 0x7f02047b;
        public static final int mm_title_act_btn_focused = 0x7f02047c;
        public static final int mm_title_act_btn_normal = 0x7f02047d;
        public static final int mm_title_act_btn_pressed = 0x7f02047e;
        public static final int mm_title_btn_focused = 0x7f02047f;
        public static final int mm_title_btn_normal = 0x7f020480;
        public static final int mm_title_btn_pressed = 0x7f020481;
        public static final int mm_title_btn_right = 0x7f020482;
        public static final int newslist_item_background = 0x7f0204a6;
        public static final int toast_error = 0x7f02049b;
        public static final int toast_info = 0x7f02049c;
        public static final int toast_load = 0x7f02049d;
        public static final int toast_success = 0x7f02049e;
        public static final int toast_warn = 0x7f02049f;
        public static final int wheel_bg = 0x7f0204a3;
        public static final int wheel_val = 0x7f0204a4;
    }

    public static final class id {
        public static final int FILL = 0x7f0b0000;
        public static final int STROKE = 0x7f0b0001;
        public static final int bithday_layout = 0x7f0b0069;
        public static final int btn1 = 0x7f0b0085;
        public static final int btn2 = 0x7f0b0087;
        public static final int btnConfirm = 0x7f0b00f0;
        public static final int cancel = 0x7f0b006a;
        public static final int datapick = 0x7f0b0088;
        public static final int day = 0x7f0b006e;
        public static final int dialog_content = 0x7f0b00ec;
        public static final int etSearchValue = 0x7f0b0068;
        public static final int image = 0x7f0b004f;
        public static final int include_view_btnLeft = 0x7f0b0063;
        public static final int include_view_btnRight = 0x7f0b0066;
        public static final int include_view_titlebar_text = 0x7f0b0064;
        public static final int layoutLeft = 0x7f0b0062;
        public static final int layoutRight = 0x7f0b0065;
        public static final int layoutSearchBar = 0x7f0b0067;
        public static final int layout_titlebar = 0x7f0b0061;
        public static final int lineview = 0x7f0b0086;
        public static final int month = 0x7f0b006d;
        public static final int np1 = 0x7f0b00ed;
        public static final int np2 = 0x7f0b00ee;
        public static final int np3 = 0x7f0b00ef;
        public static final int radiogroup = 0x7f0b00f1;
        public static final int rbCenter = 0x7f0b00f3;
        public static final int rbLeft = 0x7f0b00f2;
        public static final int rbRight = 0x7f0b00f4;
        public static final int submit = 0x7f0b006b;
        public static final int toast_img = 0x7f0b0072;
        public static final int toast_layout_root = 0x7f0b0071;
        public static final int toast_txt = 0x7f0b0073;
        public static final int txtDialogMessage = 0x7f0b0084;
        public static final int txtDialogTitle = 0x7f0b0083;
        public static final int txtTest = 0x7f0b00f9;
        public static final int year = 0x7f0b006c;
    }

    public static final class layout {
        public static final int apptitlebar = 0x7f030018;
        public static final int birthday = 0x7f030019;
        public static final int cmp_rich_toast = 0x7f03001b;
        public static final int dialog_ios_style = 0x7f03001e;
        public static final int dialog_ios_style2 = 0x7f03001f;
        public static final int dialog_ios_style3 = 0x7f030020;
        public static final int simple_datepicker_view = 0x7f03004a;
        public static final int switch_buttons_layout = 0x7f03004b;
        public static final int view_rich_toast = 0x7f030051;
    }

    public static final class style {
        public static final int animFromBottom = 0x7f060005;
        public static final int dialogThemeForIOS = 0x7f060006;
        public static final int style_defaule_width2match_height2match = 0x7f060004;
        public static final int style_defaule_width2match_height2wrap = 0x7f060002;
        public static final int style_defaule_width2wrap_height2wrap = 0x7f060003;
    }

    public static final class styleable {
        public static final int XSYCircleImageView_border_color_ci = 1;
        public static final int XSYCircleImageView_border_width_ci = 0;
        public static final int XSYRoundProgressBar_max = 5;
        public static final int XSYRoundProgressBar_progressTextColor = 3;
        public static final int XSYRoundProgressBar_progressTextSize = 4;
        public static final int XSYRoundProgressBar_roundColor = 0;
        public static final int XSYRoundProgressBar_roundProgressColor = 1;
        public static final int XSYRoundProgressBar_roundWidth = 2;
        public static final int XSYRoundProgressBar_style = 7;
        public static final int XSYRoundProgressBar_textIsDisplayable = 6;
        public static final int XSYRoundedImageView_android_scaleType = 0;
        public static final int XSYRoundedImageView_border_color = 3;
        public static final int XSYRoundedImageView_border_width = 2;
        public static final int XSYRoundedImageView_corner_radius = 1;
        public static final int XSYRoundedImageView_mutate_background = 4;
        public static final int XSYRoundedImageView_oval = 5;
        public static final int apptitlebar_centerViewIcon = 2;
        public static final int apptitlebar_hidden_left_icon = 10;
        public static final int apptitlebar_hidden_right_icon = 11;
        public static final int apptitlebar_leftButtonClickable = 3;
        public static final int apptitlebar_leftViewIcon = 0;
        public static final int apptitlebar_leftViewString = 6;
        public static final int apptitlebar_leftViewStringColor = 4;
        public static final int apptitlebar_leftViewTextBottomLine = 12;
        public static final int apptitlebar_rightViewIcon = 1;
        public static final int apptitlebar_rightViewString = 7;
        public static final int apptitlebar_rightViewStringColor = 5;
        public static final int apptitlebar_rightViewTextBottomLine = 13;
        public static final int apptitlebar_titlebarString = 8;
        public static final int apptitlebar_titlebarStringColor = 9;
        public static final int[] XSYCircleImageView = { 0x7f01000d, 0x7f01000e };
        public static final int[] XSYRoundProgressBar = { 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
                0x7f010027, 0x7f010028, 0x7f010029 };
        public static final int[] XSYRoundedImageView = { 0x0101011d, 0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020,
                0x7f010021 };
        public static final int[] apptitlebar = { 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013,
                0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
                0x7f01001c };
        public static final int switchAttrs_check = 0;
        public static final int switchAttrs_check_image = 1;
        public static final int switchAttrs_uncheck_image = 2;
        public static final int[] switchAttrs = { 0x7f010000, 0x7f010001, 0x7f010002 };
        public static final int switchButtonsAttrs_borderColor = 7;
        public static final int switchButtonsAttrs_borderSize = 8;
        public static final int switchButtonsAttrs_centerString = 6;
        public static final int switchButtonsAttrs_leftString = 4;
        public static final int switchButtonsAttrs_numOfButton = 9;
        public static final int switchButtonsAttrs_rightString = 5;
        public static final int switchButtonsAttrs_selectBGColor = 0;
        public static final int switchButtonsAttrs_selectTextColor = 2;
        public static final int switchButtonsAttrs_unselectBGColor = 1;
        public static final int switchButtonsAttrs_unselectTextColor = 3;
        public static final int[] switchButtonsAttrs = { 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
                0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c };
    }
}
