package net.dalrezo.aidetect;

public final class R {
  private R() {}

  public static final class anim {
    public static final int popupwindow_scale_in = 2130772019;

    public static final int popupwindow_scale_out = 2130772020;

    private anim() {}
  }

  public static final class attr {
    public static final int cameraHeight = 2130968768;

    public static final int cameraID = 2130968769;

    public static final int cameraWidth = 2130968770;

    public static final int camera_id = 2130968771;

    public static final int frameBgColor = 2130969005;

    public static final int frameInsideHeight = 2130969006;

    public static final int frameInsideHeightPercent = 2130969007;

    public static final int frameInsideWidth = 2130969008;

    public static final int frameInsideWidthPercent = 2130969009;

    public static final int show_fps = 2130969475;

    private attr() {}
  }

  public static final class color {
    public static final int colorAccent = 2131099801;

    public static final int colorDetectView = 2131099803;

    public static final int colorPrimary = 2131099805;

    public static final int colorPrimaryDark = 2131099806;

    public static final int frame_view_mask_bg = 2131099895;

    public static final int tv_switch_type_selector = 2131100140;

    private color() {}
  }

  public static final class drawable {
    public static final int bar_back_dark = 2131230858;

    public static final int bar_back_w = 2131230859;

    public static final int bar_cancel_w = 2131230863;

    public static final int bg_mix_bottom_shape = 2131230977;

    public static final int bg_mix_top_shape = 2131230978;

    public static final int bg_start_recorder_shape = 2131231032;

    public static final int bg_stop_recorder_shape = 2131231034;

    public static final int black_stroke_shape = 2131231051;

    public static final int black_stroke_shape_left = 2131231052;

    public static final int black_stroke_shape_left_select = 2131231053;

    public static final int black_stroke_shape_right = 2131231054;

    public static final int black_stroke_shape_right_select = 2131231055;

    public static final int black_stroke_shape_select = 2131231056;

    public static final int btn_cancel = 2131231068;

    public static final int btn_capture_disable = 2131231069;

    public static final int btn_capture_enable = 2131231070;

    public static final int btn_capture_selector = 2131231071;

    public static final int btn_guide_know_while_shape = 2131231083;

    public static final int btn_mix_cancel_dark = 2131231086;

    public static final int btn_mix_capture_disable = 2131231087;

    public static final int btn_mix_capture_enable = 2131231088;

    public static final int btn_mix_capture_selector = 2131231089;

    public static final int btn_mix_delete = 2131231090;

    public static final int btn_mix_more_setting = 2131231091;

    public static final int custom_cancle = 2131231166;

    public static final int custom_save = 2131231170;

    public static final int ic_back = 2131231324;

    public static final int ic_guide = 2131231353;

    public static final int ic_toggle_off = 2131231470;

    public static final int ic_toggle_on = 2131231471;

    public static final int ico_camera_setting = 2131231487;

    public static final int icon_arrow_white_left = 2131231494;

    public static final int iv_mix_check = 2131231632;

    public static final int iv_mix_check_disable = 2131231633;

    public static final int iv_mix_check_enable = 2131231634;

    public static final int iv_mix_check_selector = 2131231635;

    public static final int line_shape = 2131231664;

    public static final int oval_white_shape = 2131231844;

    public static final int rb_mix_switch_left_selector = 2131231912;

    public static final int rb_mix_switch_left_shape = 2131231913;

    public static final int rb_mix_switch_right_selector = 2131231914;

    public static final int rb_mix_switch_right_shape = 2131231915;

    public static final int rect_white_shape = 2131231970;

    public static final int red_stroke_shape = 2131231977;

    public static final int rg_mix_switch_shape = 2131231989;

    public static final int stitch_bottom = 2131232095;

    public static final int stitch_left = 2131232096;

    public static final int stitch_no = 2131232097;

    public static final int stitch_right = 2131232098;

    public static final int stitch_top = 2131232099;

    public static final int stitch_yes = 2131232100;

    public static final int tanchuang = 2131232128;

    public static final int targetwhite = 2131232129;

    public static final int targetyellow = 2131232130;

    public static final int tv_image_count_shape = 2131232201;

    public static final int white_stroke_shape = 2131232266;

    public static final int widget_toggle_row_selector = 2131232267;

    private drawable() {}
  }

  public static final class id {
    public static final int add_task_layout = 2131361930;

    public static final int any = 2131361987;

    public static final int back = 2131362047;

    public static final int bt_take_photo = 2131362072;

    public static final int btn_capture = 2131362095;

    public static final int btn_delete = 2131362102;

    public static final int btn_guide = 2131362118;

    public static final int btn_know = 2131362121;

    public static final int btn_setting = 2131362138;

    public static final int btn_submit = 2131362141;

    public static final int camera_preview = 2131362166;

    public static final int camera_setting_iv = 2131362168;

    public static final int cancel_btn = 2131362170;

    public static final int cancel_custom = 2131362172;

    public static final int capture_btn = 2131362176;

    public static final int cbt_button = 2131362198;

    public static final int chronometer = 2131362218;

    public static final int close_button = 2131362228;

    public static final int constraintLayout = 2131362256;

    public static final int cv = 2131362328;

    public static final int focus_imageView = 2131362541;

    public static final int front = 2131362692;

    public static final int fuzzy_iv = 2131362695;

    public static final int high_light_view = 2131362735;

