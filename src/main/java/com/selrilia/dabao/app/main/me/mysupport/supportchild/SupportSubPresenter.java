/*
 * Loads the sub screen. It reads the row position from the intent, uses it to index the title and
 * subtitle arrays in Constant, and fills the list from MY_SUPPORT_MODULE_VOICE whatever the
 * position. A tap starts SupportChildActivity with the tapped row's position.
 */
package com.selrilia.dabao.app.main.me.mysupport.supportchild;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.me.mysupport.supportsubchild.SupportChildActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.MySupportMenuItem;

import java.util.ArrayList;

public class SupportSubPresenter extends BasePresenter {

    private SupportSubView view;

    public SupportSubPresenter(Context context, SupportSubView view) {
        super(context);
        this.view = view;
    }

    private void loadPosition(Intent intent) {
        // A missing extra defaults to 0.
        view.setPosition(intent.getIntExtra("position", 0));
    }

    private void loadMenuItems() {
        ArrayList<MySupportMenuItem> items = new ArrayList<>();
        for (int i = 0; i < Constant.MY_SUPPORT_MODULE_VOICE.length; i++) {
            MySupportMenuItem item = new MySupportMenuItem();
            item.menuName = context.getString(Constant.MY_SUPPORT_MODULE_VOICE[i]);
            items.add(item);
        }
        view.setMenuItems(items);
    }

    private void showSubtitle() {
        // The position must be a valid index into MY_SUPPORT_MODULE_SUB_TITLE, or the array access
        // throws.
        view.getSubtitleView().setText(context.getString(Constant.MY_SUPPORT_MODULE_SUB_TITLE[view.getPosition()]));
    }

    private void showTitle() {
        view.getHeaderTitleView().setText(context.getString(Constant.MY_SUPPORT_MODULE_TITLE[view.getPosition()]));
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    public void openChild(int position) {
        Intent intent = new Intent(context, SupportChildActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    public void load(Intent intent) {
        // The position is loaded first because showTitle and showSubtitle index arrays with it.
        // Menu items come last, but still before load returns.
        loadPosition(intent);
        showTitle();
        showSubtitle();
        loadMenuItems();
    }
}
