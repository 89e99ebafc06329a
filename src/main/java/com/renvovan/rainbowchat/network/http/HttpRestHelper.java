/*
 * Client for the app server's single REST endpoint. Each public submit or query method names its
 * action and packs its arguments with data() into a map, and submit() posts the action plus that
 * map as JSON in a URL-encoded form. Replies come back as DataFromServer, and the parse methods
 * turn its returnValue text into entities with Gson or into a JSONObject with fastjson. HTTP
 * errors and exceptions do not propagate: submit() logs them and returns a failed DataFromServer
 * whose returnValue holds the reason, so callers must check success before parsing.
 */
package com.renvovan.rainbowchat.network.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsatec.framework.dto.DataFromServer;
import com.selsatec.framework.dto.LoginInfo2;
import com.selsatec.framework.dto.LogoutInfo;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.common.dto.AutoUpdateInfoFromServer;
import com.renvovan.rainbowchat.http.logic.dto.GroupEntity;
import com.renvovan.rainbowchat.http.logic.dto.GroupMemberEntity;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.http.logic.dto.UserRegisterDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与APP服务端的REST接口交互的工具类。
 * <p>
 * 每个submit...()/query...()方法提交一次请求：POST到{@link MyApplication#HTTP_COMMON_CONTROLLER_URL}+"rest"，
 * 表单字段action为本方法名，data为各参数组成的JSON对象；服务端返回{"success":..,"returnValue":..}，
 * 即{@link DataFromServer}（returnValue是字符串，多为JSON文本，用对应的parse...()方法解析）。
 * 网络出错时返回一个失败的DataFromServer（returnValue为出错原因）。
 * <p>
 * 这些方法都是同步的，请在子线程（如AsyncTask的doInBackground）中调用。
 */
public class HttpRestHelper
{
	private final static String TAG = HttpRestHelper.class.getSimpleName();

	/** REST接口地址 */
	private final static String REST_URL = MyApplication.HTTP_COMMON_CONTROLLER_URL + "rest";

	/**
	 * One client for all REST calls, with short timeouts (10 s connect, 20 s read) since replies
	 * are small JSON.
	 */
	private final static OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();

	/**
	 * Gson instances are thread-safe, so this one serves both request encoding and reply parsing
	 * from any worker thread.
	 */
	private final static Gson GSON = new Gson();

	//------------------------------------------------------------------------------------- 登录、注册、版本
	/**
	 * 登录（returnValue为{"update_info":版本信息,"authed_info":用户信息（含token），用户名或密码错误时为null}）。
	 */
	public static DataFromServer submitLoginToServer(LoginInfo2 loginInfo)
	{
		// The LoginInfo2 object itself is serialized as data, so its field names become the JSON
		// keys the server reads.
		return submit("submitLoginToServer", loginInfo);
	}

	/**
	 * 解析登录成功后的用户信息（即returnValue中的authed_info）。
	 */
	public static RosterElementEntity parseLoginFromServer(String authedInfoJson)
	{
		// Expects only the authed_info fragment, not the whole returnValue; a null string yields a
		// null entity.
		return GSON.fromJson(authedInfoJson, RosterElementEntity.class);
	}

	/**
	 * 注销登录（不关心结果）。
	 */
	public static void submitLogoutToServer(LogoutInfo logoutInfo)
	{
		// The reply is discarded, including the failed result submit() builds on network errors,
		// so logout never reports failure.
		submit("submitLogoutToServer", logoutInfo);
	}

	/**
	 * 注册（returnValue为新用户的uid，"0"表示该邮箱已被注册）。
	 */
	public static DataFromServer submitRegisterToServer(UserRegisterDTO registerData)
	{
		return submit("submitRegisterToServer", registerData);
	}

	/**
	 * 解析注册结果。
	 *
	 * @return 新用户的uid，"0"表示邮箱已被注册
	 */
	public static String parseRegisterFromServer(String returnValue)
	{
		// returnValue is already the uid text, so it passes through unchanged.
		return returnValue;
	}

	/**
	 * 检查是否有新版本（returnValue为AutoUpdateInfoFromServer的JSON）。
	 */
	public static DataFromServer submitCheckUpdateToServer(String clientVersion)
	{
		// data() with one pair gives {"clientVersion": ...}.
		return submit("submitCheckUpdateToServer", data("clientVersion", clientVersion));
	}

	public static AutoUpdateInfoFromServer parseCheckUpdateFromServer(String returnValue)
	{
		return GSON.fromJson(returnValue, AutoUpdateInfoFromServer.class);
	}

	//------------------------------------------------------------------------------------- 用户、好友
	/**
	 * 随机查找用户（不含自已）。
	 *
	 * @param uid 我的uid
	 * @param male 性别："-1"不限，"1"男，"0"女
	 * @param online 在线状态："-1"不限，"1"在线，"0"离线
	 */
	public static DataFromServer submitGetRandomFindFriendsToServer(String uid, String male, String online)
	{
		// The filters travel as strings; for example, male "1" and online "-1" give {"uid":...,
		// "male":"1", "online":"-1"}.
		return submit("submitGetRandomFindFriendsToServer", data("uid", uid, "male", male, "online", online));
	}

	public static ArrayList<RosterElementEntity> parseGetRandomFindFriendsFromServer(String returnValue)
	{
		// The reply has the same JSON shape as the roster list, so both replies go through
		// parseRosterList.
		return parseRosterList(returnValue);
	}

	/**
	 * 取好友列表。
	 */
	public static DataFromServer submitGetRosterToServer(String uid)
	{
		return submit("submitGetRosterToServer", data("uid", uid));
	}

	public static ArrayList<RosterElementEntity> parseGetRosterFromServer(String returnValue)
	{
		return parseRosterList(returnValue);
	}

	/**
	 * 按邮箱或uid查询一个用户的信息（returnValue为用户信息的JSON，没有该用户时为null）。
	 *
	 * @param byMail true表示按邮箱查，否则按uid查
	 * @param mail 按邮箱查时的邮箱
	 * @param uid 按uid查时的uid
	 */
	public static DataFromServer submitGetFriendInfoToServer(boolean byMail, String mail, String uid)
	{
		// byMail is boxed to a Boolean, so Gson writes it as true or false rather than as text;
		// mail and uid are both passed and the server picks one by byMail.
		return submit("submitGetFriendInfoToServer", data("byMail", byMail, "mail", mail, "uid", uid));
	}

	public static RosterElementEntity parseGetFriendInfoFromServer(String returnValue)
	{
		// A null returnValue (no such user) yields a null entity.
		return GSON.fromJson(returnValue, RosterElementEntity.class);
	}

	/**
	 * 修改密码（returnValue："1"成功，"2"原密码错误）。
	 */
	public static DataFromServer submitUserPasswordModifiyToServer(String oldPsw, String newPsw, String uid)
	{
		return submit("submitUserPasswordModifiyToServer", data("oldPsw", oldPsw, "newPsw", newPsw, "uid", uid));
	}

	/**
	 * 修改昵称和性别（returnValue："1"成功）。
	 */
	public static DataFromServer submitUserBaseInfoModifiyToServer(String nickName, String sex, String uid)
	{
		return submit("submitUserBaseInfoModifiyToServer", data("nickName", nickName, "sex", sex, "uid", uid));
	}

	/**
	 * 修改个性签名（returnValue："1"成功）。
	 */
	public static DataFromServer submitUserWhatsUpModifiyToServer(String whatsUp, String uid)
	{
		return submit("submitUserWhatsUpModifiyToServer", data("whatsUp", whatsUp, "uid", uid));
	}

	/**
	 * 修改个人说明（returnValue："1"成功）。
	 */
	public static DataFromServer submitUserOtherCaptionModifiyToServer(String otherCaption, String uid)
	{
		return submit("submitUserOtherCaptionModifiyToServer", data("otherCaption", otherCaption, "uid", uid));
	}

	//------------------------------------------------------------------------------------- 个人相册、个人语音
	/**
	 * 查询用户的个人资源列表（returnValue为二维数组的JSON：[[resource_id, user_uid, res_type,
	 * res_file_name, res_human_size, view_count, create_time], ...]）。
	 *
	 * @param resType 0个人照片，1个人语音
	 */
	public static DataFromServer queryProfileResourceFromServer(String uid, int resType)
	{
		// resType is an int, so it goes into the JSON as a number, not as a string.
		return submit("queryProfileResourceFromServer", data("uid", uid, "resType", resType));
	}

	/**
	 * 删除一个个人资源（returnValue："1"成功，"0"该资源不存在）。
	 */
	public static DataFromServer deleteProfileResourceFromServer(String resourceId, String fileName)
	{
		return submit("deleteProfileResourceFromServer", data("resourceId", resourceId, "fileName", fileName));
	}

	//------------------------------------------------------------------------------------- 礼物
	/**
	 * 查询所有礼物的信息（returnValue为JSON数组：[{gift_ident, gift_name, price, res_drawable_id, res_dialogue}]）。
	 */
	public static DataFromServer submitGetGiftsMetaFromServer()
	{
		// data() with no arguments gives an empty map, sent as {} rather than null.
		return submit("submitGetGiftsMetaFromServer", data());
	}

	/**
	 * 查询用户背包里的礼物（returnValue为JSON数组：[{gift_ident, gift_count}]）。
	 */
	public static DataFromServer submitGetGiftsInPackageFromServer(String uid)
	{
		return submit("submitGetGiftsInPackageFromServer", data("uid", uid));
	}

	//------------------------------------------------------------------------------------- 大文件、短视频
	/**
	 * 查询大文件（或短视频）在服务端的断点续传信息。
	 *
	 * @param fileType 0大文件，1短视频
	 */
	public static DataFromServer queryBigFileInfoFromServer(String fileMd5, String uid, int fileType)
	{
		// The reply's returnValue is meant for parseBigFileInfoFromServer.
		return submit("queryBigFileInfoFromServer", data("fileMd5", fileMd5, "uid", uid, "fileType", fileType));
	}

	/**
	 * 解析断点续传信息：retCode为"1"表示服务端已有该文件，"2"表示可从第chunkCount块续传，其它表示从头上传。
	 */
	public static JSONObject parseBigFileInfoFromServer(String returnValue)
	{
		// Uses fastjson rather than Gson so the caller can read retCode and chunkCount by key
		// without a DTO class.
		return JSON.parseObject(returnValue);
	}

	//------------------------------------------------------------------------------------- 群
	/**
	 * 取该用户所在的群列表。
	 */
	public static DataFromServer submitGetGroupsListFromServer(String uid)
	{
		return submit("submitGetGroupsListFromServer", data("uid", uid));
	}

	public static ArrayList<GroupEntity> parseGetGroupsListFromServer(String returnValue)
	{
		// The TypeToken keeps the element type at runtime; parsing with a plain ArrayList.class
		// would produce maps instead of GroupEntity objects.
		return GSON.fromJson(returnValue, new TypeToken<ArrayList<GroupEntity>>(){}.getType());
	}

	/**
	 * 查询一个群的信息（returnValue为群信息的JSON，群不存在或该用户不在群中时为null）。
	 */
	public static DataFromServer submitGetGroupInfoToServer(String gid, String uid)
	{
		return submit("submitGetGroupInfoToServer", data("gid", gid, "uid", uid));
	}

	public static GroupEntity parseGetGroupInfoFromServer(String returnValue)
	{
		return GSON.fromJson(returnValue, GroupEntity.class);
	}

	/**
	 * 取群成员列表。
	 */
	public static DataFromServer submitGetGroupMembersListFromServer(String gid)
	{
		return submit("submitGetGroupMembersListFromServer", data("gid", gid));
	}

	public static ArrayList<GroupMemberEntity> parseGetGroupMembersListFromServer(String returnValue)
	{
		return GSON.fromJson(returnValue, new TypeToken<ArrayList<GroupMemberEntity>>(){}.getType());
	}

	/**
	 * 建群（returnValue为新群信息的JSON，失败时为null）。
	 *
	 * @param members 群成员（可含群主自已）
	 */
	public static DataFromServer submitCreateGroupToServer(String ownerUid, String ownerNickName, ArrayList<GroupMemberEntity> members)
	{
		// members is a list of entities, so Gson writes it as an array of objects nested inside
		// data.
		return submit("submitCreateGroupToServer", data("ownerUid", ownerUid, "ownerNickName", ownerNickName, "members", members));
	}

	public static GroupEntity parseCreateGroupFromServer(String returnValue)
	{
		return GSON.fromJson(returnValue, GroupEntity.class);
	}

	/**
	 * 删除群成员或退群（returnValue："1"成功）。
	 *
	 * @param members 要删除的成员，每一项为[gid, uid, 昵称]；退群时为自已这一项
	 */
	public static DataFromServer submitDeleteOrQuitGroupToServer(String opUid, String opNickName, String gid, ArrayList members)
	{
		// members is a raw list; each inner [gid, uid, nickname] item is written as a JSON array.
		return submit("submitDeleteOrQuitGroupToServer", data("opUid", opUid, "opNickName", opNickName, "gid", gid, "members", members));
	}

	/**
	 * 邀请入群（returnValue："1"成功）。
	 *
	 * @param members 被邀请的人，每一项为[gid, uid, 昵称]
	 */
	public static DataFromServer submitInviteToGroupToServer(String opUid, String opNickName, String gid, ArrayList members)
	{
		return submit("submitInviteToGroupToServer", data("opUid", opUid, "opNickName", opNickName, "gid", gid, "members", members));
	}

	/**
	 * 转让群主（returnValue："1"成功，"2"不是群主，"3"对方不在群中）。
	 */
	public static DataFromServer submitTransferGroupToServer(String ownerUid, String newOwnerUid, String newOwnerNickName, String gid)
	{
		return submit("submitTransferGroupToServer", data("ownerUid", ownerUid, "newOwnerUid", newOwnerUid, "newOwnerNickName", newOwnerNickName, "gid", gid));
	}

	/**
	 * 修改群名（returnValue："1"成功）。
	 */
	public static DataFromServer submitGroupNameModifiyToServer(String newGroupName, String gid, String uid, String nickName)
	{
		return submit("submitGroupNameModifiyToServer", data("newGroupName", newGroupName, "gid", gid, "uid", uid, "nickName", nickName));
	}

	/**
	 * 修改我在群里的昵称（returnValue："1"成功）。
	 */
	public static DataFromServer submitGroupNickNameModifiyToServer(String newNickNameInGroup, String gid, String uid)
	{
		return submit("submitGroupNickNameModifiyToServer", data("newNickNameInGroup", newNickNameInGroup, "gid", gid, "uid", uid));
	}

	/**
	 * 修改群公告（returnValue："1"成功，"2"不是群主）。
	 */
	public static DataFromServer submitGroupNoticeModifiyToServer(String newNotice, String uid, String gid)
	{
		return submit("submitGroupNoticeModifiyToServer", data("newNotice", newNotice, "uid", uid, "gid", gid));
	}

	/**
	 * 解散群（returnValue："1"成功，"2"不是群主）。
	 */
	public static DataFromServer submitDismissGroupToServer(String uid, String nickName, String gid)
	{
		return submit("submitDismissGroupToServer", data("uid", uid, "nickName", nickName, "gid", gid));
	}

	//------------------------------------------------------------------------------------- 内部实现
	private static ArrayList<RosterElementEntity> parseRosterList(String returnValue)
	{
		// Shared by the roster and random-find parsers; a null or empty reply yields null.
		return GSON.fromJson(returnValue, new TypeToken<ArrayList<RosterElementEntity>>(){}.getType());
	}

	/**
	 * 把“参数名, 参数值, 参数名, 参数值...”组织成请求的data对象。
	 */
	private static Map<String, Object> data(Object... namesAndValues)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		// Walks the arguments in pairs: for ("gid","1","uid","9"), i takes the values 0 and 2,
		// giving {gid=1, uid=9}. With an odd count, the test i + 1 < length leaves out the
		// trailing name. Every name must be a String, or the cast throws.
		for(int i = 0; i + 1 < namesAndValues.length; i += 2)
			data.put((String)namesAndValues[i], namesAndValues[i + 1]);
		return data;
	}

	/**
	 * 提交一次REST请求。
	 *
	 * @param action 接口名（即本类中对应的方法名）
	 * @param data 参数对象（转成JSON后提交）
	 * @return 服务端的返回结果，网络出错时为失败的结果
	 */
	private static DataFromServer submit(String action, Object data)
	{
		// All arguments go as one JSON string in the "data" field; the server chooses the handler
		// from "action".
		FormBody body = new FormBody.Builder()
				.add("action", action)
				.add("data", GSON.toJson(data))
				.build();
		Request request = new Request.Builder().url(REST_URL).post(body).build();
		try(Response response = CLIENT.newCall(request).execute())
		{
			// The body is read before the status check so that error responses can be logged with
			// their text.
			String text = response.body().string();
			// Only a 2xx reply is parsed; any other status becomes a failed result carrying "HTTP
			// <code>", for example "HTTP 500".
			if(response.isSuccessful())
				return GSON.fromJson(text, DataFromServer.class);

			Log.w(TAG, "【REST】" + action + "请求失败，HTTP " + response.code() + "：" + text);
			return failed("HTTP " + response.code());
		}
		catch (Exception e)
		{
			// Timeouts, connection errors and malformed JSON all end here, and the exception
			// message becomes the returnValue.
			Log.w(TAG, "【REST】" + action + "请求出错：" + e.getMessage(), e);
			return failed(e.getMessage());
		}
	}

	private static DataFromServer failed(String reason)
	{
		// Starts from the framework's default failed object and only sets the reason as its
		// returnValue.
		DataFromServer dfs = DataFromServer.createDefaultFailed();
		dfs.setReturnValue(reason);
		return dfs;
	}
}
