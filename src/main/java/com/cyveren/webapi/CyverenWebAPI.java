/*
 * Builds request objects for a backend HTTP API from static client and device settings. setConfig
 * reads the host, client id and channel from the app's manifest meta-data, gathers device details,
 * and caches them in one shared header parameter set. Every builder joins HOST with an endpoint
 * path and starts its body from getPostParam. It adds its own fields and wraps URL, body and
 * header in a protocol object for the caller to run; nothing is sent here. setConfig must run
 * before any builder, because each builder forms its URL from HOST before getHeader gets a chance
 * to load the settings lazily.
 */
package com.cyveren.webapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.cyveren.common.Common;
import com.cyveren.lib.net.FormFile;
import com.cyveren.lib.net.ImageItem;
import com.cyveren.lib.net.Param;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.net.UploadPicProtocol;
import com.cyveren.lib.util.Device;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;
import com.cyveren.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so one configuration is shared by the whole process and written only by
 * setConfig.
 */
public class CyverenWebAPI {
	
	// app config
	public static int CLIENT_ID;
	/**
	 * Stays empty until setConfig runs, so a URL built earlier is a bare path such as "/app/ad/".
	 */
	public static String HOST = "";
	public static String CHANNEL = "";
	
	// phone config
	public static String VER = "";
	/**
	 * versionName holds the app version string; VER holds the same string with its dots removed.
	 */
	public static String versionName = "";
	public static String MODEL = "";
	public static String SDK = "";
	/**
	 * imei and mac keep their previous value, "" at first, when the device refuses the read.
	 */
	public static String imei = "";
	public static String mac = "";
	
	
	/**
	 * Set only by setConfig and returned by both getters; it is null until setConfig or getHeader
	 * has run once.
	 */
	protected static Param headerParm = null;

	/**
	 * Fills the static fields and rebuilds the header. A missing package or a missing meta-data
	 * bundle becomes a NullPointerException with a message. A bundle that only lacks one key
	 * throws nothing: getString gives null and getInt gives 0.
	 */
	public static void setConfig(Context context) throws NullPointerException {
		

		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// Read from a fixed channel meta-data key; the same key is read again in getActive.
			CHANNEL = bundle.getString("UMENG_CHANNEL"); 
			HOST = bundle.getString("HOST");
			CLIENT_ID = bundle.getInt("CLIENT_ID");
		} catch (PackageManager.NameNotFoundException e ) {
			// Both failure paths throw the same exception type, so callers need to handle only
			// one.
			throw new NullPointerException("Manifast need key: HOST and CLIENT_ID");
		} catch (NullPointerException e ) {
			throw new NullPointerException("Manifast need key: HOST and CLIENT_ID");
		}

		
		try {
			// A failed MAC read is only logged, and setup goes on with the old mac value.
			mac = Common.getMacAddress(context);
		} catch (Exception e) {
			Logger.w(e);
		}
		versionName = Common.getAppVersionName(context);
		// Example: a versionName of "2.3.1" gives VER "231".
		VER = versionName.replace(".", "");
		MODEL = Build.MODEL;
		// Joins the API level and the release name, e.g. level 19 on release 4.4.2 gives
		// "19,4.4.2".
		SDK = Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
		
		String resolution = "";
		float dpi = 0;
		
		// One try covers all four reads. The device id comes last, so a platform that refuses it
		// still sends the resolution and dpi; if an earlier read throws, the later ones are
		// skipped, and the header carries resolution "" and dpi "0.0".
		try {			
			// Height comes first, so a 1080 by 1920 portrait screen gives "1920*1080".
			resolution = Device.getInstance(context).getDisplayMetrics().heightPixels + "*"+ Device.getInstance(context).getDisplayMetrics().widthPixels;
			// The density scale factor, e.g. 3.0, which the header sends as "3.0".
			dpi = Device.getInstance(context).getDisplayMetrics().density;
			imei = Device.getInstance(context).getTelephonyManager().getDeviceId();
		} catch (Exception e) {
			Logger.w(e);
		}
		
