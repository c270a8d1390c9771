package com.rensaria.android;

public final class R {

    public static final class anim {

	public static final int click_anim = 0x7f040000;

	public static final int details_page_slide_left = 0x7f040001;

	public static final int details_page_slide_right = 0x7f040002;

	public static final int slide_in_left = 0x7f040003;

	public static final int slide_in_right = 0x7f040004;

	public static final int slide_out_left = 0x7f040005;

	public static final int slide_out_right = 0x7f040006;
    }

    public static final class attr {
    }

    public static final class color {
	public static final int bg_grey = 0x7f060030;

	public static final int black = 0x7f060011;

	public static final int contents_text = 0x7f060015;

	public static final int encode_view = 0x7f060016;

	public static final int filter_cell_txt_color = 0x7f06000a;

	public static final int help_button_view = 0x7f060017;

	public static final int help_view = 0x7f060018;

	public static final int img_click_btn_bg = 0x7f06002e;

	public static final int lion_blue_txt = 0x7f060029;

	public static final int loading_txt_color = 0x7f060004;

	public static final int login_txt_hint_color = 0x7f060006;

	public static final int marketing_msg_bkgd = 0x7f060014;

	public static final int new_price_color = 0x7f06000e;

	public static final int nla_sub_category_color = 0x7f06000f;

	public static final int old_price_color = 0x7f06000d;

	public static final int possible_result_points = 0x7f060019;

	public static final int product_pane_item_color = 0x7f060010;

	public static final int result_image_border = 0x7f06001a;

	public static final int result_minor_text = 0x7f06001b;

	public static final int result_points = 0x7f06001c;

	public static final int result_text = 0x7f06001d;

	public static final int result_view = 0x7f06001e;

	public static final int results_info_bkgd = 0x7f060005;

	public static final int results_info_txt_color = 0x7f060007;

	public static final int results_list_bkgd = 0x7f060001;

	public static final int results_sep_color = 0x7f060000;

	public static final int sbc_header_text = 0x7f06001f;

	public static final int sbc_header_view = 0x7f060020;

	public static final int sbc_layout_view = 0x7f060022;

	public static final int sbc_list_item = 0x7f060021;

	public static final int sbc_page_number_text = 0x7f060023;

	public static final int sbc_snippet_text = 0x7f060024;

	public static final int search_btn_bkgd = 0x7f060008;

	public static final int search_btn_bkgd_pressed = 0x7f060009;

	public static final int seller_info_color = 0x7f06000c;

	public static final int share_text = 0x7f060025;

	public static final int share_view = 0x7f060026;

	public static final int shop_bkgd = 0x7f060013;

	public static final int single_seller_color = 0x7f06000b;

	public static final int sort_hide_btn_blur = 0x7f060002;

	public static final int sort_hide_btn_enabled = 0x7f060003;

	public static final int status_text = 0x7f060028;

	public static final int status_view = 0x7f060027;

	public static final int transparent = 0x7f06002a;

	public static final int viewfinder_frame = 0x7f06002b;

	public static final int viewfinder_laser = 0x7f06002c;

	public static final int viewfinder_mask = 0x7f06002d;

	public static final int white = 0x7f060012;

	public static final int zipcode_bg = 0x7f06002f;

    }

    public static final class drawable {
	public static final int back_btn_selector = 0x7f020000;

	public static final int btn_bg = 0x7f020001;

	public static final int category_list_item_selector = 0x7f020002;

	public static final int close = 0x7f020003;

	public static final int details_radar_off_btn = 0x7f020004;

	public static final int details_tab_bg = 0x7f020005;

	public static final int draggable_on = 0x7f020006;

	public static final int facebook_icon = 0x7f020007;

	public static final int filter_btn_selector = 0x7f020008;

	public static final int gradient_gray_border = 0x7f020009;

	public static final int gradients_background = 0x7f02000a;

	public static final int green_round_rect = 0x7f02000b;

	public static final int icon = 0x7f02000c;

	public static final int icon_browse = 0x7f02000d;

	public static final int icon_nextnews = 0x7f02000e;

	public static final int icon_picture = 0x7f02000f;

	public static final int icon_profile = 0x7f020010;

	public static final int icon_radar = 0x7f020011;

	public static final int icon_scan = 0x7f020012;

	public static final int iphone_add_item_photo_btn = 0x7f020013;

	public static final int iphone_button_green = 0x7f020014;

	public static final int iphone_category_back_button = 0x7f020015;

	public static final int iphone_details_image_bg = 0x7f020016;

	public static final int iphone_details_pic_bg = 0x7f020017;

	public static final int iphone_details_radar_btn = 0x7f020018;

	public static final int iphone_draggable_cover = 0x7f020019;

	public static final int iphone_hiding_toolbar_back = 0x7f02001a;

	public static final int iphone_hiding_toolbar_bg = 0x7f02001b;

	public static final int iphone_hiding_toolbar_left = 0x7f02001c;

	public static final int iphone_hiding_toolbar_left_highlighted = 0x7f02001d;

	public static final int iphone_hiding_toolbar_right = 0x7f02001e;

	public static final int iphone_hiding_toolbar_right_highlighted = 0x7f02001f;

	public static final int iphone_horizontal_picker_divider = 0x7f020020;

	public static final int iphone_hpicker_highlight = 0x7f020021;

	public static final int iphone_hpicker_highlight_andr = 0x7f020022;

	public static final int iphone_lion_close_filter_button = 0x7f020023;

	public static final int iphone_lion_horizontal_picker_bg = 0x7f020024;

	public static final int iphone_lion_horizontal_picker_center_icon = 0x7f020025;

	public static final int iphone_lion_horizontal_picker_separator = 0x7f020026;

	public static final int iphone_lion_login_separator_line = 0x7f020027;

	public static final int iphone_lion_loginpage_btn = 0x7f020028;

