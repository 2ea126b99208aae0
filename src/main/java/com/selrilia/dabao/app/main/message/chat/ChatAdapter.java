/*
 * Turns a list of DBChat messages into RecyclerView rows for a chat screen. getItemViewType maps
 * each message to a layout code from three things: its type, whether it was recalled, and whether
 * the current user (Constant.UID) sent it. onCreateViewHolder inflates the matching layout into
 * one of the holder classes, and onBindViewHolder fills that holder, picking its branch by holder
 * class and message class together. Every holder extends ChatViewHolder, which finds the shared
 * date, avatar, name and send-state views and wires their clicks. Taps and long presses either go
 * to listeners set on this adapter or inherited from PresetAdapter, or open other screens
 * directly. The base adapter is asked first in both type lookup and holder creation, and only its
 * default type and its null holder fall through to the chat-specific logic.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.dabao.app.common.web.WebViewActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.dabao.app.main.life.reception.visitor.ReceptionVisitorActivity;
import com.selrilia.dabao.app.main.message.alarm.ShowAlarmActivity;
import com.selrilia.dabao.app.main.message.chat.robot.RobotMovieAdapter;
import com.selrilia.dabao.app.main.message.chat.robot.RobotNewsAdapter;
import com.selrilia.dabao.app.main.message.chat.zhiyin.ZhiyinAdapter;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.app.main.robot.newrobot.RobotMainActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.AlarmChat;
import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.chat.FaceChat;
import com.selrilia.dabao.entity.chat.FileChat;
import com.selrilia.dabao.entity.chat.ImageChat;
import com.selrilia.dabao.entity.chat.MpsChat;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.chat.RecordChat;
import com.selrilia.dabao.entity.chat.RobotReplyChat;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.util.AppIconMapper;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.view.NoScrollListView;
import com.veldevel.lib.view.refresh.preset.PresetAdapter;
import com.veldevel.lib.view.refresh.preset.XPresetRecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 聊天适配器
 *
 */

public class ChatAdapter extends PresetAdapter<DBChat> {

    //列表项布局类型
    private static final int DEFAULT_VIEW_TYPE = 0;
    /**
     * Layout codes returned by getItemViewType and switched on in onCreateViewHolder. TO variants
     * are rows the current user sent and FROM variants are rows from others. None of them equals
     * DEFAULT_VIEW_TYPE (0), which getItemViewType treats as the signal to compute a chat code.
     */
    private static final int ZHIYIN_LIST_VIEW_TYPE = 96;
    private static final int ZHIYIN_ITEM_FROM_VIEW_TYPE = 97;
    private static final int ZHIYIN_ITEM_TO_VIEW_TYPE = 98;
    /**
     * Code for message types the switch in getItemViewType does not recognise. onCreateViewHolder
     * has no case for it, so it falls to the default SystemHolder row.
     */
    private static final int OTHER_TYPE = 99;
    private static final int TEXT_TO_VIEW_TYPE = 100;
    private static final int TEXT_FROM_VIEW_TYPE = 101;
    private static final int IMAGE_TO_VIEW_TYPE = 102;
    private static final int IMAGE_FROM_VIEW_TYPE = 103;
    private static final int RECORD_FROM_VIEW_TYPE = 104;
    private static final int RECORD_TO_VIEW_TYPE = 105;
    private static final int VIDEO_FROM_VIEW_TYPE = 106;
    private static final int VIDEO_TO_VIEW_TYPE = 107;
    private static final int FILE_FROM_VIEW_TYPE = 108;
    private static final int FILE_TO_VIEW_TYPE = 109;
    private static final int MPS_RECORD_FROM_VIEW_TYPE = 110;
    private static final int MPS_RECORD_TO_VIEW_TYPE = 111;
    private static final int DUMI_CARD_FROM_VIEW_TYPE = 112;
    private static final int DUMI_CARD_TO_VIEW_TYPE = 113;
    /**
     * The XIAODU and MPS card codes are used for DUMI and MPS messages whose sender id is below
     * zero; those rows have no sender side.
     */
    private static final int XIAODU_CARD_VIEW_TYPE = 114;
    private static final int MPS_CARD_VIEW_TYPE = 115;
    private static final int ALARM_VIEW_TYPE = 116;
    private static final int RECEPTION_VIEW_TYPE = 117;
    private static final int SHORT_VIDEO_FROM_VIEW_TYPE = 118;
    private static final int SHORT_VIDEO_TO_VIEW_TYPE = 119;
    /**
     * The four robot news and reception codes inflate the same layout. They differ only in which
     * holder class they create and which sender side they record.
     */
    private static final int ROBOT_NEWS_VIEW_TYPE = 120;
    private static final int ROBOT_RECEPTION_VIEW_TYPE = 121;
    private static final int ROBOT_NEWS_LIST_VIEW_TYPE = 122;
    private static final int ROBOT_RECEPTION_LIST_VIEW_TYPE = 123;
    private static final int ROBOT_WEATHER_VIEW_TYPE = 124;
    /**
     * Recalled messages get this code whatever their own type, so they all share the recall row
     * layout.
     */
    private static final int RECALL_VIEW_TYPE = 10001;

    //聊天模式
    private int chatMode;
    //头像长按监听器
    private OnAvatarLongClickListener avatarLongClickListener;
    //消息发送状态监听器
    private OnStateClickListener stateClickListener;
    //知音单项点击监听器
    private OnZhiyinItemClickListener zhiyinClickListener;
    //消息重试监听器
    private OnRecallRetryListener recallRetryListener;

    //音频播放帮助类
    private RecordPlayHelper audioPlayer;

    //是否合并消息时间的时间间隔
    public final long mergeInterval = 3 * 60 * 1000;

    //聊天日期分隔符上次显示的日期
    private long lastDividerDate;
    //聊天日期分隔符上次显示的位置
    private int lastDividerPosition;

    //Context 一般为Activity
    private Object activity;

