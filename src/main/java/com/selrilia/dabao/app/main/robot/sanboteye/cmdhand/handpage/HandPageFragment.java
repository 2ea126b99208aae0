/*
 * Grid page of hand commands: lazyLoad reads the company id from preferences, binds an adapter to
 * an empty list and starts HandPagePresenter, which later fills that list through showPages and
 * refresh. The offset and count given by setRange choose which slice of the command table this
 * page shows, so setRange must be called before lazyLoad runs. Tapping a cell sends that cell's
 * command code through the presenter, which also needs device info from the callback set by
 * setCallback.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand.handpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.HandPageBean;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * 手动页面
 */
public class HandPageFragment extends BaseFragment implements AdapterView.OnItemClickListener,HandPageView{

    private GridView gridView;
    private HandPagePresenter presenter;
    private FragmentCallBack callback;
    private HandPageAdapter adapter;
    /**
     * Created in lazyLoad and shared with the adapter; it stays the same object afterwards, so the
     * adapter sees every update.
     */
    private ArrayList<HandPageBean> pages;
    private int offset;
    private int count;
    private long companyId;

    //视图创建及部件获取
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_hand_page, container, false);
        gridView = (GridView)v.findViewById(R.id.hand_gridview);

        return v;
    }

    public void setRange(int offset,int count){
        this.offset = offset;
        this.count = count;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void setCallback(FragmentCallBack callback){
        this.callback = callback;
    }

    @Override
    public void showPages(ArrayList<HandPageBean> pages){
        // A null result leaves the current cells; otherwise the list is replaced in place, and the
        // grid redraws only once refresh calls notifyDataSetChanged.
        if(pages != null){
            this.pages.clear();
            this.pages.addAll(pages);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    //初始化设置
    @Override
    protected void initViews() {

        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void deliver(String message) {
        super.showMessage(message);
    }

    @Override
    protected void lazyLoad() {
        // 获取公司ID
        PreferenceHelper instance = PreferenceHelper.getInstance();
        instance.initPrefs(getContext());
        // Falls back to 0 when no company has been stored.
        companyId = instance.getInt("currCompanyId", 0);
        //初始化数据源
        pages = new ArrayList<>();
        //设置适配器
        adapter = new HandPageAdapter(pages,getContext());
        gridView.setAdapter(adapter);
        presenter = new HandPagePresenter(getActivity(),this);
        presenter.init();
    }

    @Override
    public FragmentCallBack getCallback() {
        return callback;
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter draws, so it matches the tapped cell.
        Logger.error(null,"cmd="+pages.get(position).cmdCode
                +"，data="+getResources().getString(pages.get(position).cmdName));
        presenter.sendHandCommand(pages.get(position).cmdCode);

    }
}