	public static final int iphone_lion_loginpopup_close_button = 0x7f020029;

	public static final int iphone_lion_matchmaker_logo = 0x7f02002a;

	public static final int iphone_lion_matchmaker_title = 0x7f02002b;

	public static final int iphone_lion_nla_filter_cancel_button = 0x7f02002c;

	public static final int iphone_lion_nla_view_frame = 0x7f02002d;

	public static final int iphone_lion_open_filter_button = 0x7f02002e;

	public static final int iphone_lion_picker_highlight = 0x7f02002f;

	public static final int iphone_lion_picker_left_btn = 0x7f020030;

	public static final int iphone_lion_picker_right_btn = 0x7f020031;

	public static final int iphone_lion_search_bar_bg = 0x7f020032;

	public static final int iphone_lion_search_bar_cancel_button = 0x7f020033;

	public static final int iphone_lion_search_bar_logo = 0x7f020034;

	public static final int iphone_lion_search_bar_mag_glass = 0x7f020035;

	public static final int iphone_lion_search_field_bg = 0x7f020036;

	public static final int iphone_lion_search_segment_bg = 0x7f020037;

	public static final int iphone_lion_search_segment_bg1 = 0x7f020038;

	public static final int iphone_loading = 0x7f020039;

	public static final int iphone_news_image_frame = 0x7f02003a;

	public static final int iphone_nt_logo_small = 0x7f02003b;

	public static final int iphone_prod_image_default = 0x7f02003c;

	public static final int iphone_prod_image_loading = 0x7f02003d;

	public static final int iphone_prod_image_loading_scaled = 0x7f02003e;

	public static final int iphone_prod_merchant_image_loading = 0x7f02003f;

	public static final int iphone_radar_stars1_10px = 0x7f020040;

	public static final int iphone_radar_stars2_10px = 0x7f020041;

	public static final int iphone_radar_stars3_10px = 0x7f020042;

	public static final int iphone_radar_stars4_10px = 0x7f020043;

	public static final int iphone_radar_stars5_10px = 0x7f020044;

	public static final int iphone_results_table_cell_bg = 0x7f020045;

	public static final int iphone_scan_history_btn = 0x7f020046;

	public static final int iphone_table_cell_bg = 0x7f020047;

	public static final int iphone_table_disclosure = 0x7f020048;

	public static final int iphone_table_disclosure2x = 0x7f020049;

	public static final int iphone_table_pic_bg = 0x7f02004a;

	public static final int iphone_webview_back_button = 0x7f02004b;

	public static final int iphone_webview_back_button_highlighted = 0x7f02004c;

	public static final int iphone_webview_buttonbar_bg = 0x7f02004d;

	public static final int iphone_webview_forward_button = 0x7f02004e;

	public static final int iphone_webview_forward_button_highlighted = 0x7f02004f;

	public static final int iphone_webview_navbar_button = 0x7f020050;

	public static final int iphone_webview_refresh_button = 0x7f020051;

	public static final int iphone_webview_refresh_button_highlighted = 0x7f020052;

	public static final int iphone_wizecapsule = 0x7f020053;

	public static final int line_grey_horiz = 0x7f020054;

	public static final int list_item_selector = 0x7f020055;

	public static final int loader_image = 0x7f020056;

	public static final int loader_image150 = 0x7f020057;

	public static final int loader_image250 = 0x7f020058;

	public static final int loader_image2x = 0x7f020059;

	public static final int loader_loading_150 = 0x7f02005a;

	public static final int loader_loading_221 = 0x7f02005b;

	public static final int loader_loading_250 = 0x7f02005c;

	public static final int loader_no_image_found = 0x7f02005d;

	public static final int loader_no_image_found_small = 0x7f02005e;

	public static final int login = 0x7f02005f;

	public static final int login_down = 0x7f020060;

	public static final int map_pin = 0x7f020061;

	public static final int rensaria_icon = 0x7f020062;

	public static final int pb_bg_landingpage = 0x7f020063;

	public static final int phone_back_btn = 0x7f020064;

	public static final int phone_back_btn_green = 0x7f020065;

	public static final int phone_back_btn_green_down = 0x7f020066;

	public static final int phone_category_bg = 0x7f020067;

	public static final int phone_category_bg_down = 0x7f020068;

	public static final int phone_category_bg_round = 0x7f020069;

	public static final int phone_category_header_bg = 0x7f02006a;

	public static final int phone_filter_btn_green = 0x7f02006b;

	public static final int phone_filter_btn_green_down = 0x7f02006c;

	public static final int phone_filter_cell_bg = 0x7f02006d;

	public static final int phone_filter_cell_bg_small = 0x7f02006e;

	public static final int phone_filter_nla_bg = 0x7f02006f;

	public static final int phone_filter_sort_rumbler = 0x7f020070;

	public static final int phone_filter_submit_btn = 0x7f020071;

	public static final int phone_filter_submit_btn_sel = 0x7f020072;

	public static final int phone_filters_nla_frames = 0x7f020073;

	public static final int phone_header_bg_green = 0x7f020074;

	public static final int phone_list_item_bg = 0x7f020075;

	public static final int phone_list_item_bg_down = 0x7f020076;

	public static final int phone_matchmaker_logo = 0x7f020077;

	public static final int phone_price_drop_slash = 0x7f020078;

	public static final int phone_prod_pic_bg = 0x7f020079;

	public static final int phone_prod_pic_bg_small = 0x7f02007a;

	public static final int phone_search_bar = 0x7f02007b;

	public static final int phone_tab_bg = 0x7f02007c;

	public static final int phone_top_bar_empty = 0x7f02007d;

	public static final int phone_top_bar_top_line = 0x7f02007e;

	public static final int phone_top_bar_top_line_large = 0x7f02007f;

	public static final int phone_top_bar_top_line_test = 0x7f020080;

