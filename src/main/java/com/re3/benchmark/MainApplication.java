/*
 * Application subclass whose constructor only calls super and whose lifecycle overrides do
 * nothing.
 */
package com.re3.benchmark;

import android.app.Application;

public class MainApplication extends Application {
	
    public MainApplication() {
        super();
    }

    @Override
    public void onCreate(){
    }

    @Override
    public void onTerminate(){
    }
};
