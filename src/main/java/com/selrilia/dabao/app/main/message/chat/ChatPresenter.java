/*
 * Presenter behind a chat screen: it reads the room id, room type and company id from ChatView and
 * uses them to query MessageFacade for history, session, draft and title, and to address every
 * outgoing message broadcast. Loads run through RxJava on background threads and are delivered on
 * the main thread, while outgoing messages leave only as BroadcastManager requests. Chats that
 * reach receiveMessage either update a matching listed item or are appended to the list. Voice
 * notes play through the shared AudioPlayer, which calls back onPlayEnd, while RecordPlayHelper
 * animates the playing row. The view must be in place before init runs from the constructor,
 * because init reads it at once and sets Constant.CHAT_KEY, which onDestroy clears after saving
 * the draft and marking the room read.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.dabao.app.main.message.session.select.SelectSessionActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.ImageChat;
import com.selrilia.dabao.entity.chat.RecordChat;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.AudioPlayer;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.SystemAudioManager;
import com.selrilia.dabao.manager.data.MessageFacade;
import com.selrilia.dabao.manager.group.dao.ChatSessionStore;
import com.selrilia.dabao.util.FaceManager;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.Face;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

/**
 * Implements AudioPlayer.PlayListener so that the shared player can report the end of a voice note
 * through onPlayEnd.
 */
public class ChatPresenter extends BasePresenter implements AudioPlayer.PlayListener {
    /**
     * The single face preview dialog: showGif cancels the previous one before replacing it, and
     * stopShowGif dismisses it.
     */
    private Dialog gifDialog;
    /**
     * title and count are written on a background thread in refreshChatInfo and read only in its
     * main-thread completion step.
     */
    private String title;
    private long count;

    /**
     * Storage for chats, sessions, drafts and room data; it is a MessageFacade set only by the
     * two-argument constructor, so the one-argument constructor leaves it null.
     */
    private ChatSessionStore dataModel;

    /**
     * session and userInfo are filled in by init's background step and read in its main-thread
     * step to restore the draft and user info.
     */
    private DBSession session;
    private DBUserInfo userInfo;

    /**
     * The process-wide AudioPlayer instance, which takes this presenter as its listener.
     */
    private AudioPlayer voicePlayer;
    private RecordPlayHelper voiceAnimator;
    /**
     * Result slots for openPictureById: they are reset on each call, set by the background scan
     * and read when the browser opens.
     */
    private int imageIndex;
    private DBChat imageChat;

    private ChatView view;

    public ChatPresenter(Context context) {
        super(context);
    }

    /**
     * Order matters here: the view and dataModel must be set before init, which reads the room
     * identity from the view and queries dataModel.
     */
    public ChatPresenter(Context context, ChatView view) {
        this(context);
        this.view = view;
        dataModel = new MessageFacade(context);

        voicePlayer = AudioPlayer.getInstance();
        voicePlayer.setListener(this);
        voiceAnimator = new RecordPlayHelper();

        init();
    }

