/*
 * Holds one lazily created shared instance that carries the Application object, stored at app
 * start by the hook proxy, plus an optional data callback.
 */
package com.example.kjtencentlocation;

import android.app.Application;

public class CallBack {

    private static CallBack mSingleton;

    public Application application;

    private CallBack() {
    }

    /**
     * Checks for null once without the lock and again inside it, so only the first caller creates
     * the instance.
     */
    public static CallBack getInstance() {
        if (mSingleton == null) {
            synchronized (CallBack.class) {
                if (mSingleton == null) {
                    mSingleton = new CallBack();
                }
            }
        }
        return mSingleton;
    }


    public interface onCallBack {
        void onCallBack(Object data);
    }

    public onCallBack callBack;


    public void setCallBack(onCallBack callBack) {
        this.callBack = callBack;
    }

}
