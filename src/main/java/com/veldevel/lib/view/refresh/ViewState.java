package com.veldevel.lib.view.refresh;

/**
 * State of a refresh header or a load-more footer.
 */
public enum ViewState {
    /** Idle; another refresh or load may start. */
    NORMAL,
    /** A refresh or load is running. */
    LOADING,
    /** Everything is loaded; no further load starts until the state is set back. */
    NO_MORE
}
