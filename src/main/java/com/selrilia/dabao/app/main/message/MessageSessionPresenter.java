/*
 * Presenter that only passes its context to BasePresenter and adds no behavior of its own.
 */
package com.selrilia.dabao.app.main.message;

import android.content.Context;

import com.selrilia.dabao.app.base.BasePresenter;

public class MessageSessionPresenter extends BasePresenter {
    public MessageSessionPresenter(Context context) {
        super(context);
    }
}
