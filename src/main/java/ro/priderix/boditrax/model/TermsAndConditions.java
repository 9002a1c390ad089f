package ro.priderix.boditrax.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class representing one terms and conditions document the member has to accept.
 */
public class TermsAndConditions {

    /**
     * Gson fills these fields by key. A missing key leaves the id 0 and the strings null.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("url")
    private String url;

    @SerializedName("title")
    private String title;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
