/*
 * Holds shared constants for the store and push services: JSON attribute names read from
 * responses, request parameter names, URL templates with %s placeholders for String.format, regex
 * patterns for detail links, and integer server result codes. Only URL_HOST_MOBILE is computed;
 * every other value is a literal. Each page-key format string has a matching prefix or suffix
 * constant. Change both together, or keys built from the format will no longer start or end with
 * the fixed part.
 */
package com.xiaomi.tv.gallerylockscreen;

public class LockscreenConstants {

    /**
     * Ends in a slash so a file name can be added directly; for example, BUILTIN_LOCKSCREEN_PATH +
     * "a.jpg" gives "/system/media/lockscreen/a.jpg".
     */
    public static final String BUILTIN_LOCKSCREEN_PATH = "/system/media/lockscreen/";

    /**
     * COMMON
     */
    public static final String COOKIE_KEY = "Cookie";
    /**
     * COOKIE_KEY is the standard HTTP Cookie header name and these two are cookie names, so in the
     * usual cookie syntax the header value reads cUserId=...; serviceToken=....
     */
    public static final String COOKIE_NAME_C_USERID = "cUserId";
    public static final String COOKIE_NAME_USERTOKEN = "serviceToken";

    public static final String URL_HOST_WEB = "store.example";
    /**
     * Joined at compile time, so it is always "m." plus URL_HOST_WEB, here "m.store.example";
     * changing URL_HOST_WEB changes both hosts.
     */
    public static final String URL_HOST_MOBILE = "m." + URL_HOST_WEB;

    public static final String URL_HOST_PROXY = "http://dns-lookup.example/v2/user/%s/network/bucket";

    /**
     * One %s for the width; with 1080 it gives "webp/w1080/".
     */
    public static final String URL_PART_IMAGE_PNG = "webp/w%s/";

    /**
     * Two plain %s, width first and then quality, so argument order matters; with 1920 and
     * IMAGE_QUALITY_PUSH_WALLPAPER ("100") it gives "webp/w1920q100/".
     */
    public static final String URL_PART_IMAGE_JPG = "webp/w%sq%s/";

    /**
     * For the response common items.
     */
    public static final String ATTR_API_RESPONSE_CODE = "apiCode";
    /**
     * The result code and its payload are under separate keys; the API_RESPONSE_CODE_* integers
     * below are the code values defined here.
     */
    public static final String ATTR_API_RESPONSE_DATA = "apiData";

    public static final String ATTR_FAVORITE_RESULT_KEY = "result";
    public static final String ATTR_FAVORITE_RESULT_SUCCESS_VALUE = "ok";

    public static final String ATTR_SERVER_RESPONSE_TOAST = "serverToast";

    /**
     * -1 differs from success (0), fail (1) and unknown error (9999), so it never equals any other
     * code defined in this file.
     */
    public static final int API_RESPONSE_CODE_NONE = -1;
    public static final int API_RESPONSE_CODE_COMMON_SUCCESS = 0;
    public static final int API_RESPONSE_CODE_COMMON_CLIENT_UNKNOWN_ERROR = 9999;

    public static final int API_RESPONSE_CODE_COMMON_FAIL = 1;

    /**
     * For the initial list query response items
     */
    public static final String ATTR_RECOMMENDATIONS = "shopWindowViews";
    /**
     * Uses the same literal "picUrlRoot" as ATTR_IMAGE_URL_ROOT; they are separate constants, so
     * editing one leaves the other unchanged.
     */
    public static final String ATTR_RECOMMENDATION_URL_ROOT = "picUrlRoot";
    public static final String ATTR_RECOMMENDATIONS_COLS = "shopWindowCols";

    /**
     * ATTR_GIFT_RELATED_ID also uses "relatedId".
     */
    public static final String ATTR_RECOMMENDATION_CONTENT_ID = "relatedId";
    public static final String ATTR_RECOMMENDATION_THUMBNAIL = "picUrl";
    public static final String ATTR_RECOMMENDATION_TITLE = "title";
    public static final String ATTR_RECOMMENDATION_TYPE = "relatedType";
    public static final String ATTR_RECOMMENDATION_FLAGS = "flags";
    public static final String ATTR_RECOMMENDATION_ID = "id";
    public static final String ATTR_RECOMMENDATION_LOGIN_REQUIRED = "login";