	public static final int progress_drawable = 0x7f020081;

	public static final int round_rect = 0x7f020082;

	public static final int rounded_edittext = 0x7f020083;

	public static final int rumbler_bkgd = 0x7f020084;

	public static final int rumbler_sep_line = 0x7f020085;

	public static final int search_alert_image = 0x7f020086;

	public static final int search_bar = 0x7f020087;

	public static final int search_deals_btn = 0x7f020088;

	public static final int search_deals_btn_selected = 0x7f020089;

	public static final int search_products_btn = 0x7f02008a;

	public static final int search_products_btn_selected = 0x7f02008b;

	public static final int search_reviews_btn = 0x7f02008c;

	public static final int search_reviews_btn_selected = 0x7f02008d;

	public static final int shopping_icon = 0x7f02008e;

	public static final int snap_pic_border = 0x7f02008f;

	public static final int splash = 0x7f020090;

	public static final int splash_screen = 0x7f020091;

	public static final int square_rect = 0x7f020092;

	public static final int submit_btn_select = 0x7f020093;

	public static final int temp = 0x7f020094;

	public static final int tmb_top_btn = 0x7f020095;

	public static final int untitled = 0x7f020096;

	public static final int wheel_bg = 0x7f020097;

	public static final int wizecaps_stars_green0 = 0x7f020098;

	public static final int wizecaps_stars_green1 = 0x7f020099;

	public static final int wizecaps_stars_green2 = 0x7f02009a;

	public static final int wizecaps_stars_green3 = 0x7f02009b;

	public static final int wizecaps_stars_green4 = 0x7f02009c;

	public static final int wizecaps_stars_green5 = 0x7f02009d;

    }

    public static final class id {
	public static final int GPS = 0x7f070077;

	public static final int ShopSearchFragment = 0x7f070091;

	public static final int author_name = 0x7f07011e;

	public static final int authorndate = 0x7f0700b7;

	public static final int auto_focus = 0x7f070000;

	public static final int back = 0x7f070114;

	public static final int backButton = 0x7f07013a;

	public static final int back_btn = 0x7f070143;

	public static final int back_img = 0x7f0700b5;

	public static final int backbtn = 0x7f07002e;

	public static final int base_price = 0x7f070044;

	public static final int base_price_header = 0x7f070043;

	public static final int base_price_row = 0x7f070042;

	public static final int base_ship_header = 0x7f070049;

	public static final int base_ship_row = 0x7f070048;

	public static final int base_tax_header = 0x7f070046;

	public static final int base_tax_row = 0x7f070045;

	public static final int body_layout = 0x7f0700e8;

	public static final int bottomLayout = 0x7f0700a2;

	public static final int bottom_bar = 0x7f070112;

	public static final int bottom_hidden = 0x7f070024;

	public static final int bottom_line_container = 0x7f070054;

	public static final int bottom_line_text = 0x7f070056;

	public static final int bottom_line_text_header = 0x7f070055;

	public static final int buffer_view = 0x7f07003d;

	public static final int buffer_view_container = 0x7f07003b;

	public static final int business_name = 0x7f07003c;

	public static final int buttonBarLayout = 0x7f07013c;

	public static final int button_layout = 0x7f0700ab;

	public static final int cam_pb = 0x7f070021;

	public static final int cancel = 0x7f0700ae;

	public static final int cancelBtn = 0x7f07005d;

	public static final int cancel_btn = 0x7f070126;

	public static final int cancel_image = 0x7f070026;

	public static final int category = 0x7f070146;

	public static final int categoryView = 0x7f07001e;

	public static final int cell_container = 0x7f070037;

	public static final int cell_left_col = 0x7f070038;

	public static final int cell_right_col = 0x7f070039;

	public static final int choose_category = 0x7f070142;

	public static final int click_image = 0x7f070025;

	public static final int close = 0x7f07002c;

	public static final int close_activity = 0x7f07008d;

	public static final int close_button = 0x7f0700c3;

	public static final int close_selection = 0x7f0700c8;

	public static final int common_fragment = 0x7f070095;

	public static final int common_layout = 0x7f070094;

	public static final int common_surface = 0x7f070020;

	public static final int confirm_psswd_layout = 0x7f070080;

	public static final int container = 0x7f07007f;

	public static final int deal_item_product_image_loader = 0x7f07000f;

	public static final int dealsBtn = 0x7f07013e;

	public static final int decode = 0x7f070001;

	public static final int decode_failed = 0x7f070002;

	public static final int decode_succeeded = 0x7f070003;

	public static final int delete_text = 0x7f07013b;

	public static final int descriptionLayout = 0x7f0700f4;

	public static final int description_header = 0x7f070033;

	public static final int description_view = 0x7f070034;

	public static final int detail_gallery = 0x7f070065;

	public static final int detail_listview = 0x7f0700dc;

	public static final int detail_page_layout = 0x7f070063;

	public static final int detail_page_list_container = 0x7f07015d;

	public static final int detail_page_list_items = 0x7f070032;

	public static final int detail_rating_bar = 0x7f070052;

	public static final int detail_tab_specs = 0x7f070036;

	public static final int details_draggable_cover = 0x7f0700d9;

	public static final int details_image = 0x7f0700d5;

	public static final int dialog_title = 0x7f0700c2;

	public static final int done_bttn = 0x7f07010b;

	public static final int draggable_images_container = 0x7f0700f0;

	public static final int encode_failed = 0x7f070004;

	public static final int encode_succeeded = 0x7f070005;

	public static final int enter_zip_layout = 0x7f07016f;

	public static final int errorMsgLayout = 0x7f07014a;

	public static final int error_msg = 0x7f07014b;

	public static final int examplegallery = 0x7f07012a;

	public static final int facebookWebView = 0x7f07005f;

	public static final int facebook_dialog_title = 0x7f07005e;

	public static final int fb_login = 0x7f070088;

