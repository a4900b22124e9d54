/*
 * Supplies one SheetViewFragment per sheet of the activity's document to its view pager.
 * Constructing the adapter starts loader 0, whose cursor of the document's sheets, ordered by
 * sheet_ordinal, refills sheetIds in onLoadFinished. The pager is then told the data changed and
 * jumps to the sheet the activity asked for. Until that first load finishes the list is empty, so
 * getCount is zero.
 */
package net.seldalio.scanner;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import net.seldalio.scanner.model.DocumentColumns;
import net.seldalio.scanner.ui.fragments.SheetViewFragment;

final class SheetPagerAdapter extends FragmentPagerAdapter implements LoaderManager.LoaderCallbacks
{
	final SheetViewActivity activity;
	
	private List<String> sheetIds = new ArrayList<String>();
	
	public SheetPagerAdapter(SheetViewActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
		
		// Loader id 0 with this adapter as callbacks; its result arrives in onLoadFinished.
		activity.getSupportLoaderManager().initLoader(0, null, this);
	}
	
	public final String getCurrentSheetId() {
		// The pager position indexes sheetIds directly, so this throws while the list is still
		// empty.
		return sheetIds.get(activity.viewPager.getCurrentItem());
	}
	
	@Override
	public final int getCount() {
		return sheetIds.size();
	}
	
	@Override
	public final Fragment getItem(int position) {
		Fragment fragment = new SheetViewFragment();
		Bundle args = new Bundle();
		args.putString("document_id", activity.documentId);
		args.putString("sheet_id", sheetIds.get(position));
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(
				activity,
				DocumentColumns.sheetsUriForDocument(activity.documentId),
				null, null, null, "sheet_ordinal ASC"
		);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor)data;
		// Stays 0 when the activity's sheetId is not in the cursor, so the pager opens at the
		// first sheet.
		int index = 0;
		
		sheetIds.clear();
		// Rewinds to before the first row so the loop reads every row, whatever position the
		// cursor was left at.
		cursor.moveToPosition(-1);
		
		while(cursor.moveToNext()) {
			String sheetId = cursor.getString(cursor.getColumnIndex("sheet_id"));
			sheetIds.add(sheetId);
			if(sheetId.equals(activity.sheetId)) {
				index = sheetIds.size() - 1;
			}
		}
		notifyDataSetChanged();
		
		// open at the sheet, not with a scroll from the first page: a swipe while it settles starts from the wrong page
		activity.viewPager.setCurrentItem(index, false);
	}

	@Override
	public final void onLoaderReset(Loader loader) {
	}

}
