/*
 * Holds the server endpoints, share assets, paging sizes and the WeChat app id as constants that
 * other classes concatenate into request URLs. Most values end in a query fragment such as "sid=",
 * "token=" or "action=", so callers append the id, token or action name directly. The one mutable
 * field, selectedIndex, is shared static state that any class can read or change.
 */
package app.common;

public class ApiConfig {
    // API
    public static final String API_BASE_URL = "https://api.sonora.example/";
    /**
     * Ends with "sid=", so the caller must append the store id before requesting the type list.
     */
    public static final String SHOP_TYPE_LIST_URL =
            API_BASE_URL + "store_opt.ashx?action=typelist2&sid=";
    public static final String SHOP_ADD_TYPE_URL =
            API_BASE_URL + "store_opt.ashx?action=addtype&type=1";
    public static final String SHOP_EDIT_TYPE_URL =
            API_BASE_URL + "store_opt.ashx?action=edittype&type=1";
    public static final String SHOP_DEL_TYPE_URL =
            API_BASE_URL + "store_opt.ashx?action=deltype&type=1";
    public static final String SHOP_SORT_TYPE_URL =
            API_BASE_URL + "store_opt.ashx?action=sorttype&type=1";
    /**
     * A bare handler path with no query string, so callers add their own parameters.
     */
    public static final String PUB_PRO_URL = API_BASE_URL + "pub_pro.ashx";
    /**
     * PAGE_SIZE and PAGE_LIMIT both hold 18; code that pages must use whichever constant its
     * server call expects, and changing one does not change the other.
     */
    public static final int PAGE_SIZE = 18;

    public static final String APP_VERSION_URL = API_BASE_URL + "app_version.ashx";
    public static final String SHARE_IMAGE_URL = "http://sonora.example/images/share.png";
    public static final String SHARE_DEFAULT_TEXT = "看音响，听音响，上Sonora音响!";
    public static final int PAGE_LIMIT = 18;
    public static final int THUMB_SIZE = 150;
    /**
     * Public, non-final and static, so the value survives across screens until reset; -1 means no
     * selection.
     */
    public static int selectedIndex = -1;
    //微信
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    //IMG
    public static final String IMG_BASE_URL = "https://img.sonora.example/";

    //LOGIN
    public static final String LOGIN_URL = API_BASE_URL + "login.ashx?type=2";

    public static final String PIC_ADD_URL = IMG_BASE_URL + "az/jl_pic_add.ashx";
    public static final String VIDEO_ADD_URL = IMG_BASE_URL + "az/jl_video_add.ashx";

    /**
     * Ends with "action=", so each derived URL below is just this prefix plus an action name, for
     * example WISH_URL ends in "action=wish".
     */
    public static  final String USER_ACTION_PREFIX_URL = API_BASE_URL + "apk/user.ashx?action=";
    public static  final String  MEMBER_OPT_URL= API_BASE_URL + "member_opt.ashx";
    public static final String WISH_URL = USER_ACTION_PREFIX_URL + "wish";
    public static final String GET_PX_URL = USER_ACTION_PREFIX_URL + "getpx";
    //获取产品
    public static final String GET_PRO_URL = USER_ACTION_PREFIX_URL + "getpro";
    //操作产品
    public static final String OPT_PRO_URL = USER_ACTION_PREFIX_URL + "optpro";
    public static final String OPT_PX_URL = USER_ACTION_PREFIX_URL + "optpx";
    public static final String REGISTER_URL = API_BASE_URL + "reg.ashx?type=1";
    public static final String MESSAGE_URL = API_BASE_URL + "message.ashx";
    //获取未读消息
    public  static  final String UNREAD_MESSAGE_URL= USER_ACTION_PREFIX_URL + "messagenotread&token=";
    public static final String PUSH_MESSAGE_URL = API_BASE_URL + "message.ashx?action=pushmessage";
    /**
     * CrashHandler appends "log" to this prefix to upload crash reports.
     */
    public static final String DATA_ACTION_URL = API_BASE_URL + "apk/get_data.ashx?action=";
    public static final String SEARCH_LABEL_URL= DATA_ACTION_URL + "searchlabel";
    public static final String SEARCH_TABLE_URL = DATA_ACTION_URL+ "searchtable";

    //商家
    public static final String SHOP_OPT_URL = API_BASE_URL + "store_opt.ashx";
    public static final String SHOP_HOME_DATA_URL = SHOP_OPT_URL + "?action=shophomedata";

    //用户
    public  static  final String  USER_ACTION_URL= API_BASE_URL + "apk/user.ashx?action=";
}
