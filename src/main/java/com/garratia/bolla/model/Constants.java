/*
 * Central holder of app-wide static values: string keys, language and tournament status codes,
 * in-app purchase product identifiers and request code, tab titles, Parse table and field names,
 * and service credentials. Most entries are final, but several are plain mutable statics, such as
 * isParse, isBuyApp and currentLanguageApp, which any class can reassign at run time; MainApp sets
 * isParse to false at startup.
 */
package com.garratia.bolla.model;

import java.util.Arrays;
import java.util.List;

public class Constants {


    public static final boolean IS_TEST_MODE = false;

    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";

    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";

    /**
     * Mutable language name that starts as English and may be reassigned while the app runs.
     */
    public static String currentLanguageApp = "English";

    public static boolean GOOGLE_SERVICES_ERROR_SHOWED = false;

    public static final String TAG = "Bolla";

    public static boolean isBuyApp = false;

    public static final String GOOGLE_ANALYTICS_ID = "YOUR_GOOGLE_ANALYTICS_ID";

    public static final String FILE_SHAREDPREFRENCE = "my file";

    public static final String VALUE_LANGUAGE = "value language ";

    public static final String NAMES_OF_PLAYERS = "NAMES_OF_PLAYERS";

    public static final String TOUR_TAB = "TOUR_STATE";

    public static final String INDEX_TUTORIAL_VALUE = "INDEX_TUTORIAL_VALUE";

    public static final int VALUE_ENGLISH_LANGUAGE = 1;
    public static final int VALUE_SPANISH_LANGUAGE = 2;
    public static final int VALUE_CHINESE_LANGUAGE = 3;

    public static final int INITIAL_NUMBER_FREE_TOURS = 1;

    public static final int NUMBER_OF_SHARED_TOURNAMENT = 1;

    public static final long SPLASH_TIME = 1000;

    public static final int GOOGLE_PLUS_SIGN_IN_REQ_CODE = 10;

    public static final int INITIAL_COUNT_DOWN_TIMER = 100000;

    public static final int MAX_NUMBER_OF_PLAYERS = 128;

    /**
     * Tournament status codes in order: 0 planning, 1 in progress, 2 completed.
     */
    public static final int STATUS_PLANNING = 0;
    public static final int STATUS_IN_PROGRESS = 1;
    public static final int STATUS_COMPLETED = 2;

    /**
     * These strings act as lookup keys; since lookups compare exact text, including trailing
     * spaces, changing any of them means values keyed under the old text would no longer be found.
     */
    public static final String CHANGE_LANGUAGE_APP = "change language";
    public static final String CHANGE_LANGUAGE_SPANISH = "spanish ";
    public static final String CHANGE_LANGUAGE_CHINESE = "chaines";
    public static final String NUMBER_FREE_TOURNAMENT = "free tournaments";
    public static final String SIGNUP_LOGIN_SOCIAL_NETWORK = "signup or login social media";
    public static final String LAS_TIME_DISPLAY_DIALOG = "last time display dialog";
    public static final String VALUE_LANGUAGE_ENGLISH = "english";
    public static final String VALUE_SIGNUP_LOGIN_SOCIAL_NETWORK = "value signup or login social media";
    public static final String DISPLAY_FULL_SCREEN_ADS = "display full screen ads";
    public static final String DONT_DISPLAY_ADS_FULLSCREEN = "is buy app";
    public static final String VALUE_ADS_FULLSCREEN = "value full screen ads";
    /**
     * USERNAME, EMAIL, FULLNAME and the invite-related keys below are not final, so any class can
     * reassign them.
     */
    public static String USERNAME = "username";
    public static String EMAIL = "email";
    public static String FULLNAME = "fullName";
    public static final String CRASHLATICS_VIEW_SCREENS ="TAG_FRAGMENT_NAME";
    public static String NUMBER_INVITED_FRIENDS ="number invite friends " ;
    public static String IS_CREATE_FREE_TOURNAMENT ="invit 5 friends " ;
    public static String CREATE_FREE_TOURNAMENT = "create free tournament ";

