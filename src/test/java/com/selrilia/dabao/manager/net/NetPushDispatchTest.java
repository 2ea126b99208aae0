/*
 * Each test uses aliceAndBob to get bob's client on StandInServer, has bob cause one server event
 * aimed at the logged-in app, and waits for its broadcast or polls a store. The checks cover a
 * chat stored with bob as sender, a group renamed after bob's update, a company renamed after
 * modifyCompany, and a friend removed after onDeleteFriend. Where a change needs prior state, the
 * test first syncs or waits until the app holds the group, company or friend.
 */
package com.selrilia.dabao.manager.net;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyUpdateInfo;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.CreateGroupStatus;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.UpdateGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One push of each family, caused by a
 * second account on the server stand-in, goes through QHService and DataManager.dispatchResponse to
 * its handler and changes the app's stores.
 */
@RunWith(RobolectricTestRunner.class)
public class NetPushDispatchTest {

    @Test
    public void chatPushIsStored() throws Exception {
        NetTestSupport.OtherClient bob = NetTestSupport.aliceAndBob(true);
        // Waits for the "23" broadcast, then polls the store, since the chat may be saved after
        // that broadcast.
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("23", "com.selrilia.dabao.send.message.response");

        byte[] text = "hi alice".getBytes();
        bob.api.onSendMessage((int) Constant.UID, text, text.length, 0, 1, 0, "0", 5);

        recorder.await("23");
        final long bobUid = bob.uid;
        NetTestSupport.waitUntil("chat stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the newest chat in bob's room with room type 1.
                DBChat chat = ChatDBManager.getInstance().queryLatest(bobUid, 1, 0);
                return chat != null && "hi alice".equals(chat.getData());
            }
        });
        DBChat chat = ChatDBManager.getInstance().queryLatest(bobUid, 1, 0);
        assertEquals(bobUid, chat.getFromId());
        // The same state value that DataSessionListTest gives incoming chats.
        assertEquals(4, chat.getState());
    }

    @Test
    public void groupNoteRenamesTheGroup() throws Exception {
        NetTestSupport.OtherClient bob = NetTestSupport.aliceAndBob(true);
        GroupInfo info = new GroupInfo();
        info.setGroupName("Lunch");
        info.setAnnouncement("");
        info.setGroupOwner(bob.uid);
        GroupMember alice = new GroupMember();
        alice.setMemberUid((int) Constant.UID);
        alice.setMemberRemarks("Alice");
        info.addMember(alice);
        bob.api.createGroup(info, 9);
        // Element 2 of bob's 62 push carries the new group id; the poll waits until the app's
        // store holds that group before the rename is sent.
        final int groupId = ((CreateGroupStatus) bob.await(62)[2]).getGroupId();
        NetTestSupport.waitUntil("group saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GroupChatDataManager.getInstance().getGroupByUid(groupId) != null;
            }
        });
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("78", "com.selrilia.dabao.chat.info.update");

        UpdateGroupInfo update = new UpdateGroupInfo();
        update.setGroupId(groupId);
        // Type 1 with value "Dinner" is the update the assertion below shows as a rename.
        update.setType(1);
        update.setValue("Dinner");
        bob.api.updateGroupInfo(update, 10);

        recorder.await("com.selrilia.dabao.chat.info.update");
        DBGroupChatInfo group = GroupChatDataManager.getInstance().getGroupByUid(groupId);
        assertEquals("Dinner", group.getName());
    }

    @Test
    public void companyNoteUpdatesTheCompany() throws Exception {
        NetTestSupport.OtherClient bob = NetTestSupport.aliceAndBob(false);
        CreateCompany create = new CreateCompany();
        create.setName("Acme");
        create.setSize(10);
        CompanyAdmin admin = new CompanyAdmin();
        admin.setUid((int) Constant.UID);
        admin.setName("Alice");
        create.getAdmins().add(admin);
        bob.api.createCompany(create, 11);
        // Element 2 of bob's 123 push is the new company id, as an Integer.
        final int companyId = (Integer) bob.await(123)[2];
        NetTestSupport.Recorder synced = new NetTestSupport.Recorder("com.selrilia.dabao.get.company.response");
        // A company info sync stores the company in CompanyStore, which the "Acme" assertion
        // confirms before the rename.
        BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(NetTestSupport.app(), 12);
        synced.await("com.selrilia.dabao.get.company.response");
        assertEquals("Acme", CompanyStore.getInstance().findCompany(companyId).getName());

        CompanyUpdateInfo update = new CompanyUpdateInfo();
        update.setCompanyId(companyId);
        update.setName("Acme Robots");
        bob.api.modifyCompany(update, 13);

        // No broadcast is awaited for the rename, so the test polls the store until the new name
        // shows.
        NetTestSupport.waitUntil("company renamed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DBCompany company = CompanyStore.getInstance().findCompany(companyId);
                return company != null && "Acme Robots".equals(company.getName());
            }
        });
    }

    @Test
    public void systemNoticeDeletesTheFriend() throws Exception {
        NetTestSupport.OtherClient bob = NetTestSupport.aliceAndBob(true);
        // A friend sync first makes hasFriend true, so its turning false later is caused by the
        // delete.
        NetTestSupport.Recorder synced = new NetTestSupport.Recorder("com.selrilia.dabao.get.friend.response");
        BroadcastManager.UserBroadcasts.sendFriendRequest(NetTestSupport.app(), 14);
        synced.await("com.selrilia.dabao.get.friend.response");
        assertTrue(FriendDataManager.getInstance().hasFriend(0, bob.uid));
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("58", "com.selrilia.dabao.friend.update");

        // bob deletes the logged-in account from his side, which the app receives as a push.
        bob.api.onDeleteFriend((int) Constant.UID, 15);

        recorder.await("com.selrilia.dabao.friend.update");
        assertEquals(false, FriendDataManager.getInstance().hasFriend(0, bob.uid));
    }
}
