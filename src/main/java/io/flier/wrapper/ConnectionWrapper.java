/*
 * Reads the array under the "contacts" key of a JSON reply into Connection objects, using the Gson
 * built by GsonHelper.
 */
package io.flier.wrapper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.flier.div.GsonHelper;
import io.flier.model.domains.pojo.Connection;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ConnectionWrapper {

    public static ArrayList<Connection> toObjects(Context con, @NonNull String returnedData){

        // The root must be a JSON object, or the cast throws.
        JsonObject jOb =  ((JsonObject)new JsonParser().parse(returnedData));
        Gson gson = GsonHelper.generateProperGson().create();
        Type type = new TypeToken<ArrayList<Connection>>() {}.getType();
        // If "contacts" is missing, get returns null and Gson gives back null, not an empty list.
        ArrayList<Connection> temp = gson.fromJson(jOb.get("contacts"), type);

        return temp;
    }
}
