/*
 * Holds the app's custom push-message permission name as a string constant for code lookups.
 */
package com.callaza.ordermeal;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.callaza.ordermeal.permission.JPUSH_MESSAGE";
  }
}
