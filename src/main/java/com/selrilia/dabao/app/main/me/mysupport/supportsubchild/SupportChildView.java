/*
 * Lets the presenter store the selected index on the screen and reach its three text views.
 */
package com.selrilia.dabao.app.main.me.mysupport.supportsubchild;

import android.widget.TextView;

import com.selrilia.dabao.view.ResultCallback;

public interface SupportChildView extends ResultCallback {
    TextView getSubtitleView();

    void setPosition(int position);

    TextView getContentView();

    int getPosition();

    TextView getHeaderTitleView();
}
