/*
 * libscanner: the native image core behind net.seldalio.scanner.imagecore.NativeImageCore.
 *
 * Pixels are 32-bit ARGB ints (as Bitmap.getPixels gives them). A Bitmap's pixels are read and
 * written through Bitmap.getPixels/setPixels, and images are decoded/encoded through BitmapFactory
 * and Bitmap.compress, all called over JNI, so the library needs no libjnigraphics and runs on a
 * device as well as on a host JVM. A NativeImage holds a 32-bit handle: slot index (low 16 bits)
 * and slot generation (high bits) in a table of malloc'd pixel buffers guarded by a mutex, since
 * nativeFreeImage also runs on the finalizer thread.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/native/libscanner.so src/main/c/scanner.c -lm
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef uint32_t px_t;

#define JNIFN(ret, name) JNIEXPORT ret JNICALL Java_net_seldalio_scanner_imagecore_NativeImageCore_##name
#define NI_CLASS "net/seldalio/scanner/imagecore/NativeImage"
#define R_(p) (((p) >> 16) & 255)
#define G_(p) (((p) >> 8) & 255)
#define B_(p) ((p) & 255)
#define LUMA(p) ((299 * R_(p) + 587 * G_(p) + 114 * B_(p) + 500) / 1000)

static inline int clamp255(double v) { return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5); }
static inline px_t argb(px_t a, int r, int g, int b) { return (a & 0xff000000u) | (r << 16) | (g << 8) | b; }

/* ------------------------------------------------------------------ image table */

typedef struct { px_t *px; int w, h; unsigned gen; } slot_t;
static slot_t *slots;
static int nslots;
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static jint table_add(px_t *px, int w, int h)
{
	int i;
	jint handle = -1;
	pthread_mutex_lock(&table_lock);
	for (i = 0; i < nslots && slots[i].px; i++);
	if (i == nslots && nslots < 65536) {
		slot_t *grown = realloc(slots, (nslots + 16) * sizeof(slot_t));
		if (grown) {
			memset(grown + nslots, 0, 16 * sizeof(slot_t));
			slots = grown;
			nslots += 16;
		}
	}
	if (i < nslots) {
		slots[i].px = px; slots[i].w = w; slots[i].h = h;
		slots[i].gen = (slots[i].gen + 1) & 0x7fff;
		if (!slots[i].gen) slots[i].gen = 1;
		handle = (jint) ((slots[i].gen << 16) | i);
	}
	pthread_mutex_unlock(&table_lock);
	return handle;
}

/* Finds the slot of a handle (NULL if freed or unknown); with release, empties it and returns its buffer. */
static px_t *table_get(jint handle, int *w, int *h, int release)
{
	int i = handle & 0xffff;
	px_t *px = NULL;
	pthread_mutex_lock(&table_lock);
	if (handle > 0 && i < nslots && slots[i].px && slots[i].gen == ((unsigned) handle >> 16)) {
		px = slots[i].px; *w = slots[i].w; *h = slots[i].h;
		if (release) slots[i].px = NULL;
	}
	pthread_mutex_unlock(&table_lock);
	return px;
}

/* ------------------------------------------------------------------ JNI helpers */

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c) (*env)->ThrowNew(env, c, msg);
}

static px_t *image_pixels(JNIEnv *env, jobject image, int *w, int *h)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, image), "mNativeImagePointer", "I");
	px_t *px = f ? table_get((*env)->GetIntField(env, image, f), w, h, 0) : NULL;
	if (!px && !(*env)->ExceptionCheck(env)) throw_new(env, "java/lang/IllegalStateException", "image was freed");
	return px;
}

/* Wraps a malloc'd buffer into a new NativeImage (takes ownership of px). */
static jobject new_image(JNIEnv *env, px_t *px, int w, int h)
{
	jclass c = (*env)->FindClass(env, NI_CLASS);
	jmethodID ctor = c ? (*env)->GetMethodID(env, c, "<init>", "(III)V") : NULL;
	jint handle = ctor ? table_add(px, w, h) : -1;
	jobject o;
	if (handle < 0) {
		free(px);
		if (!(*env)->ExceptionCheck(env)) throw_new(env, "java/lang/OutOfMemoryError", "image table full");
		return NULL;
	}
	o = (*env)->NewObject(env, c, ctor, handle, w, h);
	if (!o) free(table_get(handle, &w, &h, 1));
	return o;
}

