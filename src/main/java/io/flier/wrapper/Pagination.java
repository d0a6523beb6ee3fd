package io.flier.wrapper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;

import io.flier.div.GsonHelper;
import io.flier.interfaces.OnAsyncRequestDone;
import io.flier.interfaces.PaginationCallback;
import io.flier.model.callers.Caller;
import io.flier.model.domains.Meta;
import io.flier.model.external.ApiResponseStatus;
import io.flier.model.external.AsyncRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The Pagination class is a generic wrapper class that will take in a class type and be able
 * to instantiate an instance of that class type using a generic json file.
 * <br><br>
 * Includes a clean way to get the next oncoming component.
 * <br><br>
 * The payloads come with a meta block that includes a cursor block.
 * This cursor block contains the pagination variables.
 */

public class Pagination<T> implements Serializable, java.lang.Iterable<T> {

    //do not touch
    private static final long serialVersionUID = 1L;

    /**
     * Array class of T, for example Event[].class. While it is null, setJsonStrAsData skips the
     * list, and getNext reuses it to parse later pages.
     */
    @Expose
    private Class<T[]> clazz; //will process a class that will become of type T. Will take in a class of type T (MUST USE)
    @Expose
    private Meta meta;
    @Expose
    @NonNull
    private List<T> data = new ArrayList<>();
    /**
     * Field name that holds the page's list, both when reading JSON and when serialize writes it
     * back.
     */
    @Expose
    private String lookUpKey = "";
    /**
     * Transient, so the view callback stays out of Java serialization.
     */
    @Nullable
    private transient PaginationCallback mCallback;


