/*
 * Background service that logs each start intent and passes its own context to ApkUtil.clearApk;
 * IntentService handles queued intents one at a time, off the main thread.
 */
package com.soldevel.upgrade.util;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * 删除本地apk文件服务类
 *
 */

public class ClearApkService extends IntentService {

    private static final String TAG  = "ClearApkService";

    public ClearApkService(){
        super("ClearApkService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        UpgradeLog.Logd(TAG,"onHandleIntent: ");
        ApkUtil.clearApk(this);
    }
}
