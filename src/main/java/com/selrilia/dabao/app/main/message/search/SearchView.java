/*
 * Contract between the search presenter and its screen: the getters supply the type, keyword, ids
 * and shown count, and the two show methods take a fresh or an appended page.
 */
package com.selrilia.dabao.app.main.message.search;

import com.selrilia.dabao.app.base.BaseView;

import java.util.List;

public interface SearchView extends BaseView {
    /**
     * 获取搜索类型条件标志
     */
    int getType();

    /**
     * 获取搜索关键字
     */
    String getKeyword();

    /**
     * 获取公司id
     */
    long getCompanyId();

    /**
     * 获取部门id
     */
    long getDeptId();

    /**
     * 获取搜索结果数量
     */
    int getResultCount();

    /**
     * 显示结果
     */
    void showResult(List<Object> results);

    /**
     * 加载更多
     */
    void showMoreResult(List<Object> results);

}