static px_t *alloc_pixels(JNIEnv *env, int w, int h)
{
	px_t *px = (w > 0 && h > 0) ? malloc((size_t) w * h * sizeof(px_t)) : NULL;
	if (!px) throw_new(env, "java/io/IOException", w > 0 && h > 0 ? "out of memory" : "empty image size");
	return px;
}

/* A Bitmap's pixels, copied out through getPixels and back through setPixels. */
typedef struct { jintArray arr; px_t *px; int w, h; } bitmap_t;

static int bitmap_call_pixels(JNIEnv *env, jobject bmp, bitmap_t *b, const char *name)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	jmethodID m = (*env)->GetMethodID(env, c, name, "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bmp, m, b->arr, 0, b->w, 0, 0, b->w, b->h);
	return !(*env)->ExceptionCheck(env);
}

static int bitmap_lock(JNIEnv *env, jobject bmp, bitmap_t *b)
{
	jclass c = (*env)->GetObjectClass(env, bmp);
	b->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getWidth", "()I"));
	b->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, c, "getHeight", "()I"));
	b->px = NULL;
	if ((*env)->ExceptionCheck(env) || !(b->arr = (*env)->NewIntArray(env, b->w * b->h))) return 0;
	if (!bitmap_call_pixels(env, bmp, b, "getPixels")) return 0;
	b->px = (px_t *) (*env)->GetIntArrayElements(env, b->arr, NULL);
	return b->px != NULL;
}

static void bitmap_unlock(JNIEnv *env, jobject bmp, bitmap_t *b, int write)
{
	if (b->px) (*env)->ReleaseIntArrayElements(env, b->arr, (jint *) b->px, write ? 0 : JNI_ABORT);
	if (b->px && write) bitmap_call_pixels(env, bmp, b, "setPixels");
	b->px = NULL;
}

static jobject enum_value(JNIEnv *env, const char *cls, const char *name)
{
	char sig[96];
	jclass c = (*env)->FindClass(env, cls);
	if (!c) return NULL;
	snprintf(sig, sizeof sig, "L%s;", cls);
	return (*env)->GetStaticObjectField(env, c, (*env)->GetStaticFieldID(env, c, name, sig));
}

/* ------------------------------------------------------------------ pixel routines (shared) */

static void apply_lut(px_t *p, int n, const unsigned char *lut)
{
	for (int i = 0; i < n; i++) p[i] = argb(p[i], lut[R_(p[i])], lut[G_(p[i])], lut[B_(p[i])]);
}

/* contrast and brightness in [-0.5, 0.5], 0 = unchanged */
static void op_brightness_contrast(px_t *p, int n, float contrast, float brightness)
{
	unsigned char lut[256];
	for (int v = 0; v < 256; v++) lut[v] = clamp255((v - 128) * (1.0 + 2.0 * contrast) + 128 + 255.0 * brightness);
	apply_lut(p, n, lut);
}

static void op_grayscale(px_t *p, int n)
{
	for (int i = 0; i < n; i++) { int y = LUMA(p[i]); p[i] = argb(p[i], y, y, y); }
}

static void op_threshold(px_t *p, int n, float t)
{
	for (int i = 0; i < n; i++) { int y = LUMA(p[i]) >= t ? 255 : 0; p[i] = argb(p[i], y, y, y); }
}

static void luma_histogram(const px_t *p, int n, int *hist)
{
	memset(hist, 0, 256 * sizeof(int));
	for (int i = 0; i < n; i++) hist[LUMA(p[i])]++;
}

static int percentile(const int *hist, int n, double q)
{
	int v = 0;
	long sum = hist[0];
	while (v < 255 && sum < q * n) sum += hist[++v];
	return v;
}

/* automatic contrast normalisation: stretch the 1%..99% luminance range to 0..255, blended by strength */
static void op_enhance_contrast(px_t *p, int n, float strength)
{
	int hist[256], lo, hi;
	unsigned char lut[256];
	luma_histogram(p, n, hist);
	lo = percentile(hist, n, 0.01);
	hi = percentile(hist, n, 0.99);
	if (hi <= lo) return;
	for (int v = 0; v < 256; v++) lut[v] = clamp255(v + strength * (255.0 * (v - lo) / (hi - lo) - v));
	apply_lut(p, n, lut);
}

