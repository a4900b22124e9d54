/*
 * Runs one export request and reports the outcome in a TaskResult. taskType 1 builds a PDF from
 * scanned sheet images, taskType 2 copies one sheet's scanned image file, and any other value
 * returns null. Page size and layout come from the default shared preferences, and each sheet row
 * becomes one PdfPage.
 */
package net.seldalio.scanner.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;

import net.seldalio.scanner.export.pdf.PdfDocument;
import net.seldalio.scanner.export.pdf.PdfPage;
import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.model.SheetColumns;
import net.seldalio.scanner.util.CallbackTask;
import net.seldalio.scanner.util.Logs;
import net.seldalio.scanner.util.ScanPaths;

public class ExportTask extends CallbackTask {
    private static final String TAG = Logs.tagFor(ExportTask.class);
    private final Context context;

    public ExportTask(final Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(final Object[] args) {
        // Only the first ExportParams is used.
        final ExportParams params = ((ExportParams[]) args)[0];
        TaskResult result = null;

        // 1: export as PDF, 2: copy the scanned image of a single sheet
        switch (params.taskType) {
            case 1:
                result = exportDocument(params);
                break;
            case 2:
                result = copyScannedImage(params);
                break;
        }

        return result;
    }

    private TaskResult exportDocument(final ExportParams params) {
        final TaskResult result = new TaskResult();
        final String exportId = params.exportId;
        final String outputPath = params.outputPath;

        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor sheets;

        // 1: all sheets of the document, otherwise a single sheet
        if (params.exportType == 1) {
            // Ascending sheet_ordinal sets the page order in the PDF.
            sheets = contentResolver.query(DocumentColumns.sheetsUriForDocument(exportId),
                    null, null, null, "sheet_ordinal ASC");
        } else {
            // Any other exportType treats exportId as a sheet id, so the PDF holds that sheet
            // alone.
            sheets = contentResolver.query(SheetColumns.sheetUri(exportId), null, null, null, null);
        }

        final PdfDocument pdfDocument = new PdfDocument();
        final String pageSizePref = PreferenceManager.getDefaultSharedPreferences(context).getString
                ("preferences_page_size", "595x842");
        // Expects WIDTHxHEIGHT: the default "595x842" gives width 595 and height 842, and a value
        // without two integers around the x throws.
        final String[] size = pageSizePref.split("x");
        final int width = Integer.parseInt(size[0]);
        final int height = Integer.parseInt(size[1]);
        final String layoutPref = PreferenceManager.getDefaultSharedPreferences(context).getString
                ("preferences_page_layout", "auto");
        int layout;

        // 0: portrait, 1: landscape, 2: auto
        if (layoutPref.equals("portrait")) {
            layout = 0;
        } else if (layoutPref.equals("landscape")) {
            layout = 1;
        } else {
            layout = 2;
        }

        // The column index is looked up once, before the loop, and reused for every row.
        final int scannedIndex = sheets.getColumnIndex("sheet_image_scanned");

        while (sheets.moveToNext()) {
            final String fileName = sheets.getString(scannedIndex);
            final PdfPage page = new PdfPage(new File(fileName), width, height, layout);

            pdfDocument.pages.add(page);
        }
        sheets.close();

        try {
            // fitToPage goes to the writer; only an IOException becomes success false, and other
            // exceptions propagate.
            pdfDocument.write(new File(outputPath), params.fitToPage);
        } catch (IOException e) {
            result.success = false;
            return result;
        }

        result.success = true;

        return result;
    }

    private TaskResult copyScannedImage(final ExportParams params) {
        final TaskResult result = new TaskResult();

        final ContentResolver contentResolver = context.getContentResolver();
        final Cursor sheet = contentResolver.query(SheetColumns.sheetUri(params.exportId), null, null,
                null, null);

        // A null cursor or a missing row skips the copy.
        if (sheet != null && sheet.moveToNext()) {
            final int scannedIndex = sheet.getColumnIndex("sheet_image_scanned");
            final String fileName = sheet.getString(scannedIndex);
            // The cursor is closed before copying, so only the path string is kept.
            sheet.close();

            try {
                ScanPaths.copyFile(fileName, params.outputPath);
            } catch (IOException e) {
                result.success = false;
                return result;
            }
        }

        result.success = true;

        return result;
    }
}
