/*
 * Dagger module that lists the activities, fragments and sync classes allowed to receive injected
 * fields, and supplies three app-wide singletons to them. Bus and Gson are built with no inputs.
 * The SyncQueue provider takes both of those plus the Context given to the constructor, so the
 * queue shares the same Bus and Gson instances that every other injection target receives.
 */
package net.seldalio.scanner;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import net.seldalio.scanner.sync.SyncQueue;
import net.seldalio.scanner.sync.SyncScheduler;
import net.seldalio.scanner.sync.SyncService;
import net.seldalio.scanner.tasks.fragments.ContentProviderImporterFragment;
import net.seldalio.scanner.tasks.fragments.DocumentRenameFragment;
import net.seldalio.scanner.tasks.fragments.DocumentSaveFragment;
import net.seldalio.scanner.tasks.fragments.FileCopyFragment;
import net.seldalio.scanner.tasks.fragments.FileDeletionFragment;
import net.seldalio.scanner.tasks.fragments.FileProducerFragment;
import net.seldalio.scanner.tasks.fragments.PerspectiveCorrectionFragment;
import net.seldalio.scanner.ui.fragments.AdmobFragment;
import net.seldalio.scanner.ui.fragments.CompactDocumentListFragment;
import net.seldalio.scanner.ui.fragments.CompactSheetListFragment;
import net.seldalio.scanner.ui.fragments.CornerProcessingFragment;
import net.seldalio.scanner.ui.fragments.DocumentActionsFragment;
import net.seldalio.scanner.ui.fragments.DocumentListFragmentBase;
import net.seldalio.scanner.ui.fragments.FilterProcessingFragment;
import net.seldalio.scanner.ui.fragments.PagesGalleryFragment;
import net.seldalio.scanner.ui.fragments.SheetViewFragment;
import net.seldalio.scanner.ui.fragments.SparseDocumentListFragment;
import net.seldalio.scanner.ui.fragments.SparseSheetListFragment;
import net.seldalio.scanner.ui.fragments.welcome.WelcomeFragmentEmpty;
import net.seldalio.scanner.ui.fragments.welcome.WelcomeFragmentGenericStaticLayout;
import net.seldalio.scanner.ui.fragments.welcome.WelcomeFragmentGenericTextImage;

/**
 * Only the classes named in injects can have their fields filled from graphs built on this module,
 * so any new activity, fragment or service that injects must be added here.
 */
@Module(injects = {ActionableURLReceiverActivity.class, BroadcastReceiverActivity.class,
        DocumentListActivity.class, DocumentViewActivity.class, ExportFileReceiverActivity.class,
        PostProcessingActivity.class, SearchableActivity.class, SettingsActivity.class,
        SettingsUpgradeActivity.class, SheetViewActivity.class, WelcomeActivity.class,
        AdmobFragment.class, CompactDocumentListFragment.class, CompactSheetListFragment.class,
        CornerProcessingFragment.class, DocumentActionsFragment.class, DocumentListFragmentBase.class,
        FilterProcessingFragment.class, PagesGalleryFragment.class, SheetViewFragment.class,
        SparseDocumentListFragment.class, SparseSheetListFragment.class,
        WelcomeFragmentEmpty.class, WelcomeFragmentGenericStaticLayout.class,
        WelcomeFragmentGenericTextImage.class,
        ContentProviderImporterFragment.class, DocumentRenameFragment.class, DocumentSaveFragment.class,
        FileCopyFragment.class, FileDeletionFragment.class, FileProducerFragment.class,
        PerspectiveCorrectionFragment.class, SyncService.class, SyncScheduler.class,
})
public final class AppModule {

    // Context kept for the module's lifetime and passed to SyncQueue.create when the queue is
    // first provided.
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    // @Singleton makes the graph hand out one Bus, so every injected class posts and subscribes on
    // the same object, and an event posted in one component can reach subscribers in another.
    @Provides
    @Singleton
    public final Bus provideBus() {
        return new Bus();
    }

    @Provides
    @Singleton
    public final Gson provideGson() {
        // Gson with default settings; as a singleton it is also the instance handed to the
        // SyncQueue provider.
        return new GsonBuilder().create();
    }

    // Dagger resolves the Gson and Bus parameters from the two providers above, and @Singleton
    // keeps a single queue per graph.
    @Provides
    @Singleton
    public final SyncQueue provideSyncQueue(Gson gson, Bus bus) {
        return SyncQueue.create(context, gson, bus);
    }

}