    /**
     * The key is fixed here; there is no setter.
     */
    public Pagination(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    public String getLookUpKey(){
        return lookUpKey;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setClazz(Class<T[]> clazz) {
        this.clazz = clazz;
    }

    public Class<T[]> getClazz() {
        return clazz;
    }

    public PaginationCallback getCallback() {
        return mCallback;
    }

    /**
     * Set the Pagination Callback
     * @param mCallback
     *         Pagination Callback for views
     */
    public void setCallback(PaginationCallback mCallback) {
        this.mCallback = mCallback;
    }

    public T get(int index){
        return data.get(index);
    }

    /**
     * Set the Data
     *
     * @param data
     */
    public void setData(@NonNull List<T> data) {
        // Keeps the caller's list itself, so later changes through either reference are shared.
        this.data = data;
    }

    /**
     * Obtain the data in a List form.
     *
     * @return
     *      List of data
     */
    @NonNull
    public List<T> getData() {
        // Returns the live list, not a copy.
        return data;
    }

    /**
     * Adds a new object
     *
     * @param newObj
     */
    public void add(T newObj){
        data.add(newObj);
    }

    /**
     * Allows the developer to set a new object at a specific
     * position in the data list
     * @param position
     *      The index position of the data list
     * @param newObject
     *
     * @return
     *      The object previously at that position
     */
    public T set(int position, T newObject){
        return data.set(position, newObject);
    }

    /**
     * Remove a NULLABLE type object if it exists.
     * @param removeObj
     */
    public void remove(T removeObj){
        data.remove(removeObj);
    }

    /**
     * Remove index.
     * @param index
     *      Index to be removed
     */
    public void remove(int index){
        // With T as Integer, remove(5) picks this index overload, not remove(T).
        data.remove(index);
    }

    /**
     * Total objects
     *
     * @return
     */
    public int size(){
        return data.size();
    }

    /**
     * Sort the data list of the Pagination
     *
     * @param comp
     *      Comparator with T type
     */
    public void sort(Comparator<T> comp){
        if (data != null){
        Collections.sort(data, comp);
        }
    }

    /**
     * Gets rid of all information.
     */
    public void clear(){
        data.clear();
        // The callback is dropped as well and must be set again before getNext.
        meta = new Meta();
        mCallback = null;
    }

    public void setJsonStrAsData(
            @NonNull String strJson,
            boolean clearFirst,
            @NonNull Class<T[]> clazz){

        this.clazz = clazz;

        // Malformed JSON throws here, before clearFirst empties the list, so old data survives a
        // parse error. A top level that is not an object throws at getAsJsonObject.
        JsonElement element = new JsonParser().parse(strJson);

        if (element != null) {

            if(clearFirst){
                data.clear();
            }

            JsonObject jOb = element.getAsJsonObject();
            Gson gson = GsonHelper.get();

            // Items are appended only when the key is present and clazz is set. Meta is replaced
            // only when "meta" is present; otherwise the previous cursor stays.
            if (jOb.has(lookUpKey) && lookUpKey != null && clazz != null) {

                T[] tempData = gson.fromJson(jOb.get(lookUpKey), clazz);
                data.addAll(Arrays.asList(tempData));
            }

            if (jOb.has("meta")) {
                meta = gson.fromJson(jOb.get("meta"), Meta.class);
            }
        }
    }

    /**
     * Checks to see if the pagination has more following it.
     * @return
     *      True is there is more
     */
    public boolean hasNext(){

        // More pages exist only when meta.cursor.next is a non-empty string.
        return meta != null && meta.getCursor() != null
                && meta.getCursor().getNext() != null
                && !meta.getCursor().getNext().isEmpty();
    }

    /**
     * Sends GET request to next URL that was handed back
     * from the meta block.
     * <br><br>
     * <b>Registers success and unable to load callbacks</b>
     *
     *
     * @param con
     *      Context needed
     */
    public void getNext(Context con){

        // Without a next cursor no request is sent and neither callback fires.
        if (hasNext()) {

            OnAsyncRequestDone callback = new OnAsyncRequestDone() {

                @Override
                public void AsyncRequestDone(@NonNull String returnedData,
                                             @NonNull ApiResponseStatus status,
                                             int returnTag) {

                    if (status.isOk()) {
                        // Appends rather than replaces, so the list grows page by page, and the
                        // new meta moves the cursor on.
                        setJsonStrAsData(returnedData, false, clazz);
                        if (mCallback != null) {
                            mCallback.didLoadNext();
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.unableToLoad();
                        }
                    }
                }
            };

            InnerPagi pagi = new InnerPagi(callback, con);
            // The cursor's next value is used as the full URL of a GET with no body.
            AsyncRequest.callSecure(pagi,
                    meta.getCursor().getNext(),
                    AsyncRequest.HTTPTYPE.GET, null, 0);

        }
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        return data.iterator();
    }


    /**
     * Class used for the Gson Library.
     */
    public static class PaginationGsonHelper implements JsonDeserializer<Pagination>,
            JsonSerializer<Pagination> {

        @SuppressWarnings("unchecked")
        @Override
        public Pagination deserialize(JsonElement json,
                                      Type typeOfT,
                                      JsonDeserializationContext context) throws JsonParseException {

            JsonObject jsonObject = new JsonParser().parse(json.toString()).getAsJsonObject();

            String lookUpKey = "";
            if(jsonObject.has("lookUpKey")) {
                lookUpKey = jsonObject.get("lookUpKey").getAsString();
            }

            Pagination pagination = new Pagination(lookUpKey);

            // clazzName is what serialize wrote with Class.getName(). For an array class that is a
            // form like "[Lpkg.Event;", which Class.forName accepts. An unknown name is only
            // printed, leaving clazz null, so no items are read, though meta still is.
            if(jsonObject.has("clazzName")){
                try {
                    Class clas = Class.forName(jsonObject.get("clazzName").getAsString());
                    pagination.setClazz(clas);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The same object holds the list under lookUpKey and "meta", so output of serialize
            // reads back through the normal path.
            pagination.setJsonStrAsData(jsonObject.toString(), true, pagination.clazz);

            return pagination;
        }

        @Override
        public JsonElement serialize(Pagination src, Type typeOfSrc, JsonSerializationContext context) {

            JsonObject jsonObject = new JsonObject();

            if(src != null) {
                Gson gson = GsonHelper.get();
                // The list is stored under the key's own name, matching what setJsonStrAsData
                // looks up. A null src yields an empty object.
                jsonObject.add(src.lookUpKey, new JsonParser().parse(gson.toJson(src.data.toArray())));
                jsonObject.addProperty("lookUpKey", src.lookUpKey);
                jsonObject.add("meta", new JsonParser().parse(gson.toJson(src.getMeta(), Meta.class)));

                if (src.getClazz() != null) {
                    jsonObject.addProperty("clazzName", src.clazz.getName());
                }
            }

            return jsonObject;
        }
    }

    //For the HTTP Request.
    private static class InnerPagi extends Caller implements Serializable {

        private static final long serialVersionUID = 1L;

        public InnerPagi(OnAsyncRequestDone caller, Context con) {
            super(caller, con);
        }
    }
}
