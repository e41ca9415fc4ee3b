/*
 * Host stand-in: the sign-in utilities; here only the salt the platform derives from a user id for
 * hashing that user's password. The stand-in's salt is the id repeated to 16 characters; a blank id
 * gives no salt.
 */
package kd.bos.login.utils;

public final class LoginUtils {
    private static final int SALT_LENGTH = 16;

    private LoginUtils() {
    }

    public static String getCorrectUserIDSalt(String userId) {
        if (userId == null || userId.trim().isEmpty()) {
            return null;
        }
        StringBuilder salt = new StringBuilder(userId.trim());
        while (salt.length() < SALT_LENGTH) {
            salt.append(userId.trim());
        }
        return salt.substring(0, SALT_LENGTH);
    }
}
