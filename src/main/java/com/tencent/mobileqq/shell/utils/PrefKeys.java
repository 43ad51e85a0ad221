/*
 * Holds five constant string keys in one place, so every reader and writer of a value uses the
 * same spelling. The values differ in style: one is lower-case and the rest carry a KEY_ prefix.
 */
package com.tencent.mobileqq.shell.utils;

public class PrefKeys {

    public static final String LOGIN_GUIDE = "login_guide";
    public  static  final  String PRAISE_GUIDE_OK = "KEY_PRAISE_GUIDE_OK";
    public  static  final  String PRAISE_CREATE_COUNT = "KEY_PRAISE_CREATE_COUNT";
    public  static  final  String PRAISE_GUIDE_CANCEL_COUNT = "KEY_PRAISE_GUIDE_CANCEL_COUNT";
    public  static  final  String MM_GUIDE_NOMORE = "KEY_MM_GUIDE_NOMORE";


}
