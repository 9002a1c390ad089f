/*
 * Turns JSON response strings into model objects with Gson. Single objects are read straight into
 * their class, while arrays are read as a Collection of the element type through a TypeToken and
 * copied into a typed array. Each method builds a fresh Gson and the class keeps no state, so
 * calls are independent.
 */
package ro.priderix.boditrax.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;

import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.BodyMetrics;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.GoalRecord;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.model.ListOfMetrics;
import ro.priderix.boditrax.model.MetricScale;
import ro.priderix.boditrax.model.OAuthToken;
import ro.priderix.boditrax.model.Physique;
import ro.priderix.boditrax.model.Result;
import ro.priderix.boditrax.model.Snap;
import ro.priderix.boditrax.model.TermsAndConditions;
import ro.priderix.boditrax.model.UserProfile;

public class ResponseParser {

    /**
     * A GsonBuilder with no options produces the same default Gson as the new Gson() used by the
     * array parsers.
     */
    public OAuthToken parseToken(String response) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Malformed JSON makes Gson throw JsonSyntaxException; fields absent from the JSON keep
        // their Java defaults, for example expiresIn stays 0.
        OAuthToken token = gson.fromJson(response, OAuthToken.class);
        return token;
    }

    public TermsAndConditions[] parseItems(String response) {
        Gson gson = new Gson();
        // The anonymous subclass keeps the generic element type at runtime, which Gson needs to
        // build TermsAndConditions objects rather than untyped maps.
        Type collectionType = new TypeToken<Collection<TermsAndConditions>>() {
        }.getType();
        Collection<TermsAndConditions> items = gson.fromJson(response, collectionType);
        // If Gson returns null, as it does for a null response, items.size() throws
        // NullPointerException; an empty JSON array yields an empty array. The same holds for
        // every array parser below.
        TermsAndConditions[] termsCondArray = items.toArray(new TermsAndConditions[items.size()]);
        return termsCondArray;
    }

    public ListOfMetrics[] parseMetricLists(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<ListOfMetrics>>() {
        }.getType();
        // Gson backs a plain Collection type with a list, so elements keep the JSON array's order.
        Collection<ListOfMetrics> items = gson.fromJson(response, collectionType);
        // Passing an array of the right size lets toArray fill it in place instead of allocating
        // another.
        ListOfMetrics[] listOfMetricsArray = items.toArray(new ListOfMetrics[items.size()]);
        return listOfMetricsArray;
    }


    public GoalRecord[] parseSeries(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<GoalRecord>>() {
        }.getType();
        Collection<GoalRecord> items = gson.fromJson(response, collectionType);
        GoalRecord[] goalRecordArray = items.toArray(new GoalRecord[items.size()]);
        return goalRecordArray;
    }

    public BodyMetrics parseBodyMetrics(String response) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // Each metric object inside is bound by matching its key to a BodyMetrics field name.
        BodyMetrics metrics = gson.fromJson(response, BodyMetrics.class);
        return metrics;
    }

    public MetricScale parseMetricScale(String response) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        MetricScale scale = gson.fromJson(response, MetricScale.class);
        return scale;
    }

    public UserProfile parseUserProfile(String response) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The lastname and firstname keys reach the camel-case fields only through their
        // @SerializedName annotations.
        UserProfile profile = gson.fromJson(response, UserProfile.class);
        return profile;
    }

    public Baseline[] parseBaselines(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Baseline>>() {
        }.getType();
        Collection<Baseline> items = gson.fromJson(response, collectionType);
        Baseline[] baselineArray = items.toArray(new Baseline[items.size()]);
        return baselineArray;
    }

    public Goal[] parseGoals(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Goal>>() {
        }.getType();
        Collection<Goal> items = gson.fromJson(response, collectionType);
        Goal[] goalArray = items.toArray(new Goal[items.size()]);
        return goalArray;
    }

    public Result[] parseResults(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Result>>() {
        }.getType();
        Collection<Result> items = gson.fromJson(response, collectionType);
        Result[] resultArray = items.toArray(new Result[items.size()]);
        return resultArray;
    }

    public Composition[] parseCompositions(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Composition>>() {
        }.getType();
        Collection<Composition> items = gson.fromJson(response, collectionType);
        Composition[] compositionArray = items.toArray(new Composition[items.size()]);
        return compositionArray;
    }

    public Physique[] parsePhysiques(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Physique>>() {
        }.getType();
        Collection<Physique> items = gson.fromJson(response, collectionType);
        Physique[] physiqueArray = items.toArray(new Physique[items.size()]);
        return physiqueArray;
    }

    public Snap[] parseSnaps(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Snap>>() {
        }.getType();
        Collection<Snap> items = gson.fromJson(response, collectionType);
        Snap[] snapArray = items.toArray(new Snap[items.size()]);
        return snapArray;
    }
}
