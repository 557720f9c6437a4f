package com.cn.telnoza.szdt_zh;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.cn.telnoza.szdt_zh.permission.JPUSH_MESSAGE";
  }
}