    /**
     * ATTR_PRODUCT_ID, ATTR_COMMENT_RESOURCE_ID and PARAM_PRODUCT_ID all hold "productId".
     */
    public static final String ATTR_RESOURCE_ID = "assemblyId";
    public static final String ATTR_ORIGIN_PRICE = "originPrice";
    public static final String ATTR_PRODUCT_PRICE = "productPrice";
    public static final String ATTR_PRODUCT_HAS_BOUGHT = "productBought";
    public static final String ATTR_PRODUCT_ID = "productId";
    public static final String ATTR_PURCHASED_COUNT = "purchaseCount";
    public static final String ATTR_GIFT_NAME = "giftName";

    public static final String ATTR_PAGE_ITEM_METAS = "pageMetas";
    public static final String ATTR_PAGE_ITEM_VIEWS = "pageItemViews";
    public static final String ATTR_PAGE_ITEM_GROUP = "pageGroup";
    /**
     * "title" is also the value of ATTR_PAGE_ITEM_PAGE_TITLE, ATTR_RECOMMENDATION_TITLE and
     * ATTR_UPDATE_DESC_TITLE, so a lookup with any of them reads the same key of whatever object
     * it is given.
     */
    public static final String ATTR_PAGE_ITEM_GROUP_TITLE = "title";
    public static final String ATTR_PAGE_ITEM_GROUP_COUNT = "pageMetaCount";

    public static final String ATTR_PAGE_ITEM_TYPE = "type";
    public static final String ATTR_PAGE_ITEM_NAME = "name";
    public static final String ATTR_PAGE_ITEM_VALUE = "value";
    public static final String ATTR_PAGE_ITEM_INDEX = "index";
    public static final String ATTR_PAGE_ITEM_SHOW_TYPE = "showType";

    public static final String ATTR_PAGE_ITEM_PAGE_TITLE = "title";
    public static final String ATTR_PAGE_ITEM_PAGE_KEY = "pageKey";
    public static final String ATTR_PAGE_ITEM_PAGE_URL_LIST = "subjectUrl";
    public static final String ATTR_PAGE_ITEM_PAGE_URL_ITEM = "otherUrl";

    /**
     * "layoutCol" and "layoutCols" differ only by the final s; using one in place of the other
     * reads a different field.
     */
    public static final String ATTR_LAYOUT_COLUMN = "layoutCol";
    public static final String ATTR_LAYOUT_COLUMNS = "layoutCols";
    public static final String ATTR_LAYOUT_LEFT = "layoutLeft";
    public static final String ATTR_LAYOUT_ROW = "layoutRow";
    public static final String ATTR_LAYOUT_TOP = "layoutTop";

    /**
     * For the local query response items
     */
    public static final String ATTR_LOCAL_PAGE_ITEMS = "items";
    /**
     * ATTR_LOCAL_PAGE_ITEMS has the same value, "items", as ATTR_UPDATE_DESC_CONTENT.
     */
    public static final String ATTR_LOCAL_PAGE_ITEM_ACTIONS = "actions";
    /**
     * "type" and "value" here equal ATTR_PAGE_ITEM_TYPE and ATTR_PAGE_ITEM_VALUE.
     */
    public static final String ATTR_LOCAL_PAGE_ITEM_ACTION_TYPE = "type";
    public static final String ATTR_LOCAL_PAGE_ITEM_ACTION_VALUE = "value";

    /**
     * For the item list response items
     */
    public static final String ATTR_LIST_END = "isEnding";
    public static final String ATTR_HOT = "hot";

    /**
     * For the category list response items
     */
    public static final String ATTR_CATEGORY_NAME = "clazzNameMap";
    public static final String ATTR_CATEGORY_ORDER = "sortList";

