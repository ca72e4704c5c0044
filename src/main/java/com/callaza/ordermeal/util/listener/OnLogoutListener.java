/*
 * Parameterless single-method callback; each implementer decides what onLogout triggers.
 */
package com.callaza.ordermeal.util.listener;

public interface OnLogoutListener {
    void onLogout();
}
