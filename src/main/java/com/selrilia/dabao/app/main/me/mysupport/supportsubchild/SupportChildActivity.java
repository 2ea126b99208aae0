/*
 * Shows one entry of a support module: on data init the screen hands itself to a presenter, which
 * reads an index from the launching intent, stores it here through setPosition, then fills the
 * header title, subtitle and content text views. The getters return the fields set in
 * initVariables, so those lookups must already have run when the presenter calls them.
 */
package com.selrilia.dabao.app.main.me.mysupport.supportsubchild;

import android.os.Bundle;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;

public class SupportChildActivity extends BaseActivity implements SupportChildView {
    private int position;
    private TextView subtitleView;
    private TextView contentView;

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
        // The presenter is not kept; loadData does all of its work at once during this call.
        new SupportChildPresenter(this,this).loadData(getIntent());
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }


    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void deliver(String event) {
        // Events delivered through the callback are shown with the base class's message display.
        super.showMessage(event);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_supportchild);
        // These lookups fill the fields the presenter later writes text into.
        subtitleView=(TextView)findViewById(R.id.child_subtitle);
        contentView=(TextView)findViewById(R.id.child_content);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public TextView getHeaderTitleView() {
        return super.getHeaderTitleView();
    }
}
