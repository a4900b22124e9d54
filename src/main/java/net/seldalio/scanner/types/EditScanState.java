/*
 * Holds the edits chosen for one scan image: quarter-turn rotation, brightness, contrast, a scale
 * factor, an optional filter, detected corners and crop corners, plus the image name and an
 * optional sheet id. Brightness and contrast are stored in the range -0.5 to 0.5 but are set and
 * read as 0–100 percentages. Scaled corners are derived on demand from the stored corners. Because
 * it is Parcelable, writeToParcel and the private Parcel constructor must handle the fields in the
 * same order.
 */
package net.seldalio.scanner.types;

import android.os.Parcel;
import android.os.Parcelable;

import net.seldalio.scanner.imagecore.filters.Filter;

/**
 * Represents the editing state of a single scan.
 */
public class EditScanState implements Parcelable {
	/**
	 * Number of quarter turns. rotateLeft and rotateRight keep it in 0..3 when it starts there,
	 * and getRotationDegrees multiplies it by 90.
	 */
	private int rotation;
	/**
	 * Lies in -0.5..0.5 when set through setBrightness with a value from 0 to 100; the default 0.0
	 * reads back as 50 percent.
	 */
	private float brightness;
	private float contrast;
	private float scale;
	private Filter filter;
	private Quadrilateral corners;
	private Quadrilateral cropCorners;
	private final String name;
	private String sheetId;

	/**
	 * Creates a new {@link EditScanState} for the given name.
	 *
	 * @param name
	 *            Name of the image.
	 */
	public EditScanState( final String name ) {
		super();
		this.name = name;

		// create some default values
		rotation = 0;
		scale = 1.0f;
		filter = null;
		brightness = 0.0f;
		contrast = 0.0f;
	}

	/**
	 * The single-argument constructor leaves sheetId null; this one fills it in, and the parcel
	 * round trip carries it either way.
	 */
	public EditScanState( final String name, final String sheetId ) {
		this( name );
		this.sheetId = sheetId;
	}

	/**
	 * Restores an {@link EditScanState} from a {@link Parcel}.
	 *
	 * @param in
	 *            {@link Parcel} to read from.
	 */
	private EditScanState( final Parcel in ) {
		super();
		rotation = in.readInt();
		filter = in.readParcelable( Filter.class.getClassLoader() );
		brightness = in.readFloat();
		contrast = in.readFloat();
		corners = in.readParcelable( Quadrilateral.class.getClassLoader() );
		cropCorners = in.readParcelable( Quadrilateral.class.getClassLoader() );
		name = in.readString();
		scale = in.readFloat();
		sheetId = in.readString();
	}

	/**
	 * Returns a scaled copy, so the stored corners keep their coordinates; e.g. scale 2 turns a
	 * corner at (10, 5) into (20, 10). corners must be set first, since the copy reads its points.
	 */
	public final Quadrilateral getScaledCorners() {
		Quadrilateral scaledCorners = new Quadrilateral( corners );
		scaledCorners.scale( scale );
		return scaledCorners;
	}

	public final void setScale( final float s ) {
		scale = s;
	}

	public final void setRotation( final int i ) {
		rotation = i;
	}

	public final void setSheetId( final String s ) {
		sheetId = s;
	}

	public final void setFilter( final Filter f ) {
		filter = f;
	}

	public final void setCorners( final Quadrilateral q ) {
		corners = q;
	}

	/**
	 * Adding 3 modulo 4 steps back one quarter turn without going negative: 0 becomes 3, which
	 * getRotationDegrees reports as 270.
	 */
	public final void rotateLeft() {
		rotation = ( rotation + 3 ) % 4;
	}

	public final void setBrightness( final float b ) {
		// Maps a 0..100 percentage linearly onto -0.5..0.5: 0 gives -0.5, 50 gives 0.0 and 100
		// gives 0.5. Values outside 0..100 are not clamped.
		brightness = ( b / 100 * ( 0.5f - ( -0.5f ) ) ) + ( -0.5f );
	}

	public final void setCropCorners( final Quadrilateral q ) {
		cropCorners = q;
	}

	public final void rotateRight() {
		rotation = ( rotation + 1 ) % 4;
	}

	public final void setContrast( final float c ) {
		contrast = ( c / 100 * ( 0.5f - ( -0.5f ) ) ) + ( -0.5f );
	}

	public final int getRotationDegrees() {
		return rotation * 90;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final Quadrilateral getCorners() {
		return corners;
	}

	public final Quadrilateral getCropCorners() {
		return cropCorners;
	}

	public final String getName() {
		return name;
	}

	public final String getSheetId() {
		return sheetId;
	}

	public final Filter getFilter() {
		return filter;
	}

	public final int getBrightnessPercent() {
		// Inverse of setBrightness, (brightness + 0.5) * 100, truncated toward zero by the int
		// cast; e.g. 0.25 reads back as 75.
		return (int) ( ( ( brightness - ( -0.5f ) ) / ( 0.5f - ( -0.5f ) ) ) * 100 );
	}

	public final int getContrastPercent() {
		return (int) ( ( ( contrast - ( -0.5f ) ) / ( 0.5f - ( -0.5f ) ) ) * 100 );
	}

	public final float getBrightness() {
		return brightness;
	}

	public final float getContrast() {
		return contrast;
	}

	@Override
	public void writeToParcel( final Parcel dest, final int flags ) {
		dest.writeInt( rotation );
		dest.writeParcelable( filter, flags );
		dest.writeFloat( brightness );
		dest.writeFloat( contrast );
		dest.writeParcelable( corners, flags );
		dest.writeParcelable( cropCorners, flags );
		dest.writeString( name );
		dest.writeFloat( scale );
		dest.writeString( sheetId );
	}

	public static final Parcelable.Creator<EditScanState> CREATOR = new Parcelable.Creator<EditScanState>() {
		@Override
		public EditScanState createFromParcel( final Parcel in ) {
			return new EditScanState( in );
		}

		@Override
		public EditScanState[] newArray( final int size ) {
			return new EditScanState[size];
		}

	};

}
