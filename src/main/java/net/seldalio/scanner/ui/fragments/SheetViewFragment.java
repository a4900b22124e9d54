/*
 * Full-screen view of one sheet's scanned image. onCreateView looks up the image path
 * synchronously; when no path is found, it shows an error toast and finishes the activity. onStart
 * loads a sampled, rotated bitmap in the background through BitmapLoader into a TouchImageView,
 * showing the progress bar meanwhile. SheetViewLoadCallback receives the result. onStop clears the
 * view and recycles the bitmap.
 */
package net.seldalio.scanner.ui.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.seldalio.scanner.util.BitmapLoader;
import net.seldalio.scanner.util.BitmapUtils;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.ui.ScannerBaseFragment;
import net.seldalio.scanner.ui.widget.TouchImageView;
import net.seldalio.scannerfree.R;

public class SheetViewFragment extends ScannerBaseFragment {
    private String sheetId;
    private String documentId;
    TouchImageView imageView;
    ProgressBar progressBar;
    Bitmap bitmap;
    private String imagePath;
    private final BitmapLoader imageLoader = new BitmapLoader();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String scannedPath = null;
        View view = inflater.inflate(R.layout.fragment_sheet_view, null);
        progressBar = (ProgressBar) view.findViewById(R.id.camerapicture_loader);
        imageView = (TouchImageView) view.findViewById(R.id.camerapicture);
        Bundle args = getArguments();
        sheetId = args.getString("sheet_id");
        // Runs on the UI thread; the path is taken only when exactly one row matches the sheet id.
        Cursor scanCursor = getActivity().getContentResolver().query(SheetColumns.sheetUri(sheetId), null, null, null,
                null);
        if (scanCursor.getCount() == 1) {
            scanCursor.moveToFirst();
            scannedPath = scanCursor.getString(scanCursor.getColumnIndex("sheet_image_scanned"));
        }
        scanCursor.close();
        imagePath = scannedPath;
        documentId = args.getString("document_id");
        // Null when no single row matched or the stored column value is null.
        if (imagePath == null) {
            Toast.makeText(getActivity(), getString(R.string.error_bitmap_not_found), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Releases a bitmap left from an earlier start before a new one is loaded.
        if (bitmap != null) {
            bitmap.recycle();
        }
        SheetViewLoadCallback callback = new SheetViewLoadCallback(this);
        // Sampling options come from BitmapUtils.sampleOptions for this file with 1500; the loader
        // also receives the rotation value from BitmapUtils.exifRotation.
        BitmapFactory.Options options = BitmapUtils.sampleOptions(imagePath, 1500);
        int rotation = BitmapUtils.exifRotation(imagePath);
        // Progress is shown and the image hidden until the callback delivers the bitmap.
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        imageLoader.load(imagePath, null, options, callback, rotation);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The view is cleared before recycling, so it does not keep drawing a recycled bitmap.
        imageView.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Nulled outside the if, so a reference that was already recycled is dropped as well.
        bitmap = null;
    }
}
