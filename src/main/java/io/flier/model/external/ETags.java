/*
 * Stores HTTP entity tags per request URL in private SharedPreferences, so a later GET can send
 * them back. One eagerly created instance serves all callers. setEtag writes and getEtagForUrl
 * reads under the same version-suffixed key built by formUrl. A missing context or URL makes
 * writes do nothing and reads return an empty string.
 */
package io.flier.model.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

public class ETags
{
    private final static String PREF_NAME = "io.flier.app.saved.etags";
    private static ETags ourInstance = new ETags();

    public static ETags getInstance()
    {
        return ourInstance;
    }

    private ETags()
    {
    }

    @Nullable
    private static SharedPreferences getPref(@Nullable final Context con)
    {
        if (con != null)
            return con.getSharedPreferences(PREF_NAME, 0);
        return null;
    }

    void setEtag(@Nullable final Context context, @Nullable final String url, @Nullable final String etag)
    {
        // Empty tags are skipped, so an absent Etag header never overwrites a stored tag.
        if (context != null && url != null && etag != null && url.length() > 0 && etag.length() > 0)
        {
            SharedPreferences pref = getPref(context);
            if (pref != null)
            {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(formUrl(context, url), etag);
                // apply updates memory at once and writes to disk in the background.
                editor.apply();
            }
        }
    }

    String getEtagForUrl(@Nullable final Context context, @Nullable final String url)
    {
        if (context != null && url != null)
        {
            SharedPreferences pref = getPref(context);
            if (pref != null)
                return pref.getString(formUrl(context, url), "");
        }
        return "";
    }

    // Keys are bound to the app version so stored etags are dropped after an update
    private String formUrl(@Nullable final Context context, @Nullable String url)
    {
        if (context != null)
        {
            PackageManager pm = context.getPackageManager();
            if (pm != null && context.getPackageName() != null)
            {
                try
                {
                    // For example, the URL "/a" with versionName "v" gives the key "/av". If the
                    // package is not found, the bare URL is used as the key.
                    String vName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
                    url += vName;
                } catch (final PackageManager.NameNotFoundException ignore)
                {
                }
            }
        }
        return url;
    }

    public void clearAll(@Nullable final Context context)
    {
        SharedPreferences pref = getPref(context);
        if (pref != null)
        {
            // Removes every stored tag, including those kept under earlier version suffixes.
            pref.edit().clear().apply();
        }
    }

}
