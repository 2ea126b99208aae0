/*
 * Sends the reception page's messages to the server. Accept and close notices go straight through
 * NetApi as TYPE_RECEPTION_NOW_MESSAGE and TYPE_RECEPTION_CLOSE_MESSAGE, with the company id as
 * text. A voice reply is handed off as a broadcast send request, and its path is remembered so
 * that deleteVoiceFile can remove the recording once the activity receives the response.
 */
package com.selrilia.dabao.app.main.life.reception.video;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.view.VideoPlayer;
import com.veldevel.net.NetApi;

import java.io.File;

public class ReceptionVideoPresenter extends BasePresenter {

    private ReceptionVideoView view;

    private String filePath;
    private boolean busy = false;

    private Object lock = new Object();

    private boolean cancelled = false;

    private NetApi netApi = NetApi.getInstance();

    public ReceptionVideoPresenter(ReceptionVideoView view, Context context) {
        super(context);
        this.view = view;
        new VideoPlayer(context);
    }

    public void sendAcceptNotice(int roomId, long companyId) {
        netApi.onSendMessage(roomId, null, 0, DBChat.TYPE_RECEPTION_NOW_MESSAGE, 1, 1,
                String.valueOf(companyId), cacheDefaultKey());
    }

    /**
     * An empty path shows a failure toast and leaves the previous filePath in place.
     */
    public void sendVoiceMessage(String voiceFilePath, int roomId, long companyId) {
        if (TextUtils.isEmpty(voiceFilePath)) {
            view.showToastResId(R.string.chat_send_voice_failed);
        } else {
            filePath = voiceFilePath;
            BroadcastManager.ChatBroadcasts.sendMessageRequest(context, roomId, DBSession.ROOM_TYPE_SINGLE, companyId, voiceFilePath,
                    DBChat.TYPE_ROBOT_AUTO_PLAY);
        }
    }

    public void sendRefuseNotice(int roomId, long companyId) {
        netApi.onSendMessage(roomId, null, 0, DBChat.TYPE_RECEPTION_CLOSE_MESSAGE, 1, 1,
                String.valueOf(companyId), cacheDefaultKey());
    }

    /**
     * Deletes the last path given to sendVoiceMessage; filePath is not cleared afterwards, so a
     * later call targets the same path again.
     */
    public void deleteVoiceFile() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file != null) {
                file.delete();
            }
        }
    }
}
