package ro.priderix.boditrax.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class representing one goal record of a metric's goal history.
 */
public class GoalRecord {

    /**
     * Gson fills this from "id". With no such key it stays 0.
     */
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
