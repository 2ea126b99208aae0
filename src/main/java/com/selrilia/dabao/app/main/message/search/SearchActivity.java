/*
 * Lets the user search by keyword, with the scope set by an integer type from the launching intent
 * and, for member searches, by company and department ids. As the SearchView, it feeds the
 * keyword, type and ids to SearchPresenter. The presenter queries in the background and hands
 * lists back to showResult or showMoreResult. Pull-to-refresh, the keyboard search key and a tap
 * on the tip layout each start a fresh search, while the load listener appends the next page. The
 * tip layout replaces the list whenever there is nothing to show.
 */
package com.selrilia.dabao.app.main.message.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import android.support.v7.widget.DividerItemDecoration;
import com.selrilia.dabao.util.KeyboardUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.refresh.SwipeRefreshAndLoadLayout;
import com.veldevel.lib.view.refresh.ViewState;
import com.veldevel.lib.view.refresh.load.XRecyclerView;

import java.util.List;

/**
 * Describe:搜索页
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView {

    private ClearEditText searchEditText;
    private TextView cancelTv;
    private SwipeRefreshAndLoadLayout refreshLayout;
    private XRecyclerView recyclerView;

    private SearchPresenter presenter;

    private SearchResultAdapter adapter;

    /**
     * Read once in initData. The presenter branches on it: 1 is chats and friends, 2 friends, 3
     * chats, 4 friends plus members, and 5 members only.
     */
    private int type; //筛选类型
    private long companyId; //公司
    private long deptId; //部门

    /**
     * @param type 筛选类型
     */
    public static void startByType(Context context, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 搜索企业成员
     */
    public static void startByCompanyDept(Context context, long companyId, long deptId, int type) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Refreshing reruns the whole search, replacing the shown results rather than appending to
     * them.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.search();
        }
    };

    /**
     * Only chat records are paged; friends and members come from the first search alone.
     */
    private SwipeRefreshAndLoadLayout.OnLoadListener loadListener = new SwipeRefreshAndLoadLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            presenter.loadMore();
        }
    };

    /**
     * Returns true only for the search action, which consumes it; other actions keep their default
     * handling. The keyboard is hidden once the background query has been started.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            boolean consume = false;
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                presenter.search();
                KeyboardUtil.hideKeyboard(searchEditText);
                consume = true;
            }
            return consume;
        }
    };

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_search);
        searchEditText = (ClearEditText) findViewById(R.id.search_et);
        cancelTv = (TextView) findViewById(R.id.search_cancel_tv);
        refreshLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.search_refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.search_recycler);
    }

    /**
     * The listeners touch presenter only when they fire, so it may be created afterwards in
     * initData; tipLayout is inherited.
     */
    @Override
    protected void initListeners() {
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadListener(loadListener);
        searchEditText.setOnEditorActionListener(editorActionListener);

        cancelTv.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Missing extras fall back to type 1 and to -1 for both ids, as happens with startByType.
        type = intent.getIntExtra("type", 1);
        companyId = intent.getLongExtra("company_id", -1);
        deptId = intent.getLongExtra("dept_id", -1);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setHasFixedSize(true);

        presenter = new SearchPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        // The tip layout, shown after an empty or failed search, reruns the search when tapped.
        switch (v.getId()) {
            case R.id.search_cancel_tv:
                finish();
                break;
            case R.id.tip_layout:
                presenter.search();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("SearchActivity", "onDestroy");
        // presenter is created in initData, so it can still be null here.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    public String getKeyword() {
        return searchEditText.getText().toString();
    }

    /**
     * Called on the main thread. A fresh search replaces the data. The adapter is created on the
     * first non-empty result and reused after that, so until then getResultCount stays 0.
     */
    @Override
    public void showResult(List<Object> results) {
        refreshLayout.finishRefresh();
        if (results == null || results.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new SearchResultAdapter(this, results);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(results);
            }
        }
    }

    @Override
    public int getResultCount() {
        return adapter != null ? adapter.getDataCount() : 0;
    }

    /**
     * An empty batch sets the footer to NO_MORE. With no adapter yet, the batch goes through
     * showResult, which shows the tip if the batch is empty.
     */
    @Override
    public void showMoreResult(List<Object> results) {
        if (results == null || results.isEmpty()) {
            refreshLayout.setLoading(ViewState.NO_MORE);
        } else {
            refreshLayout.setLoading(ViewState.NORMAL);
        }

        if (adapter == null) {
            showResult(results);
        } else {
            adapter.addData(results);
        }
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    @Override
    public long getDeptId() {
        return deptId;
    }

    /**
     * Results already shown stay visible, and the tip replaces the list only when nothing is
     * shown, so a failed refresh keeps earlier hits.
     */
    @Override
    public void showError(String msg) {
        super.showError(msg);
        refreshLayout.finishRefresh();
        if (adapter == null || adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also stops the pull-to-refresh indicator whenever the base class's loading state is
     * dismissed.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        refreshLayout.finishRefresh();
    }
}
