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

    public OAuthToken parseToken(String response) {
        GsonBuilder gsonObj = new GsonBuilder();
        Gson gson = gsonObj.create();
        OAuthToken obj = gson.fromJson(response, OAuthToken.class);
        return obj;
    }

    public TermsAndConditions[] parseItems(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<TermsAndConditions>>() {
        }.getType();
        Collection<TermsAndConditions> enums = gson.fromJson(response, collectionType);
        TermsAndConditions[] termsCondArray = enums.toArray(new TermsAndConditions[enums.size()]);
        return termsCondArray;
    }

    public ListOfMetrics[] parseMetricLists(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<ListOfMetrics>>() {
        }.getType();
        Collection<ListOfMetrics> enums = gson.fromJson(response, collectionType);
        ListOfMetrics[] listOfMetricsArray = enums.toArray(new ListOfMetrics[enums.size()]);
        return listOfMetricsArray;
    }


    public GoalRecord[] parseSeries(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<GoalRecord>>() {
        }.getType();
        Collection<GoalRecord> enums = gson.fromJson(response, collectionType);
        GoalRecord[] goalRecordArray = enums.toArray(new GoalRecord[enums.size()]);
        return goalRecordArray;
    }

    public BodyMetrics parseBodyMetrics(String response) {
        GsonBuilder gsonObj = new GsonBuilder();
        Gson gson = gsonObj.create();
        BodyMetrics metrics = gson.fromJson(response, BodyMetrics.class);
        return metrics;
    }

    public MetricScale parseMetricScale(String response) {
        GsonBuilder gsonObj = new GsonBuilder();
        Gson gson = gsonObj.create();
        MetricScale obj = gson.fromJson(response, MetricScale.class);
        return obj;
    }

    public UserProfile parseUserProfile(String response) {
        GsonBuilder gsonObj = new GsonBuilder();
        Gson gson = gsonObj.create();
        UserProfile obj = gson.fromJson(response, UserProfile.class);
        return obj;
    }

    public Baseline[] parseBaselines(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Baseline>>() {
        }.getType();
        Collection<Baseline> enums = gson.fromJson(response, collectionType);
        Baseline[] baselineArray = enums.toArray(new Baseline[enums.size()]);
        return baselineArray;
    }

    public Goal[] parseGoals(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Goal>>() {
        }.getType();
        Collection<Goal> enums = gson.fromJson(response, collectionType);
        Goal[] goalArray = enums.toArray(new Goal[enums.size()]);
        return goalArray;
    }

    public Result[] parseResults(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Result>>() {
        }.getType();
        Collection<Result> enums = gson.fromJson(response, collectionType);
        Result[] resultArray = enums.toArray(new Result[enums.size()]);
        return resultArray;
    }

    public Composition[] parseCompositions(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Composition>>() {
        }.getType();
        Collection<Composition> enums = gson.fromJson(response, collectionType);
        Composition[] compositionArray = enums.toArray(new Composition[enums.size()]);
        return compositionArray;
    }

    public Physique[] parsePhysiques(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Physique>>() {
        }.getType();
        Collection<Physique> enums = gson.fromJson(response, collectionType);
        Physique[] physiqueArray = enums.toArray(new Physique[enums.size()]);
        return physiqueArray;
    }

    public Snap[] parseSnaps(String response) {
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Snap>>() {
        }.getType();
        Collection<Snap> enums = gson.fromJson(response, collectionType);
        Snap[] snapArray = enums.toArray(new Snap[enums.size()]);
        return snapArray;
    }
}