    /**
     * For all queries
     */
    public static final String PAGE_KEY_CATEGORY = "%sClazz";
    /**
     * Each format has a matching fixed-part constant; String.format(PAGE_KEY_CATEGORY, "X") gives
     * "XClazz", which ends with PAGE_KEY_CATEGORY_SUFFIX. The same holds for the Fine and Local
     * pairs.
     */
    public static final String PAGE_KEY_CATEGORY_SUFFIX = "Clazz";
    public static final String PAGE_KEY_SELECTED = "%sFine";
    public static final String PAGE_KEY_SELECTED_SUFFIX = "Fine";
    public static final String PAGE_KEY_LOCAL = "%sLocal";
    public static final String PAGE_KEY_LOCAL_SUFFIX = "Local";
    /**
     * In the prefix forms the placeholder comes last: String.format(PAGE_KEY_PURCHASED, "X") gives
     * "PurchasedX", which starts with PAGE_KEY_PURCHASED_PREFIX.
     */
    public static final String PAGE_KEY_PURCHASED = "Purchased%s";
    public static final String PAGE_KEY_PURCHASED_PREFIX = "Purchased";
    public static final String PAGE_KEY_PURCHASED_ALL = "All%s";
    public static final String PAGE_KEY_PURCHASED_ALL_PREFIX = "All";
    public static final String PAGE_KEY_PURCHASED_NON_LOCAL = "NonLocal%s";
    public static final String PAGE_KEY_PURCHASED_NON_LOCAL_PREFIX = "NonLocal";
    /**
     * These two keys have no placeholder. "PurchasedGifts" also starts with
     * PAGE_KEY_PURCHASED_PREFIX, so a startsWith test on that prefix matches it as well.
     */
    public static final String PAGE_KEY_GIFT_PURCHASED = "PurchasedGifts";
    public static final String PAGE_KEY_GIFT_RECEIVED = "ReceivedGifts";
    /**
     * The suffixes end differently: the last eight characters of "XSortNotFree" are "tNotFree", so
     * endsWith(PAGE_KEY_RANK_FREE_SUFFIX) is false for a purchase-rank key.
     */
    public static final String PAGE_KEY_RANK_FREE = "%sSortFree";
    public static final String PAGE_KEY_RANK_FREE_SUFFIX = "SortFree";
    public static final String PAGE_KEY_RANK_PURCHASE = "%sSortNotFree";
    public static final String PAGE_KEY_RANK_PURCHASE_SUFFIX = "SortNotFree";
    public static final String PAGE_KEY_FAVORITE = "Favorite%s";

    /**
     * String.format(PAGE_KEY_FAVORITE, "X") gives "FavoriteX", which starts with this prefix.
     */
    public static final String PAGE_KEY_FAVORITE_PREFIX = "Favorite";
    /**
     * Has one %s and no fixed-part constant, so "X" gives "samedesign_X"; unlike the other keys it
     * is lower case with an underscore.
     */
    public static final String PAGE_KEY_SAME_DESIGNER = "samedesign_%s";
    public static final String PAGE_KEY_USER_ALSO_LIKE = "useralsolike";

    public static final String PAGE_KEY_LIST_GROUP_ITEM = "GroupItem";

    public static final String ATTR_NAME = "name";
    public static final String ATTR_AUTHOR = "author";
    public static final String ATTR_DESIGNER = "designer";
    public static final String ATTR_TYPE = "category";
    public static final String ATTR_CREATED_TIME = "createTime";
    public static final String ATTR_MODIFIED_TIME = "modifyTime";
    public static final String ATTR_SHORT_DESCRIPTION = "brief";
    public static final String ATTR_LONG_DESCRIPTION = "description";
    public static final String ATTR_THUMBNAILS = "frontCover";
    public static final String ATTR_URL_ROOT = "downloadUrlRoot";
    public static final String ATTR_REAL_DOWNLOAD_URL = "downloadUrl";
    public static final String ATTR_RINGTONE_URL = "ringtoneUrl";
    /**
     * "downloadUrlRootAudio" starts with ATTR_URL_ROOT's "downloadUrlRoot", so a prefix match on
     * that key would also match this one.
     */
    public static final String ATTR_RINGTONE_ROOT = "downloadUrlRootAudio";
    public static final String ATTR_PREVIEWS = "snapshotsUrl";
    public static final String ATTR_PREVIEWS_SIZE = "snapshotsUrlSize";
    public static final String ATTR_DOWNLOAD_COUNT = "downloads";
    public static final String ATTR_UPDATE_DESCRIPTION = "updateLogs";
    public static final String ATTR_UPDATE_DESC_TITLE = "title";
    public static final String ATTR_UPDATE_DESC_CONTENT = "items";
    public static final String ATTR_STAR = "star";
    public static final String ATTR_STAR_DETAIL_COUNT = "starCountSize";
    public static final String ATTR_STAR_DETAIL = "starCount";
    public static final String ATTR_FILE_SIZE = "fileSize";
    public static final String ATTR_VERSION = "version";
    public static final String ATTR_PLATFORM_VERSION = "uiVersion";
    public static final String ATTR_TRIAL_TIME = "trialTime";
    public static final String ATTR_IMAGE_URL_ROOT = "picUrlRoot";
    public static final String ATTR_SCORE = "score";
    public static final String ATTR_TAG = "tags";