    /**
     * Sets the face preview layout on gifDialog and anchors its window at the bottom-left, without
     * dimming behind it, at the offsets FaceManager computes for the face's grid position. showGif
     * must call this before looking up the image view, which exists only after the content view is
     * set.
     */
    private void setDialogSize(Dialog dialog, int position) {
        Logger.logInfo("ChatPresenter", "setDialogSize");
        gifDialog.setContentView(R.layout.face_show_gif_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        Logger.logInfo("ChatPresenter", "setDialogposition: " + position);
        lp.x = FaceManager.getInstance(context).getFaceXOffset(position);
        lp.y = FaceManager.getInstance(context).getFaceYOffset(position);
        Log.i("ChatPresenter", "lpx: " + lp.x);
        window.setAttributes(lp);
    }

    /**
     * Appends to the view's own list, or to a new list if that is null, and redraws with
     * scrolling. Recall messages are dropped here; receiveMessage applies a recall only to a
     * matching item.
     */
    private void addMessage(DBChat chat, boolean tail) {
        Logger.logInfo("ChatPresenter", "addMessage,more=" + tail);
        if (chat.getType() == DBChat.TYPE_RECALL) return;
        List<DBChat> data = view.getMessages();
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(chat);
        view.showMessagesAndScroll(data, tail, true);
    }

    /**
     * The database query runs on Schedulers.newThread() and the result is shown on the main thread. The
     * anchor comes from view.getBoundId(older). On failure the view gets showError("").
     */
    private void loadMessages(boolean older) {
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long companyId = view.getCompanyId();
        final long anchorId = view.getBoundId(older);
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, List<DBChat>>() {
                    @Override
                    public List<DBChat> apply(Integer integer) throws Exception {
                        return dataModel.getChatsByFilter(roomId, roomType, companyId, anchorId, older);
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DBChat>>() {
                    @Override
                    public void accept(List<DBChat> messages) throws Exception {
                        view.showMessages(messages, older);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logInfo("ChatPresenter", "没有更多");
                        view.showError("");
                    }
                }));
    }

    /**
     * Returns true when the chat is younger than a week (604800000 ms), or when the file
     * is non-empty. Otherwise it shows the error toast and returns false. A null file or null chat
     * returns false without a toast.
     */
    private boolean isFileValid(DBChat chat, File f) {
        if (f != null && chat != null) {
            long lifetime = System.currentTimeMillis() - chat.getDate();
            if (lifetime < 604800000L || f.length() > 0) {
                return true;
            } else {
                view.showToastResId(R.string.error_msg_213409);
            }
        }
        return false;
    }

    /**
     * Stops the shared player only when the chat is a voice record and the player is currently
     * playing that exact list position.
     */
    private void stopRecordIfPlaying(int position, DBChat chat) {
        if (chat != null && chat instanceof RecordChat) {
            if (voicePlayer.isPlaying() && voicePlayer.getPosition() == position) {
                voicePlayer.stop();
            }
        }
    }

    /**
     * Recalls a message: it first stops the voice note if that row is playing, then sends the
     * chat's seq as decimal text, so seq 42 becomes "42". A formatted number is never blank, so
     * sendText's empty check does not reject it.
     */
    public void updateMessageSeq(int position, DBChat chat) {
        if (chat != null) {
            stopRecordIfPlaying(position, chat);
            // type 10001 recalls the message with this seq
            sendText(String.format(Locale.getDefault(), "%d", chat.getSeq()), DBChat.TYPE_RECALL);
        }
    }

    /**
     * Uses the friend's remark as the mention name and falls back to the user alias when the
     * remark is empty. A null friend does nothing, and an empty result is dropped by
     * addRemindText.
     */
    public void addRemind(int caretPostion, DBFriend friend, boolean is_at) {
        Logger.logInfo("ChatPresenter", "addRemind");
        if (friend != null) {
            String remindTxt = friend.getRemark();
            if (TextUtils.isEmpty(remindTxt) && friend.getUserInfo() != null) {
                DBUserInfo userInfo = friend.getUserInfo();
                remindTxt = userInfo.getAlias();
            }
            this.addRemindText(caretPostion, remindTxt, is_at);
        }
    }

    public void addRemindText(int caretPostion, String name, boolean is_at) {
        Logger.logInfo("ChatPresenter", "addRemind");
        if (TextUtils.isEmpty(name)) return;
        String text = view.getInputText();
        StringBuilder ub = new StringBuilder(text);
        if (!is_at) {
            ub.insert(caretPostion, "@");
        }
        caretPostion++;
        // Clamps the caret so that, after the one-character skip, it cannot exceed the builder
        // length.
        caretPostion = (caretPostion > ub.length() ? ub.length() : caretPostion);
        ub.insert(caretPostion, name + " ");
        // add indentify string eg:@helloworld
        view.setInputText(ub.toString());
    }

    /**
     * Toggles voice playback for a record row. If the animator marks this row as playing, a tap
     * stops it or restarts it without reloading. Any other row loads its file, fills in a missing
     * duration and plays once isFileValid accepts the file; if the file is absent, a download is
     * requested instead. Non-record chats do nothing.
     */
    public void openRecord(View itemView, DBChat chat, int position) {
        Logger.logInfo("ChatPresenter", "openRecord, position=" + position);
        RecordChat record = null;
        if (chat instanceof RecordChat) {
            record = (RecordChat) chat;
        }
        if (record == null) return;

        RecyclerView.Adapter adapter = view.getAdapter();
        if (voiceAnimator.getPlayingPosition() == position) {
            if (voicePlayer.isPlaying()) {
                SystemAudioManager.getInstance(context).onPlayStop();
                voicePlayer.stop();
                voiceAnimator.stopPlaying();
            } else {
                SystemAudioManager.getInstance(context).onPlayStart();
                voicePlayer.start(position);
                voiceAnimator.startPlaying(position, itemView);
            }

        } else {
            // When the record carries no local path, falls back to the path derived from its file
            // id.
            final String path = record.getPath();
            final String filePath = TextUtils.isEmpty(path) ?
                    FilePathUtil.getFilePath(context, record.getFileId()) : path;
            if (TextUtils.isEmpty(filePath)) {
                view.showToastResId(R.string.qh_the_file_path_is_empty);
            } else {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    if (record.getState() == DBChat.STATE_RECV) {
                        dataModel.saveChat(record);
                    }
                    voicePlayer.load(filePath);
                    long duration = record.getDuration();
                    // A stored duration of 0 or less is replaced by the player's duration for the
                    // loaded file. That value is added as a duration field to the record's JSON
                    // data and written to the database.
                    if (duration <= 0) {
                        int d = voicePlayer.getDuration();
                        record.setDuration(d);
                        try {
                            JSONObject json = new JSONObject(record.getData());
                            json.put("duration", d);
                            String data = json.toString();
                            record.setData(data);
                            dataModel.updateChatData(record.getId(), data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The load and the duration update have already happened even when this check
                    // then refuses playback.
                    if (isFileValid(chat, file)) {
                        SystemAudioManager.getInstance(context).onPlayStart();
                        voicePlayer.start(position);
                        voiceAnimator.startPlaying(position, itemView);
                    }
                } else {
                    // For a missing file, the audio download is broadcast with a fresh seq;
                    // nothing here plays the file once the download completes.
                    view.showToastResId(R.string.qh_loading);
                    BroadcastManager.FileBroadcasts.sendFileDownloadRequestWithoutDevice(context,
                            filePath, record.getFileId(), FileInfo.FILE_TYPE_AUDIO, CharUtils.nextSeq());
                }
            }
        }
    }

    /**
     * Only messages in the send-error state are retried. The row is marked sending and redrawn
     * first, then a clone, rather than the list item itself, is broadcast as the resend request.
     */
    public void resend(DBChat chat) {
        Logger.logInfo("ChatPresenter", "resend");
        if (chat == null || chat.getState() != DBChat.STATE_SEND_ERROR) return;

        chat.setState(DBChat.STATE_SENDING);
        view.notifyItemChanged(chat.getPosition());
        DBChat orignal = chat.clone();
        BroadcastManager.ChatBroadcasts.sendResendMessageRequest(context, orignal);
    }

    /**
     * Shows the face image in a new dialog placed by setDialogSize. Any earlier dialog is
     * cancelled first, so only one preview is up at a time.
     */
    public void showGif(Face face, int position) {
        Logger.logInfo("ChatPresenter", "showGif");
        if (gifDialog != null) {
            gifDialog.cancel();
        }
        gifDialog = new Dialog(context, R.style.show_gif_dialog);// 创建自定义样式dialog
        setDialogSize(gifDialog, position);
        ImageView iv = (ImageView) gifDialog.findViewById(R.id.face_show_gv);
        iv.setTag(R.id.image_cache_key, NewChatActivity.class.getName());
        ImageLoader.loadResource(context, face.getResId(), iv);
        gifDialog.show();
    }

    /**
     * An empty path shows a failure toast; otherwise the path goes out as an audio-file message
     * for the current room.
     */
    public void sendRecord(String path) {
        Logger.logInfo("ChatPresenter", "sendRecord,path=" + path);
        if (TextUtils.isEmpty(path)) {
            view.showToastResId(R.string.chat_send_voice_failed);
        } else {
            BroadcastManager.ChatBroadcasts.sendMessageRequest(context, view.getRoomId(),
                    view.getRoomType(), view.getCompanyId(), path, DBChat.TYPE_AUDIO_FILE);
        }
    }

    /**
     * Text that is empty or only whitespace shows a toast and sends nothing; otherwise the text
     * goes out untrimmed.
     */
    public void sendText(String text, int type) {
        Logger.logInfo("ChatPresenter", "sendText,text=" + text);
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            view.showToastResId(R.string.chat_send_empty);
        } else {
            BroadcastManager.ChatBroadcasts.sendMessageRequest(context, view.getRoomId(),
                    view.getRoomType(), view.getCompanyId(), text, type);
        }
    }

    /**
     * Packs the fields as text|menuId|msg, so ("hi", 3, "ok") gives "hi|3|ok". Unlike the other
     * senders, this method performs no empty check.
     */
    public void sendStructuredText(String text, int menuId, String msg, int type) {
        String data = String.format(Locale.getDefault(), "%s|%d|%s", text, menuId, msg);
        BroadcastManager.ChatBroadcasts.sendMessageRequest(context, view.getRoomId(),
                view.getRoomType(), view.getCompanyId(), data, type);
    }

    /**
     * Sends only when both paths are non-empty, as filePath|imagePath|duration, for example
     * "/v.mp4|/v.jpg|12". Otherwise it returns silently, with no toast.
     */
    public void sendShotVideo(String filePath, String imagePath, int duration) {
        Logger.logInfo("ChatPresenter", "sendShotVideo");
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(imagePath)) {
            long roomId = view.getRoomId();
            int roomType = view.getRoomType();
            final String info = filePath + "|" + imagePath + "|" + duration;
            BroadcastManager.ChatBroadcasts.sendMessageRequest(context, roomId, roomType,
                    view.getCompanyId(), info, DBChat.TYPE_SHORT_VIDEO);
        }
    }

    /**
     * The flag is inverted: original true encodes 0 and false encodes 1, so ("/a.jpg", true) sends
     * "/a.jpg|0".
     */
    public void sendImage(String path, boolean original) {
        Logger.logInfo("ChatPresenter", "sendImage,path=" + path);
        if (TextUtils.isEmpty(path)) {
            view.showToastResId(R.string.chat_send_image_failed);
        } else {
            // data protocol=path|original
            String data = String.format(Locale.getDefault(), "%s|%d", path, original ? 0 : 1);
            BroadcastManager.ChatBroadcasts.sendMessageRequest(context, view.getRoomId(),
                    view.getRoomType(), view.getCompanyId(), data, DBChat.TYPE_IMAGE);
        }
    }

    /**
     * Robot auto-play messages and messages for any other room, room type or company are ignored.
     * A chat whose id matches a listed item updates that item in place and redraws only its row:
     * recalls set the recall value, other types copy the state, and both copy the seq. A chat with
     * no match is appended.
     */
    public void receiveMessage(DBChat chat) {
        Logger.logInfo("ChatPresenter", "recvMessage");
        if (chat == null || chat.getType() == DBChat.TYPE_ROBOT_AUTO_PLAY) return;
        long roomId = view.getRoomId();
        int roomType = view.getRoomType();
        long companyId = view.getCompanyId();
        if (roomId != chat.getRoomId() || roomType != chat.getRoomType() || companyId != chat.getCompanyId()) {
            return;
        }

        boolean hasFind = false;
        List<DBChat> data = view.getMessages();
        if (data != null && !data.isEmpty()) {
            for (DBChat msg : data) {
                if (msg != null && msg.getId().equals(chat.getId())) {
                    if (chat.getType() == DBChat.TYPE_RECALL) {
                        msg.setRecall(chat.getRecall());

                        // A recalled voice note is stopped if it is the one playing.
                        stopRecordIfPlaying(msg.getPosition(), msg);
                    } else {
                        msg.setState(chat.getState());
                    }
                    msg.setSeq(chat.getSeq());
                    hasFind = true;
                    view.notifyItemChanged(msg.getPosition());
                    break;
                }
            }
        }

        if (!hasFind) {
            boolean tail = false;
            // The user's own new message clears the input when it is text and is appended with
            // tail true; messages from others are appended with tail false.
            if (chat.getFromId() == Constant.UID) {
                if (chat.getType() == DBChat.TYPE_TEXT) {
                    view.setInputText("");
                }
                tail = true;
            }
            addMessage(chat, tail);
        }
    }

    public void sendFile(String filePath) {
        Logger.logInfo("ChatPresenter", "sendFile,path=" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            view.showToastResId(R.string.chat_send_file_failed);
        } else {
            BroadcastManager.ChatBroadcasts.sendMessageRequest(context, view.getRoomId(),
                    view.getRoomType(), view.getCompanyId(), filePath, DBChat.TYPE_FILE);
        }
    }

    /**
     * Clearing CHAT_KEY undoes the key that init set. The room identity and draft are captured on
     * the calling thread. An io-thread job then marks the room read, saves the draft except for
     * ROOM_TYPE_NEAR rooms, and broadcasts a notice update. Its subscription is not kept, so
     * nothing here cancels it.
     */
    @Override
    public void onDestroy() {
        Logger.logInfo("ChatPresenter", "close");
        super.onDestroy();
        voiceAnimator.clear();
        Constant.CHAT_KEY = "";
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long companyId = view.getCompanyId();
        final String draft = view.getInputText();
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {

            @Override
            public void accept(Subscription it) throws Exception {
                dataModel.markRoomRead(roomId, roomType, companyId);
                if (roomType != DBSession.ROOM_TYPE_NEAR) {
                    dataModel.saveDraft(roomId, roomType, companyId, draft);
                }
                BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Text chats copy their data unchanged. A Zhiyin chat copies only its first result, as
     * "FAQ:question" followed by a newline and the answer. Other types, and empty result lists,
     * copy nothing.
     */
    public void copyMessage(DBChat chat) {
        if (chat instanceof TextChat) {
            AccountTypeUtils.copyToClipboard(context, chat.getData());
        } else if (chat instanceof ZhiyinChat) {
            List<ZhiyinResult> data = ((ZhiyinChat) chat).getZhiyin().getList();
            if (data != null && !data.isEmpty()) {
                ZhiyinResult remind = data.get(0);
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(Locale.getDefault(), "FAQ:%s", remind.getQuestion()));
                sb.append("\n");
                sb.append(remind.getAnswer());
                AccountTypeUtils.copyToClipboard(context, sb.toString());
            }
        }
    }

    /**
     * Opens the browser on a single image at index 0. The list is filled in the subscribe step,
     * and the activity starts on the main thread on completion.
     */
    public void openPicture(final String imagePath) {
        Logger.logInfo("ChatPresenter", "openPicture,path=" + imagePath);
        final List<Object> images = new ArrayList<>();
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription it) throws Exception {
                        images.add(imagePath);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        PictureBrowseActivity.start(context, images, 0, R.mipmap.icon_chat_default_image);
                    }
                }).subscribe();
        disposables.add(disposable);
    }

