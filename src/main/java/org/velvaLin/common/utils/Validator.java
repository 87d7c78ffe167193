package org.velvaLin.common.utils;

import java.security.SecureRandom;
import java.util.regex.Pattern;

import org.velvaLin.common.utils.exceptions.EmailValidationException;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

/**
 * Provides some methods to validate the data the user types in. An empty value gives false, a
 * value in the wrong form throws the matching validation exception with a message for the field.
 */
public class Validator {

    /**
     * Shortest password validatePassword accepts.
     */
    public static final int PASSWORD_MIN_LENGTH = 6;

    private static final int RANDOM_PASSWORD_LENGTH = 12;
    private static final String RANDOM_PASSWORD_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    // ==========================================================================================
    // Validation Area
    // ==========================================================================================

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only input is not treated as empty: "  " returns false.
        return str == null || str.equals("");
    }

    /**
     * @return false for an empty address, true for a well formed one
     * @throws EmailValidationException when the address is not of the form name@domain.tld
     */
    public static boolean validateEmailFormat(String email) throws EmailValidationException {
        if (isNullOrEmpty(email) || email.trim().length() == 0) {
            return false;
        }
        if (!EMAIL_PATTERN.matcher(email.trim()).matches()) {
            throw new EmailValidationException("Enter a valid email address");
        }
        return true;
    }

    /**
     * @return false for an empty password, true for an accepted one
     * @throws PasswordValidationException when the password is too short or holds spaces
     */
    public static boolean validatePassword(String password) throws PasswordValidationException {
        if (isNullOrEmpty(password)) {
            return false;
        }
        if (password.length() < PASSWORD_MIN_LENGTH) {
            throw new PasswordValidationException("The password must have at least " + PASSWORD_MIN_LENGTH + " characters");
        }
        for (int i = 0; i < password.length(); i++) {
            if (Character.isWhitespace(password.charAt(i))) {
                throw new PasswordValidationException("The password can't contain spaces");
            }
        }
        return true;
    }

    /**
     * Builds a random password that validatePassword accepts, for accounts that sign in through a
     * provider token instead of a password.
     */
    public static String generateRandomPassword() {
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder(RANDOM_PASSWORD_LENGTH);
        for (int i = 0; i < RANDOM_PASSWORD_LENGTH; i++) {
            password.append(RANDOM_PASSWORD_CHARACTERS.charAt(random.nextInt(RANDOM_PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }
}
