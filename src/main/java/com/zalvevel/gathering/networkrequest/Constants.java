/*
 * Shared constants: the server base URL, endpoint paths under it, and the markers and colours that
 * StringUtil uses when turning post text into HTML.
 */
package com.zalvevel.gathering.networkrequest;

public interface Constants {

	/**
	 * Can be overridden at launch with the gathering.host system property; the default ends in
	 * /api/ and the paths below have no leading slash, so appending one gives a single separator.
	 */
	public static final String HOST=System.getProperty("gathering.host", "http://203.0.113.10:9000/api/");

	public static final String API_SIGNIN = "auth/signin/";
	public static final String API_SIGNUP = "auth/signup/";
	//得到用户信息
	public static final String API_GET_PERSON_INFO = "me";
	public static final String API_CHANGE_AVATAR = "me/avatar";
	public static final String API_CHANGE_USER_BGIMAGE = "me/bgimage";

	public static final String API_CHANGE_PHONE = "me/mobile";
	public static final String API_CHANGE_PWD = "me/pwd";
	//获取验证码
	public static final String API_VALID_CODE="auth/mobile_valid_code/";
	//获取我的小组
	public static final String API_GET_FOLLOW_GROUP="me/group";
	
	public static final String API_RECOMMAND_GROUP="group/";
	//关注某个小组
	public static final String API_ACTION_FOLLOW="me/group";
	//取消关注某个小组
	public static final String API_ACTION_CANCEL_FOLLOW="me/group/";

	public static final String API_GET_MY_POSTS = "me/post";//我的帖子
    //收藏帖子
	public static final String API_COLLECTION_POST = "me/collection/post";
	//得到收藏的帖子
	public static final String API_GET_MY_COLLECT = "me/collection/post";
	//我的关注
	public static final String API_GET_MY_FOLLOW_GROUP = "me/group";
	//得到我关注的小组的帖子
	public static final String API_GET_MYFOLLOW_GROUP_POSTS = "me/group/post";//我的关注小组的帖子
	//得到最热帖子
	public static final String API_GET_HOT_POST = "post/popular";
	//得到精品帖子列表
	public static final String API_BOUTIQUE_POSTS_LIST = "post/potential";
	//得到未读消息
	public static final  String API_GET_UNREAD_MESSAGE="message/all";
	//获得product(市场)
	public static final  String API_GET_PRODUCT="product/";

	/**
	 * Equals the length of suffix ("@@##" is four characters); StringUtil.progress adds it to the
	 * suffix's start index so the cut ends just after the marker.
	 */
	public static final int fixSize = 4;
	
	/**
	 * prefix and suffix bracket a span that StringUtil.progress replaces with a coloured link
	 * label.
	 */
	public static final String prefix="##@@";
	
	public static final String suffix="@@##";
	
	public static final String lineColor="#46bf18";
	
	public static final String replyerColor="#2e963d";
	
	public static final int TITLE_LEN=14;
}
