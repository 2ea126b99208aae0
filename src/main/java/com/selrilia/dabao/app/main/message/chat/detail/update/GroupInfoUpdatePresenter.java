/*
 * Sends a group field update and applies it locally once the matching reply arrives. submit caches
 * the text under a sequence number and sends that number with the request. onUpdateResponse looks
 * the number up, so only replies to this presenter's pending requests are acted on.
 */
package com.selrilia.dabao.app.main.message.chat.detail.update;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.GroupInfoImp;
import com.selrilia.dabao.manager.group.dao.RemarkStore;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;

public class GroupInfoUpdatePresenter extends BasePresenter {
    private GroupInfoUpdateView view;
    private RemarkStore manager;

    public GroupInfoUpdatePresenter(Context context, GroupInfoUpdateView view) {
        super(context);
        this.view = view;
        this.manager = new GroupInfoImp(context);
    }

    public void onUpdateResponse(int result, Object obj, long seq) {
        Logger.logInfo("GroupInfoUpdatePresenter", "updateResponse,result=" + result + ",seq=" + seq);
        // Replies that arrive after the screen is gone, or whose seq is not cached, are ignored.
        // The entry is removed before handling, so a repeated reply is not applied twice.
        if (isActivityDestroyed()) return;

        if (containsCachedObject(seq)) {
            Object field = cache.get(seq);
            removeCachedObject(seq);

            if (result == 0 && field instanceof String) {
                String fieldStr = (String)field;
                int groupId = view.getGroupId();
                int type = view.getType();

                // For the name and the announcement a system chat announcing the change is saved
                // before the new value. The nickname, type 3, skips this step.
                if (type == 1 || type == 2) {
                    manager.saveGroupInfoChangeChat(groupId, fieldStr, type);
                }
                // The view finishes the screen here, but groupId and type were already read above,
                // so the save after it still has them.
                view.dismissLoading();
                manager.saveGroupInfo(groupId, fieldStr, type);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void submit() {
        final int groupId = view.getGroupId();
        final int type = view.getType();
        final String value = view.getInputText();
        // Only plain spaces are removed before the emptiness test, so "   " is rejected while text
        // made only of tabs passes.
        if (TextUtils.isEmpty(value.replace(" ",""))){
            view.showToastResId(R.string.qh_not_empty);
        }else if (CharUtils.containsEmoji(value)){
            view.showError(context.getString(R.string.emoji_string));
        }else{
            long seq = cacheObject(value);
            // Stays -1 for any type other than 1 to 3, which is then reported as an error like any
            // failed call.
            int result = -1;
            if (type == 1) {
                result = manager.updateGroupInfo(groupId, value, 1, seq);
            } else if (type == 2) {
                result = manager.updateGroupInfo(groupId, value, 2, seq);
            } else if (type == 3) {
                result = manager.updateGroupMemberInfo(groupId, value, seq);
            }

            // A non-zero result ends the attempt at once, so its cached value is dropped and the
            // message for that code is shown.
            if (result != 0) {
                removeCachedObject(seq);
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }

    }
}
