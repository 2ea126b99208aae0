/*
 * Drives friend flows between the logged-in app and bob's client. In the first test, bob's request
 * arrives as a notice titled with his name and carrying his text, and responding to it sends him
 * an answer. In the second, a friend sync, then a remark change through NetApi.onSetRemark, then
 * another sync, leave the new remark in FriendDataManager.
 */
package com.selrilia.dabao.manager.net;

import android.content.Intent;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.data.FriendNoticeImp;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.NoticeDataManager;
import com.veldevel.net.AnswerMsg;
import com.veldevel.net.NetApi;
import com.veldevel.net.RemarkInfo;
import com.veldevel.net.RequestBeFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * A friend request from another account reaches the logged-in app as push 6, is stored
 * as a notice with the asker's name (fetched through the user-info request), and accepting it
 * answers the asker (push 8).
 */
@RunWith(RobolectricTestRunner.class)
public class NetFriendTest {

    @Test
    public void friendRequestFromSecondAccountArrivesAsNotice() throws Exception {
        NetTestSupport.OtherClient bob = NetTestSupport.aliceAndBob(false);
        // Registered before bob sends, so the notice update broadcast is recorded even if it
        // arrives quickly.
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.notice.update");

        RequestBeFriend request = new RequestBeFriend();
        // Targets the logged-in account; the request field is an int, so the long Constant.UID is
        // cast.
        request.setUid((int) Constant.UID);
        request.setDesc("hi, it is Bob");
        bob.api.onRequestBeFriend(request, 7);

        recorder.await("com.selrilia.dabao.notice.update");
        List<DBNotice> notices = NoticeDataManager.getInstance().getNotices();
        assertEquals(1, notices.size());
        DBNotice notice = notices.get(0);
        assertEquals(bob.uid, notice.getFromId());
        // The title is the asker's name, separate from the desc text he typed.
        assertEquals("Bob", notice.getTitle());
        assertEquals("hi, it is Bob", notice.getDesc());

        new FriendNoticeImp().respondToFriendRequest(notice, 8);

        AnswerMsg answer = (AnswerMsg) bob.await(8)[2];
        // The answer names the logged-in account as the responder.
        assertEquals(Constant.UID, answer.getAnswer_uid());
        assertEquals(1, answer.getAnswer_type());
    }

    @Test
    public void friendSyncAfterARemarkChangeAloneIsAnswered() throws Exception {
        NetTestSupport.OtherClient bob = NetTestSupport.aliceAndBob(true);
        // The first sync, with seq 14, puts bob into the local friend store before the remark
        // change.
        syncFriends(14);
        RemarkInfo remark = new RemarkInfo();
        remark.setUid(bob.uid);
        remark.setRemark("Bobby");
        // Only the remark changes between the two syncs; the second sync must still bring it into
        // the store.
        NetApi.getInstance().onSetRemark(remark, 15);

        syncFriends(16);

        assertEquals("Bobby", FriendDataManager.getInstance().getFriendByUid(bob.uid).getRemark());
    }

    /**
     * Waits for a friend response whose "seq" extra equals the requested seq, ignoring responses
     * to other requests. A missing extra reads as 0, so only a seq of 0 could match such an
     * intent; these tests use 14 and 16.
     */
    private static void syncFriends(final long seq) throws Exception {
        final NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.get.friend.response");
        BroadcastManager.UserBroadcasts.sendFriendRequest(NetTestSupport.app(), seq);
        NetTestSupport.waitUntil("friend sync " + seq, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (recorder) {
                    for (Intent intent : recorder.intents) {
                        if (intent.getLongExtra("seq", 0) == seq) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }
}
