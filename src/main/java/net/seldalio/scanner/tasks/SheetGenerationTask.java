/*
 * Turns a scan workload into stored sheets. For each edit state it puts the original image into
 * the document's session folder, loads it through the native image core at a reduced sample,
 * corrects perspective with the scaled corners, rotates it, adjusts brightness and contrast, and
 * writes the scanned image and two thumbnails. New documents and new sheets get content provider
 * rows. Progress is published in three steps per sheet, counted by sheetIndex across the task.
 * Afterwards the document thumbnail points at the first sheet's micro thumbnail, the document is
 * queued for sync and sheet observers are notified. The result is the document id, or null if any
 * sheet failed with an IOException.
 */
package net.seldalio.scanner.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.UUID;

import net.seldalio.scanner.ScannerApplication;
import net.seldalio.scanner.util.AnalyticsTracker;
import net.seldalio.scanner.util.BitmapUtils;
import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;
import net.seldalio.scanner.imagecore.NativeImage;
import net.seldalio.scanner.imagecore.NativeImageCore;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.sync.SyncScheduler;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.types.WorkLoadState;

public class SheetGenerationTask extends CallbackTask {
  public static final String LOG_TAG = Logs.tagFor(SheetGenerationTask.class);

  private final Context            context;
  /**
   * Maps the scan quality preference to a factor: "medium" (the default) gives 2, "high" gives 1,
   * and any other value gives 4.
   */
  private final int                downsampleFactor;
  /**
   * Read as a string preference defaulting to "90" and parsed, so a non-numeric value makes the
   * constructor throw NumberFormatException.
   */
  private final int                exportQuality;
  private final NativeImageCore    imageCore;
  /**
   * Counts the sheets this task has processed successfully; it is never reset and drives both the
   * progress values and which sheet counts as first.
   */
  private       int                sheetIndex;

