package com.melsanor.lib.ui;

public final class R {
    public static final class attr {
        public static final int absListViewStyle = 0x7f010007;
        public static final int accessibilityFocusable = 0x7f01004d;
        public static final int addStatesFromChildren = 0x7f010055;
        public static final int alpha = 0x7f01003d;
        public static final int alwaysDrawnWithCache = 0x7f010054;
        public static final int animateLayoutChanges = 0x7f01004e;
        public static final int animationCache = 0x7f010052;
        public static final int cacheColorHint = 0x7f01005e;
        public static final int checked = 0x7f010004;
        public static final int choiceMode = 0x7f010061;
        public static final int clickable = 0x7f01002f;
        public static final int clipChildren = 0x7f01004f;
        public static final int clipToPadding = 0x7f010050;
        public static final int contentDescription = 0x7f01003a;
        public static final int descendantFocusability = 0x7f010056;
        public static final int dividerHeight = 0x7f010063;
        public static final int drawSelectorOnTop = 0x7f010059;
        public static final int drawableChecked = 0x7f010005;
        public static final int drawableUnchecked = 0x7f010006;
        public static final int drawingCacheQuality = 0x7f010033;
        public static final int duplicateParentState = 0x7f010035;
        public static final int edit = 0x7f010001;
        public static final int fadeScrollbars = 0x7f01001d;
        public static final int fadingEdge = 0x7f010027;
        public static final int fadingEdgeLength = 0x7f010029;
        public static final int fastScrollAlwaysVisible = 0x7f010062;
        public static final int fastScrollEnabled = 0x7f01005f;
        public static final int filterTouchesWhenObscured = 0x7f010032;
        public static final int fitsSystemWindows = 0x7f010019;
        public static final int focusable = 0x7f010016;
        public static final int focusableInTouchMode = 0x7f010017;
        public static final int footerDividersEnabled = 0x7f010065;
        public static final int hapticFeedbackEnabled = 0x7f010039;
        public static final int headerDividersEnabled = 0x7f010064;
        public static final int id = 0x7f01000d;
        public static final int importantForAccessibility = 0x7f01004c;
        public static final int isScrollContainer = 0x7f01001c;
        public static final int keepScreenOn = 0x7f010034;
        public static final int layerType = 0x7f010048;
        public static final int layoutAnimation = 0x7f010051;
        public static final int layoutDirection = 0x7f010049;
        public static final int listSelector = 0x7f010058;
        public static final int listViewStyle = 0x7f010008;
        public static final int longClickable = 0x7f010030;
        public static final int minHeight = 0x7f010036;
        public static final int minWidth = 0x7f010037;
        public static final int nextFocusDown = 0x7f01002d;
        public static final int nextFocusForward = 0x7f01002e;
        public static final int nextFocusLeft = 0x7f01002a;
        public static final int nextFocusRight = 0x7f01002b;
        public static final int nextFocusUp = 0x7f01002c;
        public static final int onClick = 0x7f01003b;
        public static final int overScrollFooter = 0x7f010067;
        public static final int overScrollHeader = 0x7f010066;
        public static final int overScrollMode = 0x7f01003c;
        public static final int padding = 0x7f010011;
        public static final int paddingBottom = 0x7f010015;
        public static final int paddingLeft = 0x7f010012;
        public static final int paddingRight = 0x7f010014;
        public static final int paddingTop = 0x7f010013;
        public static final int persistentDrawingCache = 0x7f010053;
        public static final int plaColumnNumber = 0x7f010009;
        public static final int plaColumnPaddingLeft = 0x7f01000b;
        public static final int plaColumnPaddingRight = 0x7f01000c;
        public static final int plaLandscapeColumnNumber = 0x7f01000a;
        public static final int requiresFadingEdge = 0x7f010028;
        public static final int rotation = 0x7f010042;
        public static final int rotationX = 0x7f010043;
        public static final int rotationY = 0x7f010044;
        public static final int saveEnabled = 0x7f010031;
        public static final int scaleX = 0x7f010045;
        public static final int scaleY = 0x7f010046;
        public static final int scrollX = 0x7f01000f;
        public static final int scrollY = 0x7f010010;
        public static final int scrollbarAlwaysDrawHorizontalTrack = 0x7f010025;
        public static final int scrollbarAlwaysDrawVerticalTrack = 0x7f010026;
        public static final int scrollbarDefaultDelayBeforeFade = 0x7f01001f;
        public static final int scrollbarFadeDuration = 0x7f01001e;
        public static final int scrollbarSize = 0x7f010020;
        public static final int scrollbarStyle = 0x7f01001b;
        public static final int scrollbarThumbHorizontal = 0x7f010021;
        public static final int scrollbarThumbVertical = 0x7f010022;
        public static final int scrollbarTrackHorizontal = 0x7f010023;
        public static final int scrollbarTrackVertical = 0x7f010024;
        public static final int scrollbars = 0x7f01001a;
        public static final int scrollingCache = 0x7f01005b;
        public static final int smoothScrollbar = 0x7f010060;
        public static final int soundEffectsEnabled = 0x7f010038;
        public static final int splitMotionEvents = 0x7f010057;
        public static final int stackFromBottom = 0x7f01005a;
        public static final int tag = 0x7f01000e;
        public static final int text = 0x7f010000;
        public static final int textAlignment = 0x7f01004b;
        public static final int textDirection = 0x7f01004a;
        public static final int textFilterEnabled = 0x7f01005c;
        public static final int transcriptMode = 0x7f01005d;
        public static final int transformPivotX = 0x7f010040;
        public static final int transformPivotY = 0x7f010041;
        public static final int translationX = 0x7f01003e;
        public static final int translationY = 0x7f01003f;
        public static final int value1 = 0x7f010002;
        public static final int value2 = 0x7f010003;
        public static final int verticalScrollbarPosition = 0x7f010047;
        public static final int visibility = 0x7f010018;
    }
    
