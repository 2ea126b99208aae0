/*
 * Lets a receive handler report that its current response finished or failed.
 */
package com.selrilia.dabao.manager.net.chat.tool;

public interface RecvChatCallback {

    void onSuccess();

    void onError();
}
