package net.seldalio.scanner.export.pdf;

import java.io.File;

public final class PdfPage
{
	final File file;
	final int width;
	final int height;
	// 0: as given, 1: rotated, 2: rotated only for images wider than high
	final int orientation;
	
	int imageObjectId;
	int contentsObjectId;
	int pageObjectId;
	int fontObjectId;
	
	public PdfPage(File file, int width, int height, int orientation) {
		this.file = file;
		this.width = width;
		this.height = height;
		this.orientation = orientation;
	}
}
