/*
 * Builds a PDF in which each page shows one image file, copied unchanged into a DCTDecode stream,
 * scaled to fit and centred, with an optional title line. write first hands out four object ids
 * per page, then one for the catalog and one for the pages tree, so every reference can be written
 * before the object it names. Objects are then written through PdfWriter: catalog, pages tree,
 * then image, contents, font and page object for each page. The trailer closes the file.
 */
package net.seldalio.scanner.export.pdf;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import net.seldalio.scanner.util.BitmapUtils;

public final class PdfDocument
{
	public ArrayList<PdfPage> pages = new ArrayList<PdfPage>();
	
	int pagesObjectId;
	
	/**
	 * Starts at 0 so the first id is 1, leaving 0 for the free entry of the cross-reference table.
	 */
	private int objectCounter = 0;
	private int nextObjectId() {
		return ++objectCounter;
	}
	
	/**
	 * Needs page ids already assigned; for ids 3 and 7 it yields [3 0 R 7 0 R].
	 */
	private String buildKidsArray() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[");
		boolean first = true;
		for(PdfPage page: pages) {
			if(first) {
				first = false;
			}
			else {
				buffer.append(" ");
			}
			buffer.append(String.format("%d 0 R", page.pageObjectId));
		}
		buffer.append("]");
		
		return buffer.toString();
	}
	
