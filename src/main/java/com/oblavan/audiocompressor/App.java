/*
 * Application subclass whose startup only runs the default platform initialization.
 */
package com.oblavan.audiocompressor;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
