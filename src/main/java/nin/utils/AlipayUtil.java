/*
 * Builds an Alipay order string and appends an RSA signature over it. getSignOrderInfo quotes the
 * four fields as key="value" pairs, signs that exact text through sign with the key from the app's
 * string resources, URL-encodes the Base64 signature and appends it with sign_type. If signing
 * throws, the trace is printed and the sign field stays empty.
 */
package nin.utils;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import com.neusoft.aphone.R;

import nin.common.MyApplication;

public class AlipayUtil {

    /**
     * 生成支付宝的订单信息并用商户私钥(设置 alipay_private_key)做RSA签名
     */
    public static String getSignOrderInfo(String partner, String seller, String order, String subject) {
        String orderInfo = "partner=\"" + partner + "\"&seller=\"" + seller + "\"&out_trade_no=\"" + order + "\"&subject=\"" + subject + "\"";
        String sign = "";
        try {
            // The signature covers only orderInfo, so the sign and sign_type parts appended
            // afterwards are outside it.
            sign = URLEncoder.encode(sign(orderInfo, MyApplication.me().getString(R.string.alipay_private_key)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    private static String sign(String content, String privateKey) throws Exception {
        // The key resource must be Base64 text of a PKCS#8 RSA private key; NO_WRAP below keeps
        // the signature on one line before URL encoding.
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(key);
        signature.update(content.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
