/*
 * Gson-mapped holder for one name field, written through a String setter and read back through a
 * getter typed as Object.
 */
package io.flier.model.domains.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InspectedBy {

    @SerializedName("name")
    @Expose

    private String name;

    /**
     *
     * @return
     * The name
     */
    public Object getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

}
