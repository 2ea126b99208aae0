/*
 * Presenter for one face page, running two RxJava chains whose subscriptions are added to the
 * disposables inherited from BasePresenter. loadImojis builds ImojiBeans for the view's slice of
 * three parallel Constant arrays on a new thread, then hands them to setImojis and refreshImojis
 * on the main thread. sendEmotion first checks for a callback and device info, then builds a JSON
 * params string and a Settings object and sends it through NetApi on a new thread. Only a nonzero
 * result code produces a message to the user.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdface.imojipage;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.ImojiBean;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

public class ImojiPagePresenter extends BasePresenter {
    private ImojiPageView view;

    public ImojiPagePresenter(ImojiPageView view, Context context) {
        super(context);
        this.view = view;
    }

    private void loadImojis() {
        disposables.add(
                Flowable.just(1)
                        .map(new Function<Integer, ArrayList<ImojiBean>>() {
                            @Override
                            public ArrayList<ImojiBean> apply(Integer integer) throws Exception {
                                ArrayList<ImojiBean> imojis = new ArrayList<>();
                                int startIndex = view.getStartIndex();
                                int endIndex = startIndex + view.getPageSize();

                                // Clamps the end of the slice to the array length. For example,
                                // with 40 images, start 30 and size 15 give an end of 45, clamped
                                // to 40, so the page holds entries 30 to 39.
                                int dataLength = (endIndex > Constant.IMOJI_FACE_IMAGE
                                        .length) ? Constant
                                        .IMOJI_FACE_IMAGE.length : endIndex;
                                // 本页面要显示的表情数据
                                for (int i = view.getStartIndex(); i < dataLength; i++) {
                                    ImojiBean bean = new ImojiBean();
                                    bean.mImojiImage = Constant.IMOJI_FACE_IMAGE[i];
                                    bean.mImojiName = Constant.IMOJI_FACE_NAME[i];
                                    bean.mImojiIndex = Constant.IMOJI_FACE_INDEX[i];
                                    imojis.add(bean);
                                }
                                return imojis;
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<ImojiBean>>() {
                            @Override
                            public void accept(ArrayList<ImojiBean> imojis) throws Exception {
                                // The entries are copied into the view's list before the redraw is
                                // triggered.
                                view.setImojis(imojis);
                                view.refreshImojis();
                            }
                        })
        );
    }

    /**
     * 发送心情
     *
     * @param i 符号id值
     */
    public void sendEmotion(final int i) {
        // Stops before any network work when either the callback or its device info is missing;
        // the log records which of the two was null.
        if(this.view.getCallBack()==null||this.view.getCallBack().getDeviceInfo()==null){
            Logger.error(null, "\u672a\u83b7\u53d6\u5230\u5f53\u524d\u8bbe\u5907!! device="+(this.view.getCallBack()==null?"callback null":"device null"));
            return;
        }
        disposables.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                // Locale.US keeps %d in ASCII digits. For example, i = 3 gives
                                // {"text":"", "emotion":3}.
                                String params = String.format(Locale.US, "{\"text\":\"%s\", \"emotion\":%d}", "", i);
                                Settings settings = new Settings();
                                // The company id and the device id are read from the callback when
                                // map runs on the worker thread.
                                settings.setCompanyId(view.getCallBack().getCompanyId());
                                settings.setCompanyMode(DabaoHelper.getCompanyMode());
                                settings.setUid(view.getCallBack().getDeviceInfo().getId());
                                settings.setType(7340289);
                                settings.setParams(params);
                                // The same timestamp is both stored in MemoryCache.lastAccessTime
                                // and passed to the send call.
                                long lastAccessTime = System.currentTimeMillis();
                                MemoryCache.getInstance().lastAccessTime = lastAccessTime;
                                // The returned code becomes the value the subscriber receives on
                                // the main thread.
                                return NetApi.getInstance().onSendSettingCMD(settings, lastAccessTime);
                            }
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // A result of 0 shows nothing. Any other code shows the
                                // cmd_send_error text, a full-width colon, and the ErrorMessages
                                // text for that code.
                                if (integer != 0) {
                                    view.deliver(context.getString(R.string.cmd_send_error) + "：" + ErrorMessages
                                            .getErrorMessage(context, integer));
                                }
                            }
                        })
        );
    }

    /**
     * Only loads this page's entries; sendEmotion is triggered separately by taps on the grid.
     */
    public void start(){
        loadImojis();
    }
}
