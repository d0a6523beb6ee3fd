package io.flier.div;

/**
 * Parts of a person's full name.
 */
public final class NameHelper
{
    private NameHelper()
    {
    }

    /** The first word of fullName, e.g. "John" for "John Paul Smith". */
    public static String getFirstname(String fullName)
    {
        return words(fullName)[0];
    }

    /** The first and the last word of fullName, e.g. "John Smith" for "John Paul Smith". */
    public static String getFirstAndLastName(String fullName)
    {
        String[] words = words(fullName);
        return words.length > 1 ? words[0] + " " + words[words.length - 1] : words[0];
    }

    private static String[] words(String fullName)
    {
        return fullName == null ? new String[]{""} : fullName.trim().split("\\s+");
    }
}
