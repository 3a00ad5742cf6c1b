/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.garvora;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="com.garvora.permission.MAPS_RECEIVE";
  }
}
