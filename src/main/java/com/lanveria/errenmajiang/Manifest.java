/*
 * Holds the name of the custom permission for this application ID as a constant.
 */
package com.lanveria.errenmajiang;

public final class Manifest {
  
  public static final class permission {
    public static final String QIHU360 = "getui.permission.GetuiService.com.lanveria.errenmajiang.QIHU360";
  }
}
