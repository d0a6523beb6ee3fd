/*
 * Reads the array under the "events" key of a JSON string into Event objects, using the Gson built
 * by GsonHelper.
 */
package io.flier.wrapper;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.flier.div.GsonHelper;
import io.flier.model.domains.pojo.Event;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventWrapper {

    public static List<Event> toObjects(@NonNull String jsonData){

        // A root that is not a JSON object makes this cast throw.
        JsonObject jOb =  ((JsonObject)new JsonParser().parse(jsonData));
        Gson gson = GsonHelper.generateProperGson().create();
        Type type = new TypeToken<ArrayList<Event>>() {}.getType();
        // A missing "events" key yields null, not an empty list.
        List<Event> temp = gson.fromJson(jOb.get("events"), type);

        return temp;
    }
}
