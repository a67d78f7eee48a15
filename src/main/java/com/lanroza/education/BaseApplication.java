/*
 * Application class that initializes app-wide libraries at startup, exposes a Dagger AppComponent,
 * and keeps shared state in static fields: face-liveness settings and a name-keyed map of
 * activities. It also tracks live BaseActivity instances in mActivityList, so callers can finish
 * all of them, finish all but SettingActivity, or clear the list. Sharing and analytics setup
 * lives in initUmeng, apart from onCreate; SplashActivity starts it on a background task once
 * consent exists and the network is up.
 */
package com.lanroza.education;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.blankj.utilcode.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.lanroza.education.activity.SettingActivity;
import com.lanroza.education.di.component.AppComponent;
import com.lanroza.education.di.component.DaggerAppComponent;
import com.lanroza.education.di.module.ApiModule;
import com.lanroza.education.di.module.AppModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class BaseApplication extends MultiDexApplication {

    /**
     * Set in onCreate; initUmeng and exit read it.
     */
    public static Context context;

    public static BaseApplication instance;

    /**
     * Ordered liveness actions; SplashActivity clears and refills it with three entries on each
     * launch.
     */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    // 质量等级
    public static int qualityLevel = 0;
    // 是否开启随机活体检测
    public static boolean isLivenessRandom = true;

    // 语音播放
    public static boolean isOpenSound = true;

    public static boolean isActionLive = true;


    /**
     * Keyed by the caller's name; putting a second activity under the same name replaces the
     * first.
     */
    private static final Map<String, Activity> destroyMap = new HashMap<>();


    /**
     * Null until onCreate builds it.
     */
    AppComponent appComponent = null;
    /**
     * BaseActivity.onCreate adds every activity here and onDestroy takes it out again; clearActList
     * empties the whole list.
     */
    public List<Activity> mActivityList = new LinkedList<>();

    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }

        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        instance = this;

        // x.Ext.init must run before x.task() is used, as SplashActivity does.
        x.Ext.init(this);
        // Utils.init builds an Activity, which needs the main thread's looper: it runs here, not
        // on initUmeng's background task.
        Utils.init(this);
        // Built once, with an ApiModule and an AppModule holding this application.
        appComponent = DaggerAppComponent.builder()
                .apiModule(new ApiModule())
                .appModule(new AppModule(this))
                .build();

    }

    public AppComponent getAppComponent() {
        return appComponent;
    }


    /**
     * 初始化友盟分享相关信息(子线程初始化)
     */
    public void initUmeng() {
        // preInit comes before init, with the same key and channel; both read the static context,
        // so this must run after onCreate.
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", "lyiwh");
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", "lyiwh"

                , UMConfigure.DEVICE_TYPE_PHONE, "");
//      初始化微信相关信息
        PlatformConfig.setWeixin("YOUR_WEIXIN_APPID", "YOUR_WEIXIN_APPSECRET");
        PlatformConfig.setWXFileProvider("com.lanroza.education.fileprovider");

        PlatformConfig.setQQZone("YOUR_QQ_APPID", "YOUR_QQ_APPKEY");

    }

    /**
     * Called from BaseActivity.onCreate; duplicates are not checked, so adding the same activity
     * twice leaves two entries.
     */
    public void addActivity(Activity mActivity) {
        mActivityList.add(mActivity);
    }

    /**
     * Finishes each listed activity whose class is exactly SettingActivity's class is skipped;
     * subclasses of it are finished. The list itself is left unchanged, and callers empty it with
     * clearActList.
     */
    public void exitOther() {
        for (Activity act : mActivityList) {
            if (act != null) {
                if (!act.getClass().equals(SettingActivity.class)) {
                    act.finish();
                }
            }
        }
    }

    /**
     * Finishes every non-null entry without removing any of them from the list.
     */
    public void exitAllActivity() {
        for (Activity act : mActivityList) {
            if (act != null) {
                act.finish();
            }
        }
    }

    public void clearActList() {
        mActivityList.clear();
    }

    public static void addDestroyActivity(Activity activity, String activityName) {
        destroyMap.put(activityName, activity);
    }

    /**
     * Finishes the activity stored under that exact name and keeps the entry in the map; an
     * unknown name does nothing.
     */
    public static void destroyActivity(String activityName) {
        for (String key : destroyMap.keySet()) {
            if (key.equals(activityName)) {
                destroyMap.get(key).finish();
            }
        }
    }

    public static void clearDestroyActivity() {
        if (destroyMap.size() > 0) {
            destroyMap.clear();
        }

    }

    /**
     * 关闭当前应用
     */
    public void exit() {
        // Reports the process kill to analytics, then finishes each listed activity; an exception
        // while finishing is printed and swallowed, so activities later in the list may stay open.
        MobclickAgent.onKillProcess(context);
        try {
            for (Activity activity : mActivityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
