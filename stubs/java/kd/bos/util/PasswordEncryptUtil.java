/*
 * Host stand-in: the platform's password hashing. The stand-in hashes salt and password with
 * SHA-256 and returns the hash in Base64; without a salt the password alone is hashed.
 */
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public final class PasswordEncryptUtil {
    private PasswordEncryptUtil() {
    }

    public static String getEncryptePasswordWithSalt(String password, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String text = (salt == null ? "" : salt) + (password == null ? "" : password);
            return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