    public static final class color {
        public static final int black = 0x7f050003;
        public static final int gray = 0x7f050005;
        public static final int gray_tile = 0x7f050008;
        public static final int line_color = 0x7f050006;
        public static final int notification = 0x7f050000;
        public static final int text_home = 0x7f050001;
        public static final int title_color = 0x7f050007;
        public static final int transparent = 0x7f050004;
        public static final int white = 0x7f050002;
    }
    
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    
    public static final class drawable {
        public static final int arrow = 0x7f02005a;
        public static final int defaultfeedimage = 0x7f020069;
        public static final int foot_gray_background = 0x7f020073;
        public static final int foot_select_change_background = 0x7f020074;
        public static final int foot_select_color = 0x7f020075;
        public static final int ic_launcher = 0x7f020081;
        public static final int image_frame = 0x7f020087;
        public static final int layout_bg = 0x7f02008e;
        public static final int nextitems_2x = 0x7f0200a1;
        public static final int notification = 0x7f0200aa;
        public static final int previousitems_2x = 0x7f0200ae;
        public static final int spinnerl_frame = 0x7f0200c1;
        public static final int wheel_bg = 0x7f0200cf;
        public static final int wheel_val = 0x7f0200d0;
    }
    
    public static final class id {
        public static final int action_settings = 0x7f07016f;
        public static final int activity_player_player = 0x7f070076;
        public static final int activity_player_textview = 0x7f070077;
        public static final int afterDescendants = 0x7f070027;
        public static final int all = 0x7f070025;
        public static final int always = 0x7f07000d;
        public static final int alwaysScroll = 0x7f07002b;
        public static final int animation = 0x7f070023;
        public static final int anyRtl = 0x7f07001a;
        public static final int auto = 0x7f07000a;
        public static final int beforeDescendants = 0x7f070026;
        public static final int blocksDescendants = 0x7f070028;
        public static final int bmapView = 0x7f070134;
        public static final int button = 0x7f07013a;
        public static final int center = 0x7f07001e;
        public static final int defaultPosition = 0x7f070010;
        public static final int disabled = 0x7f070029;
        public static final int driving_layout = 0x7f070139;
        public static final int editText = 0x7f07016e;
        public static final int edit_text = 0x7f07016a;
        public static final int firstStrong = 0x7f070019;
        public static final int foot_contentLayout = 0x7f070112;
        public static final int foot_progressBar = 0x7f070113;
        public static final int foot_text_more = 0x7f070114;
        public static final int gone = 0x7f070002;
        public static final int gravity = 0x7f07001b;
        public static final int hardware = 0x7f070014;
        public static final int head_arrowImageView = 0x7f07010f;
        public static final int head_contentLayout = 0x7f07010e;
        public static final int head_lastUpdatedTextView = 0x7f070125;
        public static final int head_progressBar = 0x7f070110;
        public static final int head_tipsTextView = 0x7f070111;
        public static final int high = 0x7f07000c;
        public static final int horizontal = 0x7f070004;
        public static final int ifContentScrolls = 0x7f07000e;
        public static final int inherit = 0x7f070017;
        public static final int insideInset = 0x7f070007;
        public static final int insideOverlay = 0x7f070006;
        public static final int invisible = 0x7f070001;
        public static final int iv = 0x7f07016d;
        public static final int left = 0x7f070011;
        public static final int locale = 0x7f070018;
        public static final int low = 0x7f07000b;
        public static final int ltr = 0x7f070015;
        public static final int meet_photowall = 0x7f07014a;
        public static final int multipleChoice = 0x7f07002d;
        public static final int multipleChoiceModal = 0x7f07002e;
        public static final int never = 0x7f07000f;
        public static final int no = 0x7f070022;
        public static final int none = 0x7f070003;
        public static final int normal = 0x7f07002a;
        public static final int outsideInset = 0x7f070009;
        public static final int outsideOverlay = 0x7f070008;
        public static final int page_layout = 0x7f070135;
        public static final int ptr_id_header = 0x7f07014c;
        public static final int ptr_id_image = 0x7f07014d;
        public static final int ptr_id_last_updated = 0x7f070151;
        public static final int ptr_id_spinner = 0x7f07014e;
        public static final int ptr_id_text = 0x7f070150;
        public static final int ptr_id_textwrapper = 0x7f07014f;
        public static final int right = 0x7f070012;
        public static final int rtl = 0x7f070016;
        public static final int scrolling = 0x7f070024;
        public static final int service_map_next = 0x7f070138;
        public static final int service_map_previous = 0x7f070136;
        public static final int service_map_venues = 0x7f070137;
        public static final int singleChoice = 0x7f07002c;
        public static final int software = 0x7f070013;
        public static final int sqlite_layout = 0x7f07015b;
        public static final int textEnd = 0x7f07001d;
        public static final int textStart = 0x7f07001c;
        public static final int tv = 0x7f07016c;
        public static final int vertical = 0x7f070005;
        public static final int viewEnd = 0x7f070020;
        public static final int viewStart = 0x7f07001f;
        public static final int visible = 0x7f070000;
        public static final int yes = 0x7f070021;
    }
    
