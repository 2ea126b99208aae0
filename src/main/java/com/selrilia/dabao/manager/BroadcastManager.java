/*
 * Turns method calls into local broadcasts sent through LocalBroadcastManager, so they reach only
 * receivers registered inside this app's process. Each method builds an Intent with a fixed action
 * string, attaches its arguments as extras under fixed keys, and sends it; none of them waits for
 * a receiver or returns anything. The nested classes group the requests and responses for chat,
 * user, file, company and login, and the outer class holds the rest. Many request/response pairs
 * both carry a "seq" extra. Receivers must read exactly these action strings and keys, so renaming
 * either breaks delivery without any error.
 */
package com.selrilia.dabao.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.veldevel.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部广播管理类
 */
public class BroadcastManager {
    /**
     * Chat-side broadcasts: requests to send, resend or relay messages and to fetch group info,
     * plus the matching responses and update notices.
     */
    public static class ChatBroadcasts {
        /**
         * 发送群信息响应广播
         * @param context 上下文
         * @param result 返回结果
         */
        public static void sendGroupInfoResponse(Context context, int result, long seq) {
            // The response carries only a result code and the seq, with no group data attached.
            Intent intent = new Intent("com.selrilia.dabao.get.group.info.response");
            intent.putExtra("result", result);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 聊天信息回复信息
         * @param context 上下文
         * @param result 返回结果
         * @param chat 聊天信息
         */
        public static void sendChatMessageResponse(Context context, int result, DBChat chat) {
            // A single chat is wrapped in a one-element list, so receivers of this action always
            // read an ArrayList under "chat", whether one message or many was sent.
            ArrayList<DBChat> list = new ArrayList<>();
            list.add(chat);
            sendMessagesResponse(context, result, list);
        }

        /**
         * 聊天信息回复信息
         * @param context 上下文
         * @param result 返回结果
         * @param list 聊天数据
         */
        public static void sendMessagesResponse(Context context, int result, ArrayList<DBChat> list) {
            // Logged before sending, so the log line appears even if no receiver is registered.
            Logger.logInfo("BroadcastManager", "sendMsgResponse,result=" + result);
            Intent intent = new Intent("com.selrilia.dabao.send.message.response");
            intent.putExtra("result", result);
            // With a null list the "chat" extra is simply absent, and receivers get null when they
            // read it.
            if (list != null) {
                intent.putParcelableArrayListExtra("chat", list);
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 发送群组信息请求广播
         * @param context 上下文
         */
        public static void sendGroupInfoRequestAll(Context context, long seq) {
            // A null list means no "list" extra is attached, which sendGroupInfoRequest also does
            // for an empty list, so both look identical to the receiver.
            sendGroupInfoRequest(context, null, seq);
        }

        /**
         * 发送聊天更新广播
         * @param context 上下文
         * @param roomId 聊天roomid
         * @param roomType 聊天类型
         */
        public static void sendChatUpdate(Context context, long roomId, int roomType, long companyId) {
            // Only the room's identity travels here; receivers must reload the chat contents
            // themselves.
            Intent intent = new Intent("com.selrilia.dabao.chat.update");
            intent.putExtra("room_id", roomId);
            intent.putExtra("room_type", roomType);
            intent.putExtra("company_id", companyId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

        /**
         * 聊天信息资源消息请求数据
         * @param context 上下文
         * @param roomId 聊天roomid
         * @param roomType 聊天类型
         */
        public static void sendRelayMessageRequest(Context context, long roomId, int roomType, long companyId, DBChat chat) {
            // Unlike sendMessageRequest, an existing chat object is forwarded whole instead of raw
            // data and a type.
            Intent intent = new Intent("com.selrilia.dabao.relay.send.message.request");
            intent.putExtra("room_id", roomId);
            intent.putExtra("room_type", roomType);
            intent.putExtra("company_id", companyId);
            intent.putExtra("chat",chat);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 聊天信息消息请求数据
         * @param context 上下文
         * @param roomId 聊天roomid
         * @param roomType 聊天类型
         */
        public static void sendMessageRequest(Context context, long roomId, int roomType, long companyId, String data, int file_type) {
            // The fifth argument goes out under "type", while the response side uses "file_type"
            // elsewhere, so the two keys must not be swapped.
            Intent intent = new Intent("com.selrilia.dabao.send.message.request");
            intent.putExtra("room_id", roomId);
            intent.putExtra("room_type", roomType);
            intent.putExtra("company_id", companyId);
            intent.putExtra("data", data);
            intent.putExtra("type", file_type);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The message data is written to the log in full after sending.
            Logger.logInfo("BroadcastManager", "发送消息,roomId=" + roomId + ",data=" + data);
        }

        /**
         * 重发信息
         * @param context 上下文
         * @param chat 信息实体
         */
        public static void sendResendMessageRequest(Context context, DBChat chat) {
            // Only the chat object is sent; the room and company are not passed separately.
            Intent intent = new Intent("com.selrilia.dabao.resend.message.request");
            intent.putExtra("chat", chat);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 发送群组信息请求
         * @param context 上下文
         * @param list 群组集合
         */
        public static void sendGroupInfoRequest(Context context, List<Integer> list, long seq) {
            // Both a null and an empty list leave out the "list" extra, e.g. an empty list gives
            // the same intent as sendGroupInfoRequestAll.
            Intent intent = new Intent("com.selrilia.dabao.get.group.info.request");
            if (list != null && !list.isEmpty()) {
                // The list is cast to ArrayList, so callers must pass an ArrayList or the cast
                // throws ClassCastException.
                intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) list);
            }
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * Shares its extra keys with sendChatUpdate but uses its own action, so a receiver of one
         * does not hear the other.
         */
        public static void sendChatInfoUpdate(Context context, long roomID, int siteMemberID, long companyID) {
            Intent intent = new Intent("com.selrilia.dabao.chat.info.update");
            intent.putExtra("room_id", roomID);
            // The second argument is stored under "room_type", the same key sendChatUpdate uses
            // for the room type.
            intent.putExtra("room_type", siteMemberID);
            intent.putExtra("company_id", companyID);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * User-side broadcasts: user info lookups and friend list and friend adding requests, with
     * their responses.
     */
    public static class UserBroadcasts {

        /**
         * 发送用户信息请求广播
         * @param context 上下文
         * @param list uid
         */
        public static void sendUserInfoRequest(Context context, List<Integer> list, long seq) {
            // Null list sizes are logged as 0, so this line cannot throw on a null list.
            Logger.logInfo("BroadcastManager", "getUserInfoRequest,size=" + (list != null ? list.size() : 0) + ",seq=" + seq);
            // Unlike the group request, nothing at all is broadcast for a null or empty list; only
            // the log line above is written.
            if (list != null && !list.isEmpty()) {
                Intent intent = new Intent("com.selrilia.dabao.get.user.info.request");
                // As with the group request, the list must be an ArrayList because of this cast.
                intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) list);
                intent.putExtra("seq", seq);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

        /**
         * 加为好友请求
         * @param context 上下文
         * @param uid 用户id
         */
        public static void sendAddBeFriendRequest(Context context, long uid, long seq) {
            // The uid is stored as a long, so receivers must read it with getLongExtra.
            Intent intent = new Intent("com.selrilia.dabao.add.be.friend.request");
            intent.putExtra("uid", uid);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

        /**
         * 好友信息请求
         * @param context 上下文
         */
        public static void sendFriendRequest(Context context, long seq) {
            // Uses the same action as the outer sendFriendListRequest and sends no "list" extra,
            // so the two intents are the same.
            Intent intent = new Intent("com.selrilia.dabao.get.friend.request");
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 好友信息响应
         * @param context 上下文
         * @param result 返回结果
         */

        public static void sendFriendResponse(Context context, int result, long seq) {
            // Like the group response, only the result code and seq are sent, not the friend data.
            Intent intent = new Intent("com.selrilia.dabao.get.friend.response");
            intent.putExtra("result", result);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 添加好友响应广播
         * @param context 上下文
         * @param result 返回结果
         */
        public static void sendAddBeFriendResponse(Context context, int result, long seq) {
            Intent intent = new Intent("com.selrilia.dabao.add.be.friend.response");
            intent.putExtra("result", result);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /***
         * 用户信息返回广播
         * @param context 上下文
         * @param result 返回结果
         * @param list 用户信息实体集合
         */
        public static void sendUserInfoResponse(Context context, int result, List<DBUserInfo> list, long seq) {
            Logger.logInfo("BroadcastManager", "getUserInfoRequest,result=" + result + ",size=" + (list != null ? list.size() : 0) + ",seq=" + seq);
            Intent intent = new Intent("com.selrilia.dabao.get.user.info.response");
            intent.putExtra("result", result);
            if (list != null) {
                // A null list omits the "list" extra; a non-null list must be an ArrayList for
                // this cast to succeed.
                intent.putParcelableArrayListExtra("list", (ArrayList<DBUserInfo>) list);
            }
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    }

    /**
     * File broadcasts: upload and download requests and their responses, each carrying a seq.
     */
    public static class FileBroadcasts {

        /**
         * 文件上传请求广播
         * @param context 上下文
         * @param type 文件类型
         * @param id id
         * @param path 上传路径
         */
        public static void sendFileUploadRequest(Context context, long id, String path, int type, long seq) {
            // A negative id or a null or empty path stops the request and is only logged; id 0
            // still passes, e.g. id=0 with "a.jpg" is sent.
            if (id < 0 || TextUtils.isEmpty(path)) {
                Logger.logInfo("BroadcastManager", "send error,id=" + id + ",path=" + path);
                return;
            }
            Intent intent = new Intent("com.selrilia.dabao.file.upload.request");
            intent.putExtra("id", id);
            intent.putExtra("path", path);
            intent.putExtra("type", type);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Logger.logInfo("BroadcastManager", "sendFileUploadRequest， path=" + path);
        }

        /**
         * 该广播用于文件下载不需要设备的情况
         * @param context 上下文
         * @param path 下载路径
         * @param fileId 文件id
         * @param type 文件类型
         */
        public static void sendFileDownloadRequestWithoutDevice(Context context, String path, long fileId, int type, long seq) {
            // Passes -1 as the device id, which receivers see in "dev_id" when no device is
            // involved.
            sendFileDownloadRequest(context, -1, path, fileId, type, seq);
        }

        /**
         * 文件下载广播
         * @param context 上下文
         * @param deviceId 设备id
         * @param path 文件路径
         * @param fileId 文件id
         * @param type 文件类型
         */
        public static void sendFileDownloadRequest(Context context, long deviceId, String path, long fileId, int type, long seq) {
            Intent intent = new Intent("com.selrilia.dabao.file.download.request");
            // Stored as a long under "dev_id"; the value -1 comes from
            // sendFileDownloadRequestWithoutDevice.
            intent.putExtra("dev_id", deviceId);
            intent.putExtra("path", path);
            intent.putExtra("file_id", fileId);
            intent.putExtra("type", type);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Logger.logInfo("BroadcastManager", "sendFileDownloadRequest， fileId=" + fileId);

        }

        /**
         * 文件下载广播回调
         * @param context 上下文
         * @param result 请求结果
         * @param path path
         * @param fileId 文件id
         * @param file_type 文件类型
         */
        public static void sendFileDownloadResponse(Context context, int result, String path, long fileId, int file_type, long seq) {
            // The file type goes under "file_type" here, while the matching request used "type".
            Intent intent = new Intent("com.selrilia.dabao.file.download.response");
            intent.putExtra("result", result);
            intent.putExtra("path", path);
            intent.putExtra("file_id", fileId);
            intent.putExtra("file_type", file_type);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 文件上传回调
         * @param context 上下文
         * @param result 请求结果
         * @param fileID 资源id
         */
        public static void sendFileUploadResponse(Context context, int result, long fileID, int file_type, long seq) {
            // No path is returned for uploads; only the result code, the file id and the type are
            // sent.
            Intent intent = new Intent("com.selrilia.dabao.file.upload.response");
            intent.putExtra("result", result);
            intent.putExtra("file_id", fileID);
            intent.putExtra("file_type", file_type);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Logger.logInfo("BroadcastManager", "fileUploadResponse");
        }
    }

    /**
     * Company broadcasts: info requests, with or without a company id, the info response and a
     * member update notice.
     */
    public static class CompanyBroadcasts {
        /**
         * 公司请求数据
         * @param context 上下文
         */
        public static void sendCompanyInfoRequest(Context context, long seq) {
            // The same action is used by sendCompanyInfoRequestById; here "company_id" is absent,
            // which is the only difference a receiver can check.
            Intent intent = new Intent("com.selrilia.dabao.get.company.resquest");
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Logger.logInfo("BroadcastManager", "getCompanyInfoRequest");
        }
        public static void sendCompanyInfoRequestById(Context context, long company_id, long seq) {
            // Adds "company_id" to the shared request action, so receivers can tell this request
            // apart only by whether the extra is present.
            Intent intent = new Intent("com.selrilia.dabao.get.company.resquest");
            intent.putExtra("company_id", company_id);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Logger.logInfo("BroadcastManager", "getCompanyInfoRequest");
        }

        /**
         * 公司数据返回
         * @param context 上下文
         * @param result 返回结果
         *
         */
        public static void sendCompanyInfoResponse(Context context, int result, long seq) {
            // The result and seq are logged before sending, giving a trace even when nothing is
            // listening.
            Logger.logInfo("BroadcastManager", "getCompanyInfoResponse,result=" + result + ",seq=" + seq);
            Intent intent = new Intent("com.selrilia.dabao.get.company.response");
            intent.putExtra("result", result);
            intent.putExtra("seq", seq);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 公司成员更新
         * @param context 上下文
         */
        public static void sendCompanyMemberUpdate(Context context) {
            // Sent with no extras at all; receivers get the action name alone.
            Intent intent = new Intent("com.selrilia.dabao.get.company.member.update");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Logger.logInfo("BroadcastManager", "getCompanyMemberUpdate");
        }

    }

    /**
     * Login broadcasts: the two kinds of login request and the login result.
     */
    public static class LoginBroadcasts {
        /**
         * 账号登陆信息回复
         * @param context 上下文
         * @param result 返回结果
         */
        public static void sendLoginResponse(Context context, int result) {
            // Only the result code is sent, with no seq, so a receiver cannot tell which login
            // request it answers.
            Intent intent = new Intent("com.selrilia.dabao.login.response");
            intent.putExtra("result", result);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 账号登陆请求广播
         * @param context 上下文
         * @param user 账号
         * @param pwd 密码
         */
        public static void sendLoginRequest(Context context, String user, String pwd, int country_code) {
            // The password is put into the intent as given, under "password".
            Intent intent = new Intent("com.selrilia.dabao.login.request");
            intent.putExtra("user", user);
            intent.putExtra("password", pwd);
            intent.putExtra("country_code", country_code);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * 带code的登陆请求广播
         * @param context 上下文
         * @param user 账号
         * @param code code
         */
        public static void sendLoginRequestWithCode(Context context, String user, String code, int country_code, int channelID) {
            // Shares the action with sendLoginRequest; receivers can tell the two apart by whether
            // "code" or "password" is present.
            Intent intent = new Intent("com.selrilia.dabao.login.request");
            intent.putExtra("user", user);
            intent.putExtra("code", code);
            intent.putExtra("country_code", country_code);
            // The channelID argument is stored under the "area_code" key.
            intent.putExtra("area_code", channelID);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 发送版本更新消息
     * @param context 上下文
     * @param version 版本号
     * @param description 描述
     * @param link 链接
     */
    public static void showUpdate(Context context, String version, String description, String link) {
        // These outer methods use a different action prefix from the nested classes, so receivers
        // must register for those exact strings.
        Intent intent = new Intent("com.selrilia.qlink.update.version");
        intent.putExtra("version", version);
        intent.putExtra("description", description);
        intent.putExtra("link", link);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Only the link is sent; the version and description from showUpdate are not repeated.
     */
    public static void startDownload(Context context, String link) {
        Intent intent = new Intent("com.selrilia.qlink.download.version");
        intent.putExtra("link", link);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends an intent with the given action and no extras, for broadcasts that need no data.
     */
    public static void sendRawIntent(Context context, String intentName) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intentName));
    }

    /**
     * The uid is checked before sending; gender travels under "state" and qId under "dev_id".
     */
    public static void sendAddFriendRequest(Context context, long uid, int gender, long qId) {
        // A uid of zero or below sends nothing and logs nothing, e.g. uid=0 returns silently.
        if (uid > 0) {
            Intent intent = new Intent("com.selrilia.qlink.add.friend.request");
            intent.putExtra("uid", uid);
            intent.putExtra("state", gender);
            intent.putExtra("dev_id", qId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 发送更新apns返回状态广播
     */
    public static void sendUpdateApnsResult(Context context, int code) {
        // The code argument is sent under "result", the key the other responses also use.
        Intent intent = new Intent("com.selrilia.qlink.update_apns");
        intent.putExtra("result", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Passes null, so the intent carries only "seq", the same as UserBroadcasts.sendFriendRequest.
     */
    public static void sendFriendListRequest(Context context, long seq) {
        sendFriendIdsRequest(context, null, seq);
    }

    /**
     * Uses the same action as the friend list request, so one receiver handles both full and
     * id-filtered lookups.
     */
    public static void sendFriendIdsRequest(Context context, List<Integer> list, long seq) {
        Intent intent = new Intent("com.selrilia.dabao.get.friend.request");
        // Only null leaves the list out; unlike sendGroupInfoRequest, an empty list is still
        // attached, and it must be an ArrayList for the cast.
        if (list != null) {
            intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) list);
        }
        intent.putExtra("seq", seq);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
