/*
 * Fills the support menu from the string resources in Constant.MY_SUPPORT_MODULE_NAME, sets the
 * screen title and routes row taps. Row 1 logs a help-center statistic and opens a web page in
 * MySmartActivity. Any other row logs a different statistic and opens SupportSubActivity with the
 * row position. All view updates go through MySupportView, which the activity implements.
 */
package com.selrilia.dabao.app.main.me.mysupport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.me.mysupport.supportchild.SupportSubActivity;
import com.selrilia.dabao.app.main.me.smartforum.MySmartActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.MySupportMenuItem;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.veldevel.lib.util.CharUtils;

import java.util.ArrayList;

public class MySupportPresenter extends BasePresenter {

    private MySupportView view;

    public MySupportPresenter(MySupportView view, Context context) {
        super(context);
        this.view = view;
    }

    private void showTitle() {
        view.getHeaderTitleView().setText(context.getString(R.string.mycenter_my_support));
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    private void loadMenuItems() {
        ArrayList<MySupportMenuItem> items = new ArrayList<>();
        // Makes one row per resource id in array order, so row positions match indexes in
        // MY_SUPPORT_MODULE_NAME.
        for (int i = 0; i < Constant.MY_SUPPORT_MODULE_NAME.length; i++) {
            MySupportMenuItem item = new MySupportMenuItem();
            item.menuName = context.getString(Constant.MY_SUPPORT_MODULE_NAME[i]);
            items.add(item);
        }
        view.setMenuItems(items);
    }

    // Help center address depends on the build's server (test, dev or online)
    private void openHelpCenter() {
        try {
            int version = CharUtils.getVersionCode(context);
            String url = null;
            // The page address is chosen by the build's version code, using the same two values
            // that AboutQlinkActivity marks as test and dev; every other code gets the online
            // address.
            if (version == 68550912) {
                url = "http://203.0.113.10:22280/examplecloud/public/index/helpcenter/index";
            } else if (version == 68616448) {
                url = "http://10.10.19.200//examplecloud/public/index/helpcenter/index";
            } else {
                url = "http://www.cloud.example/index/helpcenter/index";
            }
            if (url != null) {
                Intent intent = new Intent(context, MySmartActivity.class);
                // A query parameter is added to the chosen address, and MySmartActivity also
                // receives login false and the help center title as extras.
                intent.putExtra("url",url + "?type=djg");
                intent.putExtra("login", false);
                intent.putExtra("title", context.getString(R.string.help_center));
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onItemSelected(int position) {
        if (position == 1) {
            DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_BANGZHUZHONGXIN, context);
            openHelpCenter();
        } else {
            DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_YUYINTISHI, context);
            Intent intent = new Intent(context, SupportSubActivity.class);
            // The sub screen uses this position to pick its title and subtitle.
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    public void load() {
        // Items are handed to the view before load returns, which the activity needs before it
        // builds its adapter.
        loadMenuItems();
        showTitle();
    }
}
