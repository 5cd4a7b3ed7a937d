/*
 * Carries an id and a name as strings, which Gson fills from the JSON keys "id" and "name"; the
 * class is Serializable and its setters return the object.
 */
package uk.garralix.common.network.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The id and name that every response model carries.
 */
public class BaseModel implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    /**
     * Returns BaseModel, so a chain begun on a subclass loses the subclass type after this call.
     */
    public BaseModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public BaseModel setName(String name) {
        this.name = name;
        return this;
    }
}
