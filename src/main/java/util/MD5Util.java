/*
 * Streams a file through MD5 in 8 KiB reads and compares the lower-case hex digest with the
 * expected string, ignoring case.
 */
package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Whether the file's MD5, as hex, is the given one, case ignored.
     */
    public static boolean checkFile(File file, String md5) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                digest.update(buff, 0, len);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps leading zeros, so byte 0x0a becomes "0a" and the digest is always 32
            // characters; without the padding, a match against a 32-character expected hash could
            // fail.
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(md5);
    }
}
