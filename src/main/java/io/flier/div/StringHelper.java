package io.flier.div;

import android.util.Patterns;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

/**
 * String utilities.
 */
public final class StringHelper
{
    private StringHelper()
    {
    }

    /** The upper-cased first letters of the first maxLetters words of name, e.g. "JS" for "John Smith". */
    public static String createInitials(String name, int maxLetters)
    {
        StringBuilder initials = new StringBuilder();
        if (name != null)
        {
            for (String word : name.trim().split("\\s+"))
            {
                if (initials.length() == maxLetters)
                {
                    break;
                }
                if (word.length() > 0)
                {
                    initials.append(word.charAt(0));
                }
            }
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    /** The SHA-256 hash of text (UTF-8) as lower-case hex. */
    public static String stringToHash(String text)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** text with its first character in upper case. */
    public static String upperCaseFirstChar(String text)
    {
        if (text.isEmpty())
        {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The e-mail addresses, then the phone numbers, found in text, in the order they appear. */
    public static List<String> findMailsAndNumbers(String text)
    {
        List<String> found = new ArrayList<>();
        Matcher mails = Patterns.EMAIL_ADDRESS.matcher(text);
        while (mails.find())
        {
            found.add(mails.group());
        }
        Matcher numbers = Patterns.PHONE.matcher(text);
        while (numbers.find())
        {
            found.add(numbers.group());
        }
        return found;
    }
}
