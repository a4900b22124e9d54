/*
 * Finishes an export: closes the progress dialog, records a page view named after the file
 * extension, offers the file through the share chooser when it is a JPEG or PDF, then removes the
 * producer fragment. The target path's extension decides both the analytics page and the MIME
 * type.
 */
package net.seldalio.scanner.tasks.fragments;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.util.AnalyticsTracker;
import net.seldalio.scanner.export.ContextHolder;
import net.seldalio.scanner.ui.fragments.dialogs.ProcessingDialogFragment;
import net.seldalio.scannerfree.R;

final class ExportDoneRunnable implements Runnable {
    final ProducerTaskCallback callback;

    ExportDoneRunnable(ProducerTaskCallback producerTaskCallback) {
        callback = producerTaskCallback;
    }

    @Override
    public final void run() {
        // Set first so that, if the fragment is attached to an activity again, onAttach treats the
        // export as finished and removes the fragment.
        callback.fragment.finishPending = true;
        ProcessingDialogFragment f = (ProcessingDialogFragment)callback.fragment.getActivity().getSupportFragmentManager().findFragmentByTag("export_progress_dialog_tag");
        if (f != null) {
            f.dismiss();
        }
        ContextHolder contextHolder = new ContextHolder(callback.fragment.getActivity().getApplicationContext());
        String targetPath = callback.fragment.targetPath;
        // The extension is the text after the last dot, e.g. ".../Invoice-2.jpg" gives "jpg"; a
        // path without a dot yields the whole path. Matching is case-sensitive, so "PDF" gets no
        // MIME type.
        String[] split = targetPath.split("\\.");
        String s = split[split.length - 1];
        ScannerApplication application = (ScannerApplication) contextHolder.context.getApplicationContext();
        // Analytics are optional: with no tracker the page view is skipped.
        if (application.getAnalyticsTracker() != null) {
            AnalyticsTracker tracker = application.getAnalyticsTracker();
            tracker.tracker.trackPageView(tracker.getPagePrefix() + "exportedto/" + s);
        }
        if (s.equals("jpg") || s.equals("jpeg")) {
            s = "image/jpeg";
        } else if (s.equals("pdf")) {
            s = "application/pdf";
        } else {
            s = null;
        }
        // Only jpg, jpeg and pdf reach the share step; other extensions end without a chooser.
        if (s != null) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType(s);
            File file = new File(targetPath);
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("file").appendEncodedPath("/" + file.getAbsolutePath());
            Uri uri = builder.build();
            intent.putExtra("android.intent.extra.STREAM", uri);
            Intent chooser = Intent.createChooser(intent, contextHolder.context.getString(R.string.share));
            // FLAG_ACTIVITY_NEW_TASK is required because the chooser is started from the
            // application context, not from an activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            contextHolder.context.startActivity(chooser);
        }
        // The listener is cleared and the fragment removed whether or not the file was shared.
        callback.fragment.listener = null;
        callback.fragment.removeSelf();
    }
}