    public static final class layout {
        public static final int activity_main = 0x7f030018;
        public static final int activity_player = 0x7f030019;
        public static final int drophead = 0x7f030046;
        public static final int foot = 0x7f030047;
        public static final int head = 0x7f03004b;
        public static final int main = 0x7f030050;
        public static final int map_use_demo = 0x7f030051;
        public static final int mylistview_head = 0x7f030052;
        public static final int photowall_use_demo = 0x7f030058;
        public static final int ptr_header = 0x7f03005a;
        public static final int push_use_demo = 0x7f03005d;
        public static final int sqllite_use_demo = 0x7f030060;
        public static final int weixin_use_demo = 0x7f03006a;
        public static final int wx_radiobutton = 0x7f03006e;
        public static final int wx_radiobutton_edittext = 0x7f03006f;
    }
    
    public static final class menu {
        public static final int main = 0x7f0c0000;
    }
    
    public static final class string {
        public static final int lib_app_name = 0x7f090001;
        public static final int lib_cancelTitle = 0x7f090010;
        public static final int lib_click_finish = 0x7f090004;
        public static final int lib_click_more = 0x7f090003;
        public static final int lib_close = 0x7f09000f;
        public static final int lib_connectionErrorMsg1 = 0x7f090011;
        public static final int lib_contentDescription = 0x7f090002;
        public static final int lib_hello = 0x7f090000;
        public static final int lib_last_update = 0x7f09000a;
        public static final int lib_loading = 0x7f090009;
        public static final int lib_loadingPleaseWait = 0x7f090012;
        public static final int lib_noteTitle = 0x7f09000e;
        public static final int lib_pull_down = 0x7f090005;
        public static final int lib_pull_down_load_history = 0x7f090006;
        public static final int lib_release_load = 0x7f090008;
        public static final int lib_release_refresh = 0x7f090007;
        public static final int lib_sureTitle = 0x7f09000d;
        public static final int lib_update = 0x7f09000b;
        public static final int lib_weixin = 0x7f09000c;
    }
    