/* levels [base, limit] -> [0, 255] per channel, then colour saturation scaled by gain */
static void op_enhance_color(px_t *p, int n, float gain, int base, int limit)
{
	unsigned char lut[256];
	if (limit <= base) limit = base + 1;
	for (int v = 0; v < 256; v++) lut[v] = clamp255(255.0 * (v - base) / (limit - base));
	for (int i = 0; i < n; i++) {
		int r = lut[R_(p[i])], g = lut[G_(p[i])], b = lut[B_(p[i])];
		double y = 0.299 * r + 0.587 * g + 0.114 * b;
		p[i] = argb(p[i], clamp255(y + gain * (r - y)), clamp255(y + gain * (g - y)), clamp255(y + gain * (b - y)));
	}
}

/*
 * Print-ready foreground enhancement. The paper's brightness is estimated on a grid of 32 cells along
 * the longer side (90th luminance percentile per cell), so a preview and the full-size image get the
 * same result. Cells far darker than the paper's median (pictures, large marks, table) are filled in
 * from their paper neighbours, then the grid is smoothed by a 3x3 mean. Each pixel is divided by the
 * interpolated background (flat field, offset by add); what stays within noise of white becomes white,
 * darker foreground is pushed further down by strength. Returns 0 when no light paper is found.
 */
static int op_enhance_foreground(px_t *p, int w, int h, int add, int noise, float strength)
{
	int cs = (w > h ? w : h) / 32, gx, gy, cells, hist[256] = {0}, paper, nvalid = 0, ok, changed = 1;
	float *bg, *tmp;
	unsigned char *valid;
	if (cs < 4) cs = 4;
	gx = (w + cs - 1) / cs; gy = (h + cs - 1) / cs; cells = gx * gy;
	bg = malloc(cells * (2 * sizeof(float) + 2));
	if (!bg) return 0;
	tmp = bg + cells;
	valid = (unsigned char *) (tmp + cells);
	for (int cy = 0; cy < gy; cy++)
		for (int cx = 0; cx < gx; cx++) {
			int n = 0, ch[256] = {0};
			for (int y = cy * cs; y < h && y < (cy + 1) * cs; y++)
				for (int x = cx * cs; x < w && x < (cx + 1) * cs; x++, n++) ch[LUMA(p[y * w + x])]++;
			bg[cy * gx + cx] = percentile(ch, n, 0.9);
			hist[(int) bg[cy * gx + cx]]++;
		}
	paper = percentile(hist, cells, 0.5);
	for (int i = 0; i < cells; i++) nvalid += valid[i] = bg[i] >= 0.6 * paper;
	ok = paper >= 100 && nvalid >= 0.3 * cells;
	while (ok && changed) {                          /* fill dark cells from their paper neighbours */
		changed = 0;
		memcpy(valid + cells, valid, cells);
		for (int cy = 0; cy < gy; cy++)
			for (int cx = 0; cx < gx; cx++) {
				float s = 0;
				int k = 0;
				if (valid[cy * gx + cx]) continue;
				for (int y = cy - 1; y <= cy + 1; y++)
					for (int x = cx - 1; x <= cx + 1; x++)
						if (x >= 0 && y >= 0 && x < gx && y < gy && valid[cells + y * gx + x]) { s += bg[y * gx + x]; k++; }
				if (k) { bg[cy * gx + cx] = s / k; valid[cy * gx + cx] = 1; changed = 1; }
			}
	}
	for (int cy = 0; cy < gy; cy++)                  /* 3x3 mean */
		for (int cx = 0; cx < gx; cx++) {
			float s = 0;
			int k = 0;
			for (int y = cy - 1; y <= cy + 1; y++)
				for (int x = cx - 1; x <= cx + 1; x++)
					if (x >= 0 && y >= 0 && x < gx && y < gy) { s += bg[y * gx + x]; k++; }
			tmp[cy * gx + cx] = s / k;
		}
	for (int y = 0; ok && y < h; y++) {
		double fy = (y + 0.5) / cs - 0.5, ty;
		int y0 = fy < 0 ? 0 : (int) fy, y1 = y0 + 1 < gy ? y0 + 1 : gy - 1;
		ty = fy < y0 ? 0 : fy - y0 > 1 ? 1 : fy - y0;
		for (int x = 0; x < w; x++) {
			double fx = (x + 0.5) / cs - 0.5, tx, b, k, lum;
			int x0 = fx < 0 ? 0 : (int) fx, x1 = x0 + 1 < gx ? x0 + 1 : gx - 1;
			px_t c = p[y * w + x];
			tx = fx < x0 ? 0 : fx - x0 > 1 ? 1 : fx - x0;
			b = (1 - ty) * ((1 - tx) * tmp[y0 * gx + x0] + tx * tmp[y0 * gx + x1])
				+ ty * ((1 - tx) * tmp[y1 * gx + x0] + tx * tmp[y1 * gx + x1]);
			k = 255.0 / (b + add);
			lum = (LUMA(c) + add) * k;
			if (lum >= 255 - noise) { p[y * w + x] = argb(c, 255, 255, 255); continue; }
			k *= 1 - strength * (1 - lum / 255);
			p[y * w + x] = argb(c, clamp255((R_(c) + add) * k), clamp255((G_(c) + add) * k), clamp255((B_(c) + add) * k));
		}
	}
	free(bg);
	return ok;
}