    /**
     * 构造函数
     *
     * @param items 列表数据集合
     * @param chatMode 聊天模式
     */
    public ChatAdapter(Activity activity, List<DBChat> items, int chatMode) {
        // The base adapter receives the message list, and this class reads messages back through
        // getItem and getData.
        super(items);
        this.chatMode = chatMode;
        this.activity = activity;
        // One playback helper serves the whole adapter; onBindViewHolder compares each voice row's
        // position with the helper's playing position.
        audioPlayer = new RecordPlayHelper();
        // -1 marks that no date divider has been shown yet. onBindViewHolder overwrites both
        // values each time it shows a date.
        lastDividerDate = -1;
        lastDividerPosition = -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding runs first for every row. The chat-specific work below still runs
        // afterwards and only touches holders whose class it recognises.
        super.onBindViewHolder(holder, position);

        // Positions that yield no DBChat get no binding beyond the base call.
        DBChat chat = getItem(position);
        if (chat == null) {
            return;
        }

        // Writes the current adapter position onto the message object. This runs on every bind, so
        // the stored value follows the row as the list shifts.
        chat.setPosition(position);

        // A null friend switches the header to the blank name and the default avatar further down.
        DBFriend friend = chat.getFriend();

        // Logs each bound position next to the last position that showed a date divider.
        Logger.logInfo("ChatAdapter", "p=" + position + ",sP=" + lastDividerPosition);
        // Header work shared by every ChatViewHolder: the date divider, then avatar and name, then
        // the send-state views.
        if (holder instanceof ChatViewHolder) {
            ChatViewHolder baseHolder = (ChatViewHolder) holder;

            //判断是否需要显示时间
            DBChat preChat = getItem(position - 1);
            // The gap is measured against the immediately preceding message, not against the last
            // divider shown. With mergeInterval at 180000 ms, a message at 10:02:30 after one at
            // 10:00:00 (150000 ms apart) hides its date, while one at 10:03:01 (181000 ms apart)
            // shows it. A chain of messages each under three minutes apart shows only one date,
            // even if the chain spans an hour.
            if (preChat != null && chat.getDate() - preChat.getDate() <= mergeInterval) {
                baseHolder.dateView.setVisibility(View.GONE);
            } else {
                // Remembers where and when the most recent date divider was shown.
                lastDividerPosition = position;
                lastDividerDate = chat.getDate();
                baseHolder.dateView.setVisibility(View.VISIBLE);
                baseHolder.dateView.setText(chat.getDateText());
            }

            //设置头像，名称
            if (friend != null) {
                // Views found by id in ChatViewHolder are null when the inflated layout has no
                // view with that id, so every use here is guarded.
                if (baseHolder.avatarView != null) {
                    DabaoHelper.loadUserAvatar(activity, baseHolder.avatarView, friend.getUserInfo());
                }
                if (baseHolder.nameView != null) {
                    // Sender names appear only in group rooms (chatMode equal to
                    // DBSession.ROOM_TYPE_GROUP). In other modes the text is still set but the
                    // view stays hidden.
                    baseHolder.nameView.setVisibility(chatMode == DBSession.ROOM_TYPE_GROUP ? View.VISIBLE : View.GONE);
                    baseHolder.nameView.setText(DabaoHelper.getFriendName(friend));
                }
            } else {
                // Without a friend record the name is blanked and the bundled default avatar is
                // loaded, so a recycled row does not keep the previous sender's face or name.
                if (baseHolder.nameView != null) {
                    baseHolder.nameView.setText("");
                }
                if (baseHolder.avatarView != null) {
                    ImageLoader.loadResource(activity, R.mipmap.icon_default_avatar, baseHolder.avatarView);
                }
            }

            //设置发送状态
            if (baseHolder.progressView != null && baseHolder.stateIcon != null) {
                // Sending shows the spinner and hides the icon. A send error hides the spinner and
                // shows the state icon, whose tap goes to stateClickListener. Success, received
                // and read hide both.
                switch (chat.getState()) {
                    case DBChat.STATE_SENDING:
                        baseHolder.progressView.setVisibility(View.VISIBLE);
                        baseHolder.stateIcon.setVisibility(View.GONE);
                        break;
                    case DBChat.STATE_SEND_SUCCESS:
                        baseHolder.progressView.setVisibility(View.GONE);
                        baseHolder.stateIcon.setVisibility(View.GONE);
                        break;
                    case DBChat.STATE_SEND_ERROR:
                        baseHolder.progressView.setVisibility(View.GONE);
                        baseHolder.stateIcon.setVisibility(View.VISIBLE);
                        break;
                    case DBChat.STATE_RECV:
                    case DBChat.STATE_READ:
                        baseHolder.progressView.setVisibility(View.GONE);
                        baseHolder.stateIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // Branches pick the content binding by holder class and message class together. Several
        // message classes can reach more than one holder: TextChat reaches TextHolder, VideoHolder
        // or SystemHolder; DumiChat reaches DumiHolder or XiaoduHolder; MpsChat reaches
        // MpsRecordHolder or MpsCardHolder. The holder test is what tells these apart.
        if (holder instanceof TextHolder && chat instanceof TextChat) {
            TextChat textChat = (TextChat) chat;
            TextHolder textHolder = (TextHolder) holder;
            String content = textChat.getText();
            if (content != null) {
                // Text containing a closing font tag is parsed as HTML so its colour markup
                // renders. Other text is set literally, so markup without that tag appears as raw
                // characters.
                if (content.contains("</font>")) {
                    textHolder.textView.setText(Html.fromHtml(content));
                } else {
                    textHolder.textView.setText(content);
                }
            }
        } else if (holder instanceof ImageHolder) {
            // Image rows serve both photos (ImageChat) and stickers (FaceChat). The layout params
            // object is edited in place and applied to the view at the end of the branch.
            ImageHolder imageHolder = (ImageHolder) holder;

            ViewGroup.LayoutParams params = imageHolder.contentView.getLayoutParams();

            if (chat instanceof ImageChat) {
                ImageChat imageChat = (ImageChat) chat;
                int width = imageChat.getWidth();
                int height = imageChat.getHeight();

                Logger.logInfo("ChatAdapter", "width=" + width + ",height=" + height);

                // Fits the picture into a box 120 dp wide and 240 dp tall while keeping its aspect
                // ratio; pictures already inside the box keep their pixel size. At 360 px for 120
                // dp the box is 360×720. A 1080×1920 photo is not more than twice as tall as wide,
                // so it becomes 360 wide and 1920*360/1080 = 640 tall. A 400×1200 image is, so it
                // becomes 400*720/1200 = 240 wide and 720 tall. A 200×300 image stays as it is.
                if (width > 0 && height > 0) {
                    int w = ScreenUtils.dpToPx(120);
                    int h = w * 2;
                    // The branch test keeps the result inside the box. The tall case gives a width
                    // below h/2, which equals w, and the other case gives a height of at most 2w,
                    // which equals h.
                    if (width > w || height > h) {
                        if (height > width * 2) {
                            width = width * h / height;
                            height = h;
                        } else {
                            height = height * w / width;
                            width = w;
                        }
                    }
                    params.width = width;
                    params.height = height;
                } else {
                    // Unknown dimensions (zero or negative) get a 120 dp square. The loader call
                    // below still receives the original width and height, not these params.
                    params.width = ScreenUtils.dpToPx(120);
                    params.height = ScreenUtils.dpToPx(120);
                }

                Logger.logInfo("ChatAdapter", "params.width=" + params.width + ",height=" + params.height);

                // Passes both the local path and the server file id, along with the scaled size.
                // icon_chat_default_image is the placeholder resource.
                ImageLoader.loadPathOrDownload(activity, imageChat.getPath(), imageChat.getFileId(),
                                R.mipmap.icon_chat_default_image, width, height,
                                FileInfo.FILE_TYPE_CHAT, imageHolder.contentView);
            } else if (chat instanceof FaceChat) {
                FaceChat faceChat = (FaceChat) chat;
                // Stickers always show as a fixed 100 dp square, ignoring any stored size. They
                // load from a bundled resource id rather than a file.
                int size = ScreenUtils.dpToPx(100.0F);
                params.width = size;
                params.height = size;
                imageHolder.contentView.setLayoutParams(params);
                ImageLoader.loadResource(activity, faceChat.getResId(), size, size, FileInfo.FILE_TYPE_CHAT, imageHolder.contentView);
            }

            // Runs for every ImageHolder. When the message is neither ImageChat nor FaceChat, the
            // params are re-applied unchanged.
            imageHolder.contentView.setLayoutParams(params);
        } else if (holder instanceof RecordHolder && chat instanceof RecordChat) {
            RecordHolder recordHolder = (RecordHolder) holder;
            RecordChat recordChat = (RecordChat) chat;
            // Voice bubbles widen with clip length: the padding grows linearly up to 20 seconds
            // and stays at 120 dp from then on. The per-second step uses integer division first.
            // At 360 px for 120 dp, each second adds 18 px, so a 5 s clip gets 90 px and a 0 s
            // clip gets 0.
            long duration = recordChat.getDuration();
            int length = ScreenUtils.dpToPx(120);
            if (duration < 20) {
                length = (int) (duration * (length / 20));
            }

            // The computed length goes on the left when the current user sent the clip and on the
            // right for others. The opposite side gets a fixed 8 dp.
            if (Constant.UID == recordChat.getFromId()) {
                recordHolder.layout.setPadding(length, 0, ScreenUtils.dpToPx(8.0F), 0);
            } else {
                recordHolder.layout.setPadding(ScreenUtils.dpToPx(8.0F), 0, length, 0);
            }

            // The unplayed marker is hidden only once the clip's state is STATE_READ.
            if (recordHolder.stateView != null) {
                recordHolder.stateView.setVisibility(recordChat.getState() == DBChat.STATE_READ ? View.GONE : View.VISIBLE);
            }

            // The seconds label (for example 12") shows only for a non-zero duration in a finished
            // state: sent successfully, received or read. Sending and failed clips hide it.
            if (recordChat.getDuration() == 0
                    || (recordChat.getState() != DBChat.STATE_SEND_SUCCESS && recordChat.getState() != DBChat.STATE_RECV && recordChat.getState() != DBChat.STATE_READ)) {
                recordHolder.durationView.setVisibility(View.GONE);
            } else {
                recordHolder.durationView.setVisibility(View.VISIBLE);
                recordHolder.durationView.setText(String.format(Locale.getDefault(), "%d\"", recordChat.getDuration()));
            }

            // Only the row whose position equals the player's playing position is handed to the
            // player, so after scrolling or rebinding, the playing clip's current row gets its
            // views re-attached.
            if (position == audioPlayer.getPlayingPosition()) {
                audioPlayer.bindViews(recordHolder.itemView);
            }
        } else if (holder instanceof FileHolder && chat instanceof FileChat) {
            FileHolder fileHolder = (FileHolder) holder;
            FileChat fileChat = (FileChat) chat;
            // Name, formatted size and a type icon chosen from the file name are set for both
            // directions.
            fileHolder.fileNameView.setText(fileChat.getFileName());
            fileHolder.sizeView.setText(FileUtils.formatSize(fileChat.getFileSize()));
            fileHolder.iconView.setImageResource(FileUtils.getFileIconRes(fileChat.getFileName()));
            // The download state label shows only for files from others; the sender's own rows
            // hide it.
            if (Constant.UID == fileChat.getFromId()) {
                fileHolder.stateView.setVisibility(View.GONE);
            } else {
                fileHolder.stateView.setVisibility(View.VISIBLE);
                // A message with no local path counts as not downloaded.
                if (TextUtils.isEmpty(fileChat.getPath())) {
                    fileHolder.stateView.setText(R.string.qh_no_download);
                } else {
                    File file = new File(fileChat.getPath());
                    // A local file counts as downloaded when it exists, is a regular file, and its
                    // length differs from the recorded size by at most one thousandth of the local
                    // length. For a 2,000,000-byte local file the allowed difference is 2000
                    // bytes, so a recorded 1,999,000 passes and 1,990,000 does not. Below 1000
                    // bytes the integer tolerance is 0, so the sizes must match exactly.
                    if (file.exists() && file.isFile() && Math.abs(file.length() - fileChat.getFileSize()) <= file.length() / 1000) {
                        fileHolder.stateView.setText(R.string.qh_downloaded);
                    } else {
                        fileHolder.stateView.setText(R.string.qh_no_download);
                    }
                }
            }
        } else if (holder instanceof ShortVideoHolder && chat instanceof VideoChat) {
            ShortVideoHolder vdoHolder = (ShortVideoHolder) holder;
            VideoChat videoChat = (VideoChat) chat;
            int width = videoChat.getWidth();
            int height = videoChat.getHeight();
            String path = videoChat.getThumbPath();
            // Without a stored thumbnail path, a new path is made under the app's thumb folder,
            // named by the current time in yyyyMMddHHmmss form with a .png ending.
            if (TextUtils.isEmpty(path)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                path = FilePathUtil.getAppDir(context) + File.separator + "thumb" + File.separator + format.format(System.currentTimeMillis()) + ".png";
            }

            // The thumb folder is created on any bind where it is absent, so the generated path
            // points into an existing directory.
            File file = new File(FilePathUtil.getAppDir(context) + File.separator + "thumb");
            if (!file.exists()) {
                file.mkdirs();
            }
            int duration = videoChat.getDuration();

            Logger.logInfo("ChatAdapter", "width=" + width + ",height=" + height);

            ViewGroup.LayoutParams params = vdoHolder.contentView.getLayoutParams();
            // Uses the same 120×240 dp fitting as image rows. When the size is unknown, the
            // fallback here is 120×80 dp instead of a square.
            if (width > 0 && height > 0) {
                int w = ScreenUtils.dpToPx(120);
                int h = w * 2;
                if (width > w || height > h) {
                    if (height > width * 2) {
                        width = width * h / height;
                        height = h;
                    } else {
                        height = height * w / width;
                        width = w;
                    }
                }
                params.width = width;
                params.height = height;
            } else {
                params.width = ScreenUtils.dpToPx(120);
                params.height = ScreenUtils.dpToPx(80);
            }

            Logger.logInfo("ChatAdapter", "params.width=" + params.width + ",height=" + params.height);

            vdoHolder.contentView.setLayoutParams(params);
            // The thumbnail loads from the path with the thumbnail id as the server id. The loader
            // receives the scaled width and height, or the original values when they were not
            // positive.
            ImageLoader.loadPathOrDownload(activity, path, videoChat.getThumbId(), R.mipmap.icon_chat_default_image, width, height, FileInfo.FILE_TYPE_CHAT, vdoHolder.contentView);

            // Duration in seconds is formatted as minutes:seconds. The formatter uses UTC so that
            // a Date built from a plain millisecond count is not shifted by the device time zone;
            // 75 seconds gives 01:15.
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            vdoHolder.timeView.setText(format.format(new Date(duration * 1000)));
            // The play overlay is shown on every short video row.
            vdoHolder.playView.setVisibility(View.VISIBLE);
        } else if (holder instanceof VideoHolder && chat instanceof TextChat) {
            VideoHolder videoHolder = (VideoHolder) holder;
            TextChat textChat = (TextChat) chat;
            videoHolder.titleView.setText(textChat.getText());
            // Call records pick one of four icons: video or audio by message type, and outgoing or
            // incoming by whether the current user is the sender.
            if (textChat.getType() == DBChat.TYPE_LIVE_VIDEO) {
                videoHolder.iconView.setImageResource(Constant.UID == textChat.getFromId() ? R.mipmap.icon_to_video : R.mipmap.icon_from_video);
            } else {
                videoHolder.iconView.setImageResource(Constant.UID == textChat.getFromId() ? R.mipmap.icon_to_audio : R.mipmap.icon_from_audio);
            }
        } else if (holder instanceof MpsRecordHolder && chat instanceof MpsChat) {
            MpsRecordHolder mpsHolder = (MpsRecordHolder) holder;
            MpsChat mpsChat = (MpsChat) chat;
            // The icon comes from the app package name and module. The date is the message's own
            // timestamp in DateUtil.DATE_FORMAT.
            mpsHolder.iconView.setImageResource(AppIconMapper.getFileIcon(mpsChat.getPackageName(), mpsChat.getModule()));
            mpsHolder.mpsNameView.setText(mpsChat.getMpsName());
            mpsHolder.mpsDateView.setText(DateUtil.formatDate(DateUtil.DATE_FORMAT, new Date(mpsChat.getDate())));
            // The forward note uses the company name. It substitutes a fixed fallback label when
            // the name is empty or is the literal text "null". The note view is optional in the
            // layout.
            if (mpsHolder.companyView != null) {
                String fromName = mpsChat.getCompany();
                if (TextUtils.isEmpty(fromName) || "null".equals(fromName)) {
                    fromName = "商家";
                }
                mpsHolder.companyView.setText(String.format(Locale.getDefault(),"来自%s的转发", fromName));
            }
        } else if (holder instanceof MpsCardHolder && chat instanceof MpsChat) {
            MpsCardHolder mpsHolder = (MpsCardHolder) holder;
            MpsChat mpsChat = (MpsChat) chat;
            // Sender-less MPS cards show the card name, a forward note built with the same company
            // fallback, and a cover image loaded from its path with icon_file as placeholder.
            mpsHolder.cardNameView.setText(mpsChat.getName());
            if (mpsHolder.descView != null) {
                String fromName = mpsChat.getCompany();
                if (TextUtils.isEmpty(fromName) || "null".equals(fromName)) {
                    fromName = "商家";
                }
                mpsHolder.descView.setText(String.format(Locale.getDefault(),"来自%s的转发", fromName));
            }
            ImageLoader.loadPath(activity, mpsChat.getCover(), R.mipmap.icon_file, FileInfo.FILE_TYPE_CHAT, mpsHolder.iconView);
        } else if (holder instanceof DumiHolder && chat instanceof DumiChat) {
            DumiHolder dumiHolder = (DumiHolder) holder;
            DumiChat dumiChat = (DumiChat) chat;
            // DUMI cards with a sender show an image, a title and a description; taps are handled
            // in DumiHolder.
            ImageLoader.loadPath(activity, dumiChat.getImageUrl(), R.mipmap.icon_file, FileInfo.FILE_TYPE_CHAT, dumiHolder.imageView);
            dumiHolder.titleView.setText(dumiChat.getTitle());
            dumiHolder.descView.setText(dumiChat.getDesc());
        } else if (holder instanceof XiaoduHolder && chat instanceof DumiChat) {
            XiaoduHolder dumiHolder = (XiaoduHolder) holder;
            DumiChat dumiChat = (DumiChat) chat;
            ImageLoader.loadPath(activity, dumiChat.getImageUrl(), R.mipmap.icon_file, FileInfo.FILE_TYPE_CHAT, dumiHolder.xiaoduAvatarView);
            dumiHolder.titleView.setText(dumiChat.getTitle());
            dumiHolder.descView.setText(dumiChat.getDesc());
            // Sender-less DUMI cards take their source from getOrigin rather than a company, with
            // the same fallback for empty or "null" text.
            String fromName = dumiChat.getOrigin();
            if (TextUtils.isEmpty(fromName) || "null".equals(fromName)) {
                fromName = "商家";
            }
            dumiHolder.companyView.setText(String.format(Locale.getDefault(),"来自%s", fromName));
        } else if (holder instanceof AlarmHolder && chat instanceof AlarmChat) {
            AlarmHolder alarmHolder = (AlarmHolder) holder;
            AlarmChat alarmChat = (AlarmChat) chat;
            // The tip string is a format template. Alarm types 1 to 3 fill it with their own
            // label, and any other type leaves the template text unformatted.
            String text = context.getString(R.string.qh_alarm_tip1);
            switch (alarmChat.getAlarmType()) {
                case 1:
                    text = String.format(Locale.getDefault(), text, context.getString(R.string.qh_alarm_1));
                    break;
                case 2:
                    text = String.format(Locale.getDefault(), text, context.getString(R.string.qh_alarm_2));
                    break;
                case 3:
                    text = String.format(Locale.getDefault(), text, context.getString(R.string.qh_alarm_3));
                    break;
            }
            alarmHolder.textView.setText(text);
        } else if (holder instanceof SystemHolder && chat instanceof TextChat) {
            SystemHolder systemHolder = (SystemHolder) holder;
            TextChat textChat = (TextChat) chat;
            // Formatting with "%s" turns a null text into the word null rather than leaving the
            // view blank.
            systemHolder.textView.setText(String.format(Locale.getDefault(), "%s", textChat.getText()));
        } else if (chat instanceof ZhiyinChat) {
            Zhiyin zhiyin = ((ZhiyinChat) chat).getZhiyin();
            List<ZhiyinResult> list = zhiyin.getList();
            if (holder instanceof ZhiyinListHolder) {
                ZhiyinListHolder listHolder = (ZhiyinListHolder) holder;
                listHolder.titleView.setText(zhiyin.getTitle());
                // The result list goes to the nested list adapter as it is, including when it is
                // null.
                listHolder.bindList(list);
            } else if (holder instanceof ZhiyinItemHolder) {
                ZhiyinItemHolder itemHolder = (ZhiyinItemHolder) holder;
                // Single-answer rows show only the first result, prefixed with FAQ:, and hide both
                // views when there are no results.
                if (list != null && !list.isEmpty()) {
                    ZhiyinResult result = list.get(0);
                    itemHolder.titleView.setVisibility(View.VISIBLE);
                    itemHolder.answerView.setVisibility(View.VISIBLE);
                    itemHolder.titleView.setText(String.format(Locale.getDefault(), "FAQ:%s", result.getQuestion()));
                    itemHolder.answerView.setText(result.getAnswer());
                } else {
                    itemHolder.titleView.setVisibility(View.GONE);
                    itemHolder.answerView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof ReceptionHolder && chat instanceof ReceptionChat) {
            ReceptionChat receptionChat = (ReceptionChat) chat;
            ReceptionHolder receptionHolder = (ReceptionHolder) holder;
            // Empty or null text gives the plain visit message. Otherwise the text is wrapped in
            // spaced double quotes and placed into the tell-you template.
            String reception = receptionChat.getText() == null || receptionChat.getText().isEmpty() ?
                    context.getString(R.string.reception_have_visit) :
                    context.getString(R.string.reception_tell_you, " \" " + receptionChat.getText() + " \" ");


            ViewGroup.LayoutParams params = receptionHolder.imageView.getLayoutParams();
            // The snapshot area is fixed at 288×120 dp, and the same size is passed to the loader.
            int width = ScreenUtils.dpToPx(288.0F);
            int height = ScreenUtils.dpToPx(120.0F);
            params.width = width;
            params.height = height;

            // The visitor edit link appears only when the message belongs to a company (companyId
            // above 0).
            receptionHolder.editView.setVisibility(receptionChat.getCompanyId() > 0 ? View.VISIBLE : View.GONE);
            receptionHolder.textView.setText(reception);
            // The local path is derived from the file id, and the id itself is also passed to the
            // loader.
            String file = FileUtils.getImagePath(context, receptionChat.getFileId());
            ImageLoader.loadPathOrDownload(activity, file, receptionChat.getFileId(), R.mipmap.reception_chat_default, width, height, FileInfo.FILE_TYPE_CHAT, receptionHolder.imageView);
            receptionHolder.imageView.setLayoutParams(params);
        } else if (holder instanceof RobotNewsHolder && chat instanceof RobotReplyChat){
            DuerMsg duerMsg = ((RobotReplyChat) chat).getDuerMsg();
            RobotNewsHolder newsHolder=(RobotNewsHolder)holder;
            // The single-news holder is given the whole reply and binds all of its views.
            newsHolder.bindNews(duerMsg);
        } else if (holder instanceof RobotNewsListHolder && chat instanceof RobotReplyChat){
            RobotReplyChat robotReplyChat=(RobotReplyChat)chat;
            RobotNewsListHolder newsListHolder=(RobotNewsListHolder)holder;
            DuerMsg duerMsg=robotReplyChat.getDuerMsg();
            // Repeats the check from getItemViewType: exactly one view means its entries are bound
            // as the list. For other view counts nothing is rebound here.
            if (duerMsg.getResult().getViews().size()==1){
                List<DuerMsg.ResultBean.ViewsBean.ListBean> list=duerMsg.getResult().getViews().get(0).getList();
                newsListHolder.bindList(list);
            }
        } else if (holder instanceof RobotWeatherHolder && chat instanceof RobotReplyChat){
            RobotReplyChat robotReplyChat=(RobotReplyChat)chat;
            RobotWeatherHolder weatherHolder=(RobotWeatherHolder)holder;
            String content=robotReplyChat.getText();
            String title=robotReplyChat.getTitle();
            // Weather text, title and icon are bound only when both text and title are non-empty.
            if(content != null && title != null && content.length() !=0 && title.length() !=0 ){
                weatherHolder.contentView.setText(content);
                weatherHolder.titleView.setText(title);
                ImageLoader.loadPath(activity, robotReplyChat.getImgUrl(), R.mipmap.reception_chat_default, FileInfo.FILE_TYPE_CHAT, weatherHolder.iconView);
            }
        } else if (holder instanceof RecallHolder) {
            RecallHolder recallHolder = (RecallHolder) holder;

            // Retry appears only for the current user's own recalled text messages less than 4
            // minutes (240000 ms) old at bind time. A message dated 230000 ms before this bind
            // shows it, and one dated 240000 ms before does not. Visibility changes only when the
            // row is bound again.
            long now = (new Date()).getTime();
            //添加重试按钮
            if (chat.getFromId() == Constant.UID && chat instanceof TextChat
                    && now - chat.getDate() < 4 * 60 * 1000) {
                recallHolder.retryView.setVisibility(View.VISIBLE);
            } else {
                recallHolder.retryView.setVisibility(View.GONE);
            }

            // The recall notice wording comes from DabaoHelper for this message.
            recallHolder.textView.setText(DabaoHelper.getRecallText(chat));
        }
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setAvatarLongClickListener(OnAvatarLongClickListener listener) {
        // Replaces any earlier listener. With null, avatar long presses report not consumed.
        this.avatarLongClickListener = listener;
    }

    /**
     * 设置撤回监听器
     *
     * @param listener 监听器
     */
    public void setRecallRetryListener(OnRecallRetryListener listener) {
        // Read when the recall row's retry link is tapped; with null the tap does nothing.
        this.recallRetryListener = listener;
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setStateClickListener(OnStateClickListener listener) {
        // Read when the send-error icon of a row is tapped.
        this.stateClickListener = listener;
    }

    /**
     * 设置知音监听器
     *
     * @param listener 监听器
     */
    public void setZhiyinClickListener(OnZhiyinItemClickListener listener) {
        // Read when an answer inside a Zhiyin list row is tapped.
        this.zhiyinClickListener = listener;
    }

    public int getChatMode() {
        return chatMode;
    }

    @Override
    public int getItemViewType(int position) {
        // The base adapter decides first. Only its DEFAULT_VIEW_TYPE result for a non-null message
        // is replaced with a chat layout code; any other value is returned unchanged.
        int type = super.getItemViewType(position);
        DBChat chat = getItem(position);
        if (chat != null && type == DEFAULT_VIEW_TYPE) {
            type = chat.getType();
            // Recall is checked before the message type, so a recalled message of any type uses
            // the recall row.
            if(chat.getRecall()) {
                type = RECALL_VIEW_TYPE;
            } else {
                //按消息类型选择布局
                switch (type) {
                    case DBChat.TYPE_TEXT:
                        // Most types split into TO and FROM codes by comparing the sender id with
                        // Constant.UID.
                        type = Constant.UID == chat.getFromId() ? TEXT_TO_VIEW_TYPE : TEXT_FROM_VIEW_TYPE;
                        break;
                    // Three audio-like types share the voice row.
                    case DBChat.TYPE_AUDIO:
                    case DBChat.TYPE_AUDIO_FILE:
                    case DBChat.TYPE_ROBOT_AUTO_PLAY:
                        type = Constant.UID == chat.getFromId() ? RECORD_TO_VIEW_TYPE : RECORD_FROM_VIEW_TYPE;
                        break;
                    // Both face types share the image rows with photos; onBindViewHolder then
                    // tells them apart by message class.
                    case DBChat.TYPE_IMAGE:
                    case DBChat.TYPE_FACE_MESSAGE:
                    case DBChat.TYPE_NEW_FACE_MESSAGE:
                        type = Constant.UID == chat.getFromId() ? IMAGE_TO_VIEW_TYPE : IMAGE_FROM_VIEW_TYPE;
                        break;
                    case DBChat.TYPE_FILE:
                        type = Constant.UID == chat.getFromId() ? FILE_TO_VIEW_TYPE : FILE_FROM_VIEW_TYPE;
                        break;
                    // A sender id of -1 or lower marks a card without a sender side. Zero or above
                    // uses the sender-side layouts.
                    case DBChat.TYPE_MPS:
                        type = chat.getFromId() > -1 ? (Constant.UID == chat.getFromId() ? MPS_RECORD_TO_VIEW_TYPE : MPS_RECORD_FROM_VIEW_TYPE) : MPS_CARD_VIEW_TYPE;
                        break;
                    case DBChat.TYPE_DUMI:
                        // DUMI messages follow the same rule as MPS: a sender id of -1 or lower
                        // gives the XIAODU card.
                        type = chat.getFromId() > -1 ? (Constant.UID == chat.getFromId() ? DUMI_CARD_TO_VIEW_TYPE : DUMI_CARD_FROM_VIEW_TYPE) : XIAODU_CARD_VIEW_TYPE;
                        break;
                    case DBChat.TYPE_SHORT_VIDEO:
                        type = Constant.UID == chat.getFromId() ? SHORT_VIDEO_TO_VIEW_TYPE : SHORT_VIDEO_FROM_VIEW_TYPE;
                        break;
                    case DBChat.TYPE_LIVE_VIDEO:
                    case DBChat.TYPE_LIVE_AUDIO:
                        type = Constant.UID == chat.getFromId() ? VIDEO_TO_VIEW_TYPE : VIDEO_FROM_VIEW_TYPE;
                        break;
                    // Alarm and reception rows use one layout whatever the sender.
                    case DBChat.TYPE_ALARM_MESSAGE:
                        type = ALARM_VIEW_TYPE;
                        break;
                    case DBChat.TYPE_RECEPTION_MESSAGE:
                        type = RECEPTION_VIEW_TYPE;
                        break;
                    // Robot replies default to the news or reception code by sender. They are
                    // refined only when the message is a RobotReplyChat carrying a result: bot id
                    // duer_weather gives the weather row, and exactly one view with more than one
                    // entry gives the list row. For example, one view with three entries from
                    // another sender gives ROBOT_RECEPTION_LIST_VIEW_TYPE, while two views give
                    // ROBOT_RECEPTION_VIEW_TYPE.
                    case DBChat.TYPE_ROBOT_AUTO_RESPONSE:{
                        type = Constant.UID == chat.getFromId() ? ROBOT_NEWS_VIEW_TYPE : ROBOT_RECEPTION_VIEW_TYPE;
                        RobotReplyChat robotReplyChat =null;
                        if (chat instanceof RobotReplyChat){
                            robotReplyChat =(RobotReplyChat)chat;
                        }
                        if(robotReplyChat!=null && robotReplyChat.getDuerMsg() != null){
                            if(robotReplyChat.getDuerMsg().getResult()==null){
                                // A reply without a result keeps the default code set above.
                                break;
                            }
                            DuerMsg duerMsg=robotReplyChat.getDuerMsg();
                            if (duerMsg==null){
                                break;
                            }
                            String botId=duerMsg.getResult().getBot_id();
                            // The weather check comes before the view count, so a weather reply
                            // uses the weather row however many views it has.
                            if ("duer_weather".equals(botId)){
                                type =ROBOT_WEATHER_VIEW_TYPE;
                                break;
                            }
                            if (duerMsg.getResult().getViews().size()==1){
                                List<DuerMsg.ResultBean.ViewsBean.ListBean> list=duerMsg.getResult().getViews().get(0).getList();
                                if(list != null && list.size()>1){
                                    type = Constant.UID == chat.getFromId() ? ROBOT_NEWS_LIST_VIEW_TYPE : ROBOT_RECEPTION_LIST_VIEW_TYPE;
                                }else{  //如果长度小于等于1
                                    type = Constant.UID == chat.getFromId() ? ROBOT_NEWS_VIEW_TYPE : ROBOT_RECEPTION_VIEW_TYPE;
                                }
                            }else { //数组长度不为1
                                type = Constant.UID == chat.getFromId() ? ROBOT_NEWS_VIEW_TYPE : ROBOT_RECEPTION_VIEW_TYPE;
                            }
                        }
                        break;
                    }
                    case DBChat.TYPE_ZHIYIN_LIST:
                        type = ZHIYIN_LIST_VIEW_TYPE;
                        break;
                    case DBChat.TYPE_ZHIYIN_ITEM:
                        type = Constant.UID == chat.getFromId() ? ZHIYIN_ITEM_TO_VIEW_TYPE : ZHIYIN_ITEM_FROM_VIEW_TYPE;
                        break;
                    // Unknown types fall back to OTHER_TYPE.
                    default:
                        type = OTHER_TYPE;
                        break;
                }
            }
        }

        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders from the base adapter are used as they are; the switch runs only when it returns
        // null.
        RecyclerView.ViewHolder holder= super.onCreateViewHolder(parent, viewType);
        if (holder != null) {
            return holder;
        }

        switch (viewType) {
            // Each code maps to one layout; FROM and TO pairs share a holder class and differ only
            // in the layout inflated.
            case RECALL_VIEW_TYPE:
                holder = new RecallHolder(inflate(parent, R.layout.item_chat_recall));
                break;
            case TEXT_FROM_VIEW_TYPE:
                holder = new TextHolder(inflate(parent, R.layout.item_chat_from_text));
                break;
            case TEXT_TO_VIEW_TYPE:
                holder = new TextHolder(inflate(parent, R.layout.item_chat_to_text));
                break;
            case IMAGE_FROM_VIEW_TYPE:
                holder = new ImageHolder(inflate(parent, R.layout.item_chat_from_image));
                break;
            case IMAGE_TO_VIEW_TYPE:
                holder = new ImageHolder(inflate(parent, R.layout.item_chat_to_image));
                break;
            case SHORT_VIDEO_FROM_VIEW_TYPE:
                holder = new ShortVideoHolder(inflate(parent, R.layout.item_chat_from_short_video));
                break;
            case SHORT_VIDEO_TO_VIEW_TYPE:
                holder = new ShortVideoHolder(inflate(parent, R.layout.item_chat_to_short_video));
                break;
            case RECORD_FROM_VIEW_TYPE:
                holder = new RecordHolder(inflate(parent, R.layout.item_chat_from_record));
                break;
            case RECORD_TO_VIEW_TYPE:
                holder = new RecordHolder(inflate(parent, R.layout.item_chat_to_record));
                break;
            case FILE_FROM_VIEW_TYPE:
                holder = new FileHolder(inflate(parent, R.layout.item_chat_from_file));
                break;
            case FILE_TO_VIEW_TYPE:
                holder = new FileHolder(inflate(parent, R.layout.item_chat_to_file));
                break;
            case MPS_RECORD_FROM_VIEW_TYPE:
                holder = new MpsRecordHolder(inflate(parent, R.layout.item_chat_from_mps));
                break;
            case MPS_RECORD_TO_VIEW_TYPE:
                holder = new MpsRecordHolder(inflate(parent, R.layout.item_chat_to_mps));
                break;
            case VIDEO_FROM_VIEW_TYPE:
                holder = new VideoHolder(inflate(parent, R.layout.item_chat_from_video));
                break;
            case VIDEO_TO_VIEW_TYPE:
                holder = new VideoHolder(inflate(parent, R.layout.item_chat_to_video));
                break;
            case DUMI_CARD_FROM_VIEW_TYPE:
                holder = new DumiHolder(inflate(parent, R.layout.item_chat_from_dumi));
                break;
            case DUMI_CARD_TO_VIEW_TYPE:
                holder = new DumiHolder(inflate(parent, R.layout.item_chat_to_dumi));
                break;
            case XIAODU_CARD_VIEW_TYPE:
                holder = new XiaoduHolder(inflate(parent, R.layout.item_chat_xiaodu));
                break;
            case MPS_CARD_VIEW_TYPE:
                holder = new MpsCardHolder(inflate(parent, R.layout.item_chat_mps));
                break;
            case ALARM_VIEW_TYPE:
                holder = new AlarmHolder(inflate(parent, R.layout.item_chat_from_alarm));
                break;
            case RECEPTION_VIEW_TYPE:
                holder = new ReceptionHolder(inflate(parent, R.layout.item_chat_from_reception));
                break;
            case ZHIYIN_ITEM_FROM_VIEW_TYPE:
                holder = new ZhiyinItemHolder(inflate(parent, R.layout.item_chat_from_zhiyin_item));
                break;
            case ZHIYIN_ITEM_TO_VIEW_TYPE:
                holder = new ZhiyinItemHolder(inflate(parent, R.layout.item_chat_to_zhiyin_item));
                break;
            case ZHIYIN_LIST_VIEW_TYPE:
                holder = new ZhiyinListHolder(inflate(parent, R.layout.item_chat_from_zhiyin_list));
                break;
            // Both news codes inflate chat_robot_news into RobotNewsHolder, and both list codes
            // use the same layout with RobotNewsListHolder.
            case ROBOT_NEWS_VIEW_TYPE:
                holder = new RobotNewsHolder(inflate(parent, R.layout.chat_robot_news));
                break;
            case ROBOT_RECEPTION_VIEW_TYPE:
                holder = new RobotNewsHolder(inflate(parent, R.layout.chat_robot_news));
                break;
            case ROBOT_NEWS_LIST_VIEW_TYPE:
                holder = new RobotNewsListHolder(inflate(parent, R.layout.chat_robot_news));
                break;
            case ROBOT_RECEPTION_LIST_VIEW_TYPE:
                holder = new RobotNewsListHolder(inflate(parent, R.layout.chat_robot_news));
                break;
            case ROBOT_WEATHER_VIEW_TYPE:
                holder = new RobotWeatherHolder(inflate(parent,R.layout.chat_robot_weather));
                break;
            // OTHER_TYPE and any code without a case get the system row.
            default:
                holder = new SystemHolder(inflate(parent, R.layout.item_chat_system));
                break;
        }
        return holder;
    }

    public void setChatMode(int chatMode) {
        this.chatMode = chatMode;
    }

    /**
     * Empties the list when the screen is given another room; its pages then fill it anew.
     */
    public void reloadMessages() {
        // The null check lets this run when there is no data list. notifyDataSetChanged runs
        // either way, so the RecyclerView redraws from the current data.
        if (getData() != null) {
            getData().clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 头像长按监听器
     */
    public interface OnAvatarLongClickListener {
        /**
         * The boolean is returned from the avatar's long-press handler, so true consumes the
         * press.
         */
        boolean onAvatarLongClick(View view, DBChat chat);
    }

    /**
     * 聊天消息状态监听器
     */
    public interface OnStateClickListener {
        /**
         * Called with the message at the row's current adapter position when its error icon is
         * tapped.
         */
        void onStateClick(View view, DBChat chat);
    }

    /**
     * 知音回答监听器
     */
    public interface OnZhiyinItemClickListener {
        /**
         * Receives the tapped answer, not the chat message that holds it.
         */
        void onZhiyinItemClick(View view, ZhiyinResult result);
    }

    /**
     * 消息重试监听器
     */
    public interface OnRecallRetryListener {
        /**
         * Receives the recalled message when its retry link is tapped.
         */
        void onRecallRetry(View view, DBChat chat);
    }

    /**
     * 聊天头像ViewHolder
     */
    private class ChatViewHolder extends XPresetRecyclerView.PresetViewHolder{
        /**
         * Views shared by all chat rows. Each is found by id and is null when the inflated layout
         * lacks that id, which is why onBindViewHolder null-checks them.
         */
        TextView dateView;
        ImageView avatarView;
        TextView nameView;

        ProgressBar progressView;
        ImageView stateIcon;

        private ChatViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.chat_date_tv);
            avatarView = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
            nameView = (TextView) itemView.findViewById(R.id.chat_name_tv);

            progressView = (ProgressBar) itemView.findViewById(R.id.chat_state_pb);
            stateIcon = (ImageView) itemView.findViewById(R.id.chat_state_iv);

            // Avatar clicks are wired only for layouts that have an avatar view.
            if (avatarView != null) {
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The message is looked up at tap time by adapter position, so it reflects
                        // the row's current content after recycling.
                        DBChat chat = getItem(getAdapterPosition());
                        if (chat != null && chat.getFriend() != null) {
                            DBUserInfo userInfo = chat.getFriend().getUserInfo();
                            // Company messages open the member editor for that company and user.
                            // Otherwise a user id of 0 or below opens the detail screen with the
                            // whole user record, and a positive id opens it by id and display
                            // name.
                            if (chat.getCompanyId() > 0) {
                                MemberEditActivity.startFromChat(context, chat.getCompanyId(), userInfo.getId().longValue(), true);
                            } else if (userInfo.getId().intValue() <= 0) {
                                FriendDetailActivity.start(context, userInfo);
                            } else {
                                FriendDetailActivity.start(context, userInfo.getId().intValue(), DabaoHelper.getFriendName(chat.getFriend()));
                            }
                        }
                    }
                });
                avatarView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // With no listener set, the long press is not consumed.
                        boolean consumed = false;
                        if (avatarLongClickListener != null) {
                            consumed = avatarLongClickListener.onAvatarLongClick(view, getItem(getAdapterPosition()));
                        }

                        return consumed;
                    }
                });
            }

            // The state icon is only visible after a send error (see onBindViewHolder), so this
            // tap reaches the listener from failed rows.
            if (stateIcon != null) {
                stateIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (stateClickListener != null) {
                            stateClickListener.onStateClick(view, getItem(getAdapterPosition()));
                        }
                    }
                });
            }
        }
    }

    /**
     * 系统信息ViewHolder
     */
    private class SystemHolder extends ChatViewHolder {
        /**
         * Holds the single text view of the system row, which the TextChat branch fills.
         */
        TextView textView;

        private SystemHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.chat_system_tv);
        }
    }

    /**
     * Single-answer Zhiyin row. A long press on its layout goes to the inherited item long-click
     * listener with the row's position and message.
     */
    private class ZhiyinItemHolder extends ChatViewHolder {
        LinearLayout layout;
        TextView titleView;
        TextView answerView;

        private ZhiyinItemHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_zhiyin_layout);
            titleView = (TextView) itemView.findViewById(R.id.chat_zhiyin_title_tv);
            answerView = (TextView) itemView.findViewById(R.id.chat_zhiyin_answer_tv);

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 知音列表
     */
    private class ZhiyinListHolder extends ChatViewHolder {
        LinearLayout layout;
        TextView titleView;
        NoScrollListView listView;

        /**
         * Created on the first bindList and reused for later bindings of this holder.
         */
        ZhiyinAdapter adapter;

        private ZhiyinListHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_zhiyin_layout);
            titleView = (TextView) itemView.findViewById(R.id.chat_zhiyin_title_tv);
            listView = (NoScrollListView) itemView.findViewById(R.id.chat_zhiyin_list);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                    // The tapped entry comes from the nested list adapter, so it is a ZhiyinResult
                    // rather than a chat message.
                    ZhiyinResult result = (ZhiyinResult) adapter.getItem(i);
                    if (zhiyinClickListener != null) {
                        zhiyinClickListener.onZhiyinItemClick(view, result);
                    }
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }

                    return consumed;
                }
            });
        }

        /**
         * Reuses the nested adapter once created. Setting it on the list again after setResults
         * makes the ListView rebuild its rows from the new results.
         */
        public void bindList(List<ZhiyinResult> list) {
            Logger.logInfo("ChatAdapter", "adapter=" + (adapter == null));
            if (adapter == null) {
                adapter = new ZhiyinAdapter(context, list);
                listView.setAdapter(adapter);
            } else {
                adapter.setResults(list);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * 系统警报
     */
    private class AlarmHolder extends ChatViewHolder {
        /**
         * Alarm row with two underlined links: one opens the robot screen and one opens the alarm
         * screen.
         */
        LinearLayout layout;
        TextView textView;
        TextView eyeView;
        TextView videoView;

        private AlarmHolder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.chat_alarm_layout);
            textView = (TextView) itemView.findViewById(R.id.chat_alarm_tv);
            eyeView = (TextView) itemView.findViewById(R.id.chat_alarm_robot_eye_tv);
            videoView = (TextView) itemView.findViewById(R.id.chat_alarm_robot_video_tv);

            // Both links are drawn underlined. setFlags replaces every paint flag, so
            // anti-aliasing is turned back on right after.
            eyeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            eyeView.getPaint().setAntiAlias(true);
            videoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            videoView.getPaint().setAntiAlias(true);

            eyeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBChat chat = getItem(getAdapterPosition());
                    if (chat != null) {
                        // The shared preference editor is initialised with this context before the
                        // write that follows.
                        PreferenceHelper.getInstance().initEditor(context);
                        // The robot screen selects the robot stored under "currentRobot" (an int).
                        // commit must follow the put before the robot screen starts.
                        PreferenceHelper.getInstance().putInt("currentRobot", (int) chat.getFromId());
                        PreferenceHelper.getInstance().commit();
                        Intent intent = new Intent(context, RobotMainActivity.class);
                        // The message's company id goes to the robot screen as the
                        // currentcompanyid extra.
                        intent.putExtra("currentcompanyid", chat.getCompanyId());
                        context.startActivity(intent);
                    }
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBChat chat = getItem(getAdapterPosition());
                    AlarmChat alarmChat = null;
                    // Only AlarmChat messages with a friend open the alarm screen. The room id is
                    // narrowed to int for the call.
                    if (chat instanceof AlarmChat) {
                        alarmChat = (AlarmChat) chat;
                    }

                    if (alarmChat != null && alarmChat.getFriend() != null) {
                        String name = DabaoHelper.getFriendName(alarmChat.getFriend());
                        ShowAlarmActivity.start(context, name, (int) alarmChat.getRoomId(), alarmChat.getAlarmType(), alarmChat.getAlarmTime());
                    }

                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 访客接待ViewHolder
     */
    private class ReceptionHolder extends ChatViewHolder {
        /**
         * Visitor reception row: a tap opens the snapshot or video, the edit link opens the
         * visitor screen, and a long press goes to the item listener.
         */
        RelativeLayout layout;
        ImageView imageView;
        TextView textView;
        TextView editView;

        private ReceptionHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.chat_reception_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_image_reception_iv);
            textView = (TextView) itemView.findViewById(R.id.chat_text_reception_tv);
            editView = (TextView) itemView.findViewById(R.id.chat_visitor_edit_tv);

            // Underlined like the alarm links, with anti-aliasing restored after setFlags.
            editView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            editView.getPaint().setAntiAlias(true);
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The message is cast to ReceptionChat at tap time.
                    ReceptionChat chat = (ReceptionChat) getItem(getAdapterPosition());
                    DBFriend friend = chat.getFriend();
                    if (friend != null) {
                        DBUserInfo userInfo = friend.getUserInfo();
                        if (userInfo != null) {
                            userInfo.getAccount();
                        }
                    }
                    // Opens the visitor screen with the snapshot file id and the message id.
                    ReceptionVisitorActivity.start(context, chat.getFileId(), chat.getId());
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBChat receptionChat = getItem(getAdapterPosition());
                    ReceptionChat chat = (ReceptionChat) receptionChat;
                    ChatDBManager chatDBManager = ChatDBManager.getInstance();
                    // Re-reads the message from the database so the decision below uses the stored
                    // state rather than the list's copy.
                    DBChat newChat = chatDBManager.queryById(receptionChat.getId());

                    int chatState = newChat.getState();
                    Log.i("ChatAdapter", "state:" + chatState);

                    // Snapshots older than 30 seconds, or already read, open as a still picture; a
                    // fresh unread one opens the video screen. A message dated 45 s ago opens the
                    // picture even when unread, and one 10 s old and unread opens the video.
                    if (System.currentTimeMillis() - receptionChat.getDate() > 30 * 1000L || chatState == DBChat.STATE_READ) {
                        String url = FileUtils.getImagePath(context, chat.getFileId());
                        PictureBrowseActivity.startSingle(context, url, R.mipmap.reception_chat_default);
                        return;
                    }

                    ReceptionVideoActivity.start(context, chat, false);
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }

                    return consumed;
                }
            });
        }

    }

    /**
     * 文字信息ViewHolder
     */
    private class TextHolder extends ChatViewHolder {
        TextView textView;

        private TextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.chat_text_content_tv);
            // The long-press result is stored in a view tag so the touch listener can see whether
            // the press was handled. The tag is only written when a listener exists.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                        view.setTag(R.id.text_view_long_click, consumed);
                    }

                    return consumed;
                }
            });

            //长按已被处理时取消抬起事件，避免再触发点击
            textView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Each new touch clears the flag, so an earlier handled long press
                            // cannot cancel a later tap.
                            v.setTag(R.id.text_view_long_click, false);
                            break;
                        case MotionEvent.ACTION_UP:
                            Object obj = v.getTag(R.id.text_view_long_click);
                            if (obj instanceof Boolean && (boolean) obj) {
                                // The event object is changed in place before the TextView sees
                                // it. Returning false leaves all remaining handling to the view
                                // itself.
                                event.setAction(MotionEvent.ACTION_CANCEL);
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 撤回信息ViewHolder
     */
    private class RecallHolder extends ChatViewHolder {
        /**
         * textView shows the recall notice; retryView is the retry link, whose visibility
         * onBindViewHolder sets.
         */
        TextView textView;
        TextView retryView;

        private RecallHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.chat_recall_tv);
            retryView = (TextView) itemView.findViewById(R.id.chat_recall_retry_tv);

            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recallRetryListener != null) {
                        recallRetryListener.onRecallRetry(v, getItem(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * 图片信息ViewHolder
     */
    private class ImageHolder extends ChatViewHolder {
        /**
         * Taps and long presses on the picture go to the inherited item listeners with the row's
         * position and message.
         */
        ImageView contentView;

        private ImageHolder(View itemView) {
            super(itemView);
            contentView = (ImageView) itemView.findViewById(R.id.chat_image_content_iv);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 录音信息ViewHolder
     */
    private class RecordHolder extends ChatViewHolder {
        /**
         * The whole bubble is the touch target, and its left or right padding is set per bind to
         * show the clip length.
         */
        FrameLayout layout;
        ImageView iconView;
        TextView durationView;
        View stateView;

        private RecordHolder(final View itemView) {
            super(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.chat_record_layout);
            iconView = (ImageView) itemView.findViewById(R.id.chat_record_iv);
            durationView = (TextView) itemView.findViewById(R.id.chat_duration_tv);
            stateView = itemView.findViewById(R.id.chat_record_state_view);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The click reports the whole row view rather than the tapped layout,
                        // unlike the long press, which reports the layout.
                        itemClickListener.onItemClick(itemView, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 文件信息ViewHolder
     */
    private class FileHolder extends ChatViewHolder {
        /**
         * File row. Taps and long presses on the layout go to the inherited item listeners; the
         * state label is set per bind.
         */
        RelativeLayout layout;
        ImageView iconView;
        TextView fileNameView;
        TextView sizeView;
        TextView stateView;

        private FileHolder(final View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.chat_file_layout);
            iconView = (ImageView) itemView.findViewById(R.id.chat_file_iv);
            fileNameView = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
            sizeView = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
            stateView = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 短视频信息ViewHolder
     */
    private class ShortVideoHolder extends ChatViewHolder {
        /**
         * Short video row. The thumbnail is the touch target for both tap and long press, and the
         * play overlay and duration sit over it.
         */
        ImageView contentView;
        TextView timeView;
        ImageView playView;

        private ShortVideoHolder(View itemView) {
            super(itemView);
            contentView = (ImageView) itemView.findViewById(R.id.chat_short_content_iv);
            timeView = (TextView) itemView.findViewById(R.id.chat_time_tv);
            playView = (ImageView) itemView.findViewById(R.id.chat_short_play_iv);

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * MPS消息ViewHolder
     */
    private class MpsRecordHolder extends ChatViewHolder {
        /**
         * MPS record row. Taps go to the item listener rather than opening anything here;
         * companyView may be null in some layouts.
         */
        RelativeLayout layout;
        ImageView iconView;
        TextView mpsNameView;
        TextView mpsDateView;
        TextView companyView;

        private MpsRecordHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.chat_mps_layout);
            iconView = (ImageView) itemView.findViewById(R.id.chat_mps_iv);
            mpsNameView = (TextView) itemView.findViewById(R.id.chat_mps_name_tv);
            mpsDateView = (TextView) itemView.findViewById(R.id.chat_mps_date_tv);
            companyView = (TextView) itemView.findViewById(R.id.chat_mps_company_tv);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 音视频通话ViewHolder
     */
    private class VideoHolder extends ChatViewHolder {
        /**
         * Call record row. Both tap and long press on the layout go to the inherited item
         * listeners.
         */
        LinearLayout layout;
        ImageView iconView;
        TextView titleView;

        private VideoHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.chat_video_layout);
            iconView = (ImageView) itemView.findViewById(R.id.chat_video_iv);
            titleView = (TextView) itemView.findViewById(R.id.chat_video_tv);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * MPS卡片
     */
    private class MpsCardHolder extends ChatViewHolder {
        /**
         * Unlike the MPS record row, a tap here opens the card's link in the web screen with the
         * card name as title, instead of going to the item listener.
         */
        RelativeLayout layout;
        ImageView iconView;
        TextView cardNameView;
        TextView descView;

        private MpsCardHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.chat_mps_layout);
            iconView = (ImageView) itemView.findViewById(R.id.chat_mps_iv);
            cardNameView = (TextView) itemView.findViewById(R.id.chat_mps_name_tv);
            descView = (TextView) itemView.findViewById(R.id.chat_mps_desc_tv);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBChat chat = getItem(getAdapterPosition());
                    if (chat instanceof MpsChat) {
                        MpsChat card = (MpsChat) chat;
                        WebViewActivity.start(context, card.getName(), card.getLink());
                    }
                }
            });
            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * Dumi卡片
     */
    private class DumiHolder extends ChatViewHolder {
        /**
         * A tap opens the card's link in the web screen with its title; long presses go to the
         * item listener.
         */
        RelativeLayout layout;
        ImageView imageView;
        TextView titleView;
        TextView descView;

        private DumiHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.chat_dumi_layout);
            imageView = (ImageView) itemView.findViewById(R.id.chat_dumi_iv);
            titleView = (TextView) itemView.findViewById(R.id.chat_dumi_title_tv);
            descView = (TextView) itemView.findViewById(R.id.chat_dumi_desc_tv);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBChat chat = getItem(getAdapterPosition());
                    if (chat instanceof DumiChat) {
                        DumiChat card = (DumiChat) chat;
                        WebViewActivity.start(context, card.getTitle(), card.getLink());
                    }
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }

    /**
     * 小度卡片
     */
    private class XiaoduHolder extends ChatViewHolder {
        /**
         * Same tap behaviour as DumiHolder, with an extra view for the source line.
         */
        RelativeLayout layout;
        ImageView xiaoduAvatarView;
        TextView titleView;
        TextView descView;
        TextView companyView;

        private XiaoduHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.chat_xiaodu_layout);
            xiaoduAvatarView = (ImageView) itemView.findViewById(R.id.chat_xiaodu_avatar_iv);
            titleView = (TextView) itemView.findViewById(R.id.chat_xiaodu_title_tv);
            descView = (TextView) itemView.findViewById(R.id.chat_xiaodu_desc_tv);
            companyView = (TextView) itemView.findViewById(R.id.chat_xiaodu_company_tv);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBChat chat = getItem(getAdapterPosition());
                    if (chat instanceof DumiChat) {
                        DumiChat card = (DumiChat) chat;
                        WebViewActivity.start(context, card.getTitle(), card.getLink());
                    }
                }
            });

            layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }
    }
    /**
     * Single robot reply row. It lists the reply's views through RobotMovieAdapter, and each list
     * item opens a link.
     */
    private class RobotNewsHolder extends ChatViewHolder{
        LinearLayout newsLayout;
        NoScrollListView newsList;
        /**
         * Created on the first bindNews and reused afterwards.
         */
        RobotMovieAdapter newsAdapter;

        private RobotNewsHolder(View itemView) {
            super(itemView);

            newsLayout = (LinearLayout) itemView.findViewById(R.id.chat_news_layout);
            newsList = (NoScrollListView) itemView.findViewById(R.id.chat_news_list);

            newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Prefers the view's own URL, with an empty title. Otherwise it falls back to
                    // the first entry of the view's list, using that entry's title. Nothing opens
                    // when neither has a URL.
                    DuerMsg.ResultBean.ViewsBean viewsBean= newsAdapter.getItemAt(i);
                    if (viewsBean!=null){
                        String url=viewsBean.getUrl();
                        if (!TextUtils.isEmpty(url)){
                            WebViewActivity.start(context, "", url);
                        }else{
                            List<DuerMsg.ResultBean.ViewsBean.ListBean> list=viewsBean.getList();
                            if (list!=null && !list.isEmpty()){
                                url=list.get(0).getUrl();
                                String title=list.get(0).getTitle();
                                if (!TextUtils.isEmpty(url)){
                                    WebViewActivity.start(context,title, url);

                                }
                            }
                        }
                    }
                }
            });

            newsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(v, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }

        /**
         * Does nothing when the message or its result is null, so the list keeps whatever it
         * showed before.
         */
        public void bindNews(DuerMsg duerMsg){

            if(duerMsg != null && duerMsg.getResult() != null){
                Logger.logInfo("ChatAdapter", "adapter=" + (newsAdapter == null));
                if(newsAdapter == null){
                    newsAdapter = new RobotMovieAdapter(context,duerMsg.getResult().getViews());
                    newsList.setAdapter(newsAdapter);
                } else {
                    newsAdapter.setItems(duerMsg.getResult().getViews());
                    newsList.setAdapter(newsAdapter);
                }
            }
        }

    }

    /**
     * 多个新闻
     */
    private class RobotNewsListHolder extends ChatViewHolder{
        /**
         * Robot reply row for a single view with several entries, each of which opens its own
         * link.
         */
        LinearLayout newsLayout;
        NoScrollListView newsList;
        RobotNewsAdapter listAdapter;

        private RobotNewsListHolder(View itemView) {
            super(itemView);

            newsLayout = (LinearLayout) itemView.findViewById(R.id.chat_news_layout);
            newsList = (NoScrollListView) itemView.findViewById(R.id.chat_news_list);

            newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Entries with no URL are ignored.
                    DuerMsg.ResultBean.ViewsBean.ListBean listBean = listAdapter.getItemAt(i);
                    if(listBean ==null){
                        return;
                    }
                    String url= listBean.getUrl();
                    String title= listBean.getTitle();
                    if(url ==null || url.length()==0){
                        return;
                    }
                    WebViewActivity.start(context,title,url);
                }
            });

            newsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    boolean consumed = false;
                    if (itemLongClickListener != null) {
                        consumed = itemLongClickListener.onItemLongClick(view, getAdapterPosition(), getItem(getAdapterPosition()));
                    }
                    return consumed;
                }
            });
        }

        /**
         * Same reuse pattern as the Zhiyin list: build once, then swap items and set the adapter
         * again so the ListView rebuilds.
         */
        public void bindList(List<DuerMsg.ResultBean.ViewsBean.ListBean> list){

            Logger.logInfo("ChatAdapter", "adapter=" + (listAdapter == null));
            if(listAdapter == null){
                listAdapter = new RobotNewsAdapter(context,list);
                newsList.setAdapter(listAdapter);
            } else {
                listAdapter.setItems(list);
                newsList.setAdapter(listAdapter);
            }
        }
    }

    /**
     * 机器人天气
     */
    private class RobotWeatherHolder extends ChatViewHolder{
        /**
         * Weather card row. Text, title and icon are set per bind, and a tap opens the reply's
         * URL.
         */
        ImageView iconView;
        TextView contentView;
        TextView titleView ;
        RelativeLayout layout;

        private RobotWeatherHolder(View itemView) {
            super(itemView);
             iconView = (ImageView) itemView.findViewById(R.id.chat_robot_weather_content_iv);
             contentView = (TextView)itemView.findViewById(R.id.chat_robot_weather_content_tv);
             titleView = (TextView) itemView.findViewById(R.id.chat_robot_weather_title_tv);
             layout = (RelativeLayout)itemView.findViewById(R.id.chat_robot_weather_layout);
             // Tapping anywhere in the weather card opens the reply's URL with an empty title.
             layout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     DBChat chat = getItem(getAdapterPosition());
                     if (chat instanceof RobotReplyChat) {
                         RobotReplyChat replyChat = (RobotReplyChat) chat;
                         WebViewActivity.start(context, "", replyChat.getUrl());
                     }
                 }
             });
        }
    }
}