    public static final String ATTR_COMMENT_LIST_ARRAY = "comments";
    public static final String ATTR_COMMENT_LIST_PAGE = "page";
    /**
     * Declared in the order 1, 3, 2, 4, 5; the digit in each literal matches the constant's name,
     * not its position.
     */
    public static final String ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT_ONE = "rank_count1";
    public static final String ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT_THREE = "rank_count3";
    public static final String ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT_TWO = "rank_count2";
    public static final String ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT_FOUR = "rank_count4";
    public static final String ATTR_COMMENT_PERCENTAGE_OF_RATING_POINT_FIVE = "rank_count5";
    /**
     * Same literal, "score", as ATTR_SCORE.
     */
    public static final String ATTR_COMMENT_AVERAGE_RATING = "score";
    public static final String ATTR_COMMENT_RATING_TOTAL_COUNT = "pointCount";
    /**
     * "code" here is not the "apiCode" of ATTR_API_RESPONSE_CODE.
     */
    public static final String ATTR_COMMENT_RESPONSE_CODE = "code";
    public static final String ATTR_COMMENT_RESOURCE_ID = "productId";
    public static final String ATTR_COMMENT_USER_ID = "userId";
    public static final String ATTR_COMMENT_ID = "commentId";
    public static final String ATTR_COMMENT_USER_NAME = "nickname";
    public static final String ATTR_COMMENT_TIME = "updateTime";
    public static final String ATTR_COMMENT_RATING = "pointValue";
    public static final String ATTR_COMMENT_VERSION = "versionName";
    public static final String ATTR_COMMENT_CONTENT = "commentValue";
    public static final String ATTR_COMMENT_TOTAL_COUNT = "commentCount";

    public static final String ATTR_GIFT_LIST_ARRAY = "gifts";
    public static final String ATTR_GIFT_ID = "giftId";
    public static final String ATTR_GIFT_RELATED_ID = "relatedId";
    public static final String ATTR_GIFT_TYPE = "giftType";
    /**
     * The values of this attribute defined here are the VALUE_FOR_GIFT_STATE_* strings below.
     */
    public static final String ATTR_GIFT_STATE = "status";
    public static final String ATTR_GIFT_PRESENT_LIMIT = "sendLimit";
    public static final String ATTR_GIFT_PRESENT_TIME = "sendTime";
    /**
     * "sendTime" and "sendTimes" differ only by the final s.
     */
    public static final String ATTR_GIFT_PRESENT_COUNT = "sendTimes";
    public static final String ATTR_GIFT_PRESENTER_NAME = "senderName";
    public static final String ATTR_GIFT_ANONYMOUS_PRESENTER = "isSenderAnonymous";
    public static final String ATTR_GIFT_USER_NAME = "userName";
    public static final String ATTR_GIFT_RECEIVER_NAME = "receiverName";
    public static final String ATTR_GIFT_LIST_TOTAL = "total";

    public static final String ATTR_COMPONENT_TYPE = "moduleType";
    public static final String ATTR_COMPONENT_ID = "moduleId";
    /**
     * ATTR_COMPONENT_STAMP, ATTR_TYPE and PARAM_STAMP all hold "category".
     */
    public static final String ATTR_COMPONENT_STAMP = "category";
    public static final String ATTR_COMPONENT_FLAG = "modulesFlag";

