package io.flier.model.callers;

import android.content.Context;

/**
 * Encrypted SharedPreferences that hold the access and MAC tokens. The secure-preferences library
 * encrypts keys and values with an AES key kept in the app's private preferences.
 */
public class SecurePreferences extends com.securepreferences.SecurePreferences {
    public SecurePreferences(Context context) {
        super(context);
    }
}
