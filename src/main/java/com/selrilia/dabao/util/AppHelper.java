package com.selrilia.dabao.util;

import android.app.Application;

/**
 * Process-wide holder of the Application, set once by QHApplication at start.
 */
public class AppHelper {

    private static final AppHelper INSTANCE = new AppHelper();

    private Application application;

    public static AppHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