	public static final int filterButton = 0x7f070138;

	public static final int filterInfoLayout = 0x7f070060;

	public static final int filter_btn = 0x7f070144;

	public static final int filter_gallry_sel_img = 0x7f070102;

	public static final int filter_info = 0x7f070061;

	public static final int filter_layout = 0x7f07012e;

	public static final int filter_title_txt = 0x7f07012d;

	public static final int filtergallery = 0x7f070101;

	public static final int forward = 0x7f070115;

	public static final int fragmentLayout = 0x7f070096;

	public static final int from_tagprice = 0x7f0700ee;

	public static final int galleryItemCenterIcon = 0x7f07012b;

	public static final int galleryLayout = 0x7f070129;

	public static final int gallery_divider = 0x7f070068;

	public static final int google_ads = 0x7f07006a;

	public static final int header = 0x7f0700b4;

	public static final int header_bar = 0x7f0700c1;

	public static final int header_bar_rel_container = 0x7f07002d;

	public static final int heading = 0x7f0700b6;

	public static final int horizontal_sep1 = 0x7f070128;

	public static final int horizontal_sep2 = 0x7f07012c;

	public static final int hspace = 0x7f070110;

	public static final int hzlistview = 0x7f070015;

	public static final int imageView = 0x7f070028;

	public static final int image_container = 0x7f0700bc;

	public static final int image_logo = 0x7f07003a;

	public static final int img_disclosure = 0x7f0700f5;

	public static final int img_disclousure = 0x7f070159;

	public static final int img_pb = 0x7f07002a;

	public static final int img_wrapper = 0x7f0700b8;

	public static final int launch_product_query = 0x7f070006;

	public static final int layout = 0x7f07006b;

	public static final int left_arr = 0x7f070030;

	public static final int listFragmentLayout = 0x7f070092;

	public static final int list_section_layout = 0x7f070106;

	public static final int listview = 0x7f070104;

	public static final int listview_container = 0x7f0700db;

	public static final int listview_pb = 0x7f070066;

	public static final int loadMoreText = 0x7f070071;

	public static final int load_more_layout = 0x7f070070;

	public static final int loadingLayout = 0x7f070148;

	public static final int loadingText = 0x7f070073;

	public static final int loading_anim = 0x7f070107;

	public static final int loading_bar = 0x7f070149;

	public static final int loading_error_msg = 0x7f0700e1;

	public static final int loading_results_layout = 0x7f07013f;

	public static final int loading_results_radar = 0x7f070117;

	public static final int loading_text = 0x7f070108;

	public static final int location = 0x7f070074;

	public static final int location_horizontal_sep = 0x7f070078;

	public static final int logged_in_no_prod = 0x7f070079;

	public static final int logged_in_user = 0x7f07008b;

	public static final int login_flipper = 0x7f07008f;

	public static final int login_layout = 0x7f07007c;

	public static final int login_msg = 0x7f07007a;

	public static final int loginbttn = 0x7f070083;

	public static final int logout_bttn = 0x7f07008c;

	public static final int main_category = 0x7f070152;

	public static final int mapview = 0x7f07009d;

	public static final int marketingMsg = 0x7f07004c;

	public static final int match_maker_logo = 0x7f07009a;

	public static final int match_onoff = 0x7f07009c;

	public static final int my_stuff_flipper = 0x7f0700a5;

	public static final int my_stuff_tumbler = 0x7f07009f;

	public static final int narrow_results_txt = 0x7f070133;

	public static final int navigation_image = 0x7f070147;

	public static final int new_detail_page = 0x7f0700e7;

	public static final int news_date_author = 0x7f0700bf;

	public static final int news_detail = 0x7f0700b3;

	public static final int news_flipper = 0x7f0700c0;

	public static final int news_gallery = 0x7f0700b2;

	public static final int news_header_img = 0x7f0700bd;

	public static final int news_heading = 0x7f0700be;

	public static final int news_img = 0x7f0700b9;

	public static final int news_linear_layout = 0x7f0700bb;

	public static final int news_web_view = 0x7f0700ba;

	public static final int rensaria_logo = 0x7f07008e;

	public static final int nla_category_name = 0x7f0700c6;

	public static final int nla_category_tumbler = 0x7f070136;

	public static final int nla_layout = 0x7f070134;

	public static final int nla_list = 0x7f070135;

	public static final int no_history_txt = 0x7f070123;

	public static final int no_results_found = 0x7f0700e6;

	public static final int no_results_txt = 0x7f07006f;

	public static final int no_review = 0x7f070058;

	public static final int not_logged_in = 0x7f0700c9;

	public static final int num_of_sellers = 0x7f070157;

	public static final int num_sellers = 0x7f0700fb;

	public static final int old_price = 0x7f0700e0;

	public static final int open = 0x7f0700a0;

	public static final int open_exit_btn = 0x7f070016;

	public static final int originalPriceLayout = 0x7f0700de;

	public static final int page_counter = 0x7f070069;

	public static final int password = 0x7f070081;

	public static final int pb = 0x7f07006d;

	public static final int pb_bar = 0x7f070084;

	public static final int pb_layout = 0x7f07010e;

	public static final int pickerLayout = 0x7f07001d;

	public static final int price = 0x7f0700ef;

	public static final int priceText = 0x7f0700ce;

	public static final int price_draggable_cover = 0x7f0700d8;

	public static final int price_image = 0x7f0700d4;

	public static final int price_img_on1 = 0x7f0700f1;

	public static final int price_img_on2 = 0x7f0700f2;

	public static final int price_img_on3 = 0x7f0700f3;

	public static final int price_right_col = 0x7f070040;

	public static final int price_was = 0x7f0700df;

	public static final int privacy_policy_btn = 0x7f0700ca;

	public static final int processing_layout = 0x7f070027;

	public static final int processing_msg = 0x7f070086;

