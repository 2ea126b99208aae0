/*
 * Fills the support-entry screen from an intent: the index from the intent picks one string
 * resource from each of three parallel arrays in Constant, for header title, subtitle and content.
 */
package com.selrilia.dabao.app.main.me.mysupport.supportsubchild;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;

public class SupportChildPresenter extends BasePresenter{
    private SupportChildView view;
    public SupportChildPresenter(Context context,SupportChildView view) {
        super(context);
        this.view=view;
    }

    private void applyPosition(Intent intent) {
        // A missing "position" extra gives 0, so the first entry is shown.
        view.setPosition(intent.getIntExtra("position",0));
    }

    private void showTitle() {
        // The stored index addresses the title array; an index outside the array's length throws
        // ArrayIndexOutOfBoundsException.
        view.getHeaderTitleView().setText(context.getString(Constant.MY_SUPPORT_MODULE_VOICE_TITLE[view.getPosition()]));
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    private void showSubtitle() {
        view.getSubtitleView().setText(context.getString(Constant.MY_SUPPORT_MODULE_VOICE_SUBTITLE[view.getPosition()]));
    }

    private void showContent() {
        view.getContentView().setText(context.getString(Constant.MY_SUPPORT_MODULE_VOICE_TITLE_CONTENT[view.getPosition()]));
    }

    public void loadData(Intent intent) {
        // Must run first, since the three show steps read the index it stores.
        applyPosition(intent);
        showTitle();
        showSubtitle();
        showContent();
    }
}
