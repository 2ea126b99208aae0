/*
 * Builds the face command pages for a FaceCmdView, holding 15 images per page out of
 * Constant.IMOJI_FACE_IMAGE. It works out the page count, sizes the dot grid to match, and creates
 * one ImojiPageFragment per page with its start offset and the view's callback. It then passes the
 * pages and one indicator per page to the view. All of this runs synchronously inside start().
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdface;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdface.imojipage.ImojiPageFragment;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.IndicatorBean;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;

public class FaceCmdPresenter extends BasePresenter {
    private FaceCmdView view;

    public FaceCmdPresenter(FaceCmdView view, Context context) {
        super(context);
        this.view = view;
    }

    /**
     * 设置圆点的位置
     */
    private void layoutIndicators(int col) {
        GridView grid = view.getIndicatorGrid();
        grid.setNumColumns(col);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The width is col*2-1 units of 6dp. For example, 3 pages give 5 units, which is 30dp,
        // with each dot 6dp high.
        params.width = ScreenUtils.dpToPx(6) * (col * 2 - 1);
        params.height = ScreenUtils.dpToPx(6);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = ScreenUtils.dpToPx(8);
        grid.setLayoutParams(params);
    }

    private void initFragments() {
        Logger.error(null, "initImojiFragment");
        // 需要显示的表情总页数
        int pageCount = (Constant.IMOJI_FACE_IMAGE.length % 15 == 0)
                ? (Constant.IMOJI_FACE_IMAGE.length / 15)
                : (Constant.IMOJI_FACE_IMAGE.length / 15 + 1);

        layoutIndicators(pageCount);

        Logger.error(null, "PageCount=" + pageCount);
        Fragment[] imojiPages = new Fragment[pageCount];

        // 圆点指示器
        ArrayList<IndicatorBean> indicators = new ArrayList<>();

        // 开始为每页的表情指定显示来源
        for (int i = 0; i < pageCount; i++) {
            imojiPages[i] = new ImojiPageFragment();
            ((ImojiPageFragment) imojiPages[i]).setCallBack(view.getCallBack());
            ((ImojiPageFragment) imojiPages[i]).setPageRange(i * 15, 15);

            IndicatorBean indicatorBean = new IndicatorBean();
            // Only the first dot starts selected, matching the pager's initial item 0.
            indicatorBean.isSelected = i == 0;
            indicators.add(indicatorBean);
        }
        // The pages are set first, then the dots are filled, and only then is the grid redrawn.
        view.setFragments(imojiPages);
        view.setIndicators(indicators);
        view.refreshIndicators();
    }

    public void start(){
        initFragments();
    }
}