	public static final int processing_msgs = 0x7f070111;

	public static final int processing_txt = 0x7f070029;

	public static final int prod_webview = 0x7f07010d;

	public static final int productDetailsFragment = 0x7f070098;

	public static final int productImage = 0x7f0700cd;

	public static final int productLayout = 0x7f070097;

	public static final int productNameHeader = 0x7f0700cc;

	public static final int productPaneList = 0x7f070141;

	public static final int productPaneListFragment = 0x7f070093;

	public static final int productShoppingFragment = 0x7f07014f;

	public static final int product_desc = 0x7f0700f6;

	public static final int product_image = 0x7f0700ec;

	public static final int product_image_border = 0x7f0700eb;

	public static final int product_image_loader = 0x7f070118;

	public static final int product_label_from = 0x7f070158;

	public static final int product_name = 0x7f0700e9;

	public static final int product_old_price = 0x7f0700fd;

	public static final int product_price_low = 0x7f0700f8;

	public static final int product_price_slash = 0x7f0700fe;

	public static final int product_rating = 0x7f07004e;

	public static final int product_target_price = 0x7f0700f7;

	public static final int productsBtn = 0x7f07013d;

	public static final int profile_fragment = 0x7f070099;

	public static final int profile_layout = 0x7f070151;

	public static final int progressLayout = 0x7f070072;

	public static final int promo_msg_layout = 0x7f070082;

	public static final int quit = 0x7f070007;

	public static final int radar_fragment = 0x7f070150;

	public static final int radar_image = 0x7f0700d2;

	public static final int radar_layout = 0x7f0700e2;

	public static final int radar_list = 0x7f070119;

	public static final int radar_pb = 0x7f0700e4;

	public static final int rate_this_app_btn = 0x7f07011b;

	public static final int rating_cnt = 0x7f07006e;

	public static final int rating_star = 0x7f07006c;

	public static final int ratingsLayout = 0x7f0700d0;

	public static final int refresh = 0x7f070116;

	public static final int register = 0x7f0700ac;

	public static final int rel_layout = 0x7f07009e;

	public static final int relative_layout = 0x7f070109;

	public static final int rest_container = 0x7f0700a4;

	public static final int restart_preview = 0x7f070008;

	public static final int result_counter = 0x7f07002f;

	public static final int resultsInfoLayout = 0x7f07011c;

	public static final int results_filter_rel_layout = 0x7f070100;

	public static final int results_info = 0x7f070018;

	public static final int results_info_center = 0x7f070062;

	public static final int results_list_rel_layout = 0x7f070103;

	public static final int results_sep = 0x7f0700ff;

	public static final int return_scan_result = 0x7f070009;

	public static final int return_to_scan = 0x7f070121;

	public static final int return_to_snap = 0x7f07015b;

	public static final int review = 0x7f07011f;

	public static final int reviewInfoLayout = 0x7f070165;

	public static final int review_author = 0x7f070167;

	public static final int review_cnt = 0x7f0700d1;

	public static final int review_container = 0x7f070057;

	public static final int review_date = 0x7f070166;

	public static final int review_rating = 0x7f070162;

	public static final int review_source = 0x7f070163;

	public static final int review_text = 0x7f070169;

	public static final int review_title = 0x7f070168;

	public static final int reviews_count = 0x7f070050;

	public static final int reviews_draggable_cover = 0x7f0700da;

	public static final int reviews_image = 0x7f0700d6;

	public static final int right_arr = 0x7f070031;

	public static final int rumblerGallery = 0x7f07014d;

	public static final int ryt_arrw = 0x7f07004b;

	public static final int scan_bottom_hidden = 0x7f070013;

	public static final int scan_hist = 0x7f070122;

	public static final int scan_history_layout = 0x7f070120;

	public static final int scan_status_view = 0x7f070012;

	public static final int scan_surface = 0x7f07000c;

	public static final int scn_status_bar = 0x7f070011;

	public static final int scroll_view = 0x7f07007b;

	public static final int search_bar_layout = 0x7f070137;

	public static final int search_book_contents_failed = 0x7f07000a;

	public static final int search_book_contents_succeeded = 0x7f07000b;

	public static final int search_box = 0x7f070127;

	public static final int search_keyword_prompt = 0x7f070140;

	public static final int search_logo = 0x7f070125;

	public static final int search_seg_bar = 0x7f0700a1;

	public static final int see_store = 0x7f07003f;

	public static final int sel_category = 0x7f070145;

	public static final int sel_nla_name = 0x7f0700c7;

	public static final int sellerInfoLayout = 0x7f0700f9;

	public static final int seller_info = 0x7f0700fc;

	public static final int seller_rating = 0x7f07003e;

	public static final int seller_text = 0x7f0700fa;

	public static final int sep1 = 0x7f070051;

	public static final int sep2 = 0x7f070053;

	public static final int sep_bar = 0x7f0700a3;

	public static final int separator = 0x7f070160;

	public static final int seprator = 0x7f07016a;

	public static final int shipping = 0x7f07004a;

	public static final int shopFragmentLayout = 0x7f070090;

	public static final int shop_view_layout = 0x7f07014c;

	public static final int shopping_layout = 0x7f07014e;

	public static final int signup = 0x7f070089;

	public static final int signup_confirmpasswd = 0x7f0700a9;

	public static final int signup_email = 0x7f0700a6;

	public static final int signup_passwd = 0x7f0700a8;

	public static final int signup_processing_layout = 0x7f0700b0;

	public static final int signup_username = 0x7f0700a7;

	public static final int snap_bottom_hidden = 0x7f070156;

	public static final int snap_hist = 0x7f07015c;

	public static final int snap_history_layout = 0x7f07015a;

	public static final int snap_status_bar = 0x7f070154;

	public static final int snap_status_view = 0x7f070155;

	public static final int snap_surface = 0x7f070153;

