package io.flier.model.local;

import android.content.Context;

import io.flier.app.Environment;
import io.flier.flierapp.R;
import io.flier.model.domains.Group;
import io.flier.model.domains.User;
import io.flier.model.stores.StoreUser;

/**
 * Helper class which provides extra operations for doing string replacements with language resource
 * keys. The values for the provided keys are loaded from the resources.
 *
 * Each function can have it's own set of variables which should be replaced with objects models
 * or strings.
 */
public class StringResourceHelper {

    public static String getCreatedAGroup(Context context, Group group){

        // Returns an empty string without a context or a stored user. group must be non-null.
        User user = StoreUser.getInstance().getUser();

        if (context != null && user !=null) {
            String createdGroup = context.getResources().getString(R.string.flier_created_a_group);

           // Replaces every literal (1), (2) and (3) with the group name,
           // Environment.getGetAppUrl() and the group code, in that order.
           return  createdGroup
                    .replace("(1)", group.getName())
                    .replace("(2)", Environment.getGetAppUrl())
                    .replace("(3)", group.getCode());
        }

        return "";

    }

}