    /**
     * Sets Constant.CHAT_KEY to this room's key and cancels the room's notification at once. It
     * then loads the session and user info on a new thread and applies them on the main thread.
     * refreshChatInfo starts right away and does not wait for that load.
     */
    public void init() {
        Logger.logInfo("ChatPresenter", "init");
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long companyId = view.getCompanyId();
        Constant.CHAT_KEY = AccountManager2.buildKey(roomId, roomType, companyId);
        AccountManager2.cancelNotification(context, roomId, roomType, companyId);
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {

            @Override
            public void accept(Subscription it) throws Exception {
                session = dataModel.getSessionByRoom(roomId, roomType, companyId);
                userInfo = dataModel.getUserByRoom(roomId, roomType);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                if (session != null) {
                    String text = session.getDrafts();
                    // A draft of exactly "@" gets a trailing space and is shown as "@ ".
                    if ("@".equals(text)) {
                        text += " ";
                    }
                    // A missing session leaves the input untouched, but setUserInfo runs either
                    // way, possibly with null.
                    view.setInputText(text);
                }
                view.setUserInfo(userInfo);
            }
        }).subscribe();

        refreshChatInfo();
    }

    /**
     * Opens the browser over the room's images, starting at the one with this id. If a match is
     * found, isFileValid must accept its file or nothing opens; if none is found, the browser
     * opens at index 0.
     */
    public void openPictureById(long id) {
        Logger.logInfo("ChatPresenter", "openPicture,id=" + id);
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long companyId = view.getCompanyId();
        final long anchorId = id;
        imageIndex = 0;
        imageChat = null;
        final List<Object> images = new ArrayList<>();
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription it) throws Exception {
                        List<DBChat> imageList = dataModel.getChatsByType(roomId, roomType, companyId, DBChat.TYPE_IMAGE);
                        if (imageList != null && !imageList.isEmpty()) {
                            int position = 0;
                            for (; position < imageList.size(); position++) {
                                DBChat img = imageList.get(position);
                                if (img instanceof ImageChat) {
                                    ImageChat imgd = (ImageChat) img;
                                    // The path of every ImageChat is added, and imageIndex records
                                    // the loop position in imageList at which the id matched.
                                    if (anchorId == imgd.getId()) {
                                        imageIndex = position;
                                        imageChat = imgd;
                                    }
                                    images.add(imgd.getPath());
                                }
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (imageChat != null) {
                            ImageChat tmp = (ImageChat) imageChat;
                            File iFile = new File(tmp.getPath());
                            boolean exists = isFileValid(tmp, iFile);
                            if (!exists) {
                                return;
                            }
                        }
                        PictureBrowseActivity.start(context, images, imageIndex,
                                R.mipmap.icon_chat_default_image);
                    }
                }).subscribe();
        disposables.add(disposable);
    }

    /**
     * Removes the chat from storage only; the displayed list is not changed here.
     */
    public void deleteMessage(DBChat chat) {
        if (chat != null) {
            dataModel.deleteChat(chat.getId());
        }
    }

    /**
     * Sends the whole input as a text message, which sendText rejects when blank.
     */
    public void sendDraft() {
        String draft = view.getInputText();
        sendText(draft, DBChat.TYPE_TEXT);
    }

    public void forwardMessage(DBChat chat) {
        SelectSessionActivity.start(context, chat);
    }

    public void stopShowGif() {
        Logger.logInfo("ChatPresenter", "stopShowGif");
        if (gifDialog != null) {
            gifDialog.dismiss();
        }
    }

    /**
     * Refreshes the member flag and then the title with the member count; setFriend runs before
     * setTitle.
     */
    public void refreshChatInfo() {
        Logger.logInfo("ChatPresenter", "onRefreshChatInfo");
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long companyId = view.getCompanyId();
        // The title and count are loaded on Schedulers.newThread(). isRoomMember is called in the
        // main-thread step.
        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {

            @Override
            public void accept(Subscription it) throws Exception {
                title = dataModel.getRoomName(roomId, roomType, companyId);
                count = dataModel.countRoomMembers(roomId, roomType, companyId);
                Logger.logInfo("ChatPresenter", "title=" + title + ",count=" + count);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        boolean isFriend = dataModel.isRoomMember(roomId, roomType, companyId);
                        view.setFriend(isFriend);
                        view.setTitle(title, count);
                    }
                }).subscribe());
    }

    /**
     * Re-queries the messages between the ids of the first and last listed items and replaces the
     * list without scrolling. A null or empty list returns at once; a failure shows an empty
     * error.
     */
    public void reloadLatest() {
        final List<DBChat> rawMessages = view.getMessages();
        if (rawMessages == null || rawMessages.isEmpty()) {
            Logger.logInfo("ChatPresenter", "数据为空");
            return;
        }
        final long firstId = rawMessages.get(0).getId();
        final long lastId = rawMessages.get(rawMessages.size() - 1).getId();
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long companyId = view.getCompanyId();
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, List<DBChat>>() {
                    @Override
                    public List<DBChat> apply(Integer it) throws Exception {
                        return dataModel.getChatsInRange(roomId, roomType, companyId, firstId, lastId);
                    }
                })
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DBChat>>() {
                    @Override
                    public void accept(List<DBChat> messages) throws Exception {
                        view.showMessagesAndScroll(messages, false, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logInfo("ChatPresenter", "没有更多");
                        view.showError("");
                    }
                }));
    }

    /**
     * Passes older as true, while loadHistory passes false; the same flag goes to both getBoundId
     * and getChatsByFilter.
     */
    public void loadMore() {
        loadMessages(true);
    }

    public void loadHistory() {
        Logger.logInfo("ChatPresenter", "onLoad");
        loadMessages(false);
    }

    /**
     * Checks the state of the AudioPlayer instance directly and releases it through voicePlayer
     * unless that state is 0.
     */
    public void stopPlayback() {
        Logger.logInfo("ChatPresenter", "stop");
        if (AudioPlayer.getInstance().getState() != 0) {
            voicePlayer.release();
        }
    }

    /**
     * AudioPlayer calls this because the constructor registered this presenter; it resets the
     * system audio state and the row animation.
     */
    @Override
    public void onPlayEnd() {
        Logger.logInfo("ChatPresenter", "onCompletion");
        SystemAudioManager.getInstance(context).onPlayStop();
        voiceAnimator.stopPlaying();
    }

    /**
     * Clears only the display; storage is untouched.
     */
    public void clearMessages() {
        List<DBChat> empty = new ArrayList<>();
        view.showMessagesAndScroll(empty, false, false);
    }
}