	public static final int sort_button = 0x7f070105;

	public static final int sort_by_lbl = 0x7f07001b;

	public static final int sort_by_txt = 0x7f070130;

	public static final int sort_by_val = 0x7f07001c;

	public static final int sort_gallery_sel_img = 0x7f070132;

	public static final int sort_options_gallery = 0x7f070131;

	public static final int space = 0x7f0700e3;

	public static final int spacer = 0x7f070085;

	public static final int spacer1 = 0x7f0700b1;

	public static final int spacerH = 0x7f0700af;

	public static final int spacerW = 0x7f0700ad;

	public static final int spec_header = 0x7f07015e;

	public static final int spec_value = 0x7f07015f;

	public static final int specifications_header = 0x7f070035;

	public static final int stackTrace = 0x7f07002b;

	public static final int startPrice = 0x7f0700cf;

	public static final int startPriceLayout = 0x7f0700dd;

	public static final int status_bar = 0x7f070022;

	public static final int status_view = 0x7f070023;

	public static final int sub_layout_price = 0x7f0700ea;

	public static final int sub_vertical_layout_price = 0x7f0700ed;

	public static final int submit_button = 0x7f07012f;

	public static final int tabCoverLayout = 0x7f0700d7;

	public static final int tabLayout = 0x7f0700d3;

	public static final int tap_to_enter = 0x7f070170;

	public static final int tax = 0x7f070047;

	public static final int terms_of_use_btn = 0x7f0700cb;

	public static final int textView1 = 0x7f07007d;

	public static final int textView2 = 0x7f070087;

	public static final int text_msg = 0x7f070010;

	public static final int text_view = 0x7f070067;

	public static final int text_view_grp = 0x7f070139;

	public static final int textmsg = 0x7f07009b;

	public static final int title = 0x7f07008a;

	public static final int toggleButton1 = 0x7f0700aa;

	public static final int top = 0x7f070064;

	public static final int topLayout = 0x7f07011d;

	public static final int top_header_bar = 0x7f07010a;

	public static final int top_search_bar = 0x7f070124;

	public static final int toplevellayout = 0x7f07001f;

	public static final int total_price = 0x7f070041;

	public static final int total_results_cnt = 0x7f07001a;

	public static final int total_results_lbl = 0x7f070019;

	public static final int tumbler_data_loader_anim = 0x7f070017;

	public static final int tumbler_layout = 0x7f070014;

	public static final int txt_msg = 0x7f07011a;

	public static final int update = 0x7f070076;

	public static final int updateBtn = 0x7f07005c;

	public static final int user_review_header = 0x7f070161;

	public static final int user_review_title = 0x7f070164;

	public static final int username = 0x7f07007e;

	public static final int viewfinder_rel_layout = 0x7f07000d;

	public static final int viewfinder_view = 0x7f07000e;

	public static final int webView = 0x7f0700c5;

	public static final int webview_bttns = 0x7f070113;

	public static final int webview_container = 0x7f07010c;

	public static final int webview_pb = 0x7f07010f;

	public static final int webview_scrollbar = 0x7f0700c4;

	public static final int wheel_text_view = 0x7f07016b;

	public static final int wize_rating_text = 0x7f07004f;

	public static final int wize_review_capsule = 0x7f07004d;

	public static final int zip_code_prompt = 0x7f07016e;

	public static final int zip_code_result = 0x7f070171;

	public static final int zipcode = 0x7f070075;

	public static final int zipcodeLayout = 0x7f070059;

	public static final int zipcode_details = 0x7f0700e5;

	public static final int zipcode_field = 0x7f07005b;

	public static final int zipcode_item_layout = 0x7f07016c;

	public static final int zipcode_prompt_layout = 0x7f07016d;

	public static final int zipcode_title = 0x7f07005a;

    }

    public static final class layout {
	public static final int account_creation = 0x7f030000;

	public static final int account_creation_dialog = 0x7f030001;

	public static final int capture = 0x7f030002;

	public static final int category_picker_view = 0x7f030003;

	public static final int category_shopping_fragment = 0x7f030004;

	public static final int common = 0x7f030005;

	public static final int crash_report = 0x7f030006;

	public static final int detail_page_container = 0x7f030007;

	public static final int detail_page_detail_tab = 0x7f030008;

	public static final int detail_page_list_item = 0x7f030009;

	public static final int detail_page_review_tag = 0x7f03000a;

	public static final int enter_zipcode = 0x7f03000b;

	public static final int facebook_dialog = 0x7f03000c;

	public static final int filter_cell_layout = 0x7f03000d;

	public static final int gallery_details_page = 0x7f03000e;

	public static final int gallery_item = 0x7f03000f;

	public static final int gallery_item_no_divider = 0x7f030010;

	public static final int gallery_navigation_layout = 0x7f030011;

	public static final int google_ad_view = 0x7f030012;

	public static final int histogram_layout = 0x7f030013;

	public static final int list_empty_view = 0x7f030014;

	public static final int load_more = 0x7f030015;

	public static final int location_view = 0x7f030016;

	public static final int logged_in_no_radar_items = 0x7f030017;

	public static final int login = 0x7f030018;

	public static final int login_activity_view = 0x7f030019;

	public static final int login_confirmed = 0x7f03001a;

	public static final int login_dialog = 0x7f03001b;

	public static final int login_flipper = 0x7f03001c;

	public static final int login_page = 0x7f03001d;

	public static final int main = 0x7f03001e;

	public static final int main_fragment_activity = 0x7f03001f;

	public static final int matchmaker = 0x7f030020;

	public static final int my_map_activity = 0x7f030021;

	public static final int my_map_fragment = 0x7f030022;

	public static final int my_stuff_login_view = 0x7f030023;

	public static final int mystuff = 0x7f030024;

	public static final int new_user_sign_up_page = 0x7f030025;

