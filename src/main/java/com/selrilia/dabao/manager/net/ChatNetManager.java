/*
 * Drives outgoing chat messages from creation to a final state. sendMessage, resendMessage and
 * relayMessage each build a ChatTask through ChatFactory and hand it to send. send stores the
 * record to get its seq, registers the task in pending under that seq and starts sending. The
 * outcome arrives later through onRelayAck (after a file upload) or handleRecv (server ack), and
 * both end in finish. finish removes the task, sets success or error state, stores the chat unless
 * it is a recall, and broadcasts the result. The pending map is the state shared across threads,
 * and every access to it holds this object's lock.
 */
package com.selrilia.dabao.manager.net;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager.ChatBroadcasts;
import com.selrilia.dabao.manager.net.chat.ChatFactory;
import com.selrilia.dabao.manager.net.chat.ChatTask;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.veldevel.lib.util.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息发送：发送、重发、转发，文件先上传(onRelayAck)再发送，发送结果(cmd 22/85/118/132)
 * 以 "com.selrilia.dabao.send.message.response" 广播。消息状态：1 发送中，2 已发送，3 发送失败
 */
public class ChatNetManager {
    private Context context;
    private ChatDBManager chatDBManager = ChatDBManager.getInstance();
    /** <seq, 发送中的消息> */
    @SuppressLint("UseSparseArrays")
    private final Map<Long, ChatTask> pending = new HashMap<>();

    public ChatNetManager(Context context) {
        this.context = context;
    }

    /**
     * True while a message with this seq has been sent but not finished; finish removes the entry,
     * so a late or duplicate ack for the same seq finds nothing.
     */
    public synchronized boolean hasPendingRequest(long seq) {
        return pending.containsKey(seq);
    }

    /**
     * Drops all in-flight tasks without storing or broadcasting anything; an ack that arrives
     * later is ignored because finish finds no task.
     */
    public synchronized void clearPending() {
        pending.clear();
    }

    /**
     * 新消息：生成消息、入库，然后发送
     */
    public void sendMessage(long roomId, int roomType, long companyId, String data, int type) {
        ChatTask task = ChatFactory.createOutgoing(roomId, roomType, companyId, data, type);
        // createOutgoing returns null for an unsupported type, in which case nothing is stored or
        // sent.
        if (task == null) {
            Logger.logInfo("ChatNetManager", "不支持的消息类型,type=" + type);
            return;
        }
        send(task);
    }

    /**
     * 重发失败的消息(沿用原记录)
     */
    public void resendMessage(DBChat chat) {
        if (chat == null) return;
        // State and date are reset on the existing record, which keeps its id, so the resent
        // message shows as sending with the current time.
        chat.setState(DBChat.STATE_SENDING);
        chat.setDate(new Date().getTime());
        ChatTask task = ChatFactory.createFactory(chat, true);
        if (task == null) return;
        send(task);
    }

    /**
     * 转发消息到另一个会话(新记录)
     */
    public void relayMessage(long roomId, int roomType, long companyId, DBChat chat) {
        if (chat == null) return;
        DBChat copy = new DBChat(chat);
        // A null id makes storing the copy create a new row; the sender becomes the current UID
        // and the receiver the target room, and it starts read, not recalled and sending.
        copy.setId(null);
        copy.setRoomId(roomId);
        copy.setRoomType(roomType);
        copy.setCompanyId(companyId);
        copy.setFromId(Constant.UID);
        copy.setToId(roomId);
        copy.setDate(new Date().getTime());
        copy.setState(DBChat.STATE_SENDING);
        copy.setIsRead(true);
        copy.setRecall(false);
        ChatTask task = ChatFactory.createFactory(copy, true);
        if (task == null) return;
        send(task);
    }

    private void send(ChatTask task) {
        DBChat chat = task.getChat();
        chat.setState(DBChat.STATE_SENDING);
        // getSeq 入库并返回记录id，作为发送序列号
        long seq = task.getSeq();
        task.prepare(false, false, seq);
        synchronized (this) {
            // The task is keyed by the same seq that acks carry, which is how onRelayAck and
            // handleRecv find it again.
            pending.put(seq, task);
        }
        // No chat shows a reception voice reply (28): its screen takes the one answer once it has gone.
        if (chat.getType() != DBChat.TYPE_ROBOT_AUTO_PLAY) ChatBroadcasts.sendChatMessageResponse(context, 0, chat);
        int ret = task.send(seq);
        Logger.logInfo("ChatNetManager", "send,seq=" + seq + ",ret=" + ret);
        // A non-zero return means the request was not issued, so the message is finished at once
        // as failed with that code; zero means the outcome arrives later.
        if (ret != 0) {
            finish(ret, seq);
        }
    }

    /**
     * 文件上传完成(上传失败时result不为0)，继续发送消息
     */
    public void onRelayAck(int result, long fileId, int type, long seq) {
        ChatTask task;
        synchronized (this) {
            task = pending.get(seq);
        }
        // An unknown seq (already finished or cleared) is ignored.
        if (task == null) return;
        // A failed upload ends the message with the upload's code; otherwise the task continues
        // with the uploaded file's id and type and, if that step fails, ends with its code.
        if (result != 0) {
            finish(result, seq);
            return;
        }
        int ret = task.onUploadFinished(fileId, type, seq);
        if (ret != 0) {
            finish(ret, seq);
        }
    }

    /**
     * 发送结果：22 私聊，85 群聊，118 附近，132 单位群聊
     */
    public void handleRecv(int cmd, int result, Object obj, long seq) {
        Logger.logInfo("ChatNetManager", "handleRecv,cmd=" + cmd + ",result=" + result + ",seq=" + seq);
        // The ack carries the message's seq on the server, by which a recall finds it.
        if (result == 0 && obj instanceof Long) {
            ChatTask task;
            synchronized (this) {
                task = pending.get(seq);
            }
            if (task != null) {
                task.getChat().setSeq((Long) obj);
            }
        }
        // finish runs for every result; on success the server seq set above is part of the record
        // that finish stores.
        finish(result, seq);
    }

    private void finish(int result, long seq) {
        ChatTask task;
        synchronized (this) {
            task = pending.remove(seq);
        }
        // Only the first finish for a seq gets past this point, because remove returns null
        // afterwards, so a message is stored and broadcast at most once here.
        if (task == null) return;
        DBChat chat = task.getChat();
        chat.setState(result == 0 ? DBChat.STATE_SEND_SUCCESS : DBChat.STATE_SEND_ERROR);
        if (chat.getType() == DBChat.TYPE_RECALL) {
            // A recall is no row of its own: once acknowledged it marks the recalled message.
            if (result == 0) {
                task.getSeq();
            }
        } else {
            chatDBManager.insertChat(chat);
        }
        // Listeners get the raw result code, where 0 means sent.
        ChatBroadcasts.sendChatMessageResponse(context, result, chat);
    }
}
