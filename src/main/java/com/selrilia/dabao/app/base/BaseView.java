/*
 * Callback contract for showing messages and errors and dismissing loading, implemented by
 * BaseActivity and BaseFragment.
 */
package com.selrilia.dabao.app.base;

public interface BaseView {

    void showMessage(String msg);

    void showError(String msg);

    void showToastResId(int resId);

    void showErrorResId(int resId);

    void dismissLoading();
}
