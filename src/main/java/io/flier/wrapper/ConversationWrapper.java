/*
 * Reads the array under the "conversations" key of a JSON string into Conversation objects, using
 * the Gson built by GsonHelper.
 */
package io.flier.wrapper;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.flier.div.GsonHelper;
import io.flier.model.domains.Conversation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Built just to convert JSON strings into Conversation objects
 */

public class ConversationWrapper {

    public static List<Conversation> jsonStrToConversations(@NonNull String jsonString){

        JsonObject jsonData = ((JsonObject) new JsonParser().parse(jsonString));

        // The anonymous TypeToken keeps the element type, so Gson builds Conversation objects, not
        // plain maps.
        Type type = new TypeToken< ArrayList<Conversation> >() {}.getType();
        // A missing "conversations" key yields null.
        List<Conversation> data = GsonHelper.generateProperGson().create().fromJson(jsonData.get("conversations"),type);

        return data;
    }
}
