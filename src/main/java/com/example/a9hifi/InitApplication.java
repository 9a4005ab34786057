/*
 * Application class that stores itself in a static field and, at process start, sets up AppContext
 * and then CrashHandler.
 */
package com.example.a9hifi;

import android.app.Application;
import android.content.Intent;

import app.common.CrashHandler;
import app.core.AppContext;

public class InitApplication extends Application {
    public static InitApplication instance;

    public static InitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must run before anything reads AppContext, such as toasts and the preferences used by
        // UserManager.
        AppContext.init(this);
        CrashHandler.getInstance().init(this);
    }

    /**
     * Opens the login page; newTask must be true when no activity is in front.
     */
    public void requestLogin(boolean newTask) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
