/*
 * Service report screen: it sets its layout, binds its views, titles the header and fills a
 * vertical list with an adapter built from two parallel arrays of icon and string ids. Item and
 * view clicks reach handlers whose switch statements hold only a default branch, so no position or
 * view id takes a separate action.
 */
package com.selrilia.dabao.app.main.me.servicereport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.me.servicereport.adapter.ServiceReportAdapter;

public class ServiceReportActivity extends BaseActivity {
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Launches this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ServiceReportActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_service_report);
        // Binding must follow setContentView, because the bound views come from that layout.
        ButterKnife.bind(this);
    }

    private int[] iconIds;
    private int[] titleIds;

    /**
     * The two arrays are parallel: the adapter counts titles and reads icons at the same index, so
     * icons must be at least as long.
     */
    private void loadIcons() {
        iconIds = new int[]{
                R.mipmap.a_no_dance,
                R.mipmap.a_no_dance};
        titleIds = new int[]{
                R.string.service_report_item1,
                R.string.service_report_item2
        };
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The header shows the title text "服务报表".
        setHeaderTitle("服务报表");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Must run before the adapter is built, which takes these arrays.
        loadIcons();

        final ServiceReportAdapter adapter = new ServiceReportAdapter(this, iconIds, titleIds);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ServiceReportAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Every position falls to the default branch.
                switch (position) {
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields after the activity is destroyed.
        ButterKnife.unbind(this);
    }

    /**
     * Bound to the back button and the list; every view id falls to the default branch.
     */
    @OnClick({R.id.header_back_iv, R.id.recycler_view})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }
}
