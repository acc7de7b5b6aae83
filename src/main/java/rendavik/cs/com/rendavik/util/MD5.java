/*
 * Returns the MD5 of the content's UTF-8 bytes as 32 lowercase hex characters, or an empty string
 * if hashing fails.
 */
package rendavik.cs.com.rendavik.util;

import java.security.MessageDigest;

public class MD5 {

    public static String getMD5(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("utf-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the byte to 0 to 255 and %02x pads it, so 10 becomes 0a and -1
                // becomes ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
