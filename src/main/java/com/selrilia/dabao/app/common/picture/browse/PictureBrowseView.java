/*
 * Gives the saver the visible picture item and the pager view to capture.
 */
package com.selrilia.dabao.app.common.picture.browse;

import android.view.View;

import com.selrilia.dabao.app.base.BaseView;

public interface PictureBrowseView extends BaseView {
    View getViewPager();

    Object getCurrentItem();
}
