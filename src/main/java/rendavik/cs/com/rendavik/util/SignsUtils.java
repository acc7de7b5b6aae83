/*
 * Signs the content's UTF-8 bytes with SHA1withRSA using a Base64 PKCS#8 private key, and returns
 * the signature as unwrapped Base64, or null after logging if any step fails.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA-SHA1签名
 */
public class SignsUtils {

    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("utf-8"));
            // NO_WRAP keeps the signature on one line with no line breaks, so it fits in a single
            // form field.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            L.e("tag", "签名失败：" + e);
            return null;
        }
    }
}
