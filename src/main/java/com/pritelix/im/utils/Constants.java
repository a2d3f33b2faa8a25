/*
 * Collects app-wide constant values in one class: preference and intent-extra keys, event and
 * broadcast names, server result codes, chat and contact type codes, paging settings, and fixed
 * remote image locations. The only initializer that calls other code is AUDIO_DIR's. Many String
 * keys are public static but not final, so any code can reassign them at run time and every later
 * reader sees the new value. Several constants share a value, which makes them interchangeable
 * wherever only the string is compared.
 */
package com.pritelix.im.utils;

import android.os.Environment;

import java.io.File;

public class Constants {

	public final static String DEVERCEID = "deverseid";
	public static final String DEVICEID = "deviceId";
	/**
	 * 图片压缩的比例
	 */
	public final static int IMG_COMPRESS_SIZE = 100;
	/**
	 * Evaluated once, when the class first loads, as an audio subfolder of the external storage
	 * root; constructing the File does not create the folder on disk.
	 */
	public final static File AUDIO_DIR = new File(Environment.getExternalStorageDirectory(),
			"audio");
	public final static int SYSTEM_TYPE_VALUE = 10;
	public final static int ACTION_KICK_OUT = 1;

	/**
	 * 分页个数
	 */
	public static final int PAGE_COOUT = 20;

	/**
	 * LOADMORE and REFRESH are two mode flags, 1 and 0, told apart only by comparing against these
	 * exact values.
	 */
	public static final int LOADMORE = 1;
	public static final int REFRESH  =0 ;
	/**
	 * mqtt 工厂类订阅type
	 */
	public static final String FACTOR_SERVER="Factorserver";
	/**
	 * 导航栏宽度
	 */
	public static String SAVE_ACTIVITY_WIDTH = "activity";

	/**
	 * Height counterpart of SAVE_ACTIVITY_WIDTH; the two keys differ in value, so width and height
	 * are stored separately.
	 */
	public static String SAVE_ACTIVITY_HEIGHT = "activityHeight";

	/**
	 * Has the same value as SOUND_STATE, so reading or writing under either name reaches one
	 * stored entry.
	 */
	public static String RE_MSG_STATE = "SOUND_STATE";
	public static String RE_DES_STATE = "RE_DES_STATE";
	public static String SOUND_STATE = "SOUND_STATE";
	public static String MOVE_STATE = "MOVE_STATE";
	public static String FM_CL_STATE = "FM_CL_STATE";
	public static String FD_CL_STATE = "FD_CL_STATE";
	public static String FF_CL_STATE = "FF_CL_STATE";
	public static String FM_NUM_STATE = "FM_NUM_STATE";
	public static String FM_PH_STATE = "FM_PH_STATE";

	/**
	 * FM_RL_ALL_STATE and the four numbered FM_RL keys form one group, each with a distinct value
	 * equal to its own name.
	 */
	public static String FM_RL_ALL_STATE = "FM_RL_ALL_STATE";
	public static String FM_RL_ONE = "FM_RL_ONE";
	public static String FM_RL_TWO = "FM_RL_TWO";
	public static String FM_RL_THREE = "FM_RL_THREE";
	public static String FM_RL_FOUR = "FM_RL_FOUR";

	/**
	 * DYNAMIC_MY_LIST and DYNAMIC_HOME_LIST are distinct keys, so the two lists are kept apart.
	 */
	public static String DYNAMIC_MY_LIST = "DYNAMIC_MY_LIST";
	public static String DYNAMIC_HOME_LIST = "DYNAMIC_HOME_LIST";


	public static final int KEY_NOTIFICATION_ID = 88591;
	public final static String KEY_MESSAGE_SERVICE = "messageToservice";
	public final static String KEY_MESSSAGE = "message";
	public final static String KEY_HOME_ACTION = "key_main_action";

	/**
	 * ERROR_CODE_SUCCESS, REQUEST_SUCESS_CODE and request_result__ok_code all hold "0000", so a
	 * result code matching any of them matches all three.
	 */
	public static final String ERROR_CODE_SUCCESS = "0000";
	/* *
			 * 服务状态信息
			 */
	public static final String RESULT_CODE = "result_code";
	public static final String FAMILY_ORUSERID = "relationid";
	public static final String REQUEST_SUCESS_CODE = "0000";
	/**
	 * Same value as request_result__fail_code further down.
	 */
	public static final  String REQUEST_FAIL_CODE = "9999";
	/**聊天网络状态***/
	public static final String NETWORK_ACTION_3G = "3g";
	public static final String NETWORK_ACTION_WIFI = "wifi";
	public static final String NETWORK_ACTION_NORMAL = "normal";
	public static final String NETWORK_ACTION_NOT = "not";

