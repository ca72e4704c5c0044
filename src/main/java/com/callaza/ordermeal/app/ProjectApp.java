/*
 * Application subclass that stores itself in a static field during init, so other code can reach
 * the app object through getInstance.
 */
package com.callaza.ordermeal.app;

import com.eltero.app.AbsApp;

import org.xutils.x;

public class ProjectApp extends AbsApp {

    private static ProjectApp mInstance;

    /**
     * Returns null until init has run.
     */
    public static ProjectApp getInstance() {
        return mInstance;
    }

    @Override
    protected void init() {
        mInstance = this;
        x.Ext.init(this);
    }

    @Override
    protected void appExit() {
    }
}
