package io.flier.wrapper;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.flier.div.GsonHelper;
import io.flier.model.domains.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageWrapper {



    /**
     * Converts a string json into a List of messages.
     *
     * @param strJson
     *      String json
     * @return
     *      List of messages
     */
    public static List<Message> strJsonToMessages(@NonNull String strJson){

        // The top level must be a JSON object; Gson returns null when "messages" is absent.
        JsonObject jOb = ((JsonObject)new JsonParser().parse(strJson));
        Type type = new TypeToken< ArrayList<Message> >() {}.getType();
        List<Message> data = GsonHelper.generateProperGson().create().fromJson(jOb.get("messages"),type);

        return data;
    }
}