	public final void write(File file, boolean withTitle) throws IOException {
		PdfWriter writer = new PdfWriter(file);
		
		writer.writeString("%PDF-1.2\r\n");
		writer.writeString("% created by Scanner for Android\n");
		
		// With two pages, ids 1 to 8 go to the pages, the catalog gets 9 and the pages tree 10.
		for(PdfPage page: pages) {
			page.imageObjectId = nextObjectId();
			page.contentsObjectId = nextObjectId();
			page.pageObjectId = nextObjectId();
			page.fontObjectId = nextObjectId();
		}
		
		int catalogObjectId = nextObjectId();
		{
			HashMap<String, String> dictionary = new LinkedHashMap<String, String>();
			dictionary.put("Type", "/Catalog");
			// catalogObjectId + 1 is what the next nextObjectId call returns, which is the pages
			// tree id below.
			dictionary.put("Pages", String.format("%d 0 R", catalogObjectId + 1));
			writer.beginObject(catalogObjectId, dictionary);
			writer.endObject();
		}
		
		int pagesObjectId = this.pagesObjectId = nextObjectId();
		{
			HashMap<String, String> dictionary = new LinkedHashMap<String, String>();
			String kidsArray = buildKidsArray();
			dictionary.put("Type", "/Pages");
			dictionary.put("Count", "" + pages.size());
			dictionary.put("Kids", kidsArray);
			writer.beginObject(pagesObjectId, dictionary);
			writer.endObject();
		}
		
		for(PdfPage page: pages) {
			// Only the header is decoded for pixel size, and the file length becomes the stream
			// Length because writeStream copies the file byte for byte.
			BitmapFactory.Options bounds = BitmapUtils.decodeBounds(page.file.getAbsolutePath());
			int imageWidth = bounds.outWidth;
			int imageHeight = bounds.outHeight;
			long imageSize = page.file.length();
			
			int pageWidth = 0;
			int pageHeight = 0;
			
			// 0: as given, 1: rotated, 2: rotated only for images wider than high
			switch(page.orientation) {
			case 0:
				pageWidth = page.width;
				pageHeight = page.height;
				break;
			case 1:
				pageWidth = page.height;
				pageHeight = page.width;
				break;
			case 2:
				if(imageWidth > imageHeight) {
					pageWidth = page.height;
					pageHeight = page.width;
				}
				else {
					pageWidth = page.width;
					pageHeight = page.height;
				}
				break;
			}
			
			int imageOffsetTop = 0;
			if(withTitle) {
				imageOffsetTop += 15; // room for the title line
			}
			

			// Takes the larger ratio so both sides fit. For a 1000 x 2000 image on a 600 x 815
			// page with a title, the ratios are 1.67 and 2000/800 = 2.5, so the scale is 2.5.
			float scaleFactor = Math.max(
					(float)imageWidth / pageWidth, // image width, page width
					(float)imageHeight / (pageHeight - imageOffsetTop) // image height, page height - <title>
			);
			
			// Continuing the example, 1000/2.5 and 2000/2.5 give 400 x 800.
			int scaledImageWidth = (int) Math.ceil(imageWidth / scaleFactor);
			int scaledImageHeight = (int) Math.ceil(imageHeight / scaleFactor);
			// PDF y runs upward from the bottom edge, so this offset keeps the 15 units below the
			// image free for the title drawn at 5 5. In the example, top is 15 + (815 - 15 -
			// 800)/2 = 15 and left is (600 - 400)/2 = 100.
			int translatedImageTop = imageOffsetTop + (pageHeight - imageOffsetTop - scaledImageHeight) / 2;
			int translatedImageLeft = (pageWidth - scaledImageWidth) / 2;
			
			int pageImageObjectId = page.imageObjectId;
			{
				HashMap<String, String> dictionary = new LinkedHashMap<String, String>();
				dictionary.put("Type", "/XObject");
				dictionary.put("Subtype", "/Image");
				dictionary.put("Width", "" + imageWidth);
				dictionary.put("Height", "" + imageHeight);
				dictionary.put("Length", "" + imageSize);
				dictionary.put("Filter", "/DCTDecode");
				dictionary.put("BitsPerComponent", "8");
				dictionary.put("ColorSpace", "/DeviceRGB");
				writer.beginObject(pageImageObjectId, dictionary);
				writer.writeStream(page.file);
				writer.endObject();
			}
			
			int contentObjectId = page.contentsObjectId;
			{
				// cm maps the image's unit square to the scaled size at that offset, so /image is
				// drawn 400 x 800 at 100, 15 in the example.
				String content = String.format("q %d 0 0 %d %d %d cm /image Do Q\r\n", scaledImageWidth, scaledImageHeight, translatedImageLeft, translatedImageTop);
				if(withTitle) {
					// The title text is drawn with font F1 at size 15, matching the reserved
					// offset.
					content += String.format("BT\r\n5 5 TD\r\n/F1 %d Tf\r\n(%s) Tj ET\r\n", 15, "Handy Scanner for Android");
				}
				HashMap<String, String> dictionary = new LinkedHashMap<String, String>();
				// Length counts characters, which equals bytes here because the content is plain
				// ASCII.
				dictionary.put("Length", "" + content.length());
				writer.beginObject(contentObjectId, dictionary);
				writer.writeString(String.format("stream\r\n%s\r\nendstream\r\n", content));
				writer.endObject();
			}
			
			int fontObjectId = page.fontObjectId;
			{
				// Written for every page, even without a title, because each page's resources
				// reference F1.
				HashMap<String, String> dictionary = new LinkedHashMap<String, String>();
				dictionary.put("Type", "/Font");
				dictionary.put("Subtype", "/Type1");
				dictionary.put("BaseFont", "/Times-Roman");
				writer.beginObject(fontObjectId, dictionary);
				writer.endObject();
			}
			
			int pageObjectId = page.pageObjectId;
			{
				// A null dictionary makes beginObject write only the object header, and the page
				// dictionary follows as preformatted text.
				writer.beginObject(pageObjectId, null);
				String pageDescriptor = String.format("<<\r\n" +
						"/Type /Page\r\n" +
						"/Parent %d 0 R\r\n" +
						"/Resources <<\r\n" +
						"/ProcSet [ /PDF /ImageC /Text ]\r\n" +
						"/XObject << /image %d 0 R >>\r\n" +
						"/Font << /F1 %d 0 R >>\r\n" +
						">>\r\n" +
						"/MediaBox [ 0 0 %d %d ]\r\n" +
						"/Contents %d 0 R\r\n" +
						">>\r\n", pagesObjectId, pageImageObjectId, fontObjectId, pageWidth, pageHeight, contentObjectId);
				
				writer.writeString(pageDescriptor);
				writer.endObject();				
			}
		}
		
		// The catalog is the document root.
		writer.writeTrailer(catalogObjectId);
	}
}
