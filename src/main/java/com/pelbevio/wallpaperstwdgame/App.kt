/*
 * Installs MultiDex while the base context is attached, ahead of the application's onCreate.
 */
package com.pelbevio.wallpaperstwdgame

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex

class App: Application() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase);
        MultiDex.install(this);
    }
}
