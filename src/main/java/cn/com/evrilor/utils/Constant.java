/*
 * Keeps app-wide configuration and session state as public static fields: server base addresses,
 * query-string fragments added to those bases to form request URLs, the current user, baby, family
 * and kindergarten, screen flags, cache lifetimes, fonts, broadcast actions, storage paths and
 * option labels. Most changeable fields start empty, false or zero and keep the last value
 * assigned until the process ends, so every screen reads the same values. For example, a
 * HEADQUARTERS_INTERFACE ending in api.php? plus DIARY_DETAIL gives api.php?m=diary&a=view.
 * Storage paths are built once, when the class loads. Two helpers render or strip smiley codes
 * through ExpressionConstant.
 */
package cn.com.evrilor.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.Toast;

import cn.com.evrilor.R;
import cn.com.selsabex.custom_smile.ExpressionConstant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：全局常量、接口地址片段与当前会话状态
 */
public class Constant {

	/*--- 服务器地址（由 NetWorkURL.NetSwitch() 赋值） ---*/
	/** 总部接口地址，以 api.php? 结尾 */
	public static String HEADQUARTERS_INTERFACE = "";
	/** 新总部接口地址（城市列表等） */
	public static String NEWMAINHOST = "";
	/** 图片上传服务器 */
	public static String PICTUREHOST_UPLOAD = "";
	/** 图片获取服务器 */
	public static String PICTUREHOST = "";
	/** 上传头像的路径 */
	public static String MAINACTIVITY_BABYHEADIMG_UPLOAD = "";
	/** 邮局编号服务器 */
	public static String POSTNUMBER = "";
	/** PC 端分享图片地址 */
	public static String PC_SHARE_URL = "";
	/** 分享跳转链接头 */
	public static String SHARE_TARGETURL_PRE = "";
	/** 启动上报地址 */
	public static String START_UPLOAD = "";
	/** 操作数据上报地址 */
	public static String DATA_UPLOAD = "";
	/** MQTT 消息服务器地址 */
	public static String MQTT_HOST = "";
	/** MQTT 消息服务器端口 */
	public static int MQTT_BROKER_PORT_NUM = 1883;
	/** 幼儿园服务器地址（内网） */
	public static String GARDENURLNAME = "";
	/** 幼儿园服务器地址 */
	public static String GARDENURLNEWNAME = "";
	/** 优品生活商城接口地址，以 index.php? 结尾 */
	public static String SUPERIORPRODUCT_HOSTADDRESS = "";
	/** 优品生活支付地址 */
	public static String SUPERIORPRODUCT_PAYMENT_HOST = "";

