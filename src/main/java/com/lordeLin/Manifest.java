/*
 * Holds custom permission names as string constants grouped in the nested permission class. Each
 * value begins with the com.lordeLin package name, and most take the form com.lordeLin.permission
 * followed by the constant's own name.
 */
package com.lordeLin;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lordeLin.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE="com.lordeLin.permission.JPUSH_MESSAGE";
    /**
     * Unlike the others, this value puts push between the package name and permission.
     */
    public static final String MESSAGE="com.lordeLin.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.lordeLin.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.lordeLin.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.lordeLin.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.lordeLin.permission.PUSH_WRITE_PROVIDER";
  }
}