	public static final int news = 0x7f030026;

	public static final int news_detail = 0x7f030027;

	public static final int news_item = 0x7f030028;

	public static final int news_wrapper = 0x7f030029;

	public static final int rensaria_dialog = 0x7f03002a;

	public static final int nla_category_list_item = 0x7f03002b;

	public static final int not_logged_in = 0x7f03002c;

	public static final int price_empty_view = 0x7f03002d;

	public static final int privacy_settings = 0x7f03002e;

	public static final int product_details = 0x7f03002f;

	public static final int product_details_page = 0x7f030030;

	public static final int product_pane_list_item = 0x7f030031;

	public static final int product_pane_list_view = 0x7f030032;

	public static final int product_webview = 0x7f030033;

	public static final int radar_layout = 0x7f030034;

	public static final int radar_list_view = 0x7f030035;

	public static final int ratethisapp = 0x7f030036;

	public static final int results_sort_info_layout = 0x7f030037;

	public static final int reviews_list_item = 0x7f030038;

	public static final int scan_history = 0x7f030039;

	public static final int search_bar_layout = 0x7f03003a;

	public static final int search_filter_view = 0x7f03003b;

	public static final int search_view = 0x7f03003c;

	public static final int shop_category_header_view = 0x7f03003d;

	public static final int shop_category_list_item = 0x7f03003e;

	public static final int shop_loading_view = 0x7f03003f;

	public static final int shop_view = 0x7f030040;

	public static final int single_wheel = 0x7f030041;

	public static final int snap = 0x7f030042;

	public static final int snap_hist_item = 0x7f030043;

	public static final int snap_history = 0x7f030044;

	public static final int spec_layout = 0x7f030045;

	public static final int splash = 0x7f030046;

	public static final int suggestive_list = 0x7f030047;

	public static final int user_review_layout = 0x7f030048;

	public static final int view_flipper = 0x7f030049;

	public static final int wheel_bg = 0x7f03004a;

	public static final int wheel_view = 0x7f03004b;

	public static final int wheel_view_txt_item = 0x7f03004c;

	public static final int zipcode_entry_list_item = 0x7f03004d;

    }

    public static final class raw {
	public static final int beep = 0x7f050000;
    }

    public static final class string {
	public static final int accnt_creation_promo_toggle_msg = 0x7f080080;

	public static final int account_creation_msg = 0x7f08007f;

	public static final int api_password = 0x7f0800a5;

	public static final int api_user_name = 0x7f0800a6;

	public static final int app_name = 0x7f080000;

	public static final int app_review_text_msg = 0x7f08008a;

	public static final int application_global_currency_symbol = 0x7f080024;

	public static final int at = 0x7f08003f;

	public static final int author_by = 0x7f080057;

	public static final int author_name = 0x7f080053;

	public static final int back = 0x7f08004f;

	public static final int barcode_msg = 0x7f080065;

	public static final int base_price_label = 0x7f08006b;

	public static final int browser_txt_Browser = 0x7f08008d;

	public static final int cancel = 0x7f08002d;

	public static final int clear = 0x7f08002e;

	public static final int complete = 0x7f08003a;

	public static final int confirm = 0x7f08002f;

	public static final int confirm_pswd_hint = 0x7f0800a1;

	public static final int create_accnt_register = 0x7f080081;

	public static final int deals = 0x7f08004a;

	public static final int debugmode = 0x7f08006e;

	public static final int desc_close_activity = 0x7f0800a3;

	public static final int desc_separator = 0x7f0800a2;

	public static final int desc_separator_bar = 0x7f0800a4;

	public static final int detail_page_no_desc = 0x7f080026;

	public static final int detail_review_rating_bar_left_col = 0x7f080028;

	public static final int detailpage_results = 0x7f080023;

	public static final int detailpage_results_reviewcnt = 0x7f080025;

	public static final int details = 0x7f080059;

	public static final int details_zipcode_messg = 0x7f08009a;

	public static final int dhiraj_map_debug_key = 0x7f080001;

	public static final int done = 0x7f08008f;

	public static final int email_hint = 0x7f08009d;

	public static final int email_username_hint = 0x7f08009f;

	public static final int enter_zip = 0x7f080060;

	public static final int error_invalid_password = 0x7f080096;

	public static final int error_invalid_username = 0x7f080097;

	public static final int error_login_error = 0x7f080098;

	public static final int error_password_not_matching = 0x7f080095;

	public static final int error_server_error = 0x7f080093;

	public static final int error_signup_fatal_error = 0x7f080099;

	public static final int error_valid_password = 0x7f080092;

	public static final int error_valid_user_name = 0x7f080091;

	public static final int error_zipcode_invalied = 0x7f080094;

	public static final int eventType_param = 0x7f080038;

	public static final int filter = 0x7f080047;

	public static final int filter_display_best_match = 0x7f08001b;

	public static final int filter_display_best_selling = 0x7f080021;

	public static final int filter_display_date_added = 0x7f08001f;

	public static final int filter_display_high_to_low = 0x7f08001d;

	public static final int filter_display_low_to_high = 0x7f08001c;

	public static final int filter_display_num_sellers = 0x7f080020;

	public static final int filter_display_product_rating = 0x7f08001e;

	public static final int filter_gallery_best_match = 0x7f080014;

	public static final int filter_gallery_best_selling = 0x7f08001a;

	public static final int filter_gallery_date_added = 0x7f080018;

	public static final int filter_gallery_high_to_low = 0x7f080016;

	public static final int filter_gallery_low_to_high = 0x7f080015;

	public static final int filter_gallery_num_sellers = 0x7f080019;

	public static final int filter_gallery_product_rating = 0x7f080017;

	public static final int filter_title = 0x7f080054;

	public static final int filter_toast_msg = 0x7f08003e;

	public static final int go_text_msg = 0x7f08008b;

