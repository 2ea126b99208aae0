/*
 * Base fragment that builds its view once and reuses it, provides toast and loading helpers
 * through BaseView, and runs a one-time lazy load. onCreateView creates the root view only on the
 * first call and detaches it from any old parent on reuse. It then calls initData every time and
 * lazyLoad if the fragment is visible to the user. setUserVisibleHint handles the case where
 * visibility arrives after the view exists. dataLoaded makes lazyLoad run at most once per
 * instance, and isActive follows the hidden state and gates toasts.
 */
package com.selrilia.dabao.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.lib.view.LoadingDialogUtils;

public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Simple name of the runtime subclass, so each subclass gets its own tag.
     */
    public final String tag = getClass().getSimpleName();

    protected View rootView;
    protected RelativeLayout headerLayout;
    protected LinearLayout tipLayout;
    private TextView headerTitleView;

    private boolean isActive = true;

    private Dialog loadingDialog;

    /**
     * Set on the first onCreateView and never cleared.
     */
    protected boolean viewCreated;
    protected boolean dataLoaded;//确保懒加载只执行一次

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    protected abstract void initData(Bundle savedInstanceState);

    protected void setHeaderTitle(CharSequence title) {
        if (headerTitleView != null) {
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setText(title);
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected abstract void saveData(Bundle outState);

    protected void showToast(CharSequence text) {
        // No toast while hidden, since onHiddenChanged(true) sets isActive false.
        if (!isActive) {
            return;
        }
        ToastUtils.showToast(getContext(), text);
    }

    @Override
    public void showError(String msg) {
        hideLoading();
        showMessage(msg);
    }

    protected abstract void initViews();

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    protected void setHeaderTitleRes(int resId) {
        setHeaderTitle(getString(resId));
    }

    protected abstract void initListeners();

    @Override
    public void showToastResId(int resId) {
        showError(getString(resId));
    }

    protected abstract void lazyLoad();

    @Override
    public void showErrorResId(int resId) {
        showMessage(getString(resId));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isActive = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view destruction, so for a newly created root view initViews and
        // initListeners run here only once per fragment instance.
        if (rootView == null) {
            rootView = createView(inflater, container);
            headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
            headerTitleView = (TextView) rootView.findViewById(R.id.header_title_tv);
            tipLayout = (LinearLayout) rootView.findViewById(R.id.tip_layout);
            initViews();
            initListeners();
        }

        // A reused root view may still belong to the previous container, and adding a child that
        // already has a parent throws.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        viewCreated = true;

        // Unlike initViews, initData runs on every view creation.
        initData(savedInstanceState);
        showPage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding also cancels any shown toast and dismisses the dialog; showing again only
        // re-enables toasts.
        isActive = !hidden;
        if (hidden) {
            ToastUtils.cancelToast();
            hideLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: in a pager, page 2's view is created while its hint is false, so showPage skips
        // it. Swiping to it calls this with true and runs lazyLoad; swiping away and back finds
        // dataLoaded true and does nothing. This path also calls initListeners again before
        // lazyLoad.
        if (isVisibleToUser && viewCreated && !dataLoaded) {
            initListeners();
            lazyLoad();
            dataLoaded = true;
        }
    }

    @Override
    public void dismissLoading() {
        if (getActivity() != null) {
            KeyboardUtils.hideKeyboard(getActivity());
        }
        hideLoading();
    }

    /**
     * Unlike the activity version, there is no finishing check; the dialog is created once with
     * empty text.
     */
    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtils.create(getContext(), "");
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 避免重复加载(切换到其它tab又切回来的时候)
     */
    private void showPage() {
        if (viewCreated && getUserVisibleHint() && !dataLoaded) {
            lazyLoad();
            dataLoaded = true;
        }
    }
}
