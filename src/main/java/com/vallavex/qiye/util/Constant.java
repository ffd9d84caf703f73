package com.vallavex.qiye.util;

import com.vallavex.qiye.adapter.SiteCategoryListApater;
import com.vallavex.qiye.hengxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量配置.
 */
public class Constant {

	/**
	 * 接口请求秘钥常量.
	 */
	public static final String INTERFACE_PRIVATE_KEY = "YOUR_INTERFACE_PRIVATE_KEY";

	/**
	 * 接口请求地址常量.
	 */
	public static final String URL_BAIKE_INTEFACE = "http://www1.portal.example/api.php";
	
	/**
	 * 接口请求地址常量.
	 */
	public static final String URL_BAIKE_CDN_INTEFACE = "http://www.portal.example/api.php";

	/**
	 * 推荐广告轮播图列表接口请求地址常量.
	 */
	public static final String URL_INDEX_TUIGUANG_LIST_INTEFACE = URL_BAIKE_INTEFACE
			+ "?datatype=json&m=app_promotion&a=get_image";

	/**
	 * 品牌故事或经营理念或企业简介或企业动态 栏目列表接口请求地址常量.
	 */
	public static final String URL_CATIGORY_LIST_INTEFACE = URL_BAIKE_CDN_INTEFACE
			+ "?m=category&datatype=json&a=list";

	/**
	 * 指定栏目文章列表接口请求地址常量.
	 */
	public static final String URL_CATIGORY_ARTICLE_LIST_INTEFACE = URL_BAIKE_CDN_INTEFACE
			+ "?datatype=json&m=article&a=list";

	/**
	 * 最新动态文章列表接口请求地址常量.
	 */
	public static final String URL_NEW_ARTICLE_LIST_INTEFACE = URL_BAIKE_CDN_INTEFACE
			+ "?datatype=json&m=article&a=new";

	/**
	 * 热点资讯列表接口请求地址常量.
	 */
	public static final String URL_HOT_ARTICLE_LIST_INTEFACE = URL_BAIKE_CDN_INTEFACE
			+ "?datatype=json&m=article";
	/**
	 * 文章实体文章列表接口请求地址常量.
	 */
	public static final String URL_ARTICLE_VIEW_INTEFACE = URL_BAIKE_CDN_INTEFACE
			+ "?datatype=json&m=article&a=view";
	/**
	 * 关于我们接口请求地址常量.
	 */
	public static final String URL_QIYE_ABOUT_INFO_INTEFACE = URL_BAIKE_CDN_INTEFACE
			+ "?datatype=json&m=business&a=aboutme";

	/**
	 * 联系我们接口请求地址常量.
	 */
	public static final String URL_QIYE_CONTACT_INFO_INTEFACE = URL_BAIKE_INTEFACE
			+ "?m=business&a=intro&datatype=json";

	/**
	 * 企业百科专属关键因子统计信息接口请求地址常量.
	 */
	public static final String URL_BAIKE_STAT_INFO_INTERFACE = URL_BAIKE_INTEFACE
			+ "?m=baike&a=baike_key_factor_statistics&datatype=json";

	/**
	 * 企业百科 问答相关的接口请求地址常量.
	 */
	public static final String URL_BAIKE_WENDA_QUESTION_LIST_INTERFACE = URL_BAIKE_INTEFACE
			+ "?m=ask&a=question_list&datatype=json";

	/**
	 * 企业百科 问答 指定tag的问题列表 相关的接口请求地址常量.
	 */
	public static final String URL_BAIKE_WENDA_QUESTION_TAG_LIST_INTERFACE = URL_BAIKE_INTEFACE
			+ "?m=ask&a=tag_question_list&datatype=json";

	/**
	 * 企业百科 问答相关的答案列表 的接口请求地址常量.
	 */
	public static final String URL_BAIKE_WENDA_ANSWER_LIST_INTERFACE = URL_BAIKE_INTEFACE
			+ "?m=ask&a=answered_list&datatype=json";

	/**
	 * 企业百科 指定答案的评论列表 的接口请求地址常量.
	 */
	public static final String URL_BAIKE_WENDA_COMMENT_LIST_INTERFACE = URL_BAIKE_INTEFACE
			+ "?m=ask&a=answer_comment_list&datatype=json";

	/**
	 * 广告消息接口请求地址常量.
	 */
	public static final String URL_ADVERTISING_MESSAGE = URL_BAIKE_INTEFACE
			+ "?m=app_promotion&a=get_msg&datatype=json";