	/**聊天分组**/
	public static final String CHAT_ACTION_GROUPS = "3";
	/**
	 * Chat type codes are numeric strings, not ints, and compare by equals; CHAT_ACTION_FRIEND's
	 * "22" equals SYS_LOCAL_MESSAGE, and CHAT_ACTION_FAMILY_DISCUSS's "8" equals
	 * SYS_LOALTYOE_DANAMIC.
	 */
	public static final String CHAT_ACTION_FRIEND = "22";
	public static final String CHAT_ACCTION_SELF = "2";
	public static final String CHAT_ACTION_FAMILY_IN = "7";
	public static final String CHAT_ACTION_FAMILY_FIREND = "5";
	public static final String CHAT_ACTION_FAMILY_DISCUSS = "8";
	public static final String CHAT_ACTION_FAMILY_GROUP = "6";
	public static final String CHAT_ACTION_NOTIFYCATION = "23";
	public static final String CHAT_ACTION_SYSTEM_NOTIFY = "25";

	public static final String CHAT_ACTION_LOGING_FIRST = "loginOneFirst";
	/**
	 * Holds the same string as LOING_USER_ID, so both names reach one stored value.
	 */
	public static String CONVERSATION_USER_ID = "LOING_USER_ID";
	/**通讯录***/
	public static final String CONTACT_TYPE_FRIEND = "1";
	/**
	 * Contact types "1" and "2" are kept separate from the chat codes, though "2" also equals
	 * CHAT_ACCTION_SELF.
	 */
	public static final String CONTACT_TYPE_GROUP_MEMBER = "2";
	private static final String CONTACT_ID = "contact_id";

	public static final String CONVERSATION_TARGET_ID = "targetid";

	public static final int user_names = 1;
	/**
	 * 登录人相关信息
	 */
	public static String  LOING_USER_ID = "LOING_USER_ID";
	public static String  LOING_USER_PHONE = "LOING_USER_PHONE";
	public static String  LOING_USER_FULLNAME = "LOING_USER_FULLNAME";
	public static String  FAMILY_ID= "FAMILY_ID";
	public static String  FAMILY_IF_CREAT= "FAMILY_IF_CREAT";
	public static String  FAMILY_IF_HZ= "FAMILY_IF_HZ";
	public static String  CHILE_RECORD_ID= "CHILE_RECORD_ID";
	public static String  IF_SEARCH= "IF_SEARCH";
	public static String  FRIEND_HOMEID= "FRIEND_HOMEID";
	public static String  FAMILY_IMAGE= "FAMILY_IMAGE";
	public static String  FAMILY_NAME= "FAMILY_NAME";
	public static String  USER_MSG_CHANGE= "USER_MSG_CHANGE";
	public static String  FAMILY_MSG_CHANGE= "FAMILY_MSG_CHANGE";

	public static String  USER_IMAGE= "USER_IMAGE";
	public static String  USER_DES= "USER_DES";
	public static String  USER_CODE= "USER_CODE";
	public static String  DYNAMIC_TYPE= "DYNAMIC_TYPE";
	public static String  DYNAMIC_SELF_HOME= "DYNAMIC_SELF_HOME";
	public static String  DYNAMIC_GROUPID= "DYNAMIC_GROUPID";
	public static String  DYNAMIC_TITLE= "DYNAMIC_TITLE";
	public static String  DYNAMIC_USERID= "DYNAMIC_USERID";
	public static String  DYNAMIC_ADD= "DYNAMIC_ADD";
	public static String  RECORD_ADD= "RECORD_ADD";
	public static String  RELATION_TYPE= "RELATION_TYPE";

	public static String  IF_FRIEND= "IF_FRIEND";
	public static String  FRIEND_ID= "FRIEND_ID";



	public static final String LOGIN_COOKIE = "COOKIE";
	public static final String LOGIN_ISNETWORK ="isNetWork";
	public static String PUT_DETAIL_GROUP = "put_detail_group";
	public static String PUT_USERNAME = "put_username";
	public static String PUT_NICkNAME = "nickname";


	public static final String PUT_EVENT_DETAIL_GROUP = "event_groupchat";
	/**
	 * Same value as PUT_EVENT_DETAIL_GROUP above, so the two names are interchangeable.
	 */
	public static final String EVENT_CREATE_GROUPCHAT = "event_groupchat";
	public static final String PUT_GROUP_ID = "put_group_id";

	/**
	 * PUT
	 *
	 */
	public static String EVENT_ADD_FRIEND_GROUP = "add_friend_group";
	public static final String EVENT_CREATE_FRIEND_GROUP= "event_friend_group";
	/**
	 * This result code is a non-final int, unlike VIDOE_RESULT, so its value at compare time is
	 * whatever was last assigned.
	 */
	public static int RESULT_CODE_ADD_FRIENDGROUP = 2000;
	public static final String ACTION_EVENT_ADDFAMILY_CHAT = "familychat";

	public static String INVALID_ADD_SELF_GROUP = "invalied_self_group";
	public static final String GROUPMEMBER_IDS = "groupMemberIds";