	/*--- 总部接口片段：HEADQUARTERS_INTERFACE + 片段 ---*/
	/** 创建邮局：提交宝宝资料 */
	public static final String ADD_BABY_DETAILED_DATA = "m=baby&a=addInfo";
	/** 邮局管理员数量 */
	public static final String ADMINNUM = "m=mailbox&a=mbAdminNum";
	/** 提交绑定幼儿园 */
	public static final String BINDING_KINDERGARTEN = "m=nursery&a=bind";
	/** 获取绑定幼儿园信息 */
	public static final String BINDING_KINDERGARTEN_DATA = "m=nursery&a=bindInfo";
	/** 绑定手机号 */
	public static final String BINDING_PHONE = "m=users&a=bindPhone";
	/** 绑定手机号：获取验证码 */
	public static final String BINDING_PHONE_GETCODE = "m=users&a=bindPhoneCode";
	/** 取消赞/取消关注 */
	public static final String CENCEL_ATTENTION = "m=praise&a=cancel";
	/** 审核关联申请（通过/拒绝） */
	public static final String CHECK_WHETHER_PASS = "m=mailbox&a=mbAudit";
	/** 上传家族相册 */
	public static final String CREAT_FAMILY_PHOTOS = "m=photo&a=add";
	/** 删除邮局管理员 */
	public static final String DELETE_POST_ADMIN = "m=mailbox&a=mbDelAdmin";
	/** 他人的日记列表 */
	public static final String DIARY_COMMON_LIST = "m=diary&a=commList";
	/** 日记详情 */
	public static final String DIARY_DETAIL = "m=diary&a=view";
	/** 日记管理：删除 */
	public static final String DIARY_MANAGE_DELETE = "m=diary&a=remove";
	/** 日记管理：详情 */
	public static final String DIARY_MANAGE_DETAIL = "m=diary&a=mgView";
	/** 日记管理：列表（其后直接接 cateid=） */
	public static final String DIARY_MANAGE_LIST = "m=diary&a=mgShowList&";
	/** 日记管理：修改 */
	public static final String DIARY_MANAGE_UPDATE = "m=diary&a=edit";
	/** 家族：创建群组 */
	public static final String FAMILY_CREATE_GROUP = "m=group&a=add";
	/** 家族：删除群成员（其后直接接 gid=） */
	public static final String FAMILY_DELETE_GROUPUSER = "m=group&a=delMember&";
	/** 家族：退出群组（其后直接接 gid=） */
	public static final String FAMILY_EXIT_GROUP = "m=group&a=quit&";
	/** 家族：个人资料（其后直接接 uid=） */
	public static final String FAMILY_GET_PERSON_DETAIL = "m=users&a=getInfo&";
	/** 家族：单聊记录（其后直接接参数） */
	public static final String FAMILY_GET_SHOW_DIALOG = "m=chat&a=showDialog&";
	/** 家族：陌生联系人资料（其后直接接 uid=） */
	public static final String FAMILY_GET_UNKNOWN_CONTACTS = "m=chat&a=getUser&";
	/** 家族：陌生群组资料（其后直接接 gid=） */
	public static final String FAMILY_GET_UNKNOWN_GROUP = "m=group&a=getInfo&";
	/** 家族：添加群成员 */
	public static final String FAMILY_GROUP_ADD_MEMBER = "m=group&a=addMember";
	/** 家族：群组列表 */
	public static final String FAMILY_GROUP_LIST = "m=group&a=showList";
	/** 家族：群成员列表（其后直接接 gid=） */
	public static final String FAMILY_GROUP_MEMBER_LIST = "m=group&a=getMembers&";
	/** 家族：群聊记录（其后直接接参数） */
	public static final String FAMILY_GROUP_SHOW_DIALOG = "m=group&a=showDialog&";
	/** 家族：修改群组 */
	public static final String FAMILY_MODIFY_GROUP = "m=group&a=edit";
	/** 家族相册列表 */
	public static final String FAMILY_PHOTOS = "m=photo&a=showList";
	/** 家族相册详情 */
	public static final String FAMILY_PHOTOS_DETAIL = "m=photo&a=view";
	/** 家族相册删除 */
	public static final String FAMILY_PHOTOS_DETELE = "m=photo&a=remove";
	/** 家族：设置备注名 */
	public static final String FAMILY_SET_NOTE_NAME = "m=family&a=setNoteName";
	/** 家族：群聊发送 */
	public static final String FAMILY_TALK_TO_GROUP = "m=group&a=send";
	/** 家族：单聊发送 */
	public static final String FAMILY_TALK_TO_SB = "m=chat&a=send";
	/** 意见反馈 */
	public static final String FEED_BACK = "m=feedback&a=add";
	/** 宝宝动态（融合列表） */
	public static final String FUSION = "m=trends&a=fusionList";
	/** 幼儿园信儿列表 */
	public static final String GARDEN_ALL_LETTERS_LIST = "m=nursery&a=letterList";
	/** 获取与宝宝的关系 */
	public static final String GET_ATTENTION_RELATION = "m=baby&a=getRelation";
	/** 宝宝与家族列表 */
	public static final String GET_BABY_LIST_NEW = "m=baby&a=getList";
	/** 邮局审核列表（其后可直接接 id=） */
	public static final String GET_CHECK_LIST = "m=mailbox&a=mbCheckList&";
	/** 邮局审核详情 */
	public static final String GET_CHECK_LIST_DETAIL = "m=mailbox&a=mbCheckView";
	/** 找回密码：获取验证码 */
	public static final String GET_VERIFICATION_CODE_PASSWORD = "m=users&a=passCode";
	/** 成长日记列表（其后直接接 cateid=） */
	public static final String GROW_DIARY_LIST = "m=diary&a=showList&";
	/** 成长日记发布 */
	public static final String GROW_DIARY_SUBMIT = "m=diary&a=add";
	/** 退出登录 */
	public static final String LOGOUT = "m=users&a=logout";
	/** 邮局下线 */
	public static final String MAKE_OFFLINE = "m=mailbox&a=mbOffline";
	/** 关注幼儿园的对话列表 */
	public static final String MY_ATTENTION_DIALOGUE_LIST = "m=nursery&a=dialogList";
	/** 我关注的幼儿园 */
	public static final String MY_ATTENTION_LIST = "m=nursery&a=attentionList";
	/** 附近的幼儿园 */
	public static final String NEARKINDERGARTEN = "m=nursery&a=nearList";
	/** 邮局管理员列表 */
	public static final String POST_ADMIN_LIST = "m=mailbox&a=mbAdminList";
	/** 设置邮局管理员 */
	public static final String POST_SET_ADMIN = "m=mailbox&a=mbSetAdmin";
	/** 发表评论 */
	public static final String PUBLIC_ADD_COMMENT = "m=comment&a=add";
	/** 评论列表 */
	public static final String PUBLIC_COMMENT = "m=comment&a=showList";
	/** 修改与宝宝的关系 */
	public static final String RESET_RELATION = "m=baby&a=setRelation";
	/** 同城幼儿园 */
	public static final String SAMECITY = "m=nursery&a=cityList";
	/** 切换当前宝宝 */
	public static final String SELECT_BABY = "m=baby&a=select";
	/** 回复信儿 */
	public static final String SEND_DIALOGUE = "m=nursery&a=sendDialog";
	/** 解除绑定幼儿园 */
	public static final String UNBIND = "m=nursery&a=unbind";
	/** 取消关联邮局成员 */
	public static final String UNFOLLOW = "m=mailbox&a=mbUnfollow";
	/** 修改宝宝资料 */
	public static final String UODATA_POST_DATA = "m=baby&a=edit";
	/** 修改登录密码 */
	public static final String UPDATA_PASSWORD = "m=users&a=editPass";
	/** 找回密码：校验验证码 */
	public static final String VERIFY_PHONE = "m=users&a=verifyCode";
	/** 找回密码：设置新密码 */
	public static final String VERIFY_PHONE_PASSWORD = "m=users&a=resetPass";
	/** 点赞/关注 */
	public static final String VOTE_ATTENTION = "m=praise&a=add";
	/** 城市列表：NEWMAINHOST + 片段（其后直接接参数） */
	public static final String CITY_LIST = "m=area&a=getList&";

