/*
 * Maps each of 447 names to a distinct int id. The values rise by exactly one from 2131230720 to
 * 2131231166, in the same order as the names sort by character code. Every field is public, static
 * and final, so callers read the table through the class name and nothing can change a value once
 * class initialization is done. Most fields get their value in the declaration and are
 * compile-time constants. The rest are blank finals set in the static block at the end, which
 * fills the gaps those declarations leave, so both kinds form one unbroken run with no repeated
 * value.
 */
package app.resources;

/**
 * The class is final and holds only static fields, so it cannot be subclassed and is used only
 * through the class name. Because the values are consecutive and follow name order, any new name
 * must take the slot where it sorts. Every value after that slot then moves up by one, in the
 * declarations and in the static block alike, or two names would share an id.
 */
public final class ResourceIds {
    /**
     * First and smallest value in the run. Uppercase names come before all lowercase ones because
     * 'A' through 'Z' have lower character codes than 'a' through 'z', so ALT through SYM take
     * 2131230720 through 2131230725.
     */
    public static final int ALT = 2131230720;
    public static final int CTRL = 2131230721;
    public static final int FUNCTION = 2131230722;
    public static final int META = 2131230723;
    public static final int SHIFT = 2131230724;
    public static final int SYM = 2131230725;
    /**
     * This comes before the numbered custom actions because 'a' in "action" sorts below 'c' in
     * "custom" at the first point where the two names differ.
     */
    public static final int accessibility_action_clickable_span = 2131230726;
    /**
     * The suffixes sort as text, not as numbers. _0 gets 2131230727, then _1 gets 2131230728 and
     * _10 gets 2131230729, while _2 only comes at 2131230739, after _10 through _19.
     */
    public static final int accessibility_custom_action_0 = 2131230727;
    public static final int accessibility_custom_action_1 = 2131230728;
    public static final int accessibility_custom_action_10 = 2131230729;
    public static final int accessibility_custom_action_11 = 2131230730;
    public static final int accessibility_custom_action_12 = 2131230731;
    public static final int accessibility_custom_action_13 = 2131230732;
    public static final int accessibility_custom_action_14 = 2131230733;
    public static final int accessibility_custom_action_15 = 2131230734;
    public static final int accessibility_custom_action_16 = 2131230735;
    public static final int accessibility_custom_action_17 = 2131230736;
    public static final int accessibility_custom_action_18 = 2131230737;
    public static final int accessibility_custom_action_19 = 2131230738;
    /**
     * Worked example of text order: "_2" sorts after "_19" because '2' is above '1', so this id
     * (2131230739) is eleven above _1's 2131230728. The ten ids _10 through _19 sit between them.
     */
    public static final int accessibility_custom_action_2 = 2131230739;
    public static final int accessibility_custom_action_20 = 2131230740;
    public static final int accessibility_custom_action_21 = 2131230741;
    public static final int accessibility_custom_action_22 = 2131230742;
    public static final int accessibility_custom_action_23 = 2131230743;
    public static final int accessibility_custom_action_24 = 2131230744;
    public static final int accessibility_custom_action_25 = 2131230745;
    public static final int accessibility_custom_action_26 = 2131230746;
    public static final int accessibility_custom_action_27 = 2131230747;
    public static final int accessibility_custom_action_28 = 2131230748;
    public static final int accessibility_custom_action_29 = 2131230749;
    public static final int accessibility_custom_action_3 = 2131230750;
    public static final int accessibility_custom_action_30 = 2131230751;
    public static final int accessibility_custom_action_31 = 2131230752;
    /**
     * Digits sort as single characters, so _4 comes after _31 and takes 2131230753. The run of 32
     * numbered actions ends with _9 at 2131230758.
     */
    public static final int accessibility_custom_action_4 = 2131230753;
    public static final int accessibility_custom_action_5 = 2131230754;
    public static final int accessibility_custom_action_6 = 2131230755;
    public static final int accessibility_custom_action_7 = 2131230756;
    public static final int accessibility_custom_action_8 = 2131230757;
    public static final int accessibility_custom_action_9 = 2131230758;
    /**
     * "action0" comes before "action_bar" because '0' has a lower character code than '_'. That
     * gives it 2131230759, one below action_bar's 2131230760.
     */
    public static final int action0 = 2131230759;
    public static final int action_bar = 2131230760;
    public static final int action_bar_activity_content = 2131230761;
    public static final int action_bar_container = 2131230762;
    public static final int action_bar_root = 2131230763;
    public static final int action_bar_spinner = 2131230764;
    public static final int action_bar_subtitle = 2131230765;
    public static final int action_bar_title = 2131230766;
    public static final int action_container = 2131230767;
    public static final int action_context_bar = 2131230768;
    public static final int action_divider = 2131230769;
    public static final int action_image = 2131230770;
    public static final int action_menu_divider = 2131230771;
    public static final int action_menu_presenter = 2131230772;
    public static final int action_mode_bar = 2131230773;
    public static final int action_mode_bar_stub = 2131230774;
    public static final int action_mode_close_button = 2131230775;
    public static final int action_text = 2131230776;
    public static final int actions = 2131230777;
    public static final int activity_chooser_view_content = 2131230778;
    public static final int add = 2131230779;
    public static final int adjust_height = 2131230780;
    public static final int adjust_width = 2131230781;
    public static final int alertTitle = 2131230782;
    public static final int all = 2131230783;
    public static final int always = 2131230784;
    public static final int amu_text = 2131230785;
    public static final int async = 2131230786;
    public static final int auto = 2131230787;
    public static final int barrier = 2131230788;
    public static final int beginning = 2131230789;
    public static final int blocking = 2131230790;
    public static final int bottom = 2131230791;
    /**
     * First blank final. It is declared without a value, and the static block must assign it
     * exactly once. Its value there, 2131230792, fits the slot between bottom (2131230791) and
     * bs_student (2131230795). A value that broke the run would clash with another name's id.
     */
    public static final int bottomScanner;
    /**
     * Filled in the static block with 2131230793. "bottomS..." sorts after "bottom" because a name
     * that is a prefix of another comes first.
     */
    public static final int bottomSheet;
    public static final int bottomSheetTripName;
    /**
     * Holds 2131230795. The three blank finals above it take 2131230792 through 2131230794, so the
     * run stays unbroken across the change from block-assigned to declared values.
     */
    public static final int bs_student = 2131230795;
    /**
     * The ten btn... blank finals take 2131230796 through 2131230805 in name order. Uppercase
     * letters sort below '_', so all of them come before btn_close at 2131230806.
     */
    public static final int btnAddPoint;
    public static final int btnConnect;
    public static final int btnEndPoint;
    public static final int btnLogin;
    public static final int btnSavePoint;
    public static final int btnSaveTrip;
    public static final int btnSendOtp;
    public static final int btnStartPoint;
    public static final int btnSubmit;
    public static final int btnVerify;
    /**
     * Comes right after btnVerify (2131230805) because '_' sorts above every uppercase letter,
     * including 'V'.
     */
    public static final int btn_close = 2131230806;
    public static final int btn_dialog_no = 2131230807;
    public static final int btn_dialog_yes = 2131230808;
    public static final int btn_save = 2131230809;
    public static final int buttonPanel = 2131230810;
    public static final int cancel_action = 2131230811;
    public static final int cardView = 2131230812;
    /**
     * Blank final set to 2131230813, between cardView (2131230812) and center (2131230814). "cb"
     * sorts between "ca" and "ce".
     */
    public static final int cbAllStudents;
    public static final int center = 2131230814;
    public static final int center_horizontal = 2131230815;
    public static final int center_vertical = 2131230816;
    public static final int chains = 2131230817;
    public static final int change_language = 2131230818;
    public static final int change_server = 2131230819;
    public static final int checkbox = 2131230820;
    public static final int checked = 2131230821;
    /**
     * Set in the static block to 2131230822. "chk" sorts after "checked" (2131230821) and before
     * "chronometer" (2131230823) because 'k' lies between 'e' and 'r'.
     */
    public static final int chkAttendance;
    public static final int chronometer = 2131230823;
    public static final int clip_horizontal = 2131230824;
    public static final int clip_vertical = 2131230825;
    public static final int collapseActionView = 2131230826;
    public static final int constraintLayout = 2131230827;
    public static final int container = 2131230828;
    public static final int content = 2131230829;
    public static final int contentPanel = 2131230830;
    public static final int coordinator = 2131230831;
    public static final int custom = 2131230832;
    public static final int customPanel = 2131230833;
    public static final int cvNavigation = 2131230834;
    public static final int dark = 2131230835;
    public static final int decor_content_parent = 2131230836;
    public static final int default_activity_button = 2131230837;
    public static final int design_bottom_sheet = 2131230838;
    public static final int design_menu_item_action_area = 2131230839;
    public static final int design_menu_item_action_area_stub = 2131230840;
    public static final int design_menu_item_text = 2131230841;
    public static final int design_navigation_view = 2131230842;
    public static final int dialog_button = 2131230843;
    public static final int dimensions = 2131230844;
    public static final int direct = 2131230845;
    public static final int disableHome = 2131230846;
    public static final int dividerTripTime = 2131230847;
    public static final int edit_query = 2131230848;
    public static final int end = 2131230849;
    public static final int end_padder = 2131230850;
    public static final int enterAlways = 2131230851;
    public static final int enterAlwaysCollapsed = 2131230852;
    /**
     * The four et... blank finals take 2131230853 through 2131230856. exitUntilCollapsed follows
     * at 2131230857 because "ex" sorts after "et".
     */
    public static final int etMobileNo;
    public static final int etPassword;
    public static final int etSchoolId;
    public static final int etTripName;
    public static final int exitUntilCollapsed = 2131230857;
    public static final int expand_activities_button = 2131230858;
    public static final int expanded_menu = 2131230859;
    /**
     * The four fab... blank finals take 2131230860 through 2131230863 in name order. The declared
     * constant fill resumes the run at 2131230864.
     */
    public static final int fabAddStudent;
    public static final int fabCreateTrip;
    public static final int fabStartTrip;
    public static final int fabTimeTable;
    public static final int fill = 2131230864;
    public static final int fill_horizontal = 2131230865;
    public static final int fill_vertical = 2131230866;
    public static final int filled = 2131230867;
    public static final int fixed = 2131230868;
    public static final int forever = 2131230869;
    public static final int frame_dialog = 2131230870;
    public static final int ghost_view = 2131230871;
    public static final int glide_custom_view_target_tag = 2131230872;
    public static final int gone = 2131230873;
    public static final int group_divider = 2131230874;
    public static final int groups = 2131230875;
    public static final int guideline3 = 2131230876;
    public static final int home = 2131230877;
    public static final int homeAsUp = 2131230878;
    public static final int hybrid = 2131230879;
    /**
     * Blank final set to 2131230880, between hybrid (2131230879) and icon (2131230881). Uppercase
     * 'M' sorts below lowercase 'o', so "icMenu" comes before "icon".
     */
    public static final int icMenu;
    public static final int icon = 2131230881;
    public static final int icon_group = 2131230882;
    public static final int icon_only = 2131230883;
    public static final int ifRoom = 2131230884;
    public static final int image = 2131230885;
    public static final int imageView = 2131230886;
    public static final int imageView2 = 2131230887;
    public static final int imageView3 = 2131230888;
    public static final int imgBack;
    public static final int info = 2131230890;
    public static final int inner_lay = 2131230891;
    public static final int inputEtPassword = 2131230892;
    public static final int invisible = 2131230893;
    public static final int italic = 2131230894;
    public static final int item_touch_helper_previous_elevation = 2131230895;
    /**
     * Block-assigned and declared names are interleaved here. ivDropDuration (2131230899),
     * ivLoginBg (2131230903), ivOtpImage (2131230905), ivSplashBg (2131230910) and ivTrip
     * (2131230912) are constants, while their neighbours such as ivClose (2131230898) and ivEdit
     * (2131230900) come from the static block. Renumbering must therefore touch both places
     * together.
     */
    public static final int ivAttendance;
    public static final int ivBack;
    public static final int ivClose;
    public static final int ivDropDuration = 2131230899;
    public static final int ivEdit;
    public static final int ivLeft;
    public static final int ivLeftArrow;
    public static final int ivLoginBg = 2131230903;
    public static final int ivLogo;
    public static final int ivOtpImage = 2131230905;
    public static final int ivQrCode;
    public static final int ivReset;
    public static final int ivRight;
    public static final int ivRightArrow;
    public static final int ivSplashBg = 2131230910;
    public static final int ivStudent;
    public static final int ivTrip = 2131230912;
    public static final int ivTripPreview;
    public static final int ivTripStopIcon;
    public static final int ivTripType;
    public static final int ivTripTypeDrop;
    public static final int ivTripTypePickup;
    /**
     * Follows ivTripTypePickup (2131230917) at 2131230918 because '_' sorts above every uppercase
     * letter. The same rule puts iv_bus and iv_marker_icon after all the camel-case iv names.
     */
    public static final int iv_appicon = 2131230918;
    public static final int iv_bus = 2131230919;
    public static final int iv_marker_icon = 2131230920;
    public static final int labeled = 2131230921;
    public static final int largeLabel = 2131230922;
    public static final int layAddEndPoint;
    public static final int layStartTrip;
    public static final int layoutOtp = 2131230925;
    public static final int left = 2131230926;
    public static final int light = 2131230927;
    public static final int line = 2131230928;
    public static final int line1 = 2131230929;
    public static final int line3 = 2131230930;
    public static final int linearLayout = 2131230931;
    public static final int linearLayout3 = 2131230932;
    public static final int listMode = 2131230933;
    public static final int list_item = 2131230934;
    public static final int list_item_section_text = 2131230935;
    public static final int ll_notify = 2131230936;
    public static final int logout = 2131230937;
    public static final int mapContainer = 2131230938;
    public static final int masked = 2131230939;
    public static final int media_actions = 2131230940;
    public static final int message = 2131230941;
    public static final int middle = 2131230942;
    public static final int mini = 2131230943;
    public static final int mtrl_child_content_container = 2131230944;
    public static final int mtrl_internal_children_alpha_tag = 2131230945;
    public static final int multiply = 2131230946;
    public static final int navigation_header_container = 2131230947;
    public static final int never = 2131230948;
    public static final int none = 2131230949;
    public static final int normal = 2131230950;
    public static final int notification_background = 2131230951;
    public static final int notification_main_column = 2131230952;
    public static final int notification_main_column_container = 2131230953;
    public static final int off = 2131230954;
    public static final int on = 2131230955;
    /**
     * otp1 through otp4 take 2131230956 through 2131230959. otpGroup follows at 2131230960 because
     * the digit '4' sorts below 'G'.
     */
    public static final int otp1;
    public static final int otp2;
    public static final int otp3;
    public static final int otp4;
    public static final int otpGroup;
    public static final int outline = 2131230961;
    public static final int packed = 2131230962;
    /**
     * panel... names mix the two kinds. panelCurrentDate (2131230964), panelOtp (2131230969) and
     * panelTrip (2131230973) are constants, and the block-assigned names around them fill
     * 2131230963 through 2131230976 without a gap.
     */
    public static final int panelAllStudents;
    public static final int panelCurrentDate = 2131230964;
    public static final int panelDrop;
    public static final int panelMain;
    public static final int panelMainTripPoints;
    public static final int panelNoData;
    public static final int panelOtp = 2131230969;
    public static final int panelPickup;
    public static final int panelProgressbar;
    public static final int panelToolbar;
    public static final int panelTrip = 2131230973;
    public static final int panelTripDetail;
    public static final int panelTripPoints;
    public static final int panelTripShadow;
    /**
     * Comes after panelTripShadow (2131230976) because '_' follows uppercase 'T'. It takes
     * 2131230977.
     */
    public static final int panel_button_change_school = 2131230977;
    public static final int parallax = 2131230978;
    public static final int parent = 2131230979;
    public static final int parentPanel = 2131230980;
    public static final int parent_matrix = 2131230981;
    public static final int passwordGroup;
    public static final int percent = 2131230983;
    public static final int pin = 2131230984;
    public static final int progress = 2131230985;
    public static final int progressBar;
    public static final int progress_circular = 2131230987;
    public static final int progress_horizontal = 2131230988;
    public static final int radio = 2131230989;
    /**
     * The seven day names take 2131230990 and 2131230992 through 2131230997. rbLanguage, a
     * constant at 2131230991, sits between rbFri and rbMon because 'L' falls between 'F' and 'M'.
     */
    public static final int rbFri;
    public static final int rbLanguage = 2131230991;
    public static final int rbMon;
    public static final int rbSat;
    public static final int rbSun;
    public static final int rbThu;
    public static final int rbTue;
    public static final int rbWed;
    /**
     * Follows rbWed (2131230997) at 2131230998, since '_' sorts above uppercase 'W'. The three rb_
     * names then run in their own alphabetical order.
     */
    public static final int rb_english = 2131230998;
    public static final int rb_gujarati = 2131230999;
    public static final int rb_hindi = 2131231000;
    public static final int rg_change_language = 2131231001;
    public static final int right = 2131231002;
    public static final int right_icon = 2131231003;
    public static final int right_side = 2131231004;
    public static final int rvLanguages = 2131231005;
    /**
     * rvOverview, rvStudent and rvStudentList come from the static block at 2131231006 through
     * 2131231008. They follow the constant rvLanguages (2131231005) and come before rv_img
     * (2131231009).
     */
    public static final int rvOverview;
    public static final int rvStudent;
    public static final int rvStudentList;
    public static final int rv_img = 2131231009;
    public static final int rv_trip_point = 2131231010;
    public static final int satellite = 2131231011;
    public static final int save_image_matrix = 2131231012;
    public static final int save_non_transition_alpha = 2131231013;
    public static final int save_scale_type = 2131231014;
    public static final int screen = 2131231015;
    public static final int scroll = 2131231016;
    public static final int scrollIndicatorDown = 2131231017;
    public static final int scrollIndicatorUp = 2131231018;
    public static final int scrollView = 2131231019;
    public static final int scroll_constraint = 2131231020;
    public static final int scrollable = 2131231021;
    public static final int search = 2131231022;
    /**
     * Blank final set to 2131231023. "searchView" sorts before "search_badge" (2131231024) because
     * uppercase 'V' is below '_', but after "search" (2131231022) as a longer name with the same
     * prefix.
     */
    public static final int searchView;
    public static final int search_badge = 2131231024;
    public static final int search_bar = 2131231025;
    public static final int search_button = 2131231026;
    public static final int search_close_btn = 2131231027;
    public static final int search_edit_frame = 2131231028;
    public static final int search_go_btn = 2131231029;
    public static final int search_mag_icon = 2131231030;
    public static final int search_plate = 2131231031;
    public static final int search_src_text = 2131231032;
    public static final int search_voice_btn = 2131231033;
    public static final int select_dialog_listview = 2131231034;
    public static final int selected = 2131231035;
    public static final int shortcut = 2131231036;
    public static final int showCustom = 2131231037;
    public static final int showHome = 2131231038;
    public static final int showTitle = 2131231039;
    public static final int smallLabel = 2131231040;
    public static final int snackbar_action = 2131231041;
    public static final int snackbar_text = 2131231042;
    public static final int snap = 2131231043;
    public static final int snapMargins = 2131231044;
    public static final int spacer = 2131231045;
    public static final int split_action_bar = 2131231046;
    public static final int spread = 2131231047;
    public static final int spread_inside = 2131231048;
    public static final int src_atop = 2131231049;
    public static final int src_in = 2131231050;
    public static final int src_over = 2131231051;
    public static final int standard = 2131231052;
    public static final int start = 2131231053;
    public static final int status_bar_latest_event_content = 2131231054;
    public static final int stretch = 2131231055;
    public static final int submenuarrow = 2131231056;
    public static final int submit_area = 2131231057;
    /**
     * Set in the static block to 2131231058, between submit_area (2131231057) and tabMode
     * (2131231059).
     */
    public static final int swipeRefresh;
    public static final int tabMode = 2131231059;
    public static final int tag_accessibility_actions = 2131231060;
    public static final int tag_accessibility_clickable_spans = 2131231061;
    public static final int tag_accessibility_heading = 2131231062;
    public static final int tag_accessibility_pane_title = 2131231063;
    public static final int tag_screen_reader_focusable = 2131231064;
    public static final int tag_transition_group = 2131231065;
    public static final int tag_unhandled_key_event_manager = 2131231066;
    public static final int tag_unhandled_key_listeners = 2131231067;
    public static final int terrain = 2131231068;
    public static final int text = 2131231069;
    public static final int text2 = 2131231070;
    public static final int textSpacerNoButtons = 2131231071;
    public static final int textSpacerNoTitle = 2131231072;
    public static final int textStart = 2131231073;
    public static final int textView = 2131231074;
    public static final int textView10 = 2131231075;
    public static final int textView11 = 2131231076;
    public static final int textView2 = 2131231077;
    public static final int textView6 = 2131231078;
    public static final int textView7 = 2131231079;
    public static final int text_input_password_toggle = 2131231080;
    public static final int textinput_counter = 2131231081;
    public static final int textinput_error = 2131231082;
    public static final int textinput_helper_text = 2131231083;
    public static final int time = 2131231084;
    public static final int title = 2131231085;
    public static final int titleDividerNoCustom = 2131231086;
    public static final int title_template = 2131231087;
    /**
     * toolbar, toolbarScanner and toolbarStudent take 2131231088 through 2131231090. The shorter
     * prefix name comes first, and "top" follows at 2131231091 because 'p' sorts after 'o'.
     */
    public static final int toolbar;
    public static final int toolbarScanner;
    public static final int toolbarStudent;
    public static final int top = 2131231091;
    public static final int topPanel = 2131231092;
    public static final int touch_outside = 2131231093;
    public static final int transition_current_scene = 2131231094;
    public static final int transition_layout_save = 2131231095;
    public static final int transition_position = 2131231096;
    public static final int transition_scene_layoutid_cache = 2131231097;
    public static final int transition_transform = 2131231098;
    /**
     * The tv... camel-case names span 2131231099 through 2131231142. Four of them are declared
     * constants: tvMobileNo 2131231116, tvProgress 2131231126, tvStudents 2131231132 and
     * tvTripPoint 2131231140. All the others are assigned in the static block, one id each, in
     * between.
     */
    public static final int tvAdditionalStudent;
    public static final int tvAddress;
    public static final int tvArrival;
    public static final int tvAttendance;
    public static final int tvBusNo;
    public static final int tvBusNumber;
    public static final int tvChangeServer;
    public static final int tvClassName;
    public static final int tvCurrentDate;
    public static final int tvDeparture;
    public static final int tvDivName;
    public static final int tvDropArrival;
    public static final int tvDropDeparture;
    public static final int tvDropDuration;
    public static final int tvDuration;
    public static final int tvEstStartTrip;
    public static final int tvMapNavigation;
    /**
     * Constant in the middle of a block-assigned group. tvMapNavigation (2131231115) and tvNoData
     * (2131231117) on either side come from the static block.
     */
    public static final int tvMobileNo = 2131231116;
    public static final int tvNoData;
    public static final int tvPickupArrival;
    public static final int tvPickupDeparture;
    public static final int tvPickupDuration;
    public static final int tvPointAddress;
    public static final int tvPointName;
    public static final int tvPointNavigation;
    public static final int tvPointNumber;
    public static final int tvPointStatus;
    public static final int tvProgress = 2131231126;
    public static final int tvRunning;
    public static final int tvSchoolOtpId;
    public static final int tvServer;
    public static final int tvStudentName;
    public static final int tvStudentStatus;
    public static final int tvStudents = 2131231132;
    public static final int tvTimer;
    public static final int tvTitleAddress;
    public static final int tvTitleStopName;
    public static final int tvTitleTotalStudentLabel;
    public static final int tvTotalStudents;
    public static final int tvTripName;
    public static final int tvTripNavigationTotalStudents;
    public static final int tvTripPoint = 2131231140;
    public static final int tvTripStatusMessage;
    public static final int tvTripType;
    /**
     * Follows tvTripType (2131231142) because '_' sorts above uppercase 'T'. The tv_ names take
     * 2131231143 through 2131231149.
     */
    public static final int tv_dialog_message = 2131231143;
    public static final int tv_dialog_title = 2131231144;
    public static final int tv_marker_index = 2131231145;
    public static final int tv_msg = 2131231146;
    public static final int tv_time = 2131231147;
    public static final int tv_title = 2131231148;
    public static final int tv_trip_duration = 2131231149;
    public static final int unchecked = 2131231150;
    public static final int uniform = 2131231151;
    public static final int unlabeled = 2131231152;
    public static final int up = 2131231153;
    public static final int upperLay = 2131231154;
    public static final int upperLayer = 2131231155;
    public static final int useLogo = 2131231156;
    public static final int version = 2131231157;
    /**
     * Blank final set to 2131231158. "viewQrScanner" sorts before "view_offset_helper"
     * (2131231159) because uppercase 'Q' is below '_'.
     */
    public static final int viewQrScanner;
    public static final int view_offset_helper = 2131231159;
    public static final int visible = 2131231160;
    public static final int webview = 2131231161;
    public static final int wide = 2131231162;
    public static final int window = 2131231163;
    public static final int withText = 2131231164;
    public static final int wrap = 2131231165;
    /**
     * Last and largest value. The run ends here: 2131231166 minus 2131230720 is 446, so the table
     * covers 447 ids, matching its 447 fields.
     */
    public static final int wrap_content = 2131231166;

