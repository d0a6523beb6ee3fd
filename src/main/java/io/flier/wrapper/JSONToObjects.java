package io.flier.wrapper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.flier.div.GsonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Will be a wrapper class that calls upon the Gson library to convert
 * a string of json into objects for which the calling user wants to use.
 */

public class JSONToObjects<T> {

    /**
     * clazz is the array class of T, for example Foo[].class. jsonContainerName must exist in the
     * object, and the result is a new ArrayList.
     */
    public List<T> toListOfObjects(String jsonData, String jsonContainerName, Class<T[]> clazz){

        JsonObject jOb =  new JsonParser().parse(jsonData).getAsJsonObject();
        Gson gson = GsonHelper.generateProperGson().create();
        List<T> temp = new ArrayList<T>();
        temp.addAll(Arrays.asList(gson.fromJson(jOb.get(jsonContainerName), clazz)));

        return temp;
    }
}
