package io.flier.wrapper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.flier.div.GsonHelper;
import io.flier.model.domains.pojo.Registration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationWrapper {

    public static List<Registration> toObjects(@NonNull String jsonData){

        JsonObject jOb =  ((JsonObject)new JsonParser().parse(jsonData));
        Gson gson = GsonHelper.generateProperGson().create();
        Type type = new TypeToken<ArrayList<Registration>>() {}.getType();
        // The top level must be a JSON object; Gson returns null when "registrations" is absent.
        List<Registration> temp = gson.fromJson(jOb.get("registrations"), type);

        return temp;
    }

    /**
     * Sometimes you want to be able to see a log of the
     * registrations of the user in a map for quick access.
     *
     * @param registrations
     *      List of registrations to convert. Nullable
     *
     * @return
     *      Map of registrations non null
     */
    @NonNull
    public static Map<String, Registration> convertToMap(@Nullable List<Registration> registrations){


        // Keyed by event id, so a later registration with the same id replaces an earlier one. A
        // null list gives an empty map.
        Map<String, Registration> returner = new HashMap<>();
        if (registrations != null){
            for(Registration regi : registrations){
               returner.put(regi.getEventId(), regi);
            }
        }

        return returner;
    }
}
