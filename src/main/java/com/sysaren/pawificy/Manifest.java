package com.sysaren.pawificy;

/**
 * Holds two custom permission name strings as constants inside a nested permission class.
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.sysaren.pawificy.permission.MIPUSH_RECEIVE";
    public static final String pawificy="getui.permission.GetuiService.com.sysaren.pawificy";
  }
}