	public static final String PUT_USER_INFO_ID = "userInfoid";
	public static final String PUT_IMAGE_URL = "imgUrl";

	public static final String PUT_REMOTE_PATH = "remote_path";

	public static final String PUT_LOCAL_VIDEO_PATH = "local_video_path";
	public static final int VIDOE_RESULT = 222;
	public static final String PUT_HEANDIMG = "userhead";
	public static final String PUT_USER_IMG = "put_user_img";
	public static final String PUT_USER_NAMES = "put_user_name";
	public static final String PUT_USERID = "put_userid";
	public static final String PUT_USER_PHONE = "put_user_phone";
	/**
	 * Fixed remote image locations that share one host and port; moving the server means editing
	 * each of these and DANAMIC below.
	 */
	public static final String SELF_GROUP= "http://203.0.113.10:8888/group1/M00/00/23/ezjwiVi39PCAaiUMAAALBk9VvoM168.jpg";
	public static final String FAMILY_GROUP= "http://203.0.113.10:8888/group1/M00/00/23/ezjwiVi39MyASEN4AAAINk-hUrQ975.png";
	public static final String NEW_FRIEND= "http://203.0.113.10:8888/group1/M00/00/23/ezjwiVi39Q-AEZskAAAPAs5DpwE719.png";
	public static final String SYSTEM= "http://203.0.113.10:8888/group1/M00/00/26/ezjwiVjHw3eAf5wdAAAKiAGmcN0498.png";
	public static final String PUT_CHAT_IMG = "put_chat_image";

	public static final String SEARCH_ACTION = "search_action";
	public static final String SEARCH_ACTION_FAMILY = "search_action_family";
	public static final String SEARCH_ACTION_SELF = "search_action_self";

	public static final String DANAMIC = "http://203.0.113.10:8888/group1/M00/00/23/ezjwiVi38jqAGFy9AAALIXhr_kE881.png";
	public static final String DANAMIC_TARGETID = "DETAIL_TRACKID";
	public static final String PUT_ACTION_EVENT = "action";

	/**聊天群组相关**/
	public static final String PUT_ACTION_FAMILY_DISCUSS = "4";
	/**
	 * Action codes "4" and "5" overlap the chat codes above, since "5" also equals
	 * CHAT_ACTION_FAMILY_FIREND.
	 */
	public static final String PUT_ACTION_FAMILY_GROUP = "5";
	public static final String ACTION_ANMOMENT = "anmoment_action";
	public static final String ACTION_SYSTEM = "system_action";
	/**
	 * 传递记录 id
	 */
	public static final String SYSTEM_ID = "system_id";
	public static final String ANMOMENT_ID = "anmoment_id";



	public static final String ANSWER_EVENT = "answser_event";
	public static final String ANSWER_EVENT_VALUE = "answser_event_value";


	/**
	 * 用于区分
	 * 1.查看好友详情
	 * 2.接收推送消息
	 */

	public static final String NEW_FRIEND_PRIMARY_KEY = "primary_key";

	/**
	 * Each primary-key name here has a distinct value, keeping the friend, notification and
	 * system-message entries apart.
	 */
	public static final String NOTIFYCATION_PRIMARY_KEY = "primary_danamic";

	/**
	 * 系统消息 使用主键
	 */
	public static final String SYSTEM_NOTIFY_MESSAGE_KEY = "primary_key_system_msg";

	/**
	 * 广播action
	 */
	public static final String UPDATE_NICKNAME_NOTITY = "update_nickname_notify";


	public static final String IS_FIRST = "is_first";

	public static final String VERSION_UPDATE = "VERSION_UPDATE";
	/**
	 * 请求错误码
	 */
	public static final String request_result__ok_code ="0000";
	/**
	 * Same as REQUEST_FAIL_CODE; request_result__fail_code_flash adds a third result code, "3333".
	 */
	public static final String request_result__fail_code ="9999";
	public static final String request_result__fail_code_flash ="3333";
	public static final String LOGIN_PWD = "login_pwd" ;

	public static final String SPLASH_LOGIN = "sp_login";
	/**
	 * 获取数据为空的时候默认返回
	 */
	public static final String GET_STRING_DEFAULT = "no";
	public static final String LOGIN_AGAIN = "LoginAgain";
/**
 * The SYS codes are "22", "8", "9" and "10" as strings, and the first two are shared with chat
 * type codes above.
 */
public static final String SYS_LOCAL_MESSAGE = "22";
public static final String SYS_LOALTYOE_DANAMIC = "8";
public static final String SYS_LOALTYOE_SELF = "9";
public static final String SYS_LOALTYOE_FAMILY = "10";

	/**
	 * Integer setting with value 10, the same number as SYSTEM_TYPE_VALUE.
	 */
	public static final int NINNAME_VALUE = 10;

}
