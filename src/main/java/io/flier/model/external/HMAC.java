package io.flier.model.external;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed-hash signatures for the API's MAC authentication.
 */
public final class HMAC
{
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private HMAC()
    {
    }

    /**
     * Signs a message with a secret.
     *
     * @param msg       - Text to sign (UTF-8)
     * @param keyString - Secret key (UTF-8)
     * @param algo      - Mac algorithm, e.g. "HmacSHA256"
     *
     * @return - Lowercase hex of the digest, or null when it cannot be made (an empty key, an
     * unknown algorithm)
     */
    @Nullable
    public static String hmacDigest(@NonNull final String msg, @NonNull final String keyString, @NonNull final String algo)
    {
        try
        {
            final Mac mac = Mac.getInstance(algo);
            mac.init(new SecretKeySpec(keyString.getBytes(UTF_8), algo));
            final byte[] bytes = mac.doFinal(msg.getBytes(UTF_8));

            final StringBuilder hash = new StringBuilder(bytes.length * 2);
            for (final byte b : bytes)
            {
                hash.append(String.format("%02x", b & 0xff));
            }
            return hash.toString();
        } catch (final Exception e)
        {
            return null;
        }
    }
}