    /**
     * Added to a list ref; for example, VALUE_FOR_FAVORITE_LIST_REF +
     * VALUE_POSTFIX_FOR_LIST_REF_MORE gives "favorite_theme_list_more".
     */
    public static final String VALUE_POSTFIX_FOR_LIST_REF_MORE = "_more";

    public static final String VALUE_FOR_FAVORITE_LIST_REF = "favorite_theme_list";

    public static final String VALUE_FOR_PURCHASED_LIST_REF = "purchased_theme_list";

    public static final String PARAM_PRODUCT_SUB_TYPE = "productSubType";

    public static final String PARAM_IS_GLOBAL_BUILD = "isGlobal";

    /**
     * Same literal, "moduleId", as ATTR_COMPONENT_ID.
     */
    public static final String PARAM_MODULE_ID = "moduleId";

    public static final String VALUE_FOR_PRODUCT_SUB_TYPE_GIFT = "gift";

	/*
     * The language to load data in.
	 */
    public static final String PARAM_LANGUAGE = "language";

	/*
     * The region of user.
	 */
    public static final String PARAM_REGION = "region";

	/*
     * The category to load data in.
	 */
    public static final String PARAM_CATEGORY = "clazz";

    /**
     * PARAM_CATEGORY above is "clazz", while PARAM_STAMP is "category"; the two parameters have
     * different names.
     */
    public static final String PARAM_STAMP = "category";

    public static final String PARAM_FROM_TYPE = "fromType";

    public static final String PARAM_ENTRY_TYPE = "entryType";

	/*
	 * Get the data started by which offset.
	 */
    public static final String PARAM_START = "start";

    public static final String PARAM_COUNT = "count";

    public static final String PARAM_PAGE = "page";

    public static final String PARAM_HASH = "fileshash";

	/*
	 * The system type.
	 */
    public static final String PARAM_SYSTEM_TYPE = "system";

	/*
	 * The system version.
	 */
    public static final String PARAM_SYSTEM_VERSION = "version";

    public static final String PARAM_SYSTEM_ALPHA = "alpha";

    public static final String PARAM_TRIAL = "ft";

	/*
	 * The keywords used for search.
	 */
    public static final String PARAM_KEYWORD = "keywords";

    public static final String PARAM_DESIGNER = "designer";

	/*
	 * The main color for search.
	 */
    public static final String PARAM_KEYCOLOR = "color";

	/*
	 * The ids of several products.
	 */
    public static final String PARAM_PRODUCTIDS = "productIds";

    /**
     * PARAM_PRODUCTIDS is the plural "productIds"; this one is the singular "productId".
     */
    public static final String PARAM_PRODUCT_ID = "productId";
    public static final String PARAM_PRODUCT_NAME = "productName";

    /**
     * Search partial params
     */
    public static final String PARAM_SEARCH_FLAG = "flag";
    /**
     * Stored as the text "10", not a number; code that needs an int must parse it.
     */
    public static final String VALUE_FOR_SEARCH_SUGGEST_COUNT = "10";

    public static final String PARAM_RESOURCE_UPDATE = "downloadupdate";

    /**
     * "hash" is a different parameter from PARAM_HASH, which is "fileshash".
     */
    public static final String PARAM_CURRENT_HASH = "hash";
    public static final String PARAM_CURRENT_SUB_HASH = "subhash";
    public static final String PARAM_CURRENT_SUB_HASH_TYPE = "subhashType";

    public static final String PARAM_APK_VERSION = "apk";
    public static final String PARAM_API_VERSION = "apiversion";

    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_CAPABILITY = "capability";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_SIGNATURE = "signature";
    public static final String PARAM_ACCOUNT_NUMBER = "number";

    /**
     * Exchange strings.
     */
    public static final String URL_EXCHANGE = "http://store.example/redeem?key=%s";
    public static final String ATTR_EXCHANGE_CODE_KEY = "key";
    public static final String ATTR_EXCHANGE_CODE_EVERYTHING = "everything";
    public static final String PARAM_EXCHANGE_CODE = "code";
    public static final String PARAM_ORDER_TYPE = "orderType";
    /**
     * A string like IMAGE_QUALITY_PUSH_WALLPAPER, not an int.
     */
    public static final String VALUE_FOR_EXCHANGE_ORDER = "3";

