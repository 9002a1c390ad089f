/*
 * ORMLite row for one body measurement: fat, muscle, age and gender at a date, with a generated
 * id. It is Serializable and sorts by its date.
 */
package ro.priderix.boditrax.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Physique implements Serializable, Comparable<Physique> {
    /**
     * Compares dates as plain strings, so order follows their text character by character; both
     * dates must be non-null, since String.compareTo throws on a null receiver or argument.
     */
    @Override
    public int compareTo(Physique physique) {
        return this.getDate().compareTo(physique.getDate());
    }

    @DatabaseField(columnName = "id", generatedId = true, useGetSet = true)
    private Long id;

    @DatabaseField
    private double fat;

    @DatabaseField
    private String gender;

    @DatabaseField
    private double muscle;

    @DatabaseField
    private int age;

    /**
     * Text, not a date type; it is the only sort key.
     */
    @DatabaseField
    private String date;

    public Physique() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double musle) {
        this.muscle = musle;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
