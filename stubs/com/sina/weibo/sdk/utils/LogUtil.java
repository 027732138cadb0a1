// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the SDK's log switch.
package com.sina.weibo.sdk.utils;

public class LogUtil
{
    public static boolean sIsLogEnable = false;
}
