package ro.priderix.boditrax.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class representing one body metric of the list of metrics; its id N is metric "bN".
 */
public class ListOfMetrics {

    /**
     * Gson fills this from "id". With no such key it stays 0.
     */
    @SerializedName("id")
    private int id;

    public int getId() {
        return id;
    }
}