	/*--- 幼儿园接口片段：Utils.getActualUrl / allBabyGetActualUrl ---*/
	/** 班级相册详情 */
	public static final String ACTION_PHOTO = "mod=classphoto&act=getinfo";
	/** 班级相册列表 */
	public static final String ACTION_PHOTO_LIST = "mod=classphoto&act=getlist";
	/** 宝宝在园动态 */
	public static final String BABY_DYNAMIC = "mod=babytrends&act=getlist";
	/** 宝宝在园动态详情（明信片） */
	public static final String BABY_TRENDS_DETAIL = "mod=babytrends&act=getinfo";
	/** 班级日记详情 */
	public static final String CLASS_DIARY_DETAIL = "mod=classdiary&act=getinfo";
	/** 班级日记列表 */
	public static final String CLASS_DIARY_LIST = "mod=classdiary&act=getlist";
	/** 班级列表 */
	public static final String CLASS_LIST = "mod=class&act=getlist";
	/** 班级作品 */
	public static final String CLASS_WORKS = "mod=works&act=getclasslist";
	/** 邮包/信件列表（toshowindextype 区分） */
	public static final String EXPRESS_MAIL_LIST = "mod=mail&act=getlist";
	/** 作品详情 */
	public static final String EXPRESS_MAIL_WORK_SHOW = "mod=works&act=getinfo";
	/** 留言墙列表 */
	public static final String LEAVE_WORDS = "mod=leaveword&act=getlist";
	/** 留言墙详情 */
	public static final String MESSAGE_WALL_DETAILS = "mod=leaveword&act=getinfo";
	/** 亲子陪伴：喜欢 */
	public static final String PARENTS_ACCOMPANY_LIKE = "mod=synergy&act=like";
	/** 亲子陪伴列表 */
	public static final String PARENTS_ACCOMPANY_LIST = "mod=synergy&act=getlist";
	/** 亲子陪伴详情 */
	public static final String PARENT_SYNERGY_DETAIL = "mod=synergy&act=getinfo";
	/** 个人作品 */
	public static final String PERSONAL_WORKS = "mod=works&act=getlist";
	/** 私信对话内容 */
	public static final String PRIVATE_MESSAGE_CONTENT_LIST = "mod=message&act=getdialog";
	/** 私信离线补取 */
	public static final String PRIVATE_MESSAGE_GET_ALL = "mod=message&act=getall";
	/** 私信列表 */
	public static final String PRIVATE_MESSAGE_LIST = "mod=message&act=getlist";
	/** 私信发送 */
	public static final String PRIVATE_MESSAGE_SEND = "mod=message&act=send";
	/** 幼儿园评论：发表 */
	public static final String PUBLIC_ADDLIST_COMMENT = "mod=comment&act=add";
	/** 幼儿园评论：列表 */
	public static final String PUBLIC_SHOWLIST_COMMENT = "mod=comment&act=getlist";
	/** 小红花列表 */
	public static final String RED_LIST_LIST = "mod=redflower&act=getlist";
	/** 小红花记录 */
	public static final String RED_RECORD = "mod=redflower&act=getrecord";
	/** 挂号信（toshowindextype 区分） */
	public static final String REGISTERED_MAIL = "mod=mail&act=getlist";
	/** 发送留言 */
	public static final String SEND_LEAVE_WORD = "mod=leaveword&act=add";
	/** 提交请假 */
	public static final String SUBMI_TLEAVE = "mod=leave&act=add";
	/** 请假记录 */
	public static final String TLEAVE_RECORD = "mod=leave&act=getlist";
	/** 周教学大纲 */
	public static final String WEEK_TEACHING_SYLLABUS = "mod=course&act=getweek";