/* Maps the destination rectangle (0,0),(dw-1,0),(dw-1,dh-1),(0,dh-1) onto the quad pts ((y,x) pairs
 * TL,TR,BR,BL in source pixels) by a homography and samples the source bilinearly, clamped at its edges. */
static void op_warp(const px_t *src, int sw, int sh, const jint *pts, px_t *dst, int dw, int dh)
{
	double x0 = pts[1], y0 = pts[0], x1 = pts[3], y1 = pts[2], x2 = pts[5], y2 = pts[4], x3 = pts[7], y3 = pts[6];
	double dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
	double dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
	double det = dx1 * dy2 - dx2 * dy1, g = 0, hh = 0;
	double a, b, c, d, e, f;
	if (fabs(det) > 1e-9) {
		g = (dx3 * dy2 - dx2 * dy3) / det;
		hh = (dx1 * dy3 - dx3 * dy1) / det;
	}
	a = x1 - x0 + g * x1; b = x3 - x0 + hh * x3; c = x0;
	d = y1 - y0 + g * y1; e = y3 - y0 + hh * y3; f = y0;
	for (int Y = 0; Y < dh; Y++) {
		double v = dh > 1 ? (double) Y / (dh - 1) : 0;
		for (int X = 0; X < dw; X++) {
			double u = dw > 1 ? (double) X / (dw - 1) : 0, z = g * u + hh * v + 1;
			double sx = (a * u + b * v + c) / z, sy = (d * u + e * v + f) / z, tx, ty;
			int ix, iy, jx, jy, ch;
			px_t p00, p01, p10, p11, out = 0xff000000u;
			sx = sx < 0 ? 0 : sx > sw - 1 ? sw - 1 : sx;
			sy = sy < 0 ? 0 : sy > sh - 1 ? sh - 1 : sy;
			ix = (int) sx; iy = (int) sy;
			jx = ix + 1 < sw ? ix + 1 : ix; jy = iy + 1 < sh ? iy + 1 : iy;
			tx = sx - ix; ty = sy - iy;
			p00 = src[iy * sw + ix]; p01 = src[iy * sw + jx]; p10 = src[jy * sw + ix]; p11 = src[jy * sw + jx];
			for (ch = 0; ch < 24; ch += 8) {
				double top = ((p00 >> ch) & 255) * (1 - tx) + ((p01 >> ch) & 255) * tx;
				double bot = ((p10 >> ch) & 255) * (1 - tx) + ((p11 >> ch) & 255) * tx;
				out |= (px_t) clamp255(top * (1 - ty) + bot * ty) << ch;
			}
			dst[Y * dw + X] = out;
		}
	}
}

/* clockwise rotation by 90, 180 or 270 degrees into dst (90/270 swap width and height) */
static void op_rotate(const px_t *src, int w, int h, int degrees, px_t *dst)
{
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			px_t p = src[y * w + x];
			if (degrees == 90) dst[x * h + (h - 1 - y)] = p;
			else if (degrees == 270) dst[(w - 1 - x) * h + y] = p;
			else dst[(h - 1 - y) * w + (w - 1 - x)] = p;
		}
}

/* total least squares line through points (x[i], y[i]); returns 0 if too few */
typedef struct { double cx, cy, dx, dy; } line_t;

static int fit_line(const double *x, const double *y, int n, line_t *l)
{
	double sxx = 0, syy = 0, sxy = 0, th;
	if (n < 5) return 0;
	l->cx = l->cy = 0;
	for (int i = 0; i < n; i++) { l->cx += x[i]; l->cy += y[i]; }
	l->cx /= n; l->cy /= n;
	for (int i = 0; i < n; i++) {
		double u = x[i] - l->cx, v = y[i] - l->cy;
		sxx += u * u; syy += v * v; sxy += u * v;
	}
	th = 0.5 * atan2(2 * sxy, sxx - syy);
	l->dx = cos(th); l->dy = sin(th);
	return 1;
}