    // For payment.
    public static final String ATTR_PAYMENT_ORDER_DATA = "data";
    public static final String ATTR_PAYMENT_ORDER_PRICE = "orderFee";
    public static final String PARAM_PAY_RESULT = "payResult";
    public static final String PARAM_PURCHASE_ORDER = "orderInfo";

    // For gift PARAM
    public static final String PARAM_GIFT = "gift";
    /**
     * The request name is "isAnonymous", while the gift list response uses
     * ATTR_GIFT_ANONYMOUS_PRESENTER, "isSenderAnonymous".
     */
    public static final String PARAM_ANONYMOUS_PRESENTER = "isAnonymous";
    public static final String PARAM_GIFT_ID = "giftId";
    public static final String PARAM_GIFT_REDEEM_CODE = "redeem";

    // For user comment post.
    public static final String PARAM_COMMENT_RATE = "point";
    /**
     * PARAM_COMMENT_VERSION has the same value, "versionName", as ATTR_COMMENT_VERSION.
     */
    public static final String PARAM_COMMENT_CONTENT = "comment";
    public static final String PARAM_COMMENT_VERSION = "versionName";

    // For payment order response error code
    public static final String ATTR_PAYMENT_ORDER_CODE = "errcode";

    // For image quality
    public static final String IMAGE_QUALITY_PUSH_WALLPAPER = "100";

    //for HostProxy
    public static final String PARAM_HOST_PROXY_TYPE = "typeapi";
    /**
     * The signature parameter here is the single letter "s", unlike PARAM_SIGNATURE's "signature".
     */
    public static final String PARAM_HOST_PROXY_UUID = "uuid";
    public static final String PARAM_HOST_PROXY_SIGNATURE = "s";


    /**
     * Matches "/detail/", then an id in 8-4-4-4-12 groups of lower-case hex, then any tail. For
     * example, "/detail/0123abcd-0000-1111-2222-333344445555?x=1" matches, but upper-case hex does
     * not. With String.matches the whole string must match, so a leading host makes it fail.
     */
    public static final String URL_PATTERN_DETAIL_PAGE = "/detail/[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}.*";
    /**
     * The same id pattern with no path or tail; edit it together with URL_PATTERN_DETAIL_PAGE.
     */
    public static final String URL_PATTERN_ONLINE_ID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";
    /**
     * Filled with an id that matches URL_PATTERN_ONLINE_ID, this produces a "/detail/<id>" path
     * that also matches URL_PATTERN_DETAIL_PAGE.
     */
    public static final String URL_SHARE = "http://store.example/detail/%s";

    /* =========For issue to get drm Rights======== */
    public static final String URL_DRM_ISSUE = "http://licence.example/issue";
    public static final String ATTR_DRM_RIGHT_AUTH = "auth";
    /**
     * Two codes carry the EXCEED_LIMIT name, so a test for that case has to compare against both
     * 407 and 410.
     */
    public static final int API_DRM_RIGHTS_CODE_EXCEED_LIMIT_1 = 407;
    public static final int API_DRM_RIGHTS_CODE_EXCEED_LIMIT_2 = 410;

    /* =========For handling the code exchange and gift exchange============ */
    public static final int API_CHECK_EXCHANGE_CODE_WRONG_FORMAT = 1001;
    /**
     * The exchange codes run without gaps from 1001 to 1005.
     */
    public static final int API_CHECK_EXCHANGE_CODE_HAS_USED = 1002;
    public static final int API_CHECK_EXCHANGE_CODE_EXPIRED = 1003;
    public static final int API_CHECK_EXCHANGE_CODE_INVALID_THEME = 1004;
    public static final int API_CHECK_EXCHANGE_CODE_USER_HAS_BOUGHT = 1005;

