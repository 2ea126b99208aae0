/*
 * Opens the reason screen in refusal mode with a hand-built reception chat and checks what is
 * added to the face server's reception log. The chat carries company 51, the new visitor's faceId
 * and detect log 601. The test counts the log's entries before opening the screen and reads the
 * entry at that index afterwards, so older entries are ignored. No row is tapped: building the
 * activity with isRefuse set is enough for the wait to see a new entry.
 */
package com.selrilia.dabao.app.main.life.reception;

import android.content.Intent;

import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.life.reception.reason.ReceptionReasonActivity;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.veldevel.net.FaceServer;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Refusing a visitor reports the refusal (status 2) to the face server's log. */
@RunWith(RobolectricTestRunner.class)
public class LifeReceptionReportTest {

    @Test
    public void refusalReachesTheFaceServersLog() throws Exception {
        MainTestSupport.createAccount("13900000301", "desk");
        MainTestSupport.login("13900000301");
        NetApi.getInstance().getServerInfo();
        final FaceServer server = FaceServer.get();
        // Entries already in the log are counted first. The entry this test causes is then the one
        // at index before.
        final int before = server.receptions().size();
        FaceServer.Visitor visitor = server.addVisitor(51, "Qian");
        ReceptionChat chat = new ReceptionChat(new DBChat());
        chat.setCompanyId(51);
        chat.setFaceId(visitor.faceId);
        chat.setDetectLogId(601);
        // The extras give the screen refusal mode, device 7 and the chat. The report is expected
        // to carry the chat's company, face and detect log values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceptionReasonActivity.class)
                .putExtra("isRefuse", true).putExtra("devuid", 7).putExtra("chat", chat);
        Robolectric.buildActivity(ReceptionReasonActivity.class, intent).setup();
        MainTestSupport.waitFor("reception report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.receptions().size() > before;
            }
        });
        FaceServer.Reception r = server.receptions().get(before);
        assertEquals(2, r.status);
        assertEquals(601, r.detectLogId);
        assertEquals(visitor.faceId, r.faceId);
        assertEquals(51, r.compId);
    }
}
