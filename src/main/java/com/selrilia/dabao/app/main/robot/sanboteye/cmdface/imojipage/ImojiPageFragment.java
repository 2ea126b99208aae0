/*
 * Fragment for one page of the face pager. FaceCmdPresenter calls setCallBack and setPageRange
 * before the page loads. lazyLoad creates the shared list and the grid adapter, then starts an
 * ImojiPagePresenter, which loads this page's slice in the background and calls setImojis and
 * refreshImojis on the main thread. Tapping a cell sends that entry's mImojiIndex through the
 * presenter's sendEmotion.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdface.imojipage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.ImojiBean;
import com.selrilia.dabao.util.Logger;

import java.util.ArrayList;

public class ImojiPageFragment extends BaseFragment implements AdapterView.OnItemClickListener , ImojiPageView {
    private ImojiAdapter imojiAdapter;
    private GridView imojiGrid;
    /**
     * Created in lazyLoad and handed to imojiAdapter as the same object, so setImojis changes its
     * contents in place.
     */
    private ArrayList<ImojiBean> imojis;
    private FragmentCallBack callBack;

    // 本页面显示的数据范围
    private int startIndex;
    private int pageSize;

    private ImojiPagePresenter presenter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_imoji_page, container ,false);
        imojiGrid = (GridView) view.findViewById(R.id.imoji_gridview);
        return view;
    }

    @Override
    public FragmentCallBack getCallBack() {
        return callBack;
    }

    /**
     * 设置本页面要显示的表情图片的范围
     *
     * @param startIndex 开始位置
     * @param dataLength 数据长度
     */
    public void setPageRange(int startIndex, int dataLength) {
        // Must be called before lazyLoad, because the presenter reads these values through
        // getStartIndex and getPageSize when it builds the slice.
        this.startIndex = startIndex;
        this.pageSize = dataLength;
    }

    @Override
    protected void initData(Bundle arguments) {
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setImojis(ArrayList<ImojiBean> mImojis) {
        // A null argument leaves the current entries unchanged; the grid is only redrawn when
        // refreshImojis is called afterwards.
        if(mImojis!=null){
            this.imojis.clear();
            this.imojis.addAll(mImojis);
        }
    }

    @Override
    protected void saveData(Bundle arguments) {
    }

    @Override
    protected void initViews() {
        imojiGrid.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void deliver(String result) {
        super.showMessage(result);
    }

    @Override
    protected void lazyLoad() {
        // The list and the adapter must exist before presenter.start(), because the loaded entries
        // are copied into this list.
        imojis = new ArrayList<>();
        imojiAdapter = new ImojiAdapter(imojis, getContext());
        imojiGrid.setAdapter(imojiAdapter);

        presenter = new ImojiPagePresenter(this, getActivity());
        presenter.start();
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.error(null, "position=" + position);
        // Sends the entry's mImojiIndex, not the grid position. For example, position 0 on the
        // second page holds IMOJI_FACE_INDEX[15].
        presenter.sendEmotion(imojis.get(position).mImojiIndex);
    }

    @Override
    public void refreshImojis() {
        imojiAdapter.notifyDataSetChanged();
    }
}