/* Fits a page edge to boundary points, once more with the points within 2 px of the first fit. */
static int fit_edge(double *x, double *y, int n, line_t *l)
{
	int m = 0;
	if (!fit_line(x, y, n, l)) return 0;
	for (int i = 0; i < n; i++)
		if (fabs((x[i] - l->cx) * l->dy - (y[i] - l->cy) * l->dx) <= 2) { x[m] = x[i]; y[m] = y[i]; m++; }
	if (m >= 5) fit_line(x, y, m, l);
	return 1;
}

static int intersect(const line_t *a, const line_t *b, double *x, double *y)
{
	double den = a->dx * b->dy - a->dy * b->dx, t;
	if (fabs(den) < 1e-6) return 0;
	t = ((b->cx - a->cx) * b->dy - (b->cy - a->cy) * b->dx) / den;
	*x = a->cx + t * a->dx; *y = a->cy + t * a->dy;
	return 1;
}

/*
 * Finds a light page on a darker background: luminance (3x3 box blur), Otsu threshold, the largest
 * bright 4-connected component, its extreme points along x+y and x-y as first corners, then each edge
 * refitted to the component's outline and the corners taken as the edges' intersections. The result is
 * validated (convex, at least 10% of the image, outline filling the quad) and written as (y,x) pairs
 * TL,TR,BR,BL; out stays all zeros when no page is found.
 */
