/*
 * Adds a page-shown flag that is true only when the fragment is both user-visible and not hidden.
 * It is updated from hidden changes, visibility hints and resume. onPause clears the visibility
 * hint and onResume restores it, and both go back through setUserVisibleHint, so the flag follows
 * pause and resume as well.
 */
package com.selrilia.dabao.app.base;

import com.veldevel.lib.util.Logger;

public abstract class BaseFragment2 extends BaseFragment {
    private boolean visible;

    public void setShowState(boolean isShow) {
        Logger.logInfo("BaseFragment2", "onShowChange,isShow=" + isShow);
        visible = isShow;
    }

    public boolean isPageShown() {
        return visible;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        setShowState(getUserVisibleHint() && !hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            // Clearing the hint also passes through BaseFragment's lazy-load check, which acts
            // only on true.
            setUserVisibleHint(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            setUserVisibleHint(true);
        } else {
            // the first showing (added and shown, never hidden) counts as shown too
            setShowState(!isHidden());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: visible true with isHidden true gives false; both must agree for true.
        setShowState(isVisibleToUser && !this.isHidden());
    }
}
