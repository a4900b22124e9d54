package net.seldalio.scanner;

import android.content.Context;

import com.google.c.aj;
import com.google.c.am;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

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

@a.c_2(entryPoints = {ActionableURLReceiverActivity.class, BroadcastReceiverActivity.class,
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

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @a.e
    @c.a.d
    public final com.b.a.b_2 provideBus() {
        return new com.b.a.b_2();
    }

    @a.e
    @c.a.d
    public final com.google.c.k provideGson() {
        // assembles the Gson instance from the builder's default settings
        com.google.c.s builder = new com.google.c.s();
        List<am> typeAdapterList = new ArrayList<>();
        typeAdapterList.addAll(builder.e);
        Collections.reverse(typeAdapterList);
        typeAdapterList.addAll(builder.f);
        String datePattern = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;

        if(datePattern != null && !"".equals(datePattern.trim())) {
            com.google.c.a_2 dateTypeAdapter = new com.google.c.a_2(datePattern);
            typeAdapterList.add(aj.a(com.google.c.c.a_2.a(Date.class), dateTypeAdapter));
            typeAdapterList.add(aj.a(com.google.c.c.a_2.a(Timestamp.class), dateTypeAdapter));
            typeAdapterList.add(aj.a(com.google.c.c.a_2.a(java.sql.Date.class), dateTypeAdapter));
        } else if(dateStyle != 2 && timeStyle != 2) {
            com.google.c.a_2 dateTypeAdapter = new com.google.c.a_2(dateStyle, timeStyle);
            typeAdapterList.add(aj.a(com.google.c.c.a_2.a(Date.class), dateTypeAdapter));
            typeAdapterList.add(aj.a(com.google.c.c.a_2.a(Timestamp.class), dateTypeAdapter));
            typeAdapterList.add(aj.a(com.google.c.c.a_2.a(java.sql.Date.class), dateTypeAdapter));
        }

        return new com.google.c.k(
                builder.a,
                builder.c,
                builder.d,
                builder.g,
                builder.k,
                builder.o_2,
                builder.m,
                builder.n,
                builder.l,
                builder.b,
                typeAdapterList
        );
    }

    @a.e
    @c.a.d
    public final SyncQueue provideTaskQueue(com.google.c.k gson, com.b.a.b_2 bus) {
        return SyncQueue.create(context, gson, bus);
    }

}
