/*
 * Holds this app's custom permission name as a string constant.
 */
package com.david.downloadvideo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.david.downloadvideo.permission.C2D_MESSAGE";
  }
}