	/*--- 黄页接口片段：Utils.YellowPagesgetActualUrl ---*/
	/** 报名须知 */
	public static final String ADD_BABY_APPLICATION = "mod=enroll&act=getinfo";
	/** 报名信息提交 */
	public static final String ADD_BABY_APPLYDATA = "mod=enroll&act=add";
	/** 黄页公告详情 */
	public static final String ELLOW_PAGES_ANNOUNCEMENT_DETAIL = "mod=announce&act=getinfo";
	/** 黄页：家长心愿 */
	public static final String ELLOW_PAGES_PARENTS_WISHES = "mod=wish&act=getlist";
	/** 黄页：食谱 */
	public static final String ELLOW_PAGES_RECIPE = "mod=recipe&act=getlist";
	/** 黄页：周食谱 */
	public static final String ELLOW_PAGES_RECIPE_WEEK = "mod=recipe&act=getweek";
	/** 黄页：发送社会评价 */
	public static final String ELLOW_PAGES_SEND_SOCIAL_EVALUATION = "mod=evaluate&act=add";
	/** 黄页：社会评价 */
	public static final String ELLOW_PAGES_SOCIAL_EVALUATION = "mod=evaluate&act=getlist";
	/** 黄页：作品展示 */
	public static final String ELLOW_PAGES_WORKSHOW = "mod=works&act=getshowlist";
	/** 黄页：作品展示详情 */
	public static final String ELLOW_PAGES_WORKSHOW_DETAIL = "mod=works&act=getshowinfo";
	/** 预留学位提交 */
	public static final String SUBMIT_BABY_APPLICATION = "mod=degree&act=add";
	/** 开放日报名 */
	public static final String SUBMIT_OPENDAY = "mod=openday&act=add";
	/** 黄页：公告 */
	public static final String YELLOW_PAGES_ANNOUNCEMENT = "mod=announce&act=getlist";
	/** 黄页：园所动态 */
	public static final String YELLOW_PAGES_DYNAMIC = "mod=trends&act=getlist";
	/** 黄页：园所动态详情 */
	public static final String YELLOW_PAGES_DYNAMIC_DETALIED = "mod=trends&act=getinfo";
	/** 黄页：园所简介 */
	public static final String YELLOW_PAGES_SYNOPSIS = "mod=intro&act=getlist";