static void op_corners(const px_t *p, int w, int h, jint *out)
{
	int n = w * h, hist[256] = {0}, best = -1, bestn = 0, t = 0, *lab, *stack;
	unsigned char *lum;
	int *top, *bot, *left, *right;
	double cx[4], cy[4], *ex, *ey, sum = 0, wsum = 0, bestvar = -1, mlo = 0, mhi = 0;
	long cnt = 0;
	memset(out, 0, 8 * sizeof(jint));
	if (w < 8 || h < 8) return;
	lum = malloc(n);
	lab = malloc(2 * (size_t) n * sizeof(int) + 2 * (w + h) * sizeof(int) + 2 * (w + h) * sizeof(double));
	if (!lum || !lab) { free(lum); free(lab); return; }
	stack = lab + n; top = stack + n; bot = top + w; left = bot + w; right = left + h;
	ex = (double *) (right + h); ey = ex + (w + h);
	for (int y = 0; y < h; y++)
		for (int x = 0; x < w; x++) {
			int s = 0, k = 0;
			for (int yy = y - 1; yy <= y + 1; yy++)
				for (int xx = x - 1; xx <= x + 1; xx++)
					if (xx >= 0 && yy >= 0 && xx < w && yy < h) { s += LUMA(p[yy * w + xx]); k++; }
			lum[y * w + x] = (unsigned char) (s / k);
			hist[s / k]++;
		}
	for (int v = 0; v < 256; v++) sum += (double) v * hist[v];
	for (int v = 0; v < 255; v++) {                  /* Otsu */
		double m0, m1, var;
		cnt += hist[v]; wsum += (double) v * hist[v];
		if (cnt == 0 || cnt == n) continue;
		m0 = wsum / cnt; m1 = (sum - wsum) / (n - cnt);
		var = (double) cnt * (n - cnt) * (m1 - m0) * (m1 - m0);
		if (var > bestvar) { bestvar = var; t = v; mlo = m0; mhi = m1; }
	}
	if (bestvar < 0 || mhi - mlo < 40) goto done;
	for (int i = 0; i < n; i++) lab[i] = lum[i] > t ? -1 : 0;
	for (int i = 0, id = 1; i < n; i++) {           /* flood fill the bright components */
		int sp = 0, size = 0;
		if (lab[i] != -1) continue;
		lab[i] = id; stack[sp++] = i;
		while (sp) {
			int q = stack[--sp], x = q % w, y = q / w;
			size++;
			if (x > 0 && lab[q - 1] == -1) { lab[q - 1] = id; stack[sp++] = q - 1; }
			if (x < w - 1 && lab[q + 1] == -1) { lab[q + 1] = id; stack[sp++] = q + 1; }
			if (y > 0 && lab[q - w] == -1) { lab[q - w] = id; stack[sp++] = q - w; }
			if (y < h - 1 && lab[q + w] == -1) { lab[q + w] = id; stack[sp++] = q + w; }
		}
		if (size > bestn) { bestn = size; best = id; }
		id++;
	}
	if (best < 0 || bestn < 0.1 * n) goto done;
	{
		int ext[4] = {0}, ne, k;                   /* TL: min x+y, TR: max x-y, BR: max x+y, BL: min x-y */
		double span = 0, area = 0, cross[4];
		line_t edge[4];
		for (int x = 0; x < w; x++) { top[x] = h; bot[x] = -1; }
		for (int y = 0; y < h; y++) { left[y] = w; right[y] = -1; }
		for (int q = 0, first = 1; q < n; q++) {
			int x = q % w, y = q / w;
			if (lab[q] != best) continue;
			if (first) { for (k = 0; k < 4; k++) ext[k] = q; first = 0; }
			if (x + y < ext[0] % w + ext[0] / w) ext[0] = q;
			if (x - y > ext[1] % w - ext[1] / w) ext[1] = q;
			if (x + y > ext[2] % w + ext[2] / w) ext[2] = q;
			if (x - y < ext[3] % w - ext[3] / w) ext[3] = q;
			if (y < top[x]) top[x] = y;
			if (y > bot[x]) bot[x] = y;
			if (x < left[y]) left[y] = x;
			if (x > right[y]) right[y] = x;
		}
		for (k = 0; k < 4; k++) { cx[k] = ext[k] % w; cy[k] = ext[k] / w; }
		for (k = 0; k < 4; k++) {                  /* outline points of each edge, inner 80% of its run */
			int a = k, b = (k + 1) % 4, horiz = (k % 2 == 0), lo, hi, len;
			lo = (int) (horiz ? fmin(cx[a], cx[b]) : fmin(cy[a], cy[b]));
			hi = (int) (horiz ? fmax(cx[a], cx[b]) : fmax(cy[a], cy[b]));
			len = hi - lo;
			ne = 0;
			for (int i = lo + len / 10; i <= hi - len / 10; i++) {
				if (horiz && (k == 0 ? top[i] : bot[i]) >= 0 && (k == 0 ? top[i] : bot[i]) < h) {
					ex[ne] = i; ey[ne++] = k == 0 ? top[i] - 0.5 : bot[i] + 0.5;
				} else if (!horiz && (k == 1 ? right[i] : left[i]) >= 0 && (k == 1 ? right[i] : left[i]) < w) {
					ey[ne] = i; ex[ne++] = k == 1 ? right[i] + 0.5 : left[i] - 0.5;
				}
			}
			if (!fit_edge(ex, ey, ne, &edge[k])) break;
		}
		if (k == 4) {
			double diag = sqrt((double) w * w + (double) h * h);
			for (k = 0; k < 4; k++) {              /* corner k is where edges k-1 and k meet */
				double x, y;
				if (intersect(&edge[(k + 3) % 4], &edge[k], &x, &y) && hypot(x - cx[k], y - cy[k]) < 0.05 * diag) {
					cx[k] = x < 0 ? 0 : x > w - 1 ? w - 1 : x;
					cy[k] = y < 0 ? 0 : y > h - 1 ? h - 1 : y;
				}
			}
		}
		for (k = 0; k < 4; k++) {
			int b = (k + 1) % 4, c = (k + 2) % 4;
			cross[k] = (cx[b] - cx[k]) * (cy[c] - cy[b]) - (cy[b] - cy[k]) * (cx[c] - cx[b]);
			area += cx[k] * cy[b] - cx[b] * cy[k];
		}
		area = fabs(area) / 2;
		for (int y = 0; y < h; y++) if (right[y] >= left[y]) span += right[y] - left[y] + 1;
		if (cross[0] <= 0 || cross[1] <= 0 || cross[2] <= 0 || cross[3] <= 0) goto done;
		if (area < 0.1 * n || span < 0.85 * area || span > 1.15 * area) goto done;
		for (k = 0; k < 4; k++) { out[2 * k] = (jint) lround(cy[k]); out[2 * k + 1] = (jint) lround(cx[k]); }
	}
done:
	free(lum);
	free(lab);
}

/* ------------------------------------------------------------------ JNI entry points */

#define BITMAP_OP(bmp, body) do { bitmap_t b_ = {0}; \
		if (bitmap_lock(env, bmp, &b_)) { px_t *px = b_.px; int w = b_.w, h = b_.h; (void) h; body; } \
		bitmap_unlock(env, bmp, &b_, 1); } while (0)
#define IMAGE_OP(img, body) do { int w, h; px_t *px = image_pixels(env, img, &w, &h); \
		if (px) { body; } } while (0)

JNIFN(void, nativeBrightnessContrast)(JNIEnv *env, jobject thiz, jobject bmp, jfloat contrast, jfloat brightness)
{ BITMAP_OP(bmp, op_brightness_contrast(px, w * h, contrast, brightness)); }

