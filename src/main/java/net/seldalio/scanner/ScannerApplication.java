/*
 * Builds the dependency graph that activities, fragments and services inject themselves from, and
 * creates the analytics tracker. On each process start it schedules deletion of every entry left
 * in the working directory, one FileDeletionTask per entry. It also holds the edition's document
 * store and offers a depth-first recursive delete.
 */
package net.seldalio.scanner;

import android.app.Application;

import java.io.File;

import dagger.ObjectGraph;

import net.seldalio.scanner.filter.Filter2;
import net.seldalio.scanner.filter.QualityFilter;
import net.seldalio.scanner.util.AnalyticsTracker;
import net.seldalio.scanner.util.ScanPaths;

public class ScannerApplication extends Application {

    private ObjectGraph objectGraph;

    private AnalyticsTracker tracker;

    // the edition's feature store: what the free edition offers
    private final Filter2 documentStore = new QualityFilter();

    @Override
    public void onCreate() {
        super.onCreate();

        objectGraph = ObjectGraph.create(new AppModule(this));
        tracker = new AnalyticsTracker(this);

        // clears what earlier runs left in the working directory
        File[] leftovers = new File(ScanPaths.getWorkingDir()).listFiles();
        // listFiles returns null when the working directory is missing or unreadable, and then
        // nothing is deleted.
        if (leftovers != null) {
            for (File leftover : leftovers) {
                new FileDeletionTask(this).execute(leftover);
            }
        }
    }

    public void inject(Object target) {
        objectGraph.inject(target);
    }

    public Filter2 getDocumentStore() {
        return documentStore;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return tracker;
    }

    /**
     * Children are deleted before their parent, since a directory can only be removed once it is
     * empty.
     */
    void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
