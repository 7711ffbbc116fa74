/*
 * Imitates the Alipay entry point: the constructor keeps neither the activity nor the handler, and
 * pay never shows any payment screen.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

/**
 * 替身: 支付宝SDK在这里拿不到。无论传入什么订单, 都回答未支付(用户取消, 6001)。
 */
public class AliPay {

    public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        return UNPAID;
    }
}
