package com.selrilia.dabao.manager.net;

import android.content.Intent;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.net.RequestFriend;
import com.veldevel.net.ResponseBeFriend;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * J-data-11: a text message sent through the send request broadcast is stored, sent by
 * ChatNetManager, acknowledged (cmd 22) and marked sent; the friend's account receives it (push 23).
 * A message to someone who is not a friend is refused and marked failed.
 */
@RunWith(RobolectricTestRunner.class)
public class NetChatTest {

    private NetTestSupport.OtherClient bob;

    private void loginAliceAndBob(boolean friends) throws Exception {
        NetTestSupport.startService();
        StandInServer.get().createAccount("alice", "pw-a", "Alice");
        StandInServer.get().createAccount("bob", "pw-b", "Bob");
        NetTestSupport.loginApp("alice", "pw-a");
        bob = new NetTestSupport.OtherClient("bob", "pw-b");
        if (friends) {
            NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("6");
            RequestBeFriend request = new RequestBeFriend();
            request.setUid((int) Constant.UID);
            bob.api.onRequestBeFriend(request, 2);
            JniResponse push = recorder.await("6").getParcelableExtra("response");
            RequestFriend asked = (RequestFriend) push.getObj();
            ResponseBeFriend accept = new ResponseBeFriend();
            accept.setAsk_uid(asked.getAsk_uid());
            accept.setMsg_id(asked.getMsg_id());
            accept.setType(1);
            NetApi.getInstance().onResponseBeFriend(accept, 3);
            bob.await(8);
        }
    }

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
        loginAliceAndBob(true);

        DBChat sent = sendAndAwait("hello bob", 2);

        DBChat stored = ChatDBManager.getInstance().queryById(sent.getId());
        assertEquals(2, stored.getState());
        assertEquals("hello bob", stored.getData());
        assertEquals(bob.uid, stored.getRoomId());
        ChatMessage delivered = (ChatMessage) bob.await(23)[2];
        assertEquals(Constant.UID, delivered.getFromId());
        assertEquals("hello bob", new String(delivered.getData()));
    }

    @Test
    public void messageToStrangerIsRefusedAndMarkedFailed() throws Exception {
        loginAliceAndBob(false);

        DBChat failed = sendAndAwait("hello stranger", 3);

        assertEquals(3, ChatDBManager.getInstance().queryById(failed.getId()).getState());
    }
}
