/*
 * Chooses the server base address at startup and hands it to LoginManager. A process name ending
 * in ".debug" selects the test server, and anything else selects the release server. Callers get
 * one shared instance through a holder class and call init with the Application.
 */
package com.pritelix.im.utils;

import android.app.Application;
import android.text.TextUtils;

import cn.pritelix.factorservice.FTServiceEvent;

import com.pritelix.im.manager.LoginManager;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Description  封装了登录，注册的配置文件
 */

public class SignConfigManager {
    public static final String DEBUG_SERVER = "http://203.0.113.10:8081/";//测试环境
    public static final String RELEASE_SERVER = "https://www.server.example/";//上线环境
    private Application application;

    private SignConfigManager() {
    }

    /**
     * Each call creates a holder object, but the manager lives in the holder's static field, which
     * the JVM initializes once, so every call returns the same manager.
     */
    public static SignConfigManager getInstance() {
        SignConfigMangerHoler signConfigMangerHoler = new SignConfigMangerHoler();
        return signConfigMangerHoler.signConfigManager;
    }

    private static class SignConfigMangerHoler {
        public static SignConfigManager signConfigManager = new SignConfigManager();
    }

    public void init(Application application) {

        String serverUr = "";
        if (isDebug(application)) {
            //测试环境
            SDLog.e("SignManagerIsDebug: " + true);
            serverUr = DEBUG_SERVER;
        } else {
            //线上
            SDLog.e("SignManagerIsDebug: " + false);
            serverUr = RELEASE_SERVER;
        }
        // Both branches assign a non-empty constant, so the server address is always set.
        if (!TextUtils.isEmpty(serverUr))
            LoginManager.setServerUlr(serverUr); //当前设置一下service的域名
    }

    private void postEvent(FTServiceEvent event) {
        HermesEventBus.getDefault().post(event);
    }

    public boolean isDebug(Application application) {
        // A null application counts as release, so init(null) picks the release server.
        return application != null && application.getApplicationInfo().processName.endsWith(".debug");
    }
}