		// A new Param is built on every call, so calling setConfig again replaces the header with
		// fresh values instead of adding to it.
		headerParm = new Param();
		// The header always carries the same nine keys in this order, built from the values
		// gathered above.
		headerParm.append("client", CLIENT_ID + "").append("version", VER).append("device", MODEL).append("sdk", SDK)
				.append("imei", imei).append("channel",CHANNEL).append("mac", mac).append("resolution", resolution).append("dpi", dpi + "");
	}
	
	/**
	 * Does no lazy loading and returns null before setConfig; use getHeader when the configuration
	 * may not be loaded yet.
	 */
	public static Param getHeaderParam(){
		
		return headerParm;
	}
	
	/**
	 * Runs setConfig on first use, so it can throw the same NullPointerException when the manifest
	 * meta-data is missing.
	 */
	public static Param getHeader(Context context){
		if(headerParm != null){
			return headerParm;
		}else{
			setConfig(context);
			return headerParm;
		}
	}
	
	/**
	 * The body base every builder starts from. The user id is read from the UserInfo singleton at
	 * call time, so a change of login shows up in the next request built.
	 */
	protected static Param getPostParam(Context context){
		Param p = new Param().append("user_id", UserInfo.getInstance(context).userid).append("client", CLIENT_ID + "");
		return p;
	}
	
	/**
	 * Sends the version, device, sdk and imei values the caller passes in, not the cached static
	 * fields.
	 */
	public static Protocol getActive(Context context, String ver, String device, String sdk, String imei) {
		Protocol p;

		String macaddress = "";
		try {
			// Reads the MAC again itself; any failure leaves it "" without logging.
			macaddress = Common.getMacAddress(context);
		} catch (Exception e) {
		}

		String chanel = "";

		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			// A missing meta-data bundle throws NullPointerException here, which is caught so the
			// channel stays "".
			chanel = bundle.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException | NullPointerException  e) {
		}
		
		String url = HOST + "/app/active/";
	
		// Builds the body from the post base plus activation fields, and sends the cached header
		// alongside it.
		p = new CyverenProtocol(context, url, getPostParam(context).append("client", CLIENT_ID + "").append("version", ver).append("device", device).append("sdk", sdk)
				.append("imei", imei).append("channel",chanel).append("mac", macaddress), getHeader(context), true, 0);

		return p;
	}
	
	public static Protocol getSystemNotification(Context context) {
		Protocol p;
		String url = HOST + "/app/broadcast/";	
		// Only the shared base fields go in the body.
		p = new CyverenProtocol(context, url, getPostParam(context).append("client", CLIENT_ID + ""), getHeader(context), true, 0);
		return p;
	}

	public static Protocol getCheckVersion(Context context,String ver) {
		Protocol p;
		String url = HOST + "/app/checkv/";	
		// Sends the client id under "c_id" and the caller's version under "ver".
		p = new CyverenProtocol(context, url, getPostParam(context).append("c_id", CLIENT_ID + "").append("ver", ver), getHeader(context), true, 0);
		return p;
	}
	
	public static Protocol getAppLog(Context context, String str) {
		Protocol p;
		String url = HOST + "/app/log";	
		// The caller's string goes in the body under "info".
		p = new CyverenProtocol(context, url, getPostParam(context).append("info", str), getHeader(context), true, 0);
		return p;
	}
	
	public static Protocol getAnalytics(Context context, String str) {
		Protocol p;
		String url = HOST + "/app/statistics/";	
		// The caller's log string goes in the body under "log".
		p = new CyverenProtocol(context, url, getPostParam(context).append("log", str), getHeader(context), true, 0);
		return p;
	}
	
	public static Protocol getAd(Context context) {
		Protocol p;
		String url = HOST + "/app/ad/";	
		// Nothing is added to the base body; the user and client ids are enough for this request.
		p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
		return p;
	}
	
	
	
	public static Protocol getPushMessage(Context context) {
		Protocol p;
		String url = HOST + "/app/push";	
		p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
		return p;
	}
	
	public static Protocol getAppBasic(Context context,String userid, String sign_code) {
		Protocol p;
		String url = HOST + "/app/basic";	
		// Puts the caller's userid and sign_code into the body as well as the base fields.
		p = new CyverenProtocol(context, url, getPostParam(context).append("user_id", userid).append("sign_code", sign_code), getHeader(context), true, 0);
		return p;
	}
	
	//兑换APK列表
	public static Protocol getExchangeApkBean(Context context,int offset, int num) {
		
		Protocol p;
		// Paging goes in the path: offset 20 and num 10 give HOST + "/pad/exchangeAPK/20/10".
		String url = HOST + "/pad/exchangeAPK/"+offset+"/"+num;
		p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
		return p;
	}
	
	//绑定者安装的App
	public static Protocol getBindApps(Context context) {
		Protocol p;
		String url = HOST + "/app/bindapps";
		p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
		return p;
	}
	
	//登录
	public static Protocol getLogin(Context context, String email, String mobile, String password, String user_id, String ver, String device, String sdk, String imei) {
		Protocol p;

		String url = HOST + "/user/signin";
		
		// Credentials go in the body, together with the caller's user_id.
		p = new CyverenProtocol(context, url, getPostParam(context).append("email", email).append("mobile", mobile).append("password", password).append("user_id", user_id)
				 , getHeader(context), true, 0);

		return p;
	}
	
	//注册
	public static Protocol getUserRegist(Context context, String email, String mobile, String password, String nick, int gender, String ver, String device, String sdk,
			String imei, String code) {
		Protocol p;

		String url = HOST + "/user/signup";	
		
		// gender is turned into a string, and the code is sent under "verification".
		p = new CyverenProtocol(context, url, getPostParam(context).append("email", email).append("mobile", mobile).append("password", password).append("nick", nick).append("gender", gender + "").append("verification", code), getHeader(context), true, 0);

		return p;
	}
	
	//提交反馈
	public static Protocol getCommitFeedBack(Context context, String email, String comment, String user_id) {
		Protocol p;

		String url = HOST + "/user/addFeedback";	

		p = new CyverenProtocol(context, url, getPostParam(context).append("email", email).append("comment", comment).append("client",CLIENT_ID+""), getHeader(context),
				true, 0);

		return p;
	}
	
	//第三方登录；
	public static Protocol getThirdPartLogin(Context context,String auid, String nick, String account, String channel,String gender) {
		Protocol p;
		// The body carries the social account id as "auid" and the signed-in user's id under
		// "userid".
		String url = HOST + "/user/sinaSignIn";
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid).append("userid", UserInfo.getInstance(context).userid)
				.append("account", account).append("nick",nick).append("gender",gender).append("client", CLIENT_ID + "").append("channel", channel), getHeader(context),
				true, 0);

		return p;
	}
	
	//第三方绑定已有帐户
	public static Protocol bindOldAccount(Context context, String auid, String channel, String email, String password, String user_photo, String location, String gender,
			String introduction, String token,String expireIn, String anick) {
		Protocol p;
		String url = HOST + "/user/bindoldaccount";
		// The body carries the social identity, the existing account's credentials, profile fields
		// and the token with its expiry, all as strings.
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid)
																.append("email", email)
																.append("password", password)
																.append("location", location)
																.append("user_photo", user_photo)
																.append("client", CLIENT_ID + "")
																.append("gender", gender)
																.append("channel", channel)
																.append("introduction", introduction)
																.append("anick", anick)
																.append("token", token)
																.append("expireIn", expireIn)
																, getHeader(context),
				true, 0);

		return p;
	}
	
	//第三方绑定新帐户
	public static Protocol bindNewAccount(Context context,String auid, String channel, String email, String password, String nick, String user_photo, String location, 
			String gender, String introduction, String token,String expireIn,String anick) {
		Protocol p;
		String url = HOST + "/user/bindnewaccount";
		// The same fields as bindOldAccount, plus "nick" for the new account.
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid)
																.append("email", email)
																.append("password", password)
																.append("nick",nick)
																.append("location",location)
																.append("user_photo", user_photo)
																.append("client", CLIENT_ID + "")
																.append("gender", gender)
																.append("channel", channel)
																.append("introduction", introduction)
																.append("anick", anick)
																.append("token", token)
																.append("expireIn", expireIn)
																, getHeader(context),
				true, 0);

		return p;
	}
	
	//绑定Email
	public static Protocol bindEmail(Context context, String email, String password) {
		Protocol p;

		String url = HOST + "/user/bindemail";	

		// The email and password go in the body; the user comes from the base fields.
		p = new CyverenProtocol(context, url, getPostParam(context).append("email", email).append("password", password), getHeader(context),
				true, 0);

		return p;
	}
	
	//检查Email是否绑定；
	public static Protocol checkEmail(Context context) {
		Protocol p;

		String url = HOST + "/user/checkemail";	

		// Only the base fields are sent, so the check applies to the current user.
		p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context),
				true, 0);

		return p;
	}
	
	//检查第三方是否已绑定；
	public static Protocol checkHasBinding(Context context, String auid,String channel) {
		Protocol p;

		String url = HOST + "/user/checkauid";	

		// Passes 2 as the final argument, as the lookup and paged listing builders below do; most
		// other builders pass 0.
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid).append("channel", channel), getHeader(context),
				true, 2);

		return p;
	}
	
	//更新社交登录信息
	public static Protocol getUpdateSocialUserInfo(Context context, String auid, String nick) {
		Protocol p;
		String url = HOST + "/user/checkauid";
		// Sends auid and nick in the body to the same path used by checkHasBinding.
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid).append("nick", nick), getHeader(context),
				true, 0);
		return p;
	}
	
	// 拼接第三方账号信息
	public static Protocol getSocialAccount(Context context, String auid, String channel, String nick, String photo, String gender,String introduction) {
		Protocol p;
		String url = HOST + "/user/socialaccount";
		// Sends the social profile fields as given; none of them are checked for null here.
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid)
				.append("channel", channel).append("nick", nick).append("photo", photo).append("gender", gender).append("introduction", introduction), getHeader(context),
				true, 0);
		return p;
	}
	

	//绑定第三方帐户；
		public static Protocol getBindSocial(Context context,String auid, String channel, String nick,String introduction) {
			Protocol p;
			String url = HOST + "/user/bindsocial";
			// The body names the social account by auid and channel, plus its nick and
			// introduction.
			p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid)
					.append("channel", channel).append("nick", nick).append("introduction", introduction), getHeader(context),
					true, 0);
			return p;
		}
		
		
		//解绑第三方帐户
		public static Protocol getUnbindSocial(Context context, String auid, String channel) {
			Protocol p;
			String url = HOST + "/user/unbindsocial";
			// Only auid and channel are needed to name the social account to unbind.
			p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid)
					.append("channel", channel), getHeader(context),
					true, 0);
			return p;
		}
		
	
	//关注
	public static Protocol getDoFollow(Context context, String user_id, String fid) {
		Protocol p;

		String url = HOST + "/user/follow";
		
		// Only fid goes in the body; the acting user is the user_id set by getPostParam.
		p = new CyverenProtocol(context, url, getPostParam(context).append("fid", fid), getHeader(context), true, 0);

		return p;
	}
	
	//取消关注
		public static Protocol getDoUnfollow(Context context, String user_id, String fid) {
			Protocol p;

			String url = HOST + "/user/unfollow";
			
			// As in getDoFollow, only fid goes in the body.
			p = new CyverenProtocol(context, url, getPostParam(context).append("fid", fid), getHeader(context), true, 0);

			return p;
		}
		
	//获取UserInfo
		public static Protocol getUserInfo(Context context, String visit_userid) {
			Protocol p;

			// The visited user's id is the last path part, e.g. "42" gives HOST + "/user/info/42".
			String url = HOST + "/user/info/" + visit_userid;
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 2);

			return p;
		}
	
	
		/**
		 * Builds a multipart upload of profile changes. Text fields are added only when they are
		 * set, and the photo goes along as a file when a path is given.
		 */
		public static Protocol editUserInfo(Context context, String photo, String nick,String gender,
				int province,int city,String introduction) {
			String url = HOST + "/user/uploadUserPhoto";
			
			
			List<FormFile> forms = new ArrayList<FormFile>();	
			
			// A null or empty path leaves the form list empty, and the text fields are still sent.
			if(photo != null && photo.length()>0){
				// If building the image item throws an Exception or an Error, it is logged and the
				// request goes out without the picture.
				try {
					ImageItem imgItem = new ImageItem(photo, "user_photo");
					forms.add(imgItem);
				} catch(Exception e){
					Logger.w(e);
				} catch (Error er) {
					Logger.w(er);
				}
				
			}
			Param param = new Param();
			param.append("userid", UserInfo.getInstance(context).userid);
			// nick and introduction are added only when Tools.isEmptyString says they are not
			// empty.
			if(!Tools.isEmptyString(nick)){
				param.append("nick", nick);	
			}
			
			if(!Tools.isEmptyString(introduction))
				param.append("introduction", introduction);
			
			// gender is always appended, even when it is null or empty.
			param.append("gender", gender);
			
			// -1 means no choice was made, and the key is then left out; e.g. province 5 and city
			// -1 send only "province_id"="5".
			if(province != -1){
				param.append("province_id", province + "");
			}
			
			if(city != -1){
				param.append("city_id", city + "");
			}
			
			// The profile fields are merged into the base body, and the form list, which may be
			// empty, is passed alongside them.
			UploadPicProtocol up = new CyverenUploadProtocol(context, url, getPostParam(context).append(param), getHeader(context), forms, true,
					0);
			
			return up;
		}
		
		public static Protocol editUserCover(Context context , String path){
			String url = HOST + "/user/uploadusercover";
			Logger.e("bitmapPath : " + path);
			List<FormFile> forms = new ArrayList<FormFile>();	
			
			// A null or empty path sends the request with no cover file.
			if(path != null && path.length()>0){
				
				try {
					ImageItem imgItem = new ImageItem(path, "user_cover");
					forms.add(imgItem);
				} catch(Exception e){
					Logger.w(e);
				} catch (Error er) {
					Logger.w(er);
				}
				
			}
			Param param = new Param();
			// This builder names the user under "user_id", while editUserInfo uses "userid".
			param.append("user_id", UserInfo.getInstance(context).userid);
			UploadPicProtocol up = new CyverenUploadProtocol(context, url, getPostParam(context).append(param), getHeader(context), forms, true,
					0);
			
			return up;
			
		}
	
		
	
		
	//获取粉丝列表
		public static Protocol getUserFans(Context context, String visit_userid, String user_id, int offset, int row_count) {
			Protocol p;
			// The visited user and the paging go in the path: "7", 0 and 20 give
			// "/user/followers/7/0/20".
			String url = HOST + "/user/followers/" + visit_userid + "/" + offset + "/" + row_count;
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 2);

			return p;
		}

	//获取关注列表
		public static Protocol getUserFollows(Context context, String visit_userid, int offset, int row_count) {
			Protocol p;
			// The same path layout as getUserFans: visited user, then offset, then row count.
			String url = HOST + "/user/following/" + visit_userid + "/" + offset + "/" + row_count;
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 2);

			return p;
		}
		
		
	//检索用户；
		public static Protocol getSearchUser(Context context, String query, int offset, int row_count) {
			Protocol p;
			String url = HOST + "/user/search/" + offset + "/" + row_count;
			// The query goes in the body, and only the paging goes in the path.
			p = new CyverenProtocol(context, url, getPostParam(context).append("query", query), getHeader(context), true, 2);
			return p;
		}
		
	//获取未读消息总数；
		public static Protocol getUnreadMsgsCount(Context context) {
			Protocol p;
			String url = HOST + "/user/unreadmsg/";	
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
			return p;
		}
	//读消息；
		public static Protocol readMessage(Context context, String id) {
			Protocol p;
			// The message id is the last path part.
			String url = HOST + "/user/readmsg/" + id;	
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
			return p;
		}
	//删除消息；
		public static Protocol deleteMessage(Context context, String id) {
			Protocol p;
			// The message id goes in the path, as in readMessage.
			String url = HOST + "/user/deletemsg/" + id;	
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
			return p;
		}
	//清空消息；
		public static Protocol emptyMessage(Context context, int type) {
			Protocol p;
			String url = HOST + "/user/emptymsg/";	
			// The numeric type is sent in the body as a decimal string.
			p = new CyverenProtocol(context, url, getPostParam(context).append("type", type + ""), getHeader(context), true, 0);
			return p;
		}
	//获取消息列表；
		public static Protocol getUserMessages(Context context, int offset, int row_count) {
			Protocol p;
			// The paging goes in the path, and no message type is given.
			String url = HOST + "/user/allmsg/" + offset + "/" + row_count;	
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 2);
			return p;
		}
	//按类型获取消息列表；
	public static Protocol getUserAllMessages(Context context, int type, int offset, int row_count) {
		Protocol p;
		String url = HOST + "/user/allmessages/" + offset + "/" + row_count;	
		// Like getUserMessages, but the type filter is sent in the body.
		p = new CyverenProtocol(context, url, getPostParam(context).append("type", type +""), getHeader(context), true, 2);
		return p;
	}
		
	//获取消息开关
		public static Protocol getMsgSwitch(Context context) {
			Protocol p;
			String url = HOST + "/user/getmsgswitch";	
			// Only the base fields are sent; the switch values come back in the response.
			p = new CyverenProtocol(context, url, getPostParam(context), getHeader(context), true, 0);
			return p;
		}
		
	//设置消息开关；
		public static Protocol setMsgSwitch(Context context, String switches) {
			Protocol p;
			String url = HOST + "/user/setmsgswitch";	
			// The switches string is sent as given, with no parsing or checking here.
			p = new CyverenProtocol(context, url, getPostParam(context).append("switches", switches), getHeader(context), true, 0);
			return p;
		}

	// 同步第三方消息
	public static Protocol syncSocialMsg(Context context, String auid, String id, String tid, int type, int channel) {
		Protocol p;
		String url = HOST + "/user/syncsocialmsg";

		// type and channel are ints sent as decimal strings, next to the string ids.
		p = new CyverenProtocol(context, url, getPostParam(context).append("auid", auid).append("id", id).append("tid", tid)
				.append("type", type + "").append("channel", channel +""), getHeader(context), true, 0);
		
		return p;
	}
	
	//验证手机号码是否可用
			public static Protocol getMobileValidate(Context context, String mobile) {
				Protocol p;
				String url = HOST + "/user/vlmobile/";	
				// Only the mobile number is added to the base body.
				p = new CyverenProtocol(context, url, getPostParam(context).append("mobile", mobile), getHeader(context), true, 0);
				return p;
			}
	
	//获取验证码
			public static Protocol getVerifyCode(Context context, String mobile) {
				Protocol p;
				String url = HOST + "/user/requestverification/";	
				// The same body as getMobileValidate, sent to the path that requests a
				// verification code.
				p = new CyverenProtocol(context, url, getPostParam(context).append("mobile", mobile), getHeader(context), true, 0);
				return p;
			}
			
	//向服务器发送手机安装的包名
			public static Protocol appInstalled(Context context, String apps) {
				Protocol p;
				String url = HOST + "/app/installed";
				// The apps string is sent as given, and the caller decides how the package names
				// are joined.
				p = new CyverenProtocol(context, url, getPostParam(context).append("apps", apps), getHeader(context), true, 0);
				return p;
			}
			
	
}
