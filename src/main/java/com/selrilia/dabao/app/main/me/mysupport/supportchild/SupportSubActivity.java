/*
 * Shows a support sub screen whose title and subtitle depend on the position it was started with,
 * and lists items with no arrow. SupportSubPresenter reads the intent and stores the position back
 * here through setPosition. It then fills the title, subtitle and menu items before the adapter is
 * created. Row taps open the next level through the presenter.
 */
package com.selrilia.dabao.app.main.me.mysupport.supportchild;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.me.mysupport.MySupportAdapter;
import com.selrilia.dabao.entity.MySupportMenuItem;

import java.util.ArrayList;

public class SupportSubActivity extends BaseActivity implements AdapterView.OnItemClickListener, SupportSubView {
    private TextView subtitleView;
    private ListView listView;
    /**
     * Index into the title and subtitle arrays, set by the presenter from the starting intent.
     */
    private int position;
    private ArrayList<MySupportMenuItem> menuItems;
    private SupportSubPresenter presenter;

    @Override
    public TextView getSubtitleView() {
        return subtitleView;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This presenter takes the context first and the view second, the reverse of
        // MySupportPresenter.
        presenter = new SupportSubPresenter(this, this);
        // Must run after initVariables has found subtitleView and before the adapter is built,
        // since load fills menuItems through setMenuItems.
        presenter.load(getIntent());
        MySupportAdapter mySupportAdapter = new MySupportAdapter(this, menuItems);
        mySupportAdapter.setShowArrow(false);
        listView.setAdapter(mySupportAdapter);
    }

    @Override
    public void setMenuItems(ArrayList<MySupportMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_support_sub);
        listView = (ListView) findViewById(R.id.sub_listview);
        subtitleView = (TextView) findViewById(R.id.subtitle_text);
    }

    @Override
    protected void initViews() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public TextView getHeaderTitleView() {
        return super.getHeaderTitleView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.openChild(position);
    }
}
