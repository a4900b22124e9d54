/*
 * Tests the native image core on drawn photos where every expected corner and pixel is known: a
 * 300x420 page projected onto an 800x600 noisy table. pageCorners computes where the page's
 * corners land, and photo draws the scene through a matrix that maps the flat page onto those
 * corners. detect runs CornerDetectionTask to get the quadrilateral that straightening, saving and
 * sheet generation then use. Results are checked by sampling at page coordinates with at and
 * judging pixels with luma or white. Straightening, filters, rotation, sampled reading and JPEG
 * writing are each covered, and most tests build on detect, so a detection fault shows up in
 * several of them.
 */
package net.seldalio.scanner.imagecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import net.seldalio.scanner.imagecore.filters.ColorFilter;
import net.seldalio.scanner.imagecore.filters.ContrastNormalizationFilter;
import net.seldalio.scanner.imagecore.filters.Filter;
import net.seldalio.scanner.imagecore.filters.GrayscaleFilter;
import net.seldalio.scanner.imagecore.filters.NoneFilter;
import net.seldalio.scanner.imagecore.filters.PrintReadyEconomyFilter;
import net.seldalio.scanner.imagecore.filters.PrintReadyFilter;
import net.seldalio.scanner.postprocessing.Photos;
import net.seldalio.scanner.tasks.CornerDetectionTask;
import net.seldalio.scanner.tasks.SaveImageParams;
import net.seldalio.scanner.tasks.SaveImageTask;
import net.seldalio.scanner.types.EditScanState;
import net.seldalio.scanner.types.Quadrilateral;
import net.seldalio.scanner.util.TaskListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image core (libscanner) on drawn photos: a light page, tilted in perspective, on a dark table. */
@RunWith(RobolectricTestRunner.class)
public class ImageCoreTest {
	/**
	 * Photo size is W x H and page size is PW x PH; drawing and the at sampler both work in PW x
	 * PH page coordinates.
	 */
	private static final int W = 800, H = 600, PW = 300, PH = 420;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Corners TL,TR,BR,BL (x,y) of the PW x PH page, turned by 8° and tilted back by 20°, seen by a camera centred on the photo. */
	private static float[] pageCorners() {
		// Eight floats hold x then y for TL, TR, BR, BL, the order setPolyToPoly and assertCorners
		// read.
		float[] q = new float[8];
		double[] px = {-PW / 2., PW / 2., PW / 2., -PW / 2.}, py = {-PH / 2., -PH / 2., PH / 2., PH / 2.};
		double b = Math.toRadians(8), a = Math.toRadians(20);
		for (int i = 0; i < 4; i++) {
			// Turns the centred corner by b in the page's own plane.
			double x = px[i] * Math.cos(b) - py[i] * Math.sin(b), y = px[i] * Math.sin(b) + py[i] * Math.cos(b);
			// The page sits 1000 from the camera, and the tilt by a pushes its lower half
			// (positive y) farther away, so the bottom edge comes out shorter.
			double z = 1000 + y * Math.sin(a);
			// Projects with focal length 1100 around the photo centre (400, 300). For TL (-150,
			// -210): turned to (-119.3, -228.8), z is about 921.7, giving roughly (257.6, 43.4).
			q[2 * i] = (float) (W / 2 + 1100 * x / z);
			q[2 * i + 1] = (float) (H / 2 + 1100 * y * Math.cos(a) / z);
		}
		return q;
	}

