/*
 * Lists the support menu: the presenter builds the rows and sets the header title, and each row
 * tap goes to the presenter by position.
 */
package com.selrilia.dabao.app.main.me.mysupport;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.MySupportMenuItem;

import java.util.ArrayList;

public class MySupportActivity extends BaseActivity implements AdapterView.OnItemClickListener, MySupportView {

    private ListView listView;

    private MySupportPresenter presenter;

    private ArrayList<MySupportMenuItem> menuItems;

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new MySupportPresenter(this, this);
        // load calls back into setMenuItems synchronously, so menuItems is filled before the
        // adapter below is built. Reversing these steps would give the adapter null, and it would
        // show no rows.
        presenter.load();
        MySupportAdapter adapter = new MySupportAdapter(this, menuItems);
        adapter.setShowArrow(true);
        listView.setAdapter(adapter);
    }

    @Override
    public void setMenuItems(ArrayList<MySupportMenuItem> items) {
        this.menuItems = items;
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
        setContentView(R.layout.activity_mysupport);
        listView = (ListView) findViewById(R.id.support_item_list);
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
        // The position is the row index, which matches the index in the presenter's resource
        // array.
        presenter.onItemSelected(position);
    }
}