	/*--- 会话与当前用户 ---*/
	/** 当前用户 id（体验账号为 "1"） */
	public static String UID = "";
	/** 当前宝宝（邮局）id */
	public static String BID = "";
	/** 当前宝宝 id（我的） */
	public static String MID = "";
	/** 邮局创建者 id */
	public static String CID = "";
	/** 当前家族 id */
	public static String FAMILYID = "";
	/** 访问令牌 accesstoken */
	public static String KEY = "";
	/** 令牌过期时间（秒） */
	public static String EXPIRES = "";
	/** 手机号 */
	public static String PHONE = "";
	/** 登录用户名 */
	public static String USERNAME = "";
	/** 昵称/名称 */
	public static String NAME = "";
	/** 幼儿园名称（黄页） */
	public static String NNAME = "";
	/** 宝宝名字 */
	public static String BABYNAME = "";
	/** 宝宝生日（秒） */
	public static String BIRTHDAY = "";
	/** 宝宝性别 */
	public static String SEX = "";
	/** 与宝宝的关系 */
	public static String RELATIONNAME = "";
	/** 申请关联的宝宝名字 */
	public static String RELAVANCE_BABYNAME = "";
	/** 家族名称 */
	public static String FAMILY_NAME = "";
	/** 家族图标 */
	public static String FAMILY_ICON = "";
	/** 家族头像 */
	public static String FAMILY_PIC = "";
	/** 家族状态 */
	public static String FAMILY_STATUS = "";
	/** 家族创建者 id */
	public static String FAMILY_CREATE_ID = "";
	/** 待打开的家族 id */
	public static String SAVE_FAMILYID = "";
	/** 上传头像的宝宝 id */
	public static String SET_BID = "";
	/** 幼儿园 id */
	public static String GARDENID = "";
	/** 幼儿园名称 */
	public static String GARDENNAME = "";
	/** 幼儿园服务器地址 */
	public static String GARDENURL = "";
	/** 幼儿园绑定状态：0 未绑定，1 已绑定，-1 审核中 */
	public static String NURSER_STATUS = "";
	/** 邮局状态 */
	public static String STATUS = "";
	/** 邮局状态文字 */
	public static String STATUSSTR = "";
	/** 是否邮局管理员 "1" */
	public static String ADMIN = "";
	/** 邮局编号 */
	public static String BOXNUMBER = "";
	/** 家族编号 */
	public static String FAMILYBOXNUMBER = "";
	/** 家族管理待处理数 */
	public static String FAMILY_MANAGER_NUM = "";
	/** 邮局管理待处理数 */
	public static String MAIL_MANAGER_NUM = "";
	/** 是否有宝宝 "1" */
	public static String ISHAVEBABY = "";
	/** 是否有家族 "1" */
	public static String ISHAVEFAMILY = "";
	/** 评论内容 */
	public static String CONTENT = "";
	/** 评论内容类型 */
	public static String CONTENT_TYPE = "";
	/** 黄页幼儿园服务器地址 */
	public static String YELLOW_PAGE_PUBLIC = "";
	/** 当前 Fragment 的页面标识 */
	public static String FRAGMENT_VIEWID = "";
	/** 当前 FragmentActivity 的页面标识 */
	public static String FRAGMENT_ACTIVITY_VIEWID = "";
	/** 邮局管理登录来源 */
	public static String ACTIVITY_TO_POSTMANAGE_LOGIN = "";

	/*--- 状态标志 ---*/
	/** 体验账号登录 */
	public static boolean ISEXPERIENCE = false;
	/**
	 * Starts false. This class never reads or clears it, so it keeps whatever value was last
	 * assigned anywhere for the rest of the process.
	 */
	public static boolean ISCLICKED = false;
	/**
	 * Follows the same lifetime rule as ISCLICKED: a true set by one screen is still true when a
	 * later screen checks it, unless something assigns false in between.
	 */
	public static boolean IS_BINDING_BACK = false;
	/** 聊天页面是否在前台 */
	public static boolean IS_CHAT_PAGE = false;
	/**
	 * IS_CURRENT_BABY through NEED_CHAT are plain global switches that start false. This class
	 * gives them no behaviour beyond storage, so before changing when one is set or cleared, check
	 * every place that assigns or reads it.
	 */
	public static boolean IS_CURRENT_BABY = false;
	public static boolean IS_NEWS_BABY = false;
	public static boolean IS_NEWS_FAMILY = false;
	public static boolean IS_POST_UPLOAD = false;
	public static boolean IS_SEND_DIARY = false;
	public static boolean IS_UPDATA_BABYNAME = false;
	/**
	 * The name is spelled as declared. Any rename has to change every reference along with it.
	 */
	public static boolean MYDYNAMIC_DETELE = false;
	public static boolean NEED_CHAT = false;