  public SheetGenerationTask(Context context) {
    this.context = context;
    this.sheetIndex = 0;

    String scanQuality = PreferenceManager.getDefaultSharedPreferences(this.context).getString("preferences_scan_quality",
                                                                                               "medium");
    downsampleFactor = scanQuality.equals("medium") ? 2 : scanQuality.equals("high") ? 1 : 4;

    exportQuality = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this.context).getString("preferences_export_quality",
                                                                                                           "90"));

    imageCore = NativeImageCore.getInstance();
  }

  /**
   * Handles one workload: it creates the document when needed, processes each state in order, and
   * records failures without stopping, so later sheets are still processed after one fails.
   */
  private String processWorkload(WorkLoadState workloadState, String name) {
    String documentId = workloadState.getDocumentId();
    String firstSheetId = null;
    boolean failed = false;

    // A null document id means a new document: it gets a random UUID, equal changed and created
    // timestamps, is not starred, and gets a placeholder thumbnail path that is replaced once a
    // sheet succeeds.
    if (documentId == null) {
      String timestamp = "" + Calendar.getInstance().getTimeInMillis();
      documentId = UUID.randomUUID().toString();

      Logs.debug(LOG_TAG, "Adding document to provider");
      ContentValues values = new ContentValues();
      values.put("document_id", documentId);
      values.put("document_name", name);
      values.put("document_changed_timestamp", timestamp);
      values.put("document_created_timestamp", timestamp);
      values.put("document_is_starred", "0");
      values.put("document_current_thumb",
                 ScanPaths.getSessionDir(documentId) + "-thumb-micro.jpg");

      Uri uri = context.getContentResolver().insert(DocumentColumns.documentsUri, values);
      Logs.debug(LOG_TAG, "Inserted document with URI: " + uri);

      // The session directory must exist before any original image is copied or moved into it.
      ScanPaths.ensureDirectory(ScanPaths.getSessionDir(documentId));
    }

    long workloadStart = System.currentTimeMillis();
    for (EditScanState state : workloadState.getStates()) {
      // Sheet i reports i*3 at its start and i*3+3 when done, so the second sheet publishes 3, 4,
      // 5 and 6.
      publishProgress(new Integer[]{sheetIndex * 3});
      long sheetStart = System.currentTimeMillis();

      try {
        File file = null;
        String sheetId;
        // A new sheet gets a fresh UUID, and its source image is placed at the original-image
        // path; an existing sheet already has its original there.
        if (state.getSheetId() == null) {
          sheetId = UUID.randomUUID().toString();
          String src = state.getName();
          String dst = ScanPaths.originalImagePath(documentId, sheetId);
          file = new File(dst);

          // A source outside the scan root is copied and stays where it is; one inside the root is
          // moved with renameTo.
          if (!ScanPaths.isInRootDir(state.getName())) {
            ScanPaths.copyFile(src, dst);
          } else {
            (new File(src)).renameTo(file);
          }
        } else {
          sheetId = state.getSheetId();
        }

        // Instrumentation
        AnalyticsTracker tracker = ((ScannerApplication) context.getApplicationContext()).getAnalyticsTracker();
        // Analytics are optional: when a tracker exists it records the filter name and whether the
        // detected corners equal the crop corners.
        if (tracker != null) {
          String filterName = context.getString(state.getFilter().getNameResId());
          tracker.tracker.trackPageView(tracker.getPagePrefix() + "filterapplied/" + filterName);
          boolean usedDetectedCorners = state.getCorners().equals(state.getCropCorners());
          tracker.tracker.trackPageView(tracker.getPagePrefix() + "useddetectedcorners/" + String.valueOf(usedDetectedCorners));
        }

        String path = ScanPaths.originalImagePath(documentId, sheetId);

        BitmapFactory.Options options = BitmapUtils.decodeBounds(path);
        double areaMax = options.outWidth * options.outHeight;
        int sample = 1;
        // Only images larger than 2202009 pixels are subsampled, and never at high quality. For a
        // 3264x2448 image (7,990,272 pixels), medium gives ceil(7990272/8388608*2) = ceil(1.905) =
        // 2, and low gives ceil(3.81) = 4.
        if ((areaMax > 2202009) && (downsampleFactor != 1)) {
          if (downsampleFactor == 2) {
            sample = (int) Math.ceil(areaMax / (1024 * 8192) * 2);
          } else if (downsampleFactor == 4) {
            sample = (int) Math.ceil(areaMax / (1024 * 8192) * 4);
          }
        }
        NativeImage originalImage = imageCore.nativeReadImage(path, sample);
        Quadrilateral quad = state.getScaledCorners();

        // The scale is the ratio of the loaded image's longer side to the file's longer side. For
        // a 3264-pixel file loaded at 1632 pixels, the corners are multiplied by 0.5 so they match
        // the loaded pixels.
        float scale = (float) Math.max(originalImage.getWidth(), originalImage.getHeight()) / Math.max(options.outHeight,
                                                                                                       options.outWidth);
        quad.scale(scale);

        long st = System.currentTimeMillis();
        NativeImage corrected = NativeImageCore.getInstance().correctPerspectiveImage(originalImage,
                                                                                                       quad);
        long et = System.currentTimeMillis();
        Logs.debug(LOG_TAG, "Time spent doing perpective correction " + (et - st));
        // Each native image is released once its successor exists. corrected is released here only
        // when rotation made a new image; otherwise it is the same object as rotatedImage and is
        // released after writing.
        originalImage.release();

        NativeImage rotatedImage = corrected;
        if (state.getRotationDegrees() != 0) {
          rotatedImage = imageCore.nativeRotateImage(corrected,
                                                     state.getRotationDegrees());
          corrected.release();
        }

        publishProgress(new Integer[]{sheetIndex * 3 + 1});
        st = System.currentTimeMillis();
        // Filters are applied in place
        NativeImageCore.getInstance().adjustBrightnessContrast(rotatedImage,
                                                               state);
        et = System.currentTimeMillis();
        Logs.debug(LOG_TAG, "Time spent applying filters " + (et - st));
        // The scanned image is written at exportQuality, and the thumbnails below are decoded back
        // from this file.
        NativeImageCore.getInstance().nativeWriteImage(rotatedImage,
                                                       ScanPaths.scannedImagePath(documentId,
                                                                                  sheetId),
                                                                                  exportQuality);
        rotatedImage.release();

        publishProgress(new Integer[]{sheetIndex * 3 + 2});

        Logs.debug(LOG_TAG, "Generating thumbnails");
        Logs.debug(LOG_TAG, "Loading original bitmap");

        st = System.currentTimeMillis();

        // The large thumbnail decodes the scanned file sampled toward 400, then scales it so the
        // longer side is 400; an 800x1000 bitmap gives ratio 0.4 and 320x400.
        int thumbSize = 400;
        File thumbFile = new File(ScanPaths.thumbLargePath(documentId, sheetId));
        path = ScanPaths.scannedImagePath(documentId, sheetId);
        options = BitmapUtils.sampleOptions(path, thumbSize);
        Bitmap bmp = BitmapFactory.decodeFile(path, options);

        float ratio = (float) thumbSize / Math.max(bmp.getWidth(), bmp.getHeight());
        int w = (int) (bmp.getWidth() * ratio);
        int h = (int) (bmp.getHeight() * ratio);
        writeThumbnail(bmp, w, h, thumbFile, false);

        // The micro thumbnail is a 96x96 crop of the same decoded bitmap.
        thumbSize = 96;
        thumbFile = new File(ScanPaths.thumbMicroPath(documentId, sheetId));
        writeThumbnail(bmp, thumbSize, thumbSize, thumbFile, true);

        // The bitmap is recycled only after both thumbnails have been made from it.
        bmp.recycle();

        et = System.currentTimeMillis();
        Logs.debug(LOG_TAG, "Time spent generating thumbnails " + (et - st));
        Logs.debug(LOG_TAG, "Thumbnail generation done");
        publishProgress(new Integer[]{sheetIndex * 3 + 3});

        // Only new sheets get a provider row, inserted after all their files exist; existing
        // sheets only have their files regenerated.
        if (state.getSheetId() == null) {
          Logs.debug(LOG_TAG,
                     "Adding sheet " + sheetId + " to document" + documentId);
          ContentValues sheetValues = new ContentValues();
          sheetValues.put("sheet_id", sheetId);
          sheetValues.put("document_id", documentId);
          sheetValues.put("sheet_image_original",
                          ScanPaths.originalImagePath(documentId, sheetId));
          sheetValues.put("sheet_image_scanned",
                          ScanPaths.scannedImagePath(documentId, sheetId));
          sheetValues.put("sheet_image_thumbnail_large",
                          ScanPaths.thumbLargePath(documentId, sheetId));
          sheetValues.put("sheet_image_thumbnail_micro",
                          ScanPaths.thumbMicroPath(documentId, sheetId));
          sheetValues.put("sheet_created_timestamp", "0");

          Uri uri = context.getContentResolver().insert(SheetColumns.sheetsUri,
                                                        sheetValues);
          Logs.debug(LOG_TAG, "Inserted sheet with URI: " + uri);
        }

        // Set only for the first sheet that succeeds, because a failed sheet does not advance
        // sheetIndex.
        firstSheetId = (sheetIndex == 0) ? sheetId : firstSheetId;

        sheetIndex++;
      } catch (IOException e) {
        e.printStackTrace();
        // A failed sheet does not advance sheetIndex, so the next sheet publishes the same
        // progress values again.
        failed = true;
      }

      long sheetEnd = System.currentTimeMillis();
      Logs.debug(LOG_TAG, "Time spent processing sheet " + (sheetEnd - sheetStart));
    }

    long workloadEnd = System.currentTimeMillis();
    Logs.debug(LOG_TAG, "Time spent processing workload " + (workloadEnd - workloadStart));

    // The document keeps its placeholder thumbnail unless at least one sheet succeeded.
    if (firstSheetId != null) {
      Uri docUri = DocumentColumns.documentUri(documentId);
      ContentValues values = new ContentValues();
      values.put("document_current_thumb",
                 ScanPaths.thumbMicroPath(documentId, firstSheetId));
      context.getContentResolver().update(docUri, values, null, null);
    }

    // The document is queued for sync and observers are notified even when a sheet failed.
    SyncScheduler.getInstance(context).enqueueDocument(context, documentId);
    context.getContentResolver().notifyChange(DocumentColumns.sheetsUriForDocument(documentId),
                                              null);

    // a page that could not be written fails the save: the activity reports it instead of showing the document
    return failed ? null : documentId;
  }

  /**
   * Crops bmp to w by h with ThumbnailUtils. Micro thumbnails pass through
   * BitmapUtils.toMicroThumbnail and are saved as PNG; large ones are saved as JPEG at quality 90.
   * Intermediate bitmaps are recycled only when they are not bmp itself, leaving bmp to the
   * caller.
   */
  private static void writeThumbnail(Bitmap bmp,
                                     int w, int h,
                                     File thumbFile,
                                     boolean isMicro) throws IOException {
    Logs.debug(LOG_TAG, "Generating " + w + "x" + h + " thumb");
    Bitmap originalBmp = ThumbnailUtils.extractThumbnail(bmp,
                                                         w,
                                                         h);
    Bitmap ret = null;
    if (isMicro) {
      ret = BitmapUtils.toMicroThumbnail(originalBmp);
      if (originalBmp != bmp && !originalBmp.isRecycled()) {
        originalBmp.recycle();
      }
    } else {
      ret = originalBmp;
    }

    FileOutputStream fos = new FileOutputStream(thumbFile);
    ret.compress((isMicro) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, fos);
    fos.close();
    if (ret != bmp && !ret.isRecycled()) {
      ret.recycle();
    }
    Logs.debug(LOG_TAG, "Generated " + w + "x" + h + " thumb");
  }

  @Override
  protected Object doInBackground(Object[] params) {
    // Only the first WorkLoadParams element is processed.
    WorkLoadParams[] data = (WorkLoadParams[]) params;
    return processWorkload(data[0].state, data[0].documentName);
  }
}