    /**
     * The gift codes run without gaps from 2029 to 2033.
     */
    public static final int API_GIFT_CODE_WRONG_REDEEM_CODE = 2029;
    public static final int API_GIFT_CODE_REDEEMED = 2030;
    public static final int API_GIFT_CODE_EXPIRED = 2031;
    public static final int API_GIFT_CODE_INVALID_THEME = 2032;
    public static final int API_GIFT_CODE_THEME_HAS_BOUGHT = 2033;
    /**
     * 2003 is outside 2029–2033, so a range check over that run does not include it.
     */
    public static final int API_GIFT_CODE_NO_PHONE_NUMBER_FOR_MI_ID = 2003;

    /**
     * Compare these as exact strings: "send", "sended" and "nosend" all contain "send", so a
     * substring test would mix them up.
     */
    public static final String VALUE_FOR_GIFT_STATE_OWNED = "owned";
    public static final String VALUE_FOR_GIFT_STATE_RESERVED = "nosend";
    public static final String VALUE_FOR_GIFT_STATE_PURCHASED = "send";
    public static final String VALUE_FOR_GIFT_STATE_PRESENTED = "sended";
    public static final String VALUE_FOR_GIFT_STATE_RECEIVED = "toUse";
    public static final String VALUE_FOR_GIFT_STATE_SHARED = "share";
    public static final String VALUE_FOR_GIFT_STATE_USED = "used";

    public static final String PARAM_PACK_ID = "packId";
    public static final String PARAM_REF = "ref";

    //for HomeOpenCount
    public static final String PARAM_HOME_OPEN_COUNT = "homeOpenCount";

    /* ==============for push=================== */
    public static final String ATTR_PUSH_LOCKSCREEN = "wallpapers";
    /**
     * "count" here is also the value of PARAM_COUNT.
     */
    public static final String ATTR_PUSH_LOCKSCREEN_GLOBAL_STRATEGY = "globalStrategy";
    public static final String ATTR_PUSH_LOCKSCREEN_GLOBAL_SCREENOFF_COUNT = "count";
    public static final String ATTR_PUSH_LOCKSCREEN_GLOBAL_INTERVAL = "interval";
    public static final String ATTR_PUSH_LOCKSCREEN_LOCAL_STRATEGY = "localStrategy";
    public static final String ATTR_PUSH_LOCKSCREEN_LOCAL_START_TIME = "beginTime";
    public static final String ATTR_PUSH_LOCKSCREEN_LOCAL_END_TIME = "endTime";
    public static final String ATTR_PUSH_LOCKSCREEN_LOCAL_MAX_COUNT = "maxCount";

    /**
     * ATTR_PUSH_TITLE's "name" equals ATTR_NAME and ATTR_PAGE_ITEM_NAME.
     */
    public static final String ATTR_PUSH_LOCKSCREEN_ID = "wallpaperId";
    public static final String ATTR_PUSH_TITLE = "name";
    public static final String ATTR_PUSH_LOCKSCREEN_TAGS = "tags";

    /**
     * ATTR_PUSH_TAG, ATTR_PUSH_LOCKSCREEN_TAGS and ATTR_TAG all hold "tags".
     */
    public static final String ATTR_PUSH_TAG = "tags";
    public static final String ATTR_PUSH_TAG_ID = "tagId";
    public static final String ATTR_PUSH_TAG_UPDATE_TIME = "lastUpdateTime";
    public static final String ATTR_PUSH_TAG_SUBSCRIBE = "subscribers";

    /**
     * The request uses the plural "tagIds"; the response field ATTR_PUSH_TAG_ID is the singular
     * "tagId".
     */
    public static final String PARAM_PUSH_TAG_ID = "tagIds";

    /**
     * "subTagIds" and "unSubTagIds" are separate parameters and must match case exactly.
     */
    public static final String PARAM_PUSH_TAG_SUBSCRIBE_ID = "subTagIds";
    public static final String PARAM_PUSH_TAG_UNSUBSCRIBE_ID = "unSubTagIds";
    public static final String PARAM_PUSH_TAG_SUBSCRIBE_CATEGORY = "currentWallpaperType";

    public static final String PARAM_FRESH_INTERVAL = "freshInterval";
    public static final String PARAM_WEB_DOWNLOAD = "webDownload";

    public static final String ATTR_PUSH_URL_IMAGE_PATH = "payloadLocator";

    public static final String PARAM_WEB_BIT_FLAG = "webBitFlag";

}