	/*--- 数值 ---*/
	/** 屏幕宽度（Utils.getResolution 赋值） */
	public static int WIDTH;
	/** 屏幕高度（Utils.getResolution 赋值） */
	public static int HEIGHT;
	/** 屏幕宽度 */
	public static int screenWidth;
	/** Toast 显示时长 */
	public static int TOAST_TIME = Toast.LENGTH_SHORT;
	/** 主界面标题按钮状态 */
	public static int TITLE_COMMON_BTN = -1;
	/** 未读推送条数 */
	public static int RECEIVERNUM = 0;
	/** 缓存过期时间（秒）：两小时 */
	public static final int EXPIRATION_TIME = 2 * 60 * 60;
	/** 缓存过期时间（秒）：一天 */
	public static final int EXPIRATION_TIME_ONE_DAY = 24 * 60 * 60;
	/** 优品生活缓存过期时间（秒）：一小时 */
	public static final int EXPIRATION_TIME_SUPERIOR = 60 * 60;

	/*--- 字体（fonts/ 下的资源） ---*/
	/** 方正细体 fonts/FZXTJW.TTF */
	public static Typeface CHINESESIMPLIFIED;
	/** 方正黑体 fonts/FZHTJW.TTF */
	public static Typeface ENGLISHSIMPLIFIED;
	/** 数字字体 fonts/Number_style.otf */
	public static Typeface NUMBERSTYLE;

	/*--- 固定字符串 ---*/
	/** 访问令牌的参数名 */
	public static final String ACCESSTOKEN = "accesstoken";
	/** 应用标识，随账号密码一起加密 */
	public static final String APPKEY = "YOUR_APP_KEY";
	/** 体验账号 */
	public static final String EXPERIENCE_ACCOUNT = "wht61post";
	/** 体验账号密码 */
	public static final String EXPERIENCE_PASS = "wht61post";
	/** map 键 */
	public static final String KEY1 = "key1";
	/**
	 * KEY2 and KEY3 work like KEY1: each is a fixed map key. Their strings must stay distinct, or
	 * values put under one key in a shared Map would overwrite the values put under another.
	 */
	public static final String KEY2 = "key2";
	public static final String KEY3 = "key3";
	/** 取最新数据 */
	public static final String OP_NEW = "new";
	/** 取更早数据 */
	public static final String OP_OLD = "old";
	/** 清除原有缓存 */
	public static final String isClear = "1";
	/** 不清除原有缓存 */
	public static final String unClear = "0";
	/** 升序 */
	public static final String LIST_SORT_ASCE = "asc";
	/** 降序 */
	public static final String LIST_SORT_DESC = "desc";
	/** 内容类型：文本 */
	public static final String TEXT_TYPE = "1";
	/** 内容类型：图片 */
	public static final String PICTURE_TYPE = "2";
	/** 内容类型：语音 */
	public static final String VOICE_TYPE = "3";
	/** 状态已被 filterStatus 处理，不再提示 */
	public static final String DNF_CODE = "dnf";
	/** 当前用户显示名 */
	public static final String ME = "我";

	/*--- 广播 ---*/
	public static final String GONE_MAIN_UI = "cn.com.evrilor.gone_main_ui";
	/**
	 * These are broadcast action names. A receiver only matches if its filter uses the identical
	 * string, and the package-name prefix keeps them apart from actions used by other apps.
	 */
	public static final String REDUCTION_MAIN_UI = "cn.com.evrilor.reduction_main_ui";
	public static final String UPDATA_MAIN_UI = "cn.com.evrilor.updata_main_ui";
	public static final String REFRESH_DATA = "cn.com.evrilor.refresh_data";
	public static final String REFRESH_HEADIMG = "cn.com.evrilor.refresh_headimg";
	public static final String FAMILY_REFRESH_DATA = "cn.com.evrilor.family_refresh_data";
	public static final String MAIN_ACTIVITY_EXIT_ACTION = "cn.com.evrilor.main_activity_exit";
	public static final String DYNAMIC_POPUPWINDOW = "cn.com.evrilor.dynamic_popupwindow";

