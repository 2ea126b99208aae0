/*
 * Feeds received responses to a single handle, normally one at a time. handleRecv queues each
 * non-null response and calls tryStart, which dequeues one item, marks the handle busy and passes
 * the item to it. The dispatcher is set as the handle's listener, and both onSuccess and onError
 * call tryStart again, so the queue drains item by item. The notify and report methods only
 * forward server results to the handle.
 */
package com.selrilia.dabao.manager.net.chat.tool;

import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.veldevel.lib.util.Logger;

import java.util.Date;
import java.util.List;

public class RecvChatDispatcher implements RecvChatCallback{
    private RecvChatQueue queue;
    private RecvChatHandle handle;
    private long lastStartTime;

    public RecvChatDispatcher(RecvChatQueue queue, RecvChatHandle handle) {
        this.queue = queue;
        this.handle = handle;
        // The handle gets this object as its listener, which is how onSuccess and onError can
        // reach tryStart.
        this.handle.setListener(this);
    }
    @Override
    public void onError() {
        Logger.logInfo("RecvChatDispatcher", "onError,isRunning=" + handle.getBusy());
        tryStart();
    }

    public void notifyResult(int type, long seq) {
        handle.onGroupResponse(type, seq);
    }
    public void notifyUserInfo(int re , List<DBUserInfo> list,long seq){
        handle.onFriendResponse(re,list,seq);
    }

    public void handleRecv(JniResponse jniResponse) {
        Logger.logInfo("RecvChatDispatcher", "handleRecv, response=" + (jniResponse != null ? jniResponse.toString() : "null"));
        if (jniResponse != null) {
            queue.enqueue(jniResponse);

            Logger.logInfo("RecvChatDispatcher", "handleRecv,isRunning=" + handle.getBusy());
            tryStart();
        }
    }

    public boolean isPending(long seq){
        return handle.isWaiting(seq);
    }
    @Override
    public void onSuccess() {
        Logger.logInfo("RecvChatDispatcher", "onSuccess,isRunning=" + handle.getBusy());
        tryStart();
    }

    public void reportResult(int result,long seq) {
        handle.onCompanyResponse(result, seq);
    }
    public synchronized void tryStart(){
        if (queue != null && handle != null) {
            long currentTime = new Date().getTime();
            long countTime = currentTime - lastStartTime;
            Logger.logInfo("RecvChatDispatcher", "start111,isRunning=" + handle.getBusy() + ",countTime=" + countTime);
            // A busy handle blocks dispatch for at most 30 seconds after the last start. For
            // example, after a start at t=0, a call at t=20000 ms returns, but a call at t=31000
            // ms dequeues the next item anyway.
            if (handle.getBusy() && countTime <= 30 * 1000L) {
                Logger.logInfo("RecvChatDispatcher", "start333,isRunning=" + handle.getBusy() + ",countTime=" + countTime);
                return;
            }
            if (queue.isEmpty()) {
                return;
            }
            // The start time and busy flag are set before handing over, and the method is
            // synchronized, so two threads cannot both pass the busy check for the same idle
            // period.
            lastStartTime = currentTime;
            handle.setBusy(true);
            JniResponse jniResponse = queue.dequeue();
            handle.handleRecv(jniResponse);
        }
    }


    public void reset() {
        if (handle != null) {
            handle.reset();
        }
        if (queue != null) {
            queue.clear();
        }
        // With a start time of 0, the elapsed time on the next tryStart is far over 30 seconds, so
        // a busy flag cannot hold it back.
        lastStartTime = 0l;
    }

}
