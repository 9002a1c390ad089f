/*
 * Read-only view of the profile response; Gson fills the three fields through their annotated
 * keys, so the Java names may differ, for example lastname maps to lastName.
 */
package ro.priderix.boditrax.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class representing the user profile object.
 */
public class UserProfile {

    @SerializedName("gender")
    private String gender;

    @SerializedName("lastname")
    private String lastName;

    @SerializedName("firstname")
    private String firstName;

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getGender() {
        return gender;
    }
}
