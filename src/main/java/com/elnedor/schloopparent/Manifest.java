/*
 * Holds one permission name string under this app's package namespace.
 */
package com.elnedor.schloopparent;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.elnedor.schloopparent.permission.C2D_MESSAGE";
  }
}