	/** A noisy dark table and, if asked, the page: shaded paper, a dark mark top left, a red stamp top right, text lines. */
	private static Bitmap photo(boolean page) {
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		int[] px = new int[W * H];
		// A fixed seed gives identical table noise on each call, so separate photo(true) calls
		// produce the same pixels.
		Random r = new Random(1);
		for (int i = 0; i < px.length; i++) {
			int v = r.nextInt(20);
			// Table browns range from (50,40,30) to (69,59,49), far darker than the paper.
			px[i] = Color.rgb(50 + v, 40 + v, 30 + v);
		}
		bmp.setPixels(px, 0, W, 0, 0, W, H);
		if (page) {
			Canvas c = new Canvas(bmp);
			Matrix m = new Matrix();
			// Maps the page rectangle onto the projected corners; after concat, anything drawn in
			// page coordinates appears tilted in the photo.
			m.setPolyToPoly(new float[] {0, 0, PW, 0, PW, PH, 0, PH}, 0, pageCorners(), 0, 4);
			c.concat(m);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Paper shades from (235,230,220) at the top to (180,175,165) at the bottom, uneven
			// lighting for the filters to even out.
			p.setShader(new LinearGradient(0, 0, 0, PH, Color.rgb(235, 230, 220), Color.rgb(180, 175, 165), Shader.TileMode.CLAMP));
			c.drawRect(0, 0, PW, PH, p);
			p.setShader(null);
			p.setColor(Color.rgb(30, 30, 40));
			// The dark mark covers page (20..80, 20..80) and is sampled at (50,50).
			c.drawRect(20, 20, 80, 80, p);
			// Text lines are 8 high, every 30 from 120 to 390. The sample (150,364) falls on the
			// 360..368 line, (150,124) on the first line, and (150,380) and (150,100) on paper.
			for (int y = 120; y < 400; y += 30) {
				c.drawRect(30, y, 270, y + 8, p);
			}
			p.setColor(Color.rgb(190, 60, 60));
			// The red stamp covers (200..280, 20..80) and is sampled at (240,50).
			c.drawRect(200, 20, 280, 80, p);
		}
		return bmp;
	}

