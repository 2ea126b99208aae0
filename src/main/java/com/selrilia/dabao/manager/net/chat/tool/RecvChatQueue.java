/*
 * Holds received responses in first-in, first-out order for the dispatcher. enqueue, isEmpty and
 * dequeue each lock on the queue object, but clear does not take that lock.
 */
package com.selrilia.dabao.manager.net.chat.tool;

import com.selrilia.dabao.entity.JniResponse;
import com.veldevel.lib.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class RecvChatQueue {
    private final BlockingQueue<JniResponse> queue=new LinkedBlockingDeque<>();

    public RecvChatQueue() {

    }

    public void enqueue(JniResponse jniResponse) {
        synchronized (queue) {
            Logger.logInfo("RecvChatQueue", "添加response=" + (jniResponse != null ? jniResponse.toString() : "null"));

            // The deque is unbounded, so add does not wait; it throws NullPointerException for
            // null, which the dispatcher never passes.
            queue.add(jniResponse);
        }
    }


    public boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }

    }

    public JniResponse dequeue() {
        synchronized (queue) {
            // poll returns null on an empty queue instead of waiting.
            return queue.poll();
        }
    }
    public void clear(){
        queue.clear();
    }

}
