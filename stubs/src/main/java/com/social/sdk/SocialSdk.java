/*
 * Keeps logged-in accounts per platform in a static map that only tests fill, and keeps the last
 * shared object. This static state lasts from one test to the next unless logout removes an
 * account or a later share replaces the object.
 */
package com.social.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身: QQ、新浪微博、微信的登录和微信分享SDK在这里拿不到。
 * 没有账号, 除非测试自己给一个; 分享时保留最后一次的内容。
 */
public class SocialSdk {

    private static final Map<String, String> accounts = new HashMap<String, String>();

    public static Object lastShare;

    /** 测试给平台一个已登录的账号 */
    public static void setAccount(String platform, String account) {
        accounts.put(platform, account);
    }

    /** 登录, 返回账号, 没有时返回null */
    public static String login(String platform) {
        return accounts.get(platform);
    }

    public static void logout(String platform) {
        accounts.remove(platform);
    }

    public static void share(Object content) {
        lastShare = content;
    }
}