	/**
	 * 是否刷新首页栏目切换栏标志.
	 */
	public static final String IS_REFRESH_INDEX_KEY = "is_refresh_index";

	/**
	 * 切换到 进行切换 所对应的主页面的id.
	 */
	public static int FIRSTPAGEFLAG = R.id.menu_btn_index;

	/**
	 * 一级栏目列表集合.
	 */
	public static List<SiteCategoryListApater.TreeNode> right_group = new ArrayList<SiteCategoryListApater.TreeNode>();

	/**
	 * 二级栏目列表集合.
	 */
	public static List<List<SiteCategoryListApater.TreeNode>> right_child = new ArrayList<List<SiteCategoryListApater.TreeNode>>();

	/**
	 * cookies中jsonObj的ｈｄｕｓｅｒ字段名.
	 */
	public static final String COOKIE_HD_USER_KEY = "hduser";

	/**
	 * 当前应用的product_code.
	 */
	public static final String PRODUCT_CODE = "3003";

	/**
	 * 消息通知对应的Action.
	 */
	public static final String NOTIFY_ACTION = "com.vallavex.qiye.hengxin.RECEIVE_MSG";
	/**
	 * 执行Sevice对应的Action
	 */
	public static final String HD_MSG_ACTION_JUDGE_NAME = "com.vallavex.qiye.receiver.action.JUDGE";

	/**
	 * 执行Sevice的类名
	 */
	public static final String HD_MSG_SERVICE_CLASS_NAME = "com.vallavex.qiye.service.AdvertisePullService";

	/**
	 * 接受点击广告通知对应的Action.
	 */
	public static final String RECEIVE_CLICK_ADVERTISE_NOTICE = "com.vallavex.qiye.receiver.ADVERTISE";

	/**
	 * 通知定时时间(单位：秒).
	 */
	public static final int HD_MSG_ACTION_RUN_INTERVAL = 600;

	/**
	 * 通知无效判断定时时间(单位：秒).
	 */
	public static final int HD_MSG_ACTION_JUDGE_INTERVAL = HD_MSG_ACTION_RUN_INTERVAL;

	/**
	 * 通知的唯一ID.
	 */
	public static final int REQUEST_CODE = 10001;

	/**
	 * 显示未定义方法的Action常量.
	 */
	public static final String UNDEFINED_METHOD = "undefined method";

	/**
	 * 网络不可用错误信息.
	 */
	public static final String NETWORK_ERROR_TIP = "NETWORK_ERROR";

	/**
	 * 网络未连接错误信息.
	 */
	public static final String NETWORK_NOT_CONNECT_TIP = "NETWORK_NOT_CONNECT";
	/**
	 * 判断当前应用是否退出标识.
	 */
	public static final String IS_APPLICATION_HAVE_CLOSED = "is_app_have_closed";
	/**
	 * 菜单显示时间（单位：毫秒）
	 */
	public static final long MENU_SHOW_TIME = 2000;

	/**
	 * 最近接收到的广告消息SERID(本地存储到Preferences中).
	 */
	public static final String LAST_ADVERTISE_SERIDS = "LAST_ADVERTISE_SERIDS";

	/**
	 * 最近显示到通知栏中的广告消息SERID(本地存储到Preferences中).
	 */
	public static final String LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS = "LOCAL_HAVE_SHOWN_ADVERTISE_SERIDS";

	/**
	 * 搜索列表页每页显示记录数。
	 */
	public static final int PAGE_COUNT = 10;
	/**
	 * 退出的标志
	 */
	public static final String FALG_EXIT = "flag";

	/**
	 * 注册并登录接口地址常量.
	 */
	public static final String URL_REG_AND_LOGIN_INTEFACE = "https://passport.portal.example/mobile/registerAndLogin.do";

	/**
	 * 自动登录接口地址常量.
	 */
	public static final String URL_AUTOLOGIN_INTEFACE = "https://passport.portal.example/mobile/autoLogin.do";

	/**
	 * 登录接口地址常量.
	 */
	public static final String URL_LOGIN_INTEFACE = "https://passport.portal.example/mobile/login.do";

	/**
	 * 退出登录接口地址常量.
	 */
	public static final String URL_LOGINOUT_INTEFACE = "https://passport.portal.example/mobile/logout.do";

}
