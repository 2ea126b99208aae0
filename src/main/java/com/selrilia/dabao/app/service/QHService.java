/*
 * Background service that links the network library to the rest of the app. It registers as
 * NetApi's reply and video listener and pushes each server reply, and each local request
 * broadcast, onto an RxJava scheduler that ends in a DataManager call. Video frames fan out to
 * listeners added through the LocalBinder. System broadcasts about connectivity, locale, screen
 * and unlock drive auto-login, data reloads and a looping asset sound played at zero volume.
 * Running subscriptions sit in one CompositeDisposable that logout and onDestroy clear.
 */
package com.selrilia.dabao.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.DataManager;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.FaceManager;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Locale;

public class QHService extends Service implements MediaPlayer.OnPreparedListener, NetApi.ShowRecvListener, NetApi.ShowVideoListener {

    private static final String TAG = "QHService";
    /**
     * Shared singleton; initManagers registers this service on it for replies and video frames.
     */
    private NetApi netApi = NetApi.getInstance();
    /**
     * Assigned in initManagers. The receivers and the showRecv work dereference it, and only the
     * connectivity branch checks it for null first.
     */
    private DataManager dataManager;
    private final LocalBinder binder = new LocalBinder();
    /**
     * Static and public, so the player is not tied to one service instance. onDestroy releases it
     * and nulls the field, and the next playRing then creates a fresh player.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Copy-on-write, so showVideo iterates a snapshot and an add or remove from another thread
     * during delivery throws no ConcurrentModificationException. Duplicates are kept: a listener
     * added twice receives each frame twice.
     */
    private List<VideoFrameListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds only subscriptions that are still running (see subscribeTracked). clear() disposes
     * them but leaves the container usable, so work started after a logout is still tracked.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    //数据同步
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // Logout wipes the session first and then cancels every tracked subscription still in
            // flight, both queued intent handling and server replies.
            if ("com.selrilia.dabao.app.logout".equals(action)) {
                Logger.logInfo("QHService", "数据重置");
                dataManager.clearSession();
                disposables.clear();
            } else if ("com.selrilia.qlink.test_chat".equals(action)) {
                // Builds a ChatMessage from fixed values, with both time fields set to the current
                // Unix seconds and the uid taken from Constant.UID. It is fed to dispatchResponse
                // as command 23, directly on the receiver's thread rather than through a
                // scheduler.
                ChatMessage chatMessage = new ChatMessage(134009, (int) (System.currentTimeMillis() / 1000), (int) (System.currentTimeMillis() / 1000), (int) Constant.UID, DBChat.TYPE_RECEPTION_MESSAGE, 0, 0, 0, 0, 0, null, "{\"custom_name\":\"jhg\",\"id\":693,\"file_id\":102256}".getBytes(), 123465L, 0);
                dataManager.dispatchResponse(23, 0, chatMessage, 123456L);
            } else {
                // Every other registered action is passed to handleIntentRequest. The download
                // response gets a different argument to subscribeOn() than the other actions.
                subscribeTracked(Flowable.empty()
                        .doOnSubscribe(new Consumer() {
                            @Override
                            public void accept(Object subscription) throws Exception {
                                // Runs when the empty Flowable is subscribed, so on the scheduler
                                // chosen below. The Flowable then completes at once, which lets
                                // subscribeTracked drop it.
                                dataManager.handleIntentRequest(context, intent);
                            }
                        })
                        .subscribeOn("com.selrilia.dabao.file.download.response".equals(action) ? io.reactivex.android.schedulers.AndroidSchedulers.mainThread() : io.reactivex.schedulers.Schedulers.io()));
            }
        }
    };
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Updates the app-wide static connection flag. Only when the device is connected and
            // DataManager exists does the library get re-initialised and a login attempted.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Constant.IS_CONNECT = NetworkUtil.isNetworkConnected(QHService.this);
                Logger.logInfo(TAG, "网络状态=" + Constant.IS_CONNECT + " mDataManager:" + (dataManager != null));
                if (Constant.IS_CONNECT && dataManager != null) {
                    dataManager.ensureLibInit();
                    dataManager.autoLogin();//尝试登录
                }
            } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                dataManager.reloadUserData();
            } else if (Intent.ACTION_USER_PRESENT.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)) {
                // Unlock pauses the sound; screen-on alone does not. Both then go on to the login
                // check.
                if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    pauseRing();
                }

                Logger.logDebug(TAG, action + "->ACTION_USER_PRESENT" + "  isInitLib:" +
                        NetApi.getInstance().isInitLib() + "  isLogin:" + NetApi.getInstance().getLoginStatus());
                // Login status 0 with a known user id (not -1) sends the auto-login request
                // action, which is also in messageReceiver's filter.
                if (NetApi.getInstance().getLoginStatus() == 0 && Constant.UID != -1) {
                    BroadcastManager.sendRawIntent(QHService.this, "com.selrilia.dabao.auto.login.request");
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off restarts the silent looping sound.
                playRing();
            }
        }
    };

    /**
     * The app's own actions go through LocalBroadcastManager, so only broadcasts sent within this
     * process reach messageReceiver. The system actions need a context registration. onDestroy
     * undoes both registrations, and the two must stay paired.
     */
    private void registerReceivers() {
        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("com.selrilia.dabao.login.request");
        messageFilter.addAction("com.selrilia.dabao.auto.login.request");
        messageFilter.addAction("com.selrilia.dabao.file.download.request");
        messageFilter.addAction("com.selrilia.dabao.file.download.response");
        messageFilter.addAction("com.selrilia.dabao.file.upload.request");
        messageFilter.addAction("com.selrilia.dabao.file.upload.response");
        messageFilter.addAction("com.selrilia.dabao.send.message.request");
        messageFilter.addAction("com.selrilia.dabao.resend.message.request");
        messageFilter.addAction("com.selrilia.dabao.relay.send.message.request");
        messageFilter.addAction("com.selrilia.dabao.get.user.info.request");
        messageFilter.addAction("com.selrilia.dabao.get.user.info.response");
        messageFilter.addAction("com.selrilia.qlink.add.friend.request");
        messageFilter.addAction("com.selrilia.dabao.get.group.info.request");
        messageFilter.addAction("com.selrilia.dabao.get.group.info.response");
        messageFilter.addAction("com.selrilia.dabao.get.friend.request");
        messageFilter.addAction("com.selrilia.dabao.add.be.friend.request");
        messageFilter.addAction("com.selrilia.dabao.get.company.resquest");
        messageFilter.addAction("com.selrilia.dabao.get.company.response");
        messageFilter.addAction("com.selrilia.dabao.app.logout");
        messageFilter.addAction("com.selrilia.qlink.test_chat");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        networkFilter.addAction(Intent.ACTION_USER_PRESENT);
        networkFilter.addAction(Intent.ACTION_SCREEN_ON);
        networkFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * DataManager is fetched and the library initialised before this service registers as NetApi's
     * listeners; the sound starts last.
     */
    private void initManagers() {
        dataManager = DataManager.getInstance(this);
        dataManager.ensureLibInit();
        FaceManager.getInstance(this);
        netApi.setVideoListener(this);
        netApi.setrListener(this);
        playRing();
    }

    public void pauseRing() {//暂停
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            Logger.logInfo(TAG, "停止播放");
        }
    }

    public void addListener(VideoFrameListener videoFrameListener) {
        Logger.logError(null, "ListenercurrentSize=" + listeners.size());
        listeners.add(videoFrameListener);
    }

    /**
     * Does nothing while Constant.UID is -1.
     */
    public void playRing() {
        if (Constant.UID != -1) {
            AssetFileDescriptor afd = null;
            try {
                afd = getAssets().openFd("ring.mp3");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // reset returns the player to the idle state that setDataSource needs, whatever
                // state it was in. Without it, a repeat call on a prepared or playing player would
                // fail.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.setLooping(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                // Both channels are at zero, so the looping track runs but cannot be heard.
                mediaPlayer.setVolume(0, 0);
                // Prepares in the background and returns at once. onPrepared starts playback when
                // the player is ready.
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError(TAG, e.getLocalizedMessage());
                // Closes the descriptor here because the failure may have come before the close
                // that follows setDataSource.
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public void removeListener(VideoFrameListener videoFrameListener) {
        listeners.remove(videoFrameListener);
    }

    @Override
    public IBinder onBind(Intent intent) {//activity使用bindService()绑定到service，而且是任何一个activity与service绑定成功后都可以调用
        // service的方法
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo(TAG, "onCreate: 后台启动");
        registerReceivers();
        initManagers();
    }

    @Override
    public void onDestroy() {
        Logger.logInfo(TAG, "onDestroy: 后台关闭");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        unregisterReceiver(networkReceiver);
        // DataManager logs out before subscriptions are cleared and the player is released.
        dataManager.logout();
        disposables.clear();
        // stop runs before release. After release, the reference is cleared so playRing creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) //播放音频准备完毕后回调
    {
        // Starts the static field rather than mp; the two are the same player as long as playRing
        // installed this listener on it.
        mediaPlayer.start();
        Logger.logInfo(TAG, "开始播放");
    }

    @Override
    public void showRecv(final int cmd, final int result, final Object obj, final long seq) { //收到服务器消息时回调
        Logger.logInfo(TAG, "cmd=" + cmd + ",result=" + result + ",obj=" + (obj == null ? "null" : obj.toString()) + ",seq=" + seq);
        // Every command ends in dataManager.dispatchResponse. Only the argument passed to subscribeOn()
        // depends on the command number.
        Flowable observable = Flowable.empty().doOnSubscribe(new Consumer() {
            @Override
            public void accept(Object subscription) throws Exception {
                dataManager.dispatchResponse(cmd, result, obj, seq);
            }
        });
        // these commands run on a different scheduler than the rest
        switch (cmd) {
            case 22:
            case 23:
            case 24:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 104:
            case 106:
            case 107:
            case 118:
            case 119:
            // Commands in this list get io.reactivex.schedulers.Schedulers.single(); all others get newThread(). Adding a
            // number here moves that command to the single() branch.
            case 132: {
                // single() is one shared worker thread, so the listed commands are dispatched one
                // at a time in arrival order. Under newThread(), every other reply gets its own
                // thread and may run alongside others.
                observable = observable.subscribeOn(io.reactivex.schedulers.Schedulers.single());
                break;
            }
            default: {
                observable = observable.subscribeOn(io.reactivex.schedulers.Schedulers.newThread());
                break;
            }
        }
        subscribeTracked(observable);

        // A non-zero result is also recorded as an error of category 6; cmd 23 with result 5 gives
        // "cmd:23 error:5". This runs right after scheduling, possibly before the dispatch itself
        // has run.
        if (result != 0) {
            DataStatisticsUtil.recordError(6, String.format(Locale.getDefault(), "cmd:%d error:%d", cmd, result));
        }
    }

    /**
     * Subscribes and keeps the subscription in disposables only while it runs.
     */
    private void subscribeTracked(Flowable observable) {
        // A one-element array lets the doFinally action read the Disposable that subscribe()
        // returns only after the action was created.
        final io.reactivex.disposables.Disposable[] holder = new io.reactivex.disposables.Disposable[1];
        holder[0] = observable.doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                io.reactivex.disposables.Disposable d = holder[0];
                // If the stream finishes before subscribe() returns, holder[0] is still null and
                // nothing is removed here.
                if (d != null) {
                    disposables.delete(d);
                }
            }
        }).subscribe();
        disposables.add(holder[0]);
        // That early finish leaves an already-completed subscriber, which add() has just stored.
        // This check removes it so finished work does not pile up in the composite.
        if (holder[0].isDisposed()) {
            disposables.delete(holder[0]);
        }
    }

    @Override
    public void showVideo(int mobile, byte[] data, int dataLen, int dataType, int width, int height, int lTimeStamp) {//服务器通过网络收到视频流时回调监听函数
        // Called by the network library for each frame. Every listener gets the same data array,
        // so one that changes it affects the listeners after it.
        for (VideoFrameListener listener : listeners) {
            if (listener != null) {
                listener.onVideoFrame(mobile, data, dataLen, dataType, width, height, lTimeStamp);
            }
        }
    }

    /**
     * Returned by onBind. getService hands the bound component this service instance directly,
     * which works only for clients in the same process.
     */
    public class LocalBinder extends Binder {

        public QHService getService() {
            return QHService.this;
        }
    }

    /**
     * Parameters map in showVideo's order: mobile becomes deviceID, dataLen becomes length and
     * dataType becomes format.
     */
    public interface VideoFrameListener {
        void onVideoFrame(int deviceID, byte[] data, int length, int format, int width, int height, int timestamp);
    }
}
