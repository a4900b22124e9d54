/*
 * Writes a PDF file in sequence through a buffered stream, counting every byte in byteCount so
 * that beginObject can record where each object starts. writeTrailer must be called last. It emits
 * the cross-reference table from those offsets in ascending id order, then the trailer and a
 * startxref pointing at the table, and closes the stream. writeString and writeStream are the only
 * methods that advance byteCount.
 */
package net.seldalio.scanner.export.pdf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class PdfWriter {
	private BufferedOutputStream out;
	
	private int byteCount = 0;
	/**
	 * Sorted by id so the xref lines come out in object number order, starting at 1.
	 */
	private TreeMap<Integer, Long> objectOffsets = new TreeMap<Integer, Long>();
	
	public PdfWriter(File file) throws FileNotFoundException {
		out = new BufferedOutputStream(new FileOutputStream(file));
	}
	
	public final void endObject() throws IOException {
		writeString(String.format("endobj\r\n"));
	}
	
	public final void writeTrailer(int rootObjectId) throws IOException {
		long xref = byteCount;
		// The count is one more than the objects because entry 0 is the fixed free entry written
		// here.
		writeString(String.format("xref\r\n0 %d\n0000000000 65535 f\r\n", objectOffsets.size() + 1));
		for(Map.Entry<Integer, Long> object: objectOffsets.entrySet()) {
			writeString(String.format("%010d 00000 n\r\n", object.getValue()));
		}
		writeString(String.format("trailer\r\n<<\r\n/Size %d\r\n/Root %d 0 R\r\n>>\r\n", objectOffsets.size() + 1, rootObjectId));
		writeString(String.format("startxref\r\n%d\r\n%%%%EOF\r\n", xref));
		
		out.flush();
		out.close();
	}
	
	public final void beginObject(int objectId, HashMap<String, String> dictionary) throws IOException {
		// Records the offset before the header is written, so it points at the "N 0 obj" line.
		objectOffsets.put(objectId, (long) byteCount);
		
		writeString(String.format("%d 0 obj\r\n", objectId));
		if(dictionary != null && dictionary.size() > 0) {
			writeString(String.format("<<\r\n"));
			for(Map.Entry<String, String> entry: dictionary.entrySet()) {
				writeString(String.format("/%s %s\r\n", entry.getKey(), entry.getValue()));
			}
			writeString(String.format(">>\r\n"));
		}
	}
	
	public final void writeStream(File source) throws IOException {
		writeString("stream\r\n");
		
		byte[] buffer = new byte[8096];
		BufferedInputStream in = new BufferedInputStream(
				new FileInputStream(source)
		);
		
		try {
			for(int i; (i = in.read(buffer)) != -1;) {
				// Counts each chunk as it is copied, keeping later offsets exact for binary data.
				byteCount += i;
				out.write(buffer, 0, i);
			}
		}
		finally {
			in.close();
		}
		
		writeString("\r\nendstream\r\n");
	}
	
	public final void writeString(String string) throws IOException {
		// Encoded with the platform default charset, and the encoded bytes are what is counted.
		byte[] bytes = string.getBytes();
		byteCount += bytes.length;
		out.write(bytes);		
	}
}