    // Assigned here, so these ids are not compile-time constants.
    static {
        // Runs once, during class initialization. It gives each blank final its value in
        // declaration order. The language requires every blank static final to be assigned exactly
        // once here: a missing or repeated assignment will not compile. Unlike the constants
        // above, these fields cannot serve as case labels in a switch. Reading one from another
        // class triggers initialization of this class. A class compiled against this one keeps a
        // constant field's value from its own compile, but reads these fields from this class each
        // run.
        bottomScanner = 2131230792;
        bottomSheet = 2131230793;
        bottomSheetTripName = 2131230794;
        btnAddPoint = 2131230796;
        btnConnect = 2131230797;
        btnEndPoint = 2131230798;
        btnLogin = 2131230799;
        btnSavePoint = 2131230800;
        btnSaveTrip = 2131230801;
        btnSendOtp = 2131230802;
        btnStartPoint = 2131230803;
        btnSubmit = 2131230804;
        btnVerify = 2131230805;
        // 2131230813 keeps the slot between cardView and center, as the declaration order above
        // requires.
        cbAllStudents = 2131230813;
        chkAttendance = 2131230822;
        // The four et... assignments must stay on 2131230853 through 2131230856.
        // exitUntilCollapsed holds 2131230857 as a constant, so shifting these would collide with
        // it.
        etMobileNo = 2131230853;
        etPassword = 2131230854;
        etSchoolId = 2131230855;
        etTripName = 2131230856;
        fabAddStudent = 2131230860;
        fabCreateTrip = 2131230861;
        fabStartTrip = 2131230862;
        fabTimeTable = 2131230863;
        icMenu = 2131230880;
        imgBack = 2131230889;
        // ivAttendance through ivClose take 2131230896 through 2131230898. The next id,
        // 2131230899, belongs to the constant ivDropDuration, which is why ivEdit jumps ahead to
        // 2131230900.
        ivAttendance = 2131230896;
        ivBack = 2131230897;
        ivClose = 2131230898;
        ivEdit = 2131230900;
        ivLeft = 2131230901;
        ivLeftArrow = 2131230902;
        ivLogo = 2131230904;
        ivQrCode = 2131230906;
        ivReset = 2131230907;
        ivRight = 2131230908;
        ivRightArrow = 2131230909;
        ivStudent = 2131230911;
        ivTripPreview = 2131230913;
        ivTripStopIcon = 2131230914;
        ivTripType = 2131230915;
        ivTripTypeDrop = 2131230916;
        ivTripTypePickup = 2131230917;
        layAddEndPoint = 2131230923;
        layStartTrip = 2131230924;
        // otp1 through otpGroup are five consecutive values ending at 2131230960. The constant
        // outline holds 2131230961.
        otp1 = 2131230956;
        otp2 = 2131230957;
        otp3 = 2131230958;
        otp4 = 2131230959;
        otpGroup = 2131230960;
        // Skips 2131230964 because the constant panelCurrentDate holds it. panelDrop therefore
        // starts at 2131230965.
        panelAllStudents = 2131230963;
        panelDrop = 2131230965;
        panelMain = 2131230966;
        panelMainTripPoints = 2131230967;
        panelNoData = 2131230968;
        panelPickup = 2131230970;
        panelProgressbar = 2131230971;
        panelToolbar = 2131230972;
        panelTripDetail = 2131230974;
        panelTripPoints = 2131230975;
        panelTripShadow = 2131230976;
        passwordGroup = 2131230982;
        progressBar = 2131230986;
        // rbFri at 2131230990 and rbMon at 2131230992 leave 2131230991 to the constant rbLanguage.
        // The other days follow in name order, not weekday order.
        rbFri = 2131230990;
        rbMon = 2131230992;
        rbSat = 2131230993;
        rbSun = 2131230994;
        rbThu = 2131230995;
        rbTue = 2131230996;
        rbWed = 2131230997;
        rvOverview = 2131231006;
        rvStudent = 2131231007;
        rvStudentList = 2131231008;
        searchView = 2131231023;
        swipeRefresh = 2131231058;
        // toolbar through toolbarStudent are 2131231088 through 2131231090, just below the
        // constant top at 2131231091.
        toolbar = 2131231088;
        toolbarScanner = 2131231089;
        toolbarStudent = 2131231090;
        // Start of the largest block-assigned group. Each value here must skip exactly the ids
        // held by the tv constants interleaved above, and no others.
        tvAdditionalStudent = 2131231099;
        tvAddress = 2131231100;
        tvArrival = 2131231101;
        tvAttendance = 2131231102;
        tvBusNo = 2131231103;
        tvBusNumber = 2131231104;
        tvChangeServer = 2131231105;
        tvClassName = 2131231106;
        tvCurrentDate = 2131231107;
        tvDeparture = 2131231108;
        tvDivName = 2131231109;
        tvDropArrival = 2131231110;
        tvDropDeparture = 2131231111;
        tvDropDuration = 2131231112;
        tvDuration = 2131231113;
        tvEstStartTrip = 2131231114;
        // tvMapNavigation is 2131231115 and the next assignment is tvNoData at 2131231117.
        // 2131231116 belongs to the constant tvMobileNo.
        tvMapNavigation = 2131231115;
        tvNoData = 2131231117;
        tvPickupArrival = 2131231118;
        tvPickupDeparture = 2131231119;
        tvPickupDuration = 2131231120;
        tvPointAddress = 2131231121;
        tvPointName = 2131231122;
        tvPointNavigation = 2131231123;
        tvPointNumber = 2131231124;
        tvPointStatus = 2131231125;
        // Jumps from tvPointStatus (2131231125) to 2131231127, leaving 2131231126 for the constant
        // tvProgress.
        tvRunning = 2131231127;
        tvSchoolOtpId = 2131231128;
        tvServer = 2131231129;
        tvStudentName = 2131231130;
        tvStudentStatus = 2131231131;
        // tvTimer is 2131231133 because the constant tvStudents holds 2131231132, right after
        // tvStudentStatus at 2131231131.
        tvTimer = 2131231133;
        tvTitleAddress = 2131231134;
        tvTitleStopName = 2131231135;
        tvTitleTotalStudentLabel = 2131231136;
        tvTotalStudents = 2131231137;
        tvTripName = 2131231138;
        tvTripNavigationTotalStudents = 2131231139;
        // 2131231141 follows the constant tvTripPoint's 2131231140, so
        // tvTripNavigationTotalStudents (2131231139) and this field surround that gap.
        tvTripStatusMessage = 2131231141;
        tvTripType = 2131231142;
        // Last assignment, 2131231158. It sits between tv_trip_duration's 2131231149 range end and
        // view_offset_helper at 2131231159, and the constants between those ids hold every other
        // value.
        viewQrScanner = 2131231158;
    }
}
