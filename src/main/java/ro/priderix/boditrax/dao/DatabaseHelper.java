/*
 * Stores body-measurement records in a local SQLite database through ORMLite, with one table per
 * model class created when the database is first built. Each public replace method empties a
 * table, along with the marker rows linked to that kind of parent, and then saves every item of
 * the given list. Parents with markers or segments are saved by first taking an empty foreign
 * collection from the parent's DAO, then creating or updating the parent, then linking each child
 * to it and adding it to the collection. DAOs are looked up lazily by their getters and cached in
 * fields. The list methods return every row of one table.
 */
package ro.priderix.boditrax.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ro.priderix.boditrax.model.Baseline;
import ro.priderix.boditrax.model.Composition;
import ro.priderix.boditrax.model.Goal;
import ro.priderix.boditrax.model.MarkersBean;
import ro.priderix.boditrax.model.Physique;
import ro.priderix.boditrax.model.Result;
import ro.priderix.boditrax.model.SegmentsBean;
import ro.priderix.boditrax.model.Snap;
import ro.priderix.boditrax.model.UnitBean;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Each DAO field starts null, is filled on the first call of its getter and is reused after
     * that; close resets baselineDao only.
     */
    private RuntimeExceptionDao<Baseline, Long> baselineDao;
    private RuntimeExceptionDao<MarkersBean, Long> markersDao;
    private RuntimeExceptionDao<Composition, Long> compositionDao;
    private RuntimeExceptionDao<SegmentsBean, Long> segmentsDao;
    private RuntimeExceptionDao<Result, Long> resultDao;
    private RuntimeExceptionDao<Physique, Long> physiqueDao;
    private RuntimeExceptionDao<Goal, Long> goalDao;
    private RuntimeExceptionDao<Snap, Long> snapDao;

    public DatabaseHelper(Context context) {
        // The framework compares version 1 with the version stored in the file to decide whether
        // onCreate or onUpgrade runs.
        super(context, "boditrax.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
        // Creates a table for every model class, including UnitBean, which has no DAO here; a
        // SQLException on any table is rethrown unchecked, so the tables after it in this list are
        // not created.
        try {
            TableUtils.createTable(cs, Baseline.class);
            TableUtils.createTable(cs, Composition.class);
            TableUtils.createTable(cs, Result.class);
            TableUtils.createTable(cs, Physique.class);
            TableUtils.createTable(cs, Goal.class);
            TableUtils.createTable(cs, Snap.class);
            TableUtils.createTable(cs, UnitBean.class);
            TableUtils.createTable(cs, MarkersBean.class);
            TableUtils.createTable(cs, SegmentsBean.class);
        }catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource cs, int oldVersion, int newVersion) {

    }

    private void saveBaseline(Baseline baseline) {
        RuntimeExceptionDao<Baseline, Long> dao = getBaselineDao();
        // The collection is obtained before the parent is saved; adding a marker to it inserts
        // that marker's row through ORMLite.
        ForeignCollection<MarkersBean> markersCollection = dao.getEmptyForeignCollection("markers");
        // The parent row is written first so that it exists before markers referring to it are
        // inserted.
        dao.createOrUpdate(baseline);
        for (MarkersBean markersBean : baseline.getMarkers()) {
            // Each marker is pointed at its parent explicitly before the add, so the inserted row
            // carries the baseline link that deleteBaselineMarkers later checks.
            markersBean.setBaseline(baseline);
            markersCollection.add(markersBean);
        }
    }

    private void saveGoal(Goal goal) {
        getGoalDao().createOrUpdate(goal);
    }

    private void savePhysique(Physique physique) {
        getPhysiqueDao().createOrUpdate(physique);
    }

    private void saveResult(Result result) {
        RuntimeExceptionDao<Result, Long> dao = getResultDao();
        ForeignCollection<MarkersBean> markersCollection = dao.getEmptyForeignCollection("markers");
        dao.createOrUpdate(result);
        for (MarkersBean markersBean : result.getMarkers()) {
            markersBean.setResult(result);
            markersCollection.add(markersBean);
        }
    }

    private void saveSegment(SegmentsBean segmentsBean) {
        RuntimeExceptionDao<SegmentsBean, Long> dao = getSegmentsDao();
        ForeignCollection<MarkersBean> markersCollection = dao.getEmptyForeignCollection("markers");
        dao.createOrUpdate(segmentsBean);
        if(segmentsBean.getMarkers() == null)
            markersCollection.add(null);
        else{
            // Each segment marker gets its segment link before insertion; deleteSegmentMarkers
            // relies on that link.
            for (MarkersBean markersBean : segmentsBean.getMarkers()) {
                markersBean.setSegmentsBean(segmentsBean);
                markersCollection.add(markersBean);
            }
        }
    }

    private void saveSnap(Snap snap) {
        getSnapDao().createOrUpdate(snap);
    }

    private void clearBaselines() {
        // Markers live in their own table, so clearing the Baseline table alone would not remove
        // them; the linked markers are deleted first.
        deleteBaselineMarkers();
        try {
            TableUtils.clearTable(getConnectionSource(), Baseline.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void clearSegments() {
        deleteSegmentMarkers();
        try {
            TableUtils.clearTable(getConnectionSource(), SegmentsBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void clearResults() {
        deleteResultMarkers();
        try {
            TableUtils.clearTable(getConnectionSource(), Result.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void clearCompositions() {
        // Segments and their markers are cleared before the compositions they belong to;
        // composition markers themselves are removed separately by replaceCompositions.
        clearSegments();
        try {
            TableUtils.clearTable(getConnectionSource(), Composition.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void clearPhysiques() {
        try {
            TableUtils.clearTable(getConnectionSource(), Physique.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void clearGoals() {
        try {
            TableUtils.clearTable(getConnectionSource(), Goal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void clearSnaps() {
        try {
            TableUtils.clearTable(getConnectionSource(), Snap.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void deleteBaselineMarkers(){
        // Loads the whole marker table and deletes, one row at a time, each marker whose baseline
        // link is set. A SQLException stops the loop, leaves the remaining markers in place and is
        // only printed.
        List<MarkersBean> markersList = getMarkersDao().queryForAll();
        try {
            for (MarkersBean bean : markersList) {
                if(bean.getBaseline() != null)
                    getDao(MarkersBean.class).delete(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    private void deleteResultMarkers(){
        // Same scan as deleteBaselineMarkers, keyed on the result link.
        List<MarkersBean> markersList = getMarkersDao().queryForAll();
        try {
            for (MarkersBean bean : markersList) {
                if(bean.getResult() != null)
                    getDao(MarkersBean.class).delete(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    private void deleteSegmentMarkers(){
        // Same scan, keyed on the segment link.
        List<MarkersBean> markersList = getMarkersDao().queryForAll();
        try {
            for (MarkersBean bean : markersList) {
                if(bean.getSegmentsBean() != null)
                    getDao(MarkersBean.class).delete(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    private void deleteCompositionMarkers(){
        // Same scan, keyed on the composition link.
        List<MarkersBean> markersList = getMarkersDao().queryForAll();
        try {
            for (MarkersBean bean : markersList) {
                if(bean.getComposition() != null)
                    getDao(MarkersBean.class).delete(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public List<Baseline> listBaselines() {
        return getBaselineDao().queryForAll();
    }

    /**
     * The table is emptied even for an empty list, which leaves it with no rows; a null list
     * throws only after the clear has already run.
     */
    public void replaceBaselines(List<Baseline> baselines) {
        clearBaselines();
        for (Baseline baseline : baselines) {
            saveBaseline(baseline);
        }
    }

    /**
     * Saves the composition and its markers the way saveBaseline does. It then inserts the
     * segments through a second foreign collection and hands each of them to saveSegment, which
     * creates or updates the segment row and stores its own markers.
     */
    public void saveComposition(Composition composition) {
        RuntimeExceptionDao<Composition, Long> dao = getCompositionDao();
        ForeignCollection<MarkersBean> markersCollection = dao.getEmptyForeignCollection("markers");
        ForeignCollection<SegmentsBean> segmentsCollection = dao.getEmptyForeignCollection("segments");
        dao.createOrUpdate(composition);
        for (MarkersBean markersBean : composition.getMarkers()) {
            markersBean.setComposition(composition);
            markersCollection.add(markersBean);
        }
        if(composition.getSegments() == null)
            segmentsCollection.add(null);
        else{
            // Every segment is linked to the composition before the add inserts it.
            for (SegmentsBean segmentsBean : composition.getSegments()) {
                segmentsBean.setComposition(composition);
                segmentsCollection.add(segmentsBean);
            }
            // The inserted segments are copied into a plain list, and saveSegment is run on each
            // copy in turn.
            List<SegmentsBean> segmentsBeens = new ArrayList<>();
            segmentsBeens.addAll(segmentsCollection);
            for (SegmentsBean segmentsBean : segmentsBeens) {
                saveSegment(segmentsBean);
            }
        }
    }

    public List<Result> listResults() {
        return getResultDao().queryForAll();
    }

    /**
     * Clears results and their markers, then saves each result with its markers.
     */
    public void replaceResults(List<Result> results) {
        clearResults();
        for (Result result : results) {
            saveResult(result);
        }
    }

    public List<Physique> listPhysiques() {
        return getPhysiqueDao().queryForAll();
    }

    /**
     * Clears segments with their markers and the composition table, then deletes the markers
     * linked to a composition, and finally saves each composition together with its markers and
     * segments.
     */
    public void replaceCompositions(List<Composition> compositions) {
        clearCompositions();
        deleteCompositionMarkers();
        for (Composition composition : compositions) {
            saveComposition(composition);
        }
    }

    @Override
    public void close() {
        // After super.close, baselineDao is set to null, so the next getBaselineDao call looks the
        // DAO up again.
        super.close();
        baselineDao = null;
    }

    public List<Goal> listGoals() {
        return getGoalDao().queryForAll();
    }

    /**
     * Physiques have no child rows, so replacing them is just a clear followed by one
     * createOrUpdate per item.
     */
    public void replacePhysiques(List<Physique> physiques) {
        clearPhysiques();
        for (Physique physique : physiques) {
            savePhysique(physique);
        }
    }

    public List<Snap> listSnaps() {
        return getSnapDao().queryForAll();
    }

    public void replaceSnaps(List<Snap> snaps) {
        clearSnaps();
        for (Snap snap : snaps) {
            saveSnap(snap);
        }
    }

    public List<Composition> listCompositions() {
        return getCompositionDao().queryForAll();
    }


    public void replaceGoals(List<Goal> goals) {
        clearGoals();
        for (Goal goal : goals)
            saveGoal(goal);
    }

    /**
     * This getter and the ones below all follow the same pattern: the DAO is fetched from ORMLite
     * on the first call and the cached field is returned afterwards. A RuntimeExceptionDao
     * rethrows SQL errors as unchecked exceptions.
     */
    public RuntimeExceptionDao<Baseline, Long> getBaselineDao() {
        if(baselineDao == null)
            baselineDao = getRuntimeExceptionDao(Baseline.class);
        return baselineDao;
    }

    public RuntimeExceptionDao<Composition, Long> getCompositionDao() {
        if(compositionDao == null)
            compositionDao = getRuntimeExceptionDao(Composition.class);
        return compositionDao;
    }

    public RuntimeExceptionDao<Result, Long> getResultDao() {
        if(resultDao == null)
            resultDao = getRuntimeExceptionDao(Result.class);
        return resultDao;
    }

    public RuntimeExceptionDao<Physique, Long> getPhysiqueDao() {
        if(physiqueDao == null)
            physiqueDao = getRuntimeExceptionDao(Physique.class);
        return physiqueDao;
    }

    public RuntimeExceptionDao<MarkersBean, Long> getMarkersDao() {
        if(markersDao == null)
            markersDao = getRuntimeExceptionDao(MarkersBean.class);
        return markersDao;
    }
    public RuntimeExceptionDao<SegmentsBean, Long> getSegmentsDao() {
        if(segmentsDao == null)
            segmentsDao = getRuntimeExceptionDao(SegmentsBean.class);
        return segmentsDao;
    }

    public RuntimeExceptionDao<Goal, Long> getGoalDao() {
        if(goalDao == null)
            goalDao = getRuntimeExceptionDao(Goal.class);
        return goalDao;
    }

    public RuntimeExceptionDao<Snap, Long> getSnapDao() {
        if(snapDao == null)
            snapDao = getRuntimeExceptionDao(Snap.class);
        return snapDao;
    }

    /**
     * Clears every table, the marker and UnitBean tables included, in the order listed. A
     * SQLException stops at the failing table, so the tables after it keep their rows, and the
     * error is only printed.
     */
    public void clearAll() {
        try {
            TableUtils.clearTable(getConnectionSource(), Baseline.class);
            TableUtils.clearTable(getConnectionSource(), MarkersBean.class);
            TableUtils.clearTable(getConnectionSource(), SegmentsBean.class);
            TableUtils.clearTable(getConnectionSource(), Result.class);
            TableUtils.clearTable(getConnectionSource(), Composition.class);
            TableUtils.clearTable(getConnectionSource(), Physique.class);
            TableUtils.clearTable(getConnectionSource(), Goal.class);
            TableUtils.clearTable(getConnectionSource(), Snap.class);
            TableUtils.clearTable(getConnectionSource(), UnitBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