	public static final int go_to = 0x7f080041;

	public static final int gps_btn_text = 0x7f08007b;

	public static final int img_srch_txt_msg = 0x7f080089;

	public static final int internet_error_title = 0x7f080033;

	public static final int invalid_zipcode = 0x7f080045;

	public static final int landingpage_edittext_hint = 0x7f080004;

	public static final int landingpage_hzpkr_barcode = 0x7f080009;

	public static final int landingpage_hzpkr_deals = 0x7f080008;

	public static final int landingpage_hzpkr_mystuff = 0x7f080007;

	public static final int landingpage_hzpkr_news = 0x7f08000b;

	public static final int landingpage_hzpkr_products = 0x7f080005;

	public static final int landingpage_hzpkr_radar = 0x7f080006;

	public static final int landingpage_hzpkr_snap = 0x7f08000a;

	public static final int landingpage_loading_error = 0x7f080012;

	public static final int landingpage_loading_noresult = 0x7f080010;

	public static final int landingpage_loading_processing = 0x7f080011;

	public static final int landingpage_resultlist_loadmore = 0x7f080022;

	public static final int landingpage_roundbtn_exit = 0x7f08000c;

	public static final int landingpage_roundbtn_open = 0x7f08000d;

	public static final int landingpage_roundbtn_show = 0x7f08000e;

	public static final int landingpage_roundbtn_sort = 0x7f08000f;

	public static final int loading_error = 0x7f080063;

	public static final int log_in_confirm_msg = 0x7f080083;

	public static final int log_in_processing_msg = 0x7f080084;

	public static final int login = 0x7f080079;

	public static final int login_btn_text = 0x7f08007a;

	public static final int login_dialog_facebook_message = 0x7f080070;

	public static final int login_dialog_facebook_title = 0x7f08006f;

	public static final int login_dialog_rensaria_error_message = 0x7f080074;

	public static final int login_dialog_rensaria_error_title = 0x7f080073;

	public static final int login_dialog_rensaria_failure_message = 0x7f080072;

	public static final int login_dialog_rensaria_failure_title = 0x7f080071;

	public static final int login_no_account = 0x7f08007c;

	public static final int login_signup = 0x7f08007d;

	public static final int logout = 0x7f08007e;

	public static final int market_details_uri = 0x7f080090;

	public static final int match_maker_msg = 0x7f08008c;

	public static final int narrow_results = 0x7f080044;

	public static final int new_accnt_cancel = 0x7f080082;

	public static final int news_header_content_desc = 0x7f080086;

	public static final int next_arrow_cd = 0x7f080087;

	public static final int rensaria_error_ok_button = 0x7f08002b;

	public static final int rensaria_internet_error_message = 0x7f08002a;

	public static final int rensaria_internet_error_title = 0x7f080029;

	public static final int no_hist_yet = 0x7f08006a;

	public static final int no_news_msg = 0x7f080088;

	public static final int no_results = 0x7f08004c;

	public static final int no_reviews = 0x7f080056;

	public static final int node = 0x7f080030;

	public static final int not_available = 0x7f080085;

	public static final int of = 0x7f080046;

	public static final int okay = 0x7f08002c;

	public static final int open = 0x7f08008e;

	public static final int page = 0x7f080034;

	public static final int password_hint = 0x7f0800a0;

	public static final int perpage = 0x7f08003b;

	public static final int price = 0x7f080058;

	public static final int price_from = 0x7f080050;

	public static final int price_was = 0x7f080052;

	public static final int privacy_policy = 0x7f08009b;

	public static final int product_details_error = 0x7f080013;

	public static final int production_map_key = 0x7f080003;

	public static final int products = 0x7f080049;

	public static final int psort = 0x7f080036;

	public static final int query = 0x7f080031;

	public static final int ram_map_debug_key = 0x7f080002;

	public static final int recommendation = 0x7f080032;

	public static final int results = 0x7f08004d;

	public static final int return_to_scan = 0x7f080067;

	public static final int return_to_snap = 0x7f080069;

	public static final int reviews = 0x7f08004b;

	public static final int scan_history = 0x7f080066;

	public static final int search = 0x7f08003c;

	public static final int search_prompt = 0x7f08003d;

	public static final int see_store = 0x7f08005a;

	public static final int sellers = 0x7f080040;

	public static final int server_error_message = 0x7f080064;

	public static final int server_error_title = 0x7f080062;

	public static final int shipping_label = 0x7f08006d;

	public static final int signup_dialog_rensaria_message_email_registered = 0x7f080077;

	public static final int signup_dialog_rensaria_message_invalid_inputs = 0x7f080076;

	public static final int signup_dialog_rensaria_message_username_exists = 0x7f080078;

	public static final int signup_dialog_rensaria_title = 0x7f080075;

	public static final int snap_history = 0x7f080068;

	public static final int sort_by = 0x7f080042;

	public static final int sort_by_param = 0x7f080043;

	public static final int sort_filter_param = 0x7f080037;

	public static final int start_param = 0x7f080048;

	public static final int start_price = 0x7f08004e;

	public static final int submit = 0x7f080055;

	public static final int suggest = 0x7f080039;

	public static final int tap_to_enter = 0x7f08005d;

	public static final int tax_label = 0x7f08006c;

	public static final int tax_shipping_label = 0x7f08005c;

	public static final int terms_of_use = 0x7f08009c;

	public static final int token = 0x7f080035;

	public static final int update_btn_txt = 0x7f08005b;

	public static final int username_hint = 0x7f08009e;

	public static final int webview_back_confirm = 0x7f080027;

	public static final int wize_rating = 0x7f080051;

	public static final int zip = 0x7f08005e;

	public static final int zip_code_update = 0x7f080061;

	public static final int zipcode = 0x7f08005f;

    }

    public static final class styleable {

	public static final int[] ViewfinderView = {};

    }
}