	/*--- 存储路径 ---*/
	/** SD 卡根目录 */
	public static final String STORAGE_ROOT_PATH_STR = Environment.getExternalStorageDirectory().getPath();
	/** 应用目录 */
	private static final String STORAGE_APP_PATH = STORAGE_ROOT_PATH_STR + File.separator + "evrilor" + File.separator;
	/** 拍照图片目录 */
	public static final String STORAGE_IMAGE_PATH_STR = STORAGE_APP_PATH + "image" + File.separator;
	/** 压缩图片目录 */
	public static final String STORAGE_IMAGE_PATH_SAVE = STORAGE_APP_PATH + "imagesave" + File.separator;
	/** 裁剪头像目录 */
	public static final String STORAGE_PIC_PATH_STR = STORAGE_APP_PATH + "pic" + File.separator;
	/** 录音目录 */
	public static final String STORAGE_RECORD_PATH_SRT = STORAGE_APP_PATH + "record" + File.separator;
	/** 音频目录 */
	public static final String STORAGE_AUDIO_PATH_SRT = STORAGE_APP_PATH + "audio" + File.separator;
	/** 视频目录 */
	public static final String STORAGE_VIDEO_PATH_STR = STORAGE_APP_PATH + "video" + File.separator;
	/** 保存到相册的大图目录 */
	public static final String BIG_IMAGE_PATH_SAVE = STORAGE_ROOT_PATH_STR + File.separator + "DCIM" + File.separator + "evrilor" + File.separator;
	/** 下载的安装包名 */
	public static final String DOWNLOAD_PACKAGE_NAME = "evrilor.apk";
	/** 下载通知标题 */
	public static final String DOWNLOAD_TITLE = "儿童邮局";

	/*--- 选项 ---*/
	/** 重复频率，下标即服务器代码 0-4 */
	public static final String[] FREQUENCY = { "不重复", "每天", "每周", "每月", "每年" };
	/** 提醒时间，下标依次对应代码 6,0,1,2,3,4,5,7 */
	public static final String[] REMIND_DATE = { "提前1天", "不提醒", "准时提醒", "提前5分钟",
			"提前10分钟", "提前30分钟", "提前1小时", "提前3天" };
	/** 天气，下标 i 对应图标 tianqi_icon(i+1) */
	public static final String[] weatherStr = { "晴", "多云", "阴", "小雨", "中雨", "大雨", "暴雨",
			"雷阵雨", "阵雨", "雨夹雪", "小雪", "中雪", "大雪", "雾", "霾", "大风" };
	/** 留言墙色钉：颜色代码 → 图片 */
	public static final Map<Integer, Integer> LEAVE_WORDS_SIGN_MAP = new HashMap<Integer, Integer>();
	static {
		// The map is filled once, at class load, with colour codes 0 to 5. For any other code,
		// get() returns null, and unboxing that null into an int resource id throws
		// NullPointerException, so callers must handle a missing code.
		LEAVE_WORDS_SIGN_MAP.put(0, R.drawable.color_0);
		LEAVE_WORDS_SIGN_MAP.put(1, R.drawable.color_1);
		LEAVE_WORDS_SIGN_MAP.put(2, R.drawable.color_2);
		LEAVE_WORDS_SIGN_MAP.put(3, R.drawable.color_3);
		LEAVE_WORDS_SIGN_MAP.put(4, R.drawable.color_4);
		LEAVE_WORDS_SIGN_MAP.put(5, R.drawable.color_5);
	}

	/** 将文字中的表情代码显示为表情图片 */
	public static CharSequence formatSmiles(String content, Context context) {
		// Passes both arguments straight through and adds no handling of its own. Unlike
		// formatSmilesReturnNull below, it has no null check here.
		return ExpressionConstant.formatSmiles(content, context);
	}

	/** 去掉文字中的表情代码（复制用） */
	public static String formatSmilesReturnNull(String content, Context context) {
		// Null input gives an empty string instead of reaching replace, where it would throw
		// NullPointerException. Callers can therefore use the result directly.
		if (content == null) {
			// Null and empty input both come back as an empty string.
			return "";
		}
		// Codes are removed in array order. If one code contains another, order matters: with
		// codes "AB" and "ABC" listed in that order, the text "ABC" loses "AB" first and leaves a
		// stray "C".
		for (String smile : ExpressionConstant.SMILES_STRS) {
			// String.replace matches literally, not as a regex, and removes every occurrence.
			// Strings are immutable, so the result must be reassigned; without the assignment
			// nothing would be removed.
			content = content.replace(smile, "");
		}
		// Text with no codes comes back unchanged, and text made only of codes comes back empty.
		return content;
	}
}
