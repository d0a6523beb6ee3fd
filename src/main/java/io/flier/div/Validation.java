package io.flier.div;

import android.util.Patterns;

/**
 * Checks of what the user typed.
 */
public final class Validation
{
    private Validation()
    {
    }

    public static boolean validEmail(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Same check as validEmail. */
    public static boolean isValidEmail(String email)
    {
        return validEmail(email);
    }

    /** A phone number: digits with an optional leading +, spaces, dashes, dots or brackets. */
    public static boolean validCellPhone(String phone)
    {
        return phone != null && Patterns.PHONE.matcher(phone.trim()).matches();
    }
}
