/*
 * Decrypts Base64 ciphertext with AES in ECB mode. The key's UTF-8 bytes must be 16, 24 or 32 long
 * for AES, and any failure propagates to the caller through throws Exception.
 */
package util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * Decrypts Base64 text of AES/ECB/PKCS5Padding ciphertext with the UTF-8 bytes of key.
     */
    public static String AESDecrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }
}