JNIFN(void, nativeBrightnessContrastFromNImage)(JNIEnv *env, jobject thiz, jobject img, jfloat contrast, jfloat brightness)
{ IMAGE_OP(img, op_brightness_contrast(px, w * h, contrast, brightness)); }

JNIFN(void, nativeGrayscale)(JNIEnv *env, jobject thiz, jobject bmp)
{ BITMAP_OP(bmp, op_grayscale(px, w * h)); }

JNIFN(void, nativeGrayscaleFromNImage)(JNIEnv *env, jobject thiz, jobject img)
{ IMAGE_OP(img, op_grayscale(px, w * h)); }

JNIFN(void, nativeThreshold)(JNIEnv *env, jobject thiz, jobject bmp, jfloat t)
{ BITMAP_OP(bmp, op_threshold(px, w * h, t)); }

JNIFN(void, nativeThresholdFromNImage)(JNIEnv *env, jobject thiz, jobject img, jfloat t)
{ IMAGE_OP(img, op_threshold(px, w * h, t)); }

JNIFN(void, nativeEnhanceContrast)(JNIEnv *env, jobject thiz, jobject bmp, jfloat strength)
{ BITMAP_OP(bmp, op_enhance_contrast(px, w * h, strength)); }

JNIFN(jint, nativeEnhanceContrastFromNImage)(JNIEnv *env, jobject thiz, jobject img, jfloat strength)
{ IMAGE_OP(img, op_enhance_contrast(px, w * h, strength)); return 0; }

JNIFN(jint, nativeEnhanceForeground)(JNIEnv *env, jobject thiz, jobject bmp, jint add, jint noise, jfloat strength)
{ int found = 0; BITMAP_OP(bmp, found = op_enhance_foreground(px, w, h, add, noise, strength)); return found; }

JNIFN(jint, nativeEnhanceForegroundFromNImage)(JNIEnv *env, jobject thiz, jobject img, jint add, jint noise, jfloat strength)
{ int found = 0; IMAGE_OP(img, found = op_enhance_foreground(px, w, h, add, noise, strength)); return found; }

JNIFN(void, nativeEnhanceImageColor)(JNIEnv *env, jobject thiz, jobject bmp, jfloat gain, jint base, jint limit)
{ BITMAP_OP(bmp, op_enhance_color(px, w * h, gain, base, limit)); }

JNIFN(jint, nativeEnhanceImageColorFromNImage)(JNIEnv *env, jobject thiz, jobject img, jfloat gain, jint base, jint limit)
{ IMAGE_OP(img, op_enhance_color(px, w * h, gain, base, limit)); return 0; }

JNIFN(jintArray, nativeGetCornerPoints)(JNIEnv *env, jobject thiz, jobject bmp)
{
	jint pts[8] = {0};
	jintArray res;
	bitmap_t b = {0};
	if (bitmap_lock(env, bmp, &b)) op_corners(b.px, b.w, b.h, pts);
	bitmap_unlock(env, bmp, &b, 0);
	if ((*env)->ExceptionCheck(env) || !(res = (*env)->NewIntArray(env, 8))) return NULL;
	(*env)->SetIntArrayRegion(env, res, 0, 8, pts);
	return res;
}

JNIFN(jint, nativeCorrectPerspective)(JNIEnv *env, jobject thiz, jintArray pts, jobject origin, jobject result)
{
	jint q[8];
	bitmap_t src = {0}, dst = {0};
	(*env)->GetIntArrayRegion(env, pts, 0, 8, q);
	if (!(*env)->ExceptionCheck(env) && bitmap_lock(env, origin, &src)) {
		if (bitmap_lock(env, result, &dst)) op_warp(src.px, src.w, src.h, q, dst.px, dst.w, dst.h);
		bitmap_unlock(env, result, &dst, 1);
	}
	bitmap_unlock(env, origin, &src, 0);
	return 0;
}

JNIFN(jobject, nativeCorrectPerspectiveFromNImage)(JNIEnv *env, jobject thiz, jobject img, jintArray pts, jint dw, jint dh)
{
	jint q[8];
	int w, h;
	px_t *src = image_pixels(env, img, &w, &h), *dst;
	(*env)->GetIntArrayRegion(env, pts, 0, 8, q);
	if (!src || (*env)->ExceptionCheck(env) || !(dst = alloc_pixels(env, dw, dh))) return NULL;
	op_warp(src, w, h, q, dst, dw, dh);
	return new_image(env, dst, dw, dh);
}

