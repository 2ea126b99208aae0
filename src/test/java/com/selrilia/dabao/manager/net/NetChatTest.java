/*
 * Sends a text through BroadcastManager.ChatBroadcasts.sendMessageRequest and waits for a
 * send-message response broadcast whose chat is in the expected state, then checks the stored copy
 * by id. Whether bob is set up as a friend decides between the delivered path (state 2, plus bob's
 * push 23) and the refused path (state 3).
 */
package com.selrilia.dabao.manager.net;

import android.content.Intent;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.veldevel.net.ChatMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * A text message sent through the send request broadcast is stored, sent by
 * ChatNetManager, acknowledged (cmd 22) and marked sent; the friend's account receives it (push 23).
 * A message to someone who is not a friend is refused and marked failed.
 */
@RunWith(RobolectricTestRunner.class)
public class NetChatTest {

    /**
     * Set by each test before sendAndAwait reads bob.uid.
     */
    private NetTestSupport.OtherClient bob;

    /**
     * The recorder is registered before the send so an early response can't be missed. Each poll
     * walks all recorded responses under the recorder's lock and takes the first whose first chat
     * has the wanted state, skipping responses that carry the same chat in an earlier state. A
     * one-element array carries the match out of the anonymous Callable.
     */
    private DBChat sendAndAwait(String text, final int state) throws Exception {
        final NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.send.message.response");
        BroadcastManager.ChatBroadcasts.sendMessageRequest(NetTestSupport.app(), bob.uid, 1, 0, text, 0);
        final DBChat[] found = new DBChat[1];
        NetTestSupport.waitUntil("chat in state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (recorder) {
                    for (Intent intent : recorder.intents) {
                        ArrayList<DBChat> chats = intent.getParcelableArrayListExtra("chat");
                        if (chats != null && chats.get(0) != null && chats.get(0).getState() == state) {
                            found[0] = chats.get(0);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    @Test
    public void sentMessageIsAcknowledgedStoredAndDelivered() throws Exception {
        bob = NetTestSupport.aliceAndBob(true);

        DBChat sent = sendAndAwait("hello bob", 2);

        DBChat stored = ChatDBManager.getInstance().queryById(sent.getId());
        assertEquals(2, stored.getState());
        assertEquals("hello bob", stored.getData());
        assertEquals(bob.uid, stored.getRoomId());
        // await returns an array whose element 2 is the pushed ChatMessage.
        ChatMessage delivered = (ChatMessage) bob.await(23)[2];
        assertEquals(Constant.UID, delivered.getFromId());
        // The pushed payload is bytes, decoded with the platform default charset.
        assertEquals("hello bob", new String(delivered.getData()));
    }

    @Test
    public void messageToStrangerIsRefusedAndMarkedFailed() throws Exception {
        bob = NetTestSupport.aliceAndBob(false);

        DBChat failed = sendAndAwait("hello stranger", 3);

        assertEquals(3, ChatDBManager.getInstance().queryById(failed.getId()).getState());
    }
}
