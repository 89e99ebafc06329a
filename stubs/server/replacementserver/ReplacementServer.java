package replacementserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's servers (the moyu JSON API, the REST server with its upload/download
 * controllers, and the IM server over UDP): one small program on 127.0.0.1, data in memory, files in a temp
 * dir, every answer computed from that data. Start: {@code ReplacementServer.start(httpPort, imPort)}
 * (0 = a free port) or {@code main [httpPort=8080] [imPort=9903]}.
 *
 * <h2>Accounts and seed data</h2>
 * User ids are 6-digit strings; a registration gets the next free one. Passwords are stored as given.
 * Seeded users (password "123456"): 100001 小明 (xiaoming@example.com, phone 13800000001), 100002 小红
 * (xiaohong@example.com, 13800000002, certified), 100003 阿强 (aqiang@example.com, 13800000003);
 * 100001 and 100002 are friends; group 800001 "周末爬山群" (owner 100001, all three members); a few feeds,
 * tags, help items, share platforms (ids 1..8) and gifts. Log in (REST) with uid, mail or phone as
 * loginName. <b>SMS code</b>: there is no SMS; the code of a phone is its <b>last 4 digits</b>
 * (13800000001 → 0001), for /api/user/register and /api/user/resetPassword.
 *
 * <h2>1. moyu JSON API</h2>
 * Any path containing {@code /api/} (any host, any prefix): the part after it names the endpoint
 * ({@code feeds/random}, {@code user/profile}, ...; the 31 of the app's HttpRequest callers). Parameters:
 * query string (GET), form (POST), or multipart text parts (upload). Every answer is HTTP 200
 * {@code {"code":1000,"message":"操作成功","data":...}} with {@code code} first and {@code message} always
 * present; errors: 1001 refused (message says why), 1002 not logged in, 1003 bad sign, 1004 not found
 * (data null). Auth: headers {@code Authorization: <token>} + {@code useruid: <uid>}, the token issued by
 * the REST login. Without auth: common/captcha, sms/sendCode, user/register, user/resetPassword; the last
 * three need header {@code sign = md5hex_lower(Ksort(params) + yyyyMMdd)} (HttpRequest.getSign). Uploads
 * (file/upload, part "file" + type) answer {@code {url}}, an absolute URL under {@code /files/} of this
 * server. Shapes: feed, feed detail, circle, user info and comment carry the fields that the app's beans read; ShareIcon
 * (feeds/extensionConfig) = {@code {id, keyword (platform name), icon (URL), category "1" shopping|"2" friends|"3" other}};
 * LikeAvatar (feeds/likeUsers) = {@code {user_uid, nickname, user_avatar_file_name}};
 * feeds/historyExtension = {@code [{id (= extend_type), title, url, extend_type}]} (my latest 6 links);
 * search/user?keyword= → [UserInfo]; feeds/favorite feed_id, cancel. user/certification is approved at once
 * (no reviewer here); a second one answers 1001 "您已提交过认证申请...".
 *
 * <h2>2. REST (HttpRestHelper)</h2>
 * {@code POST <HTTP_COMMON_CONTROLLER_URL>rest}, i.e. {@code http://host:port/<any context>/rest}, body
 * {@code application/x-www-form-urlencoded} (UTF-8) with two fields: {@code action} = the HttpRestHelper
 * method name, {@code data} = a JSON object of the named arguments below (missing = ""). No auth headers.
 * Answer (HTTP 200): {@code {"success":true|false,"returnValue":<string or null>}}; success=false only for a
 * malformed call or an unknown user/group id (returnValue then holds the reason); DataFromServer takes
 * both fields as they are. A returnValue that is JSON is a JSON <i>string</i> (parse it again).
 * Bean field names: RosterElementEntity {nickname, user_sex "1" male|"0" female, man (bool), user_mail,
 * userAvatarFileName, whatsUp, userDesc, userType, maxFriend, online (bool), liveStatus (1|0),
 * register_time, latest_login_time, latest_login_ip, user_uid} (user_uid always last; the login adds token,
 * mustVersion4A, mustVersionDesc4A); GroupEntity {g_id, g_name, g_owner_user_uid, g_owner_name,
 * g_member_count, create_time, g_notice, g_notice_updateuid, g_notice_updatenick, g_notice_updatetime,
 * nickname_ingroup (the asking user's)}; GroupMemberEntity {g_id, user_uid, nickname, nickname_ingroup,
 * userAvatarFileName}; AutoUpdateInfoFromServer {needUpdate (bool), latestClientAPKVercionCode,
 * latestClientAPKFileSize, latestClientAPKURL}. Group "rows" = {@code [[gid, uid, nickname], ...]}.
 * <pre>
 * action                              data keys                                   returnValue
 * submitLoginToServer                 loginName, loginPsw, clientVersion,          {"update_info":AutoUpdateInfo,"authed_info":
 *                                     deviceInfo, osType (= LoginInfo2 fields)     RosterElementEntity+token | null (wrong name/password)}
 * submitLogoutToServer                uid, deviceInfo, osType (LogoutInfo)         "1" (the uid's tokens stop working)
 * submitRegisterToServer              nickname, user_mail, user_psw, user_sex      new uid, or "0" = mail already registered
 * submitCheckUpdateToServer           clientVersion                               AutoUpdateInfoFromServer
 * submitGetRandomFindFriendsToServer  uid, male ("-1" any|"1" male|"0" female),    [RosterElementEntity] (≤20, random, not me)
 *                                     online ("-1" any|"1"|"0")
 * submitGetRosterToServer             uid                                         [RosterElementEntity] (friends)
 * submitGetFriendInfoToServer         byMail (bool), mail, uid  (QueryFriendInfo)  RosterElementEntity | null (no such user)
 * submitUserPasswordModifiyToServer   oldPsw, newPsw, uid                         "1" ok | "2" old password wrong
 * submitUserBaseInfoModifiyToServer   nickName, sex, uid                          "1"
 * submitUserWhatsUpModifiyToServer    whatsUp, uid                                "1"
 * submitUserOtherCaptionModifiyToServer otherCaption, uid (motto)                 "1"
 * submitGetGroupsListFromServer       uid                                         [GroupEntity] (groups of uid)
 * submitGetGroupInfoToServer          gid, uid  (QueryGroupInfo)                  GroupEntity | null (no group / uid not in it)
 * submitGetGroupMembersListFromServer gid                                         [GroupMemberEntity]
 * submitCreateGroupToServer           ownerUid, ownerNickName, members            GroupEntity | null (fewer than 2 members);
 *                                     ([GroupMemberEntity], owner may be in it)    name = first 3 nicknames joined by "、"
 * submitDeleteOrQuitGroupToServer     opUid, opNickName, gid, members (rows)       "1" | "2" not allowed (quit = only my own row,
 *                                                                                 not owner; remove = owner only)
 * submitInviteToGroupToServer         opUid, opNickName, gid, members (rows)       "1" | "2" (not a member / nobody new)
 * submitTransferGroupToServer         ownerUid, newOwnerUid, newOwnerNickName, gid "1" | "2" not owner | "3" target not in group
 * submitGroupNameModifiyToServer      newGroupName, gid, uid, nickName            "1" | "2" not owner
 * submitGroupNickNameModifiyToServer  newNickNameInGroup, gid, uid                "1" | "2" not in group
 * submitGroupNoticeModifiyToServer    newNotice, uid, gid                         "1" | "2" not owner
 * submitDismissGroupToServer          uid, nickName, gid                          "1" | "2" not owner
 * queryBigFileInfoFromServer          fileMd5, uid, fileType ("0" big file |       {"retCode":"1" on server|"2" resume|"0" none,
 *                                     "1" short video)                            "chunkCount": next chunk to send when "2"}
 * queryProfileResourceFromServer      uid, resType ("0" photos | "1" voice intros) [[resource_id, user_uid, res_type, res_file_name,
 *                                                                                 res_human_size, view_count, create_time], ...]
 * deleteProfileResourceFromServer     resourceId, fileName                        "1" | "0" not found
 * submitGetGiftsMetaFromServer        (none)                                      [{gift_ident, gift_name, price, res_drawable_id
 *                                                                                 (drawable name), res_dialogue}]
 * submitGetGiftsInPackageFromServer   uid                                         [{gift_ident, gift_count}]
 * </pre>
 * Group operations push the IM notices of section 4 (46-50) to the members concerned.
 *
 * <h2>3. File controllers ({@code http://host:port/<any context>/<Controller>})</h2>
 * Uploads: POST multipart/form-data, part {@code file} (the bytes; any filename) plus text parts
 * {@code user_uid} (the uploader, must exist) and {@code file_name} (the name to store under; not for
 * avatars). Answer {@code {"success":true,"returnValue":<string>}} (HTTP 200), or success false (HTTP 400).
 * <pre>
 * UserAvatarUploader          file, user_uid            stored as "&lt;uid&gt;_&lt;md5 of bytes&gt;.jpg" (43 chars), now the user's
 *                                                        userAvatarFileName; returnValue = that name
 * MsgImageUploader            file, user_uid, file_name  chat image; the server also makes "th_"+file_name (≤200 px)
 * MsgVoiceUploader            file, user_uid, file_name  chat voice
 * LocationPreviewUuserploader file, user_uid, file_name  location preview image
 * ShortVideoThumbUploader     file, user_uid, file_name  short-video first frame
 * MyPhotoUploder              file, user_uid, file_name  profile photo (resource type "0"); returnValue = resource_id
 * MyVoiceUploader             file, user_uid, file_name  voice intro (resource type "1"); returnValue = resource_id
 * BigFileUploader             chunked, see below          big file (chat file message)
 * ShortVideoUploader          chunked, see below          short video
 * </pre>
 * Chunked upload: the file is cut into chunks (any size, e.g. 512 KB; the last may be shorter), each POSTed
 * as one multipart request: part {@code file} = the chunk bytes, text parts {@code user_uid},
 * {@code file_name}, {@code file_md5} (md5 hex of the whole file: the file's id), {@code chunk} (1-based
 * index), {@code chunks} (count). returnValue "0" = chunk stored, "1" = every chunk is there and the whole
 * file's md5 matched (the file is complete). Resume: REST queryBigFileInfoFromServer; retCode "2" →
 * continue from chunk {@code chunkCount}.
 * Downloads: GET, the bytes with a content type from the extension (HTTP 404 when absent):
 * <pre>
 * UserAvatarDownloader?user_uid=U[&amp;file_name=F]          U's current avatar (or avatar file F)
 * BinaryDownloader?action=A&amp;user_uid=ME&amp;file_name=F[&amp;need_dump=0|1]  A = image_d (chat image, "th_"+F = thumbnail),
 *     voice_d, location_d, photo_d, pvoice_d (counts a view), gavartar_d (F = "&lt;gid&gt;.jpg": 2x2 grid of the
 *     first members' avatars); need_dump=1 adds Content-Disposition: attachment
 * BigFileDownloader?user_uid=ME&amp;file_name=F&amp;file_md5=M     ShortVideoDownloader (same parameters)
 * ShortVideoThumbDownloader?user_uid=ME&amp;file_name=F[&amp;file_md5=M]
 * clause/{agreement,agreement_cn,privacy,privacy_cn,privacyandagreement_cn,qna,qna_cn}.html  short pages
 * /files/&lt;name&gt; (moyu uploads, share icons), /files/photo/&lt;name&gt; (profile photos)
 * </pre>
 *
 * <h2>4. IM server (UDP, 127.0.0.1:imPort)</h2>
 * One packet = one datagram = one UTF-8 JSON object
 * {@code {"type":int,"from":uid,"to":uid,"dataContent":string,"fp":string,"qos":bool,"typeu":int}}
 * ("0" = the server). Types: 0 LOGIN (c→s, dataContent {@code {"loginUserId","loginToken"}}, token from
 * the REST login), 50 LOGIN_RESPONSE (dataContent {@code {"code":0}} ok, 1 = bad uid/token), 1 KEEP_ALIVE
 * (c→s, every 5 s) answered by 51 KEEP_ALIVE_RESPONSE; the server drops a session silent for 15 s. 2 DATA
 * (both ways, with typeu, fp, qos), 3 ACK (both ways, dataContent = the acked fp), 4 LOGOUT (c→s),
 * 52 ERROR (s→c, dataContent {@code {"errorCode","errorMsg"}}, fp = the packet concerned): 301 = not logged
 * in / session expired (log in again), 302 = data packet refused (not a friend, not in the group, bad body).
 * QoS: the server acks every qos DATA it accepts (a duplicate fp is acked again, not processed twice) and
 * sends no ack for a refused one (ERROR 302 instead). Server DATA with qos=true must be acked by the client;
 * the server resends every 3 s, 3 sends in all, then keeps it for the next login. Pushes for an offline
 * user (chat, requests, group notices) are kept and delivered right after its next login.
 * <pre>
 * typeu  dir   dataContent                               server side
 * 3      c→s   MsgBody4Friend JSON, to = friend uid      relayed (same fp) to the friend, refused if not friends
 * 3      s→c   the same, from = sender
 * 5      c→s   CMDBody4AddFriendRequest                   {localUserUid, friendUserUid, desc}: request stored, 6 to B
 *              (to "0")                                   (or 7 to A: no such user / already friends / myself)
 * 6      s→c   RosterElementEntity JSON of A (+ "desc")   friend request for B
 * 7      s→c   plain text                                 add-friend error for A
 * 8 / 9  c→s   CMDBody4ProcessFriendRequest               {localUserUid = B (me), friendUserUid = A (requester)}:
 *              (to "0")                                   8 accept → both friends, 10 to A and B; 9 reject → 11 to A
 * 10     s→c   RosterElementEntity JSON of the new friend to both sides
 * 11     s→c   RosterElementEntity JSON of B              A's request was rejected by B
 * 12 / 13 s→c  uid (plain)                                friend online / offline (no QoS, not kept)
 * 14..20 both  plain string (room id / caller uid)        call signalling relayed unchanged to the peer (not kept)
 * 42     c→s   MsgBody4Guest JSON {ty,f,nickName,t,m},    delivered as 43 to uid t, with f and userAvatarFileName
 *              to "0"                                     of the sender filled in
 * 43     s→c   MsgBody4Guest JSON                         temp (stranger) chat message
 * 44     c→s   MsgBody4Group JSON {ty,f,nickName,t,m},    delivered as 45 to every other member of group t
 *              to "0"                                     (t = "-1": world channel = every online user, not kept)
 * 45     s→c   MsgBody4Group JSON                         group chat message
 * 46     s→c   CMDBody4MyselfBeInvitedGroupResponse       {inviteUid, inviteNickName, groupInfo: GroupEntity}: I was
 *                                                         added to a group (create / invite)
 * 47     s→c   CMDBody4GroupNameChangedNotification       {changedByUid, changedByNickName, gid, newGroupName}
 * 48     s→c   {gid, g_name, opUid, opNickName}           I was removed from the group
 * 49     s→c   {gid, g_name, opUid, opNickName}           the group was dismissed
 * 50     s→c   MsgBody4Group JSON {ty:90,f:"0",t:gid,     group system line (someone joined / quit / was removed,
 *              nickName:"系统",m:text}                     owner transferred) for the other members
 * </pre>
 */
public final class ReplacementServer
{
	private final Store store;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private ReplacementServer(int httpPort, int imPort) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		store = new Store();
		store.im = new ImServer(store, imPort);
		MoyuApi moyu = new MoyuApi(store);
		RestApi rest = new RestApi(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
		http.setExecutor(pool);
		http.createContext("/", ex -> {
			try
			{
				Http h = new Http(ex);
				String path = ex.getRequestURI().getPath();
				int api = path.indexOf("/api/");
				int ctxEnd = path.indexOf('/', 1);
				synchronized (store)
				{
					if (api >= 0)
						moyu.handle(h, path.substring(api + 5));
					else if (path.startsWith("/files/"))
						rest.files(h, path.substring(7));
					else
						rest.handle(h, ctxEnd < 0 ? "" : path.substring(ctxEnd + 1));
				}
			}
			catch (Exception e)
			{
				byte[] b = ("server error: " + e).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, b.length);
				ex.getResponseBody().write(b);
			}
			finally
			{
				ex.close();
			}
		});
		http.start();
	}

	public static ReplacementServer start(int httpPort, int imPort)
	{
		try
		{
			return new ReplacementServer(httpPort, imPort);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("cannot start the replacement server: " + e, e);
		}
	}

	public int getHttpPort()
	{
		return http.getAddress().getPort();
	}

	public int getImPort()
	{
		return store.im.port();
	}

	public void stop()
	{
		http.stop(0);
		pool.shutdownNow();
		store.im.stop();
	}

	public static void main(String[] args)
	{
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 9903);
		System.out.println("replacement server: http://127.0.0.1:" + s.getHttpPort() + "  IM udp 127.0.0.1:" + s.getImPort());
	}
}