    public static final class style {
        public static final int AppBaseTheme = 0x7f080007;
        public static final int AppTheme = 0x7f080008;
        public static final int ptr_arrow = 0x7f080002;
        public static final int ptr_header = 0x7f080001;
        public static final int ptr_headerContainer = 0x7f080000;
        public static final int ptr_last_updated = 0x7f080006;
        public static final int ptr_spinner = 0x7f080003;
        public static final int ptr_text = 0x7f080005;
        public static final int ptr_textwrapper = 0x7f080004;
    }
    
    public  static final class styleable {
        public static final int[] AbsListView = new int[] {
            0x7f010058,
            0x7f010059,
            0x7f01005a,
            0x7f01005b,
            0x7f01005c,
            0x7f01005d,
            0x7f01005e,
            0x7f01005f,
            0x7f010060,
            0x7f010061,
            0x7f010062
        };
        public static final int AbsListView_cacheColorHint = 6;
        public static final int AbsListView_choiceMode = 9;
        public static final int AbsListView_drawSelectorOnTop = 1;
        public static final int AbsListView_fastScrollAlwaysVisible = 10;
        public static final int AbsListView_fastScrollEnabled = 7;
        public static final int AbsListView_listSelector = 0;
        public static final int AbsListView_scrollingCache = 3;
        public static final int AbsListView_smoothScrollbar = 8;
        public static final int AbsListView_stackFromBottom = 2;
        public static final int AbsListView_textFilterEnabled = 4;
        public static final int AbsListView_transcriptMode = 5;
        public static final int[] ListView = new int[] {
            0x7f010063,
            0x7f010064,
            0x7f010065,
            0x7f010066,
            0x7f010067
        };
        public static final int ListView_dividerHeight = 0;
        public static final int ListView_footerDividersEnabled = 2;
        public static final int ListView_headerDividersEnabled = 1;
        public static final int ListView_overScrollFooter = 4;
        public static final int ListView_overScrollHeader = 3;
        public static final int[] PinterestLikeAdapterView = new int[] {
            0x7f010009,
            0x7f01000a,
            0x7f01000b,
            0x7f01000c
        };
        public static final int PinterestLikeAdapterView_plaColumnNumber = 0;
        public static final int PinterestLikeAdapterView_plaColumnPaddingLeft = 2;
        public static final int PinterestLikeAdapterView_plaColumnPaddingRight = 3;
        public static final int PinterestLikeAdapterView_plaLandscapeColumnNumber = 1;
        public static final int[] View = new int[] {
            0x010100da,
            0x7f01000d,
            0x7f01000e,
            0x7f01000f,
            0x7f010010,
            0x7f010011,
            0x7f010012,
            0x7f010013,
            0x7f010014,
            0x7f010015,
            0x7f010016,
            0x7f010017,
            0x7f010018,
            0x7f010019,
            0x7f01001a,
            0x7f01001b,
            0x7f01001c,
            0x7f01001d,
            0x7f01001e,
            0x7f01001f,
            0x7f010020,
            0x7f010021,
            0x7f010022,
            0x7f010023,
            0x7f010024,
            0x7f010025,
            0x7f010026,
            0x7f010027,
            0x7f010028,
            0x7f010029,
            0x7f01002a,
            0x7f01002b,
            0x7f01002c,
            0x7f01002d,
            0x7f01002e,
            0x7f01002f,
            0x7f010030,
            0x7f010031,
            0x7f010032,
            0x7f010033,
            0x7f010034,
            0x7f010035,
            0x7f010036,
            0x7f010037,
            0x7f010038,
            0x7f010039,
            0x7f01003a,
            0x7f01003b,
            0x7f01003c,
            0x7f01003d,
            0x7f01003e,
            0x7f01003f,
            0x7f010040,
            0x7f010041,
            0x7f010042,
            0x7f010043,
            0x7f010044,
            0x7f010045,
            0x7f010046,
            0x7f010047,
            0x7f010048,
            0x7f010049,
            0x7f01004a,
            0x7f01004b,
            0x7f01004c,
            0x7f01004d,
            0x7f0100b3,
            0x7f0100b4
        };
        public static final int View_accessibilityFocusable = 65;
        public static final int View_alpha = 49;
        public static final int View_clickable = 35;
        public static final int View_contentDescription = 46;
        public static final int View_drawingCacheQuality = 39;
        public static final int View_duplicateParentState = 41;
        public static final int View_fadeScrollbars = 17;
        public static final int View_fadingEdge = 27;
        public static final int View_fadingEdgeLength = 29;
        public static final int View_filterTouchesWhenObscured = 38;
        public static final int View_fitsSystemWindows = 13;
        public static final int View_focusable = 10;
        public static final int View_focusableInTouchMode = 11;
        public static final int View_hapticFeedbackEnabled = 45;
        public static final int View_id = 1;
        public static final int View_importantForAccessibility = 64;
        public static final int View_isScrollContainer = 16;
        public static final int View_keepScreenOn = 40;
        public static final int View_layerType = 60;
        public static final int View_layoutDirection = 61;
        public static final int View_longClickable = 36;
        public static final int View_minHeight = 42;
        public static final int View_minWidth = 43;
        public static final int View_nextFocusDown = 33;
        public static final int View_nextFocusForward = 34;
        public static final int View_nextFocusLeft = 30;
        public static final int View_nextFocusRight = 31;
        public static final int View_nextFocusUp = 32;
        public static final int View_onClick = 47;
        public static final int View_overScrollMode = 48;
        public static final int View_padding = 5;
        public static final int View_paddingBottom = 9;
        public static final int View_paddingLeft = 6;
        public static final int View_paddingRight = 8;
        public static final int View_paddingTop = 7;
        public static final int View_requiresFadingEdge = 28;
        public static final int View_rotation = 54;
        public static final int View_rotationX = 55;
        public static final int View_rotationY = 56;
        public static final int View_saveEnabled = 37;
        public static final int View_scaleX = 57;
        public static final int View_scaleY = 58;
        public static final int View_scrollX = 3;
        public static final int View_scrollY = 4;
        public static final int View_scrollbarAlwaysDrawHorizontalTrack = 25;
        public static final int View_scrollbarAlwaysDrawVerticalTrack = 26;
        public static final int View_scrollbarDefaultDelayBeforeFade = 19;
        public static final int View_scrollbarFadeDuration = 18;
        public static final int View_scrollbarSize = 20;
        public static final int View_scrollbarStyle = 15;
        public static final int View_scrollbarThumbHorizontal = 21;
        public static final int View_scrollbarThumbVertical = 22;
        public static final int View_scrollbarTrackHorizontal = 23;
        public static final int View_scrollbarTrackVertical = 24;
        public static final int View_scrollbars = 14;
        public static final int View_soundEffectsEnabled = 44;
        public static final int View_tag = 2;
        public static final int View_textAlignment = 63;
        public static final int View_textDirection = 62;
        public static final int View_transformPivotX = 52;
        public static final int View_transformPivotY = 53;
        public static final int View_translationX = 50;
        public static final int View_translationY = 51;
        public static final int View_verticalScrollbarPosition = 59;
        public static final int View_visibility = 12;
        public static final int[] ViewGroup = new int[] {
            0x7f01004e,
            0x7f01004f,
            0x7f010050,
            0x7f010051,
            0x7f010052,
            0x7f010053,
            0x7f010054,
            0x7f010055,
            0x7f010056,
            0x7f010057
        };
        public static final int ViewGroup_addStatesFromChildren = 7;
        public static final int ViewGroup_alwaysDrawnWithCache = 6;
        public static final int ViewGroup_animateLayoutChanges = 0;
        public static final int ViewGroup_animationCache = 4;
        public static final int ViewGroup_clipChildren = 1;
        public static final int ViewGroup_clipToPadding = 2;
        public static final int ViewGroup_descendantFocusability = 8;
        public static final int ViewGroup_layoutAnimation = 3;
        public static final int ViewGroup_persistentDrawingCache = 5;
        public static final int ViewGroup_splitMotionEvents = 9;
        public static final int[] WXRadioButton = new int[] {
            0x7f010000,
            0x7f010001,
            0x7f010002,
            0x7f010003,
            0x7f010004,
            0x7f010005,
            0x7f010006
        };
        public static final int WXRadioButton_checked = 4;
        public static final int WXRadioButton_drawableChecked = 5;
        public static final int WXRadioButton_drawableUnchecked = 6;
        public static final int WXRadioButton_edit = 1;
        public static final int WXRadioButton_text = 0;
        public static final int WXRadioButton_value1 = 2;
        public static final int WXRadioButton_value2 = 3;
    }
}