    public final static String ITEM_ALREADY_OWNED = "Item Already Owned";

    public static final String ANDROID_RESOURCE = "android.resource://";

    public static final String PATH_IMAGE_PLAYER = "/drawable/ic_profile_picture_place_holder_player";


    // IAP
    public static final String SKU_PREMIUM = "premium";

    /**
     * Purchase product identifiers: productId is the unlock id, while the strings of productId1 to
     * productId5 and productId8 contain test in their text.
     */
    public static final String productId = "com_garratia_bolla_unlock";
    public static final String productId1 = "com_garratia_bolla_test_unlock1";
    public static final String productId2 = "com_garratia_bolla_test_unlock2";
    public static final String productId3 = "com_garratia_bolla_test_unlock3";
    public static final String productId4 = "com_garratia_bolla_test_unlock4";
    public static final String productId5 = "com_garratia_bolla_test_unlock5";
    public static final String productId8 = "new_test";

    /**
     * Request code for the purchase flow; a result handler tells this request apart by comparing
     * against 1001.
     */
    public static final int REQUEST_ID_IAP = 1001;

    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // Intents
    public final static String FILTER_BROADCAST_PURCHASE = "Buy APP";



    public static final int NUMBER_OF_VIEWS_TUTORIALS = 4;


    public static final String TOURNAMENT_TYPE = "TOURNAMENT_TYPE";
    public static final String NUMBER_OF_PLAYERS = "NUMBER_OF_PLAYERS";

    /**
     * Tab titles indexed from zero: 0 ALL, 1 Planning, 2 In Progress. Unlike the STATUS codes,
     * where 1 means in progress, index 1 here is Planning, so a tab index cannot be used as a
     * status directly.
     */
    public final static String[] TABS = {"ALL", "Planning", "In Progress"};

    public final static String[] TABS_SCHEDULE = {"Schedule Table", "Ranking Table"};


    // Parse Settings
    // Players
    public static final String PARSE_TBL_PLAYER = "Players";

    /**
     * A mutable reference to a list from Arrays.asList, which is fixed-size, so adding or removing
     * permissions throws UnsupportedOperationException; replace the whole list instead.
     */
    public static List<String> FACEBOOK_PERMISSIONS = Arrays.asList("email","user_friends");


    public static boolean isParse = true;

    /**
     * Key and secret used to access the Twitter API.
     */
    public static final String twitter_consumer_key = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String twitter_consumer_secret = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Users table
     */
    public static final String PARSE_TBL_USER = "User";
    public static final String PARSE_TBL_ROLE = "Role";

    // Tournaments
    public static final String PARSE_TBL_TOURNAMENT = "Tournament";
    public static final String PARSE_TBL_USER_TOURNAMNET = "userTournament";
    public static final String PARSE_INC_TOURNAMENT = "tournament";
    public static final String PARSE_INC_USER = "user";
    public static final String PARSE_INC_ROLE = "role";

    // Schedule
    public static final String PARSE_TBL_SCHEDULE = "Schedules";
    /**
     * PARSE_INC_PLAYER and PARSE_INC_HOME_PLAYER hold the same text, so either one names the home
     * player field.
     */
    public static final String PARSE_INC_PLAYER = "homePlayer";
    public static final String PARSE_INC_HOME_PLAYER = "homePlayer";
    public static final String PARSE_INC_AWAY_PLAYER = "awayPlayer";


    public static final int INDEX_KEY_ELIMINATION_MATCH = 1010;

    public final static String SCHEDULE_TOUR = "SCHEDULE_TOUR";

    public final static String SCHEDULE_TOUR_ID = "SCHEDULE_TOUR_ID";

    //Rank
    public static final String PARSE_TBL_RANK = "Ranks";


    public static final String POSITION_PLAYER ="positionPlayer";


    public static String APP_LINK_URL="https://play.google.com/store/apps/details?id=com.garratia.bolla";

}