JNIFN(jobject, nativeRotateImage)(JNIEnv *env, jobject thiz, jobject img, jint degrees)
{
	int w, h, quarter;
	px_t *src = image_pixels(env, img, &w, &h), *dst;
	degrees = ((degrees % 360) + 360) % 360;
	quarter = degrees == 90 || degrees == 270;
	if (!src || !(dst = alloc_pixels(env, w, h))) return NULL;
	if (degrees == 0) memcpy(dst, src, (size_t) w * h * sizeof(px_t));
	else op_rotate(src, w, h, degrees, dst);
	return new_image(env, dst, quarter ? h : w, quarter ? w : h);
}

JNIFN(jobject, nativeReadImage)(JNIEnv *env, jobject thiz, jstring path, jint sample)
{
	jclass bf = (*env)->FindClass(env, "android/graphics/BitmapFactory");
	jclass oc = (*env)->FindClass(env, "android/graphics/BitmapFactory$Options");
	jobject opts, bmp;
	bitmap_t b = {0};
	px_t *px = NULL;
	if (!bf || !oc || !(opts = (*env)->NewObject(env, oc, (*env)->GetMethodID(env, oc, "<init>", "()V")))) return NULL;
	(*env)->SetIntField(env, opts, (*env)->GetFieldID(env, oc, "inSampleSize", "I"), sample < 1 ? 1 : sample);
	(*env)->SetObjectField(env, opts, (*env)->GetFieldID(env, oc, "inPreferredConfig", "Landroid/graphics/Bitmap$Config;"),
			enum_value(env, "android/graphics/Bitmap$Config", "ARGB_8888"));
	bmp = (*env)->CallStaticObjectMethod(env, bf, (*env)->GetStaticMethodID(env, bf, "decodeFile",
			"(Ljava/lang/String;Landroid/graphics/BitmapFactory$Options;)Landroid/graphics/Bitmap;"), path, opts);
	if ((*env)->ExceptionCheck(env)) return NULL;
	if (!bmp) { throw_new(env, "java/io/IOException", "cannot decode image"); return NULL; }
	if (bitmap_lock(env, bmp, &b) && (px = alloc_pixels(env, b.w, b.h))) memcpy(px, b.px, (size_t) b.w * b.h * sizeof(px_t));
	bitmap_unlock(env, bmp, &b, 0);
	if (!px || (*env)->ExceptionCheck(env)) { free(px); return NULL; }
	(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bmp), "recycle", "()V"));
	return new_image(env, px, b.w, b.h);
}

JNIFN(jint, nativeWriteImage)(JNIEnv *env, jobject thiz, jobject img, jstring path, jint quality)
{
	int w, h, ok = 0;
	px_t *px = image_pixels(env, img, &w, &h);
	jclass bc = (*env)->FindClass(env, "android/graphics/Bitmap");
	jclass fc = (*env)->FindClass(env, "java/io/FileOutputStream");
	jintArray arr;
	jobject bmp, out;
	if (!px || !bc || !fc || !(arr = (*env)->NewIntArray(env, w * h))) return -1;
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, (jint *) px);
	bmp = (*env)->CallStaticObjectMethod(env, bc, (*env)->GetStaticMethodID(env, bc, "createBitmap",
			"([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), arr, w, h,
			enum_value(env, "android/graphics/Bitmap$Config", "ARGB_8888"));
	(*env)->DeleteLocalRef(env, arr);
	if (!bmp || (*env)->ExceptionCheck(env)) return -1;
	out = (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "(Ljava/lang/String;)V"), path);
	if (out) {
		ok = (*env)->CallBooleanMethod(env, bmp, (*env)->GetMethodID(env, bc, "compress",
				"(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"),
				enum_value(env, "android/graphics/Bitmap$CompressFormat", "JPEG"), quality, out);
		if (!(*env)->ExceptionCheck(env)) (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, fc, "close", "()V"));
	}
	if (!(*env)->ExceptionCheck(env)) {
		(*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, bc, "recycle", "()V"));
		if (!ok && !(*env)->ExceptionCheck(env)) throw_new(env, "java/io/IOException", "cannot write JPEG");
	}
	return ok ? 0 : -1;
}

JNIFN(jint, nativeFreeImage)(JNIEnv *env, jobject thiz, jobject img)
{
	int w, h;
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, img), "mNativeImagePointer", "I");
	if (f) free(table_get((*env)->GetIntField(env, img, f), &w, &h, 1));
	return 0;
}
