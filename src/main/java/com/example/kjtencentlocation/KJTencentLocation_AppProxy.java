/*
 * Hooks app startup so the Application is stored in the shared CallBack instance before the
 * location module's init or notification code reads it.
 */
package com.example.kjtencentlocation;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class KJTencentLocation_AppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        CallBack.getInstance().application = application;
    }
    @Override
    public void onSubProcessCreate(Application application) {

    }
}
