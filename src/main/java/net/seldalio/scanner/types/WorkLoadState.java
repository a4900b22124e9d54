/*
 * Keeps one EditScanState per image of a document in a fixed array, with a cursor index that next
 * and previous move within 0..count-1. getCurrent returns the state at that cursor, the scan being
 * edited. It is Parcelable, writing the states array, count, index and document id in the order
 * the Parcel constructor reads them back.
 */
package net.seldalio.scanner.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Represents a set of scans that are edited one after another.
 */
public class WorkLoadState implements Parcelable {
	private final EditScanState[] states;
	private final int count;
	private int index;
	private final String documentId;

	/**
	 * Each name gets a fresh EditScanState with default edits and no sheet id, and the cursor
	 * starts at the first scan.
	 */
	public WorkLoadState( final String[] names, final String documentId ) {
		super();
		count = names.length;
		index = 0;
		this.documentId = documentId;
		states = new EditScanState[count];
		for ( int i = 0; i < count; ++i ) {
			states[i] = new EditScanState( names[i] );
		}
	}

	private WorkLoadState( final Parcel in ) {
		final Parcelable[] deparcelled = in.readParcelableArray( EditScanState.class.getClassLoader() );
		states = new EditScanState[deparcelled.length];
		System.arraycopy( deparcelled, 0, states, 0, deparcelled.length );
		count = in.readInt();
		index = in.readInt();
		documentId = in.readString();
	}

	/**
	 * sheetIds is read at each index of filenames, so it needs at least as many entries; extra ids
	 * are ignored.
	 */
	public WorkLoadState( final ArrayList<String> filenames, final ArrayList<String> sheetIds, final String documentId ) {
		super();
		count = filenames.size();
		index = 0;
		this.documentId = documentId;
		states = new EditScanState[count];
		for ( int i = 0; i < filenames.size(); ++i ) {
			states[i] = new EditScanState( filenames.get( i ), sheetIds.get( i ) );
		}
	}

	public final String getDocumentId() {
		return documentId;
	}

	public final int getCount() {
		return count;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Needs at least one scan: with count 0, index 0 lies outside the empty array.
	 */
	public final EditScanState getCurrent() {
		return states[index];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * True while the cursor is before the last scan; with three scans it is true at index 0 and 1
	 * and false at 2.
	 */
	public final boolean hasNext() {
		return index < count - 1;
	}

	/**
	 * Stays on the last scan instead of moving past it, so calling next at the end has no effect.
	 */
	public final void next() {
		if ( index < count - 1 ) {
			index++;
		}
	}

	public final void previous() {
		if ( index > 0 ) {
			index--;
		}
	}

	/**
	 * Returns the internal array itself, so changes to its elements change this workload.
	 */
	public final EditScanState[] getStates() {
		return states;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeParcelableArray( states, flags );
		dest.writeInt( count );
		dest.writeInt( index );
		dest.writeString( documentId );
	}

	public static final Parcelable.Creator<WorkLoadState> CREATOR = new Parcelable.Creator<WorkLoadState>() {
		@Override
		public WorkLoadState createFromParcel( final Parcel in ) {
			return new WorkLoadState( in );
		}

		@Override
		public WorkLoadState[] newArray( final int size ) {
			return new WorkLoadState[size];
		}

	};
}