    public static final int img_agin = 2131362839;

    public static final int img_bottom = 2131362842;

    public static final int img_cancle = 2131362845;

    public static final int img_confirm = 2131362847;

    public static final int img_enable = 2131362849;

    public static final int img_left = 2131362852;

    public static final int img_right = 2131362864;

    public static final int img_show = 2131362867;

    public static final int img_top = 2131362874;

    public static final int iv_flash = 2131363011;

    public static final int iv_image = 2131363014;

    public static final int iv_red_stroke = 2131363030;

    public static final int ll_flash = 2131363201;

    public static final int ll_image = 2131363202;

    public static final int ll_submit = 2131363208;

    public static final int lly_save_photo = 2131363214;

    public static final int lly_save_photo2 = 2131363215;

    public static final int nav = 2131363369;

    public static final int nav_bar_title = 2131363372;

    public static final int pop_layout2 = 2131363514;

    public static final int rb_single = 2131363591;

    public static final int rb_splice = 2131363592;

    public static final int recorder_view = 2131363624;

    public static final int result_layout = 2131363673;

    public static final int rg_switch_type = 2131363679;

    public static final int rl_title = 2131363693;

    public static final int rly_record_end = 2131363700;

    public static final int rly_record_start = 2131363701;

    public static final int root = 2131363715;

    public static final int save_btn = 2131363734;

    public static final int shake_iv = 2131363819;

    public static final int surfaceView = 2131363947;

    public static final int team_member_layout = 2131364022;

    public static final int tip_text = 2131364081;

    public static final int tv_argeement_star = 2131364181;

    public static final int tv_back = 2131364185;

    public static final int tv_cancle = 2131364191;

    public static final int tv_flash_light_tip = 2131364228;

    public static final int tv_high = 2131364236;

    public static final int tv_image_count = 2131364239;

    public static final int tv_line = 2131364253;

    public static final int tv_low = 2131364258;

    public static final int tv_mid = 2131364262;

    public static final int tv_position = 2131364301;

    public static final int tv_right_tip = 2131364319;

    public static final int tv_submit = 2131364347;

    public static final int tv_test = 2131364352;

    public static final int tv_tip = 2131364356;

    public static final int tv_tip_blur = 2131364357;

    public static final int tv_tip_camera = 2131364358;

    public static final int tv_tip_status = 2131364361;

    public static final int video_view = 2131364424;

    public static final int view_detect = 2131364436;

    public static final int view_grid = 2131364438;

    public static final int view_pager = 2131364442;

    public static final int view_recorder_start_click = 2131364444;

    private id() {}
  }

  public static final class layout {
    public static final int activity_customcamera = 2131558448;

    public static final int activity_detect = 2131558454;

    public static final int activity_mix_camera = 2131558470;

    public static final int activity_mix_camerax = 2131558471;

    public static final int activity_review = 2131558493;

    public static final int activity_video_input = 2131558508;

    public static final int activity_view_pager = 2131558509;

    public static final int item_camera_single_guide_four = 2131558679;

    public static final int item_camera_single_guide_know = 2131558680;

    public static final int item_camera_single_guide_one = 2131558681;

    public static final int item_camera_single_guide_three = 2131558682;

    public static final int item_camera_single_guide_three_only = 2131558683;

    public static final int item_camera_single_guide_two = 2131558684;

    public static final int item_camera_single_guide_two_only = 2131558685;

    public static final int item_camera_splice_guide_know = 2131558686;

    public static final int item_camera_splice_guide_one = 2131558687;

    public static final int item_grid_line = 2131558707;

    public static final int popwin_share = 2131559117;

    public static final int view_recorder = 2131559199;

    private layout() {}
  }

  public static final class string {
    public static final int ai_config_null = 2131951656;

    public static final int ai_js_update_error_current_new_version = 2131951657;

    public static final int ai_js_update_error_download_url_null = 2131951658;

    public static final int app_name = 2131951679;

    public static final int camera_init_fail = 2131951793;

    public static final int compress_result_input_output = 2131951818;

    public static final int dont_have_camera_error = 2131951871;

    public static final int dont_have_front_camera = 2131951872;

    public static final int fail_when_camera_try_autofocus = 2131951948;

    public static final int only_have_one_camera = 2131952257;

    private string() {}
  }

  public static final class style {
    public static final int AnimTools = 2132017157;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CameraBridgeViewBase = {
      2130968771, 2130969475
    };

    public static final int CameraBridgeViewBase_camera_id = 0;

    public static final int CameraBridgeViewBase_show_fps = 1;

    public static final int[] CameraSurfaceView = {
      2130968768, 2130968769, 2130968770
    };

    public static final int CameraSurfaceView_cameraHeight = 0;

    public static final int CameraSurfaceView_cameraID = 1;

    public static final int CameraSurfaceView_cameraWidth = 2;

    public static final int[] FrameView = {
      2130969005, 2130969006, 2130969007, 2130969008, 2130969009
    };

    public static final int FrameView_frameBgColor = 0;

    public static final int FrameView_frameInsideHeight = 1;

    public static final int FrameView_frameInsideHeightPercent = 2;

    public static final int FrameView_frameInsideWidth = 3;

    public static final int FrameView_frameInsideWidthPercent = 4;

    private styleable() {}
  }

  public static final class xml {
    public static final int takephotoprovider_paths = 2132148233;

    private xml() {}
  }
}