	/** Runs corner detection as CornerProcessingFragment does and returns what its listener gets. */
	private static Quadrilateral detect(Bitmap photo) throws Exception {
		// A one-slot array lets the anonymous listener hand its result out.
		final Quadrilateral[] result = new Quadrilateral[1];
		CornerDetectionTask task = new CornerDetectionTask();
		task.addListener(new TaskListener<Object, Quadrilateral>() {
			public void onStart() {}
			public void onResult(Quadrilateral q) { result[0] = q; }
			public void onProgress(Object... progress) {}
		});
		task.execute(new Bitmap[] {photo});
		// get only waits for the background work; idling the main looper then runs the result
		// delivery queued there, which fills result[0].
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	private static void assertCorners(Quadrilateral q, float[] xy, float tolerance) {
		for (int i = 0; i < 4; i++) {
			assertEquals("x" + i, xy[2 * i], q.getPoint(i).x, tolerance);
			assertEquals("y" + i, xy[2 * i + 1], q.getPoint(i).y, tolerance);
		}
	}

	/** The pixel of a straightened page at page coordinates (x, y). */
	private static int at(Bitmap page, float x, float y) {
		// Scales page coordinates to the bitmap's actual size, so the same feature is hit at any
		// output size: in a 150-wide bitmap, page x 240 is pixel 120.
		return page.getPixel((int) (x * page.getWidth() / PW), (int) (y * page.getHeight() / PH));
	}

	private static int luma(int c) {
		// Uses the 0.299/0.587/0.114 weights in integer thousandths; pure red (255,0,0) gives 76.
		return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
	}

	private static boolean white(int c) {
		// Passes only near-white pixels; the shaded paper's lower colour (180,175,165) fails.
		return Color.red(c) >= 240 && Color.green(c) >= 240 && Color.blue(c) >= 240;
	}

	/** The filter screen's preview: the filter, then brightness and contrast (seek bars in percent, 50 = 0). */
	private static Bitmap filtered(Bitmap src, Filter filter, int brightness, int contrast) {
		EditScanState state = new EditScanState("page");
		state.setFilter(filter);
		state.setBrightness(brightness);
		state.setContrast(contrast);
		return NativeImageCore.adjustBrightnessContrast(src, state);
	}

	private static Bitmap straightened() throws Exception {
		// detect and correctPerspective get separate but identical photos, so the corners found
		// fit the image being straightened.
		return NativeImageCore.getInstance().correctPerspective(photo(true), detect(photo(true)));
	}

	@Test
	public void detectsThePageCornersOrFallsBackToTheWholeFrame() throws Exception {
		// The drawn page is found within 3 pixels of its projected corners.
		assertCorners(detect(photo(true)), pageCorners(), 3);
		// Without a page, the expected corners are those of a 512x384 frame scaled by 800/512 =
		// 1.5625, so the far corner is (798.4375, 598.4375).
		float r = W / 512f;
		assertCorners(detect(photo(false)), new float[] {0, 0, 511 * r, 0, 511 * r, 383 * r, 0, 383 * r}, 0.01f);
	}

	@Test
	public void straightensThePreviewUprightWithThePageProportions() throws Exception {
		Bitmap page = straightened();
		// The page's 300/420, about 0.714, must hold within 0.03.
		assertEquals((float) PW / PH, (float) page.getWidth() / page.getHeight(), 0.03);
		// A dark top left shows the page is upright and not mirrored.
		assertTrue(luma(at(page, 50, 50)) < 80);
		assertTrue(luma(at(page, 150, 100)) > 180);
		// Red more than twice green at the stamp shows colour survives straightening.
		assertTrue(Color.red(at(page, 240, 50)) > 2 * Color.green(at(page, 240, 50)));
		// Paper right of the mark and just above the first text line stays light.
		assertTrue(luma(at(page, 150, 50)) > 180 && luma(at(page, 50, 110)) > 150);
	}

	@Test
	public void generatesTheFullSizeSheetAsSheetGenerationTaskDoes() throws Exception {
		Quadrilateral quad = detect(photo(true));
		File original = tmp.newFile("page-original.jpg"), scanned = new File(tmp.getRoot(), "page-scanned.jpg");
		FileOutputStream out = new FileOutputStream(original);
		photo(true).compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		EditScanState state = new EditScanState(original.getPath());
		PrintReadyFilter filter = new PrintReadyFilter();
		state.setFilter(filter);
		state.rotateRight();
		// The filter runs once on a straightened preview before the full-size steps.
		filter.apply(straightened());
		NativeImageCore core = NativeImageCore.getInstance();
		// Sample factor 2 halves each side, so 800 becomes 400 as asserted next.
		NativeImage image = core.nativeReadImage(original.getPath(), 2);
		assertEquals(W / 2, image.getWidth());
		// The corners were found on the 800-wide photo, so they are scaled by 400/800 = 0.5 to fit
		// the halved image.
		quad.scale((float) image.getWidth() / W);
		NativeImage corrected = core.correctPerspectiveImage(image, quad);
		// Each native image is released once the next step has produced its own, so one
		// intermediate lives at a time.
		image.release();
		NativeImage rotated = core.nativeRotateImage(corrected, state.getRotationDegrees());
		corrected.release();
		// The return value is ignored and rotated itself is written next, so the adjustment acts
		// on it in place.
		NativeImageCore.adjustBrightnessContrast(rotated, state);
		core.nativeWriteImage(rotated, scanned.getPath(), 90);
		rotated.release();
		Bitmap sheet = BitmapFactory.decodeFile(scanned.getPath());
		// The right turn makes the sheet landscape: 420/300 = 1.4, within 0.04.
		assertEquals((float) PH / PW, (float) sheet.getWidth() / sheet.getHeight(), 0.04);
		// the sheet is the page turned clockwise: turned back, its mark is top left, its paper white, its ink dark
		Bitmap upright = Bitmap.createBitmap(sheet, 0, 0, sheet.getWidth(), sheet.getHeight(), rotation(-90), false);
		// Print-ready makes the mark near black, the paper pure white at both the light top and
		// the darker bottom, and the text line at y 124 dark.
		assertTrue(luma(at(upright, 50, 50)) < 60);
		assertTrue(white(at(upright, 150, 100)) && white(at(upright, 150, 380)));
		assertTrue(luma(at(upright, 150, 124)) < 70);
	}

	private static Matrix rotation(int degrees) {
		Matrix m = new Matrix();
		m.setRotate(degrees);
		return m;
	}

	/** Straightens and saves the page as the perspective step does: the file is written and let go. */
	@Test
	public void savesTheStraightenedPageAndClosesItsFile() throws Exception {
		SaveImageParams params = new SaveImageParams();
		params.bitmap = photo(true);
		params.quadrilateral = detect(photo(true));
		params.outputPath = new File(tmp.getRoot(), "page.jpg").getPath();
		SaveImageTask task = new SaveImageTask();
		task.execute(new SaveImageParams[] {params});
		// get blocks until the save has finished, so the file is complete when checked.
		task.get();
		assertTrue(new File(params.outputPath).length() > 0);
		// isOpen scans /proc/self/fd, so a false result means no descriptor of this process still
		// points at the output.
		assertFalse(Photos.isOpen(params.outputPath));
	}

	@Test
	public void filtersChangeThePageAsTheirNamesSay() throws Exception {
		Bitmap page = straightened();
		// NoneFilter with neutral settings returns the same pixels.
		assertTrue(filtered(page, new NoneFilter(), 50, 50).sameAs(page));
		// Brightness 70 lifts the paper by more than 20 luma levels.
		assertTrue(luma(at(filtered(page, new NoneFilter(), 70, 50), 150, 100)) > luma(at(page, 150, 100)) + 20);

		Bitmap gray = filtered(page, new GrayscaleFilter(), 50, 50);
		int[] px = new int[gray.getWidth() * gray.getHeight()];
		gray.getPixels(px, 0, gray.getWidth(), 0, 0, gray.getWidth(), gray.getHeight());
		for (int c : px) {
			assertTrue(Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
		}

		int stamp = at(page, 240, 50), colored = at(filtered(page, new ColorFilter(), 50, 50), 240, 50);
		// The colour filter widens the stamp's red-minus-green gap by more than 20.
		assertTrue(Color.red(colored) - Color.green(colored) > Color.red(stamp) - Color.green(stamp) + 20);

		Bitmap normalized = filtered(page, new ContrastNormalizationFilter(), 50, 50);
		// Contrast normalisation lifts the darker lower paper by more than 5 and does not lighten
		// the mark.
		assertTrue(luma(at(normalized, 150, 380)) > luma(at(page, 150, 380)) + 5);
		assertTrue(luma(at(normalized, 50, 50)) <= luma(at(page, 50, 50)));

		for (Filter f : new Filter[] {new PrintReadyFilter(), new PrintReadyEconomyFilter()}) {
			Bitmap print = filtered(page, f, 50, 50);
			// Both print-ready filters turn paper white at the top, the bottom and the left
			// margin.
			assertTrue(white(at(print, 150, 100)) && white(at(print, 150, 380)) && white(at(print, 20, 300)));
			assertTrue(luma(at(print, 50, 50)) < 50 && luma(at(print, 150, 364)) < 70);
		}
		int economy = at(filtered(page, new PrintReadyEconomyFilter(), 50, 50), 240, 50);
		// The economy filter leaves the stamp with red equal to green, without its colour.
		assertTrue(Color.red(economy) == Color.green(economy));
	}

	@Test
	public void rotatesReadsSampledAndWritesJpeg() throws Exception {
		// A white 64x48 image with a black 16x16 square at the top left (a new Paint draws black),
		// so each turn moves the square to a known corner.
		Bitmap marked = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		marked.eraseColor(Color.WHITE);
		new Canvas(marked).drawRect(0, 0, 16, 16, new Paint());
		File file = tmp.newFile("marked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		marked.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		NativeImageCore core = NativeImageCore.getInstance();
		// Sample factor 2 reads it as 32x24.
		NativeImage half = core.nativeReadImage(file.getPath(), 2);
		assertEquals(32, half.getWidth());
		assertEquals(24, half.getHeight());
		NativeImage image = core.nativeReadImage(file.getPath(), 1);
		// Each row gives degrees, then x and y where the square must be. A 90 clockwise turn moves
		// the top left to the top right of the 48-wide result, (47, 0); 180 gives (63, 47) and 270
		// gives (0, 63).
		int[][] corner = {{90, 47, 0}, {180, 63, 47}, {270, 0, 63}};
		for (int[] c : corner) {
			NativeImage rotated = core.nativeRotateImage(image, c[0]);
			File copy = new File(tmp.getRoot(), "rotated" + c[0] + ".jpg");
			core.nativeWriteImage(rotated, copy.getPath(), 95);
			Bitmap back = BitmapFactory.decodeFile(copy.getPath());
			// Only the 180 turn keeps width 64; the quarter turns swap it to 48.
			assertEquals(c[0] == 180 ? 64 : 48, back.getWidth());
			assertTrue(luma(back.getPixel(c[1], c[2])) < 40);
			// The point mirrored through the centre stays white, so the square is not at the
			// opposite corner.
			assertTrue(luma(back.getPixel(back.getWidth() - 1 - c[1], back.getHeight() - 1 - c[2])) > 215);
		}
	}
}
