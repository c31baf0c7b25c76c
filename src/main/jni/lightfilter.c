/*
 * The light filters' two native passes, for LightFilterHelper. Each reads and writes the bitmap
 * only through Bitmap's own Java methods (getWidth, getHeight, getPixels, setPixels), which must
 * be mutable. Colours are 0xAARRGGBB; a pixel's alpha is kept.
 *
 * The parameters, as the presets in res/raw give them:
 *
 * applyAdjustment, per pixel, in this order:
 *   rgbCurve, then the channel's own curve (redCurve, greenCurve, blueCurve): 256-entry tables.
 *   exposure     stops: the channel is multiplied by 2^exposure (neutral 0).
 *   brightness   -1..1: adds brightness * 255 (neutral 0).
 *   contrast     stretches around 127.5: (c - 127.5) * contrast + 127.5 (neutral 1).
 *   saturation   mixes with the luma 0.299 r + 0.587 g + 0.114 b: 0 is grey (neutral 1).
 *   temperature  -1..1: adds temperature * 64 to red and takes it from blue (neutral 0).
 *   tintColor    blended by blendMode, its alpha as the strength (alpha 0: no tint).
 *   blendMode    0 normal, 1 multiply, 2 screen, 3 overlay.
 *   vignetteType 1 darkens toward vignetteColor outside an ellipse that fills left..right,
 *                top..bottom; 0 is no vignette. With d the distance from the centre, 1 on the
 *                ellipse, the amount is vignetteStrength from d = vignetteRadius + vignetteFeather
 *                on, fading smoothly to 0 at d = vignetteRadius.
 *   opacity      mixes the result over the original pixel: 0 leaves it, 1 is the full result.
 *
 * renderPlasma2: plasmaType 0 draws nothing; any other type draws a smooth plasma of four sine
 * waves whose phases come from plasmaSeed. Its period is 1 / plasmaScale of the bitmap, and it is
 * shifted by plasmaOffsetX, plasmaOffsetY periods. The plasma's value (0..1) times plasmaIntensity
 * times plasmaColor's alpha is the strength with which plasmaColor is blended by plasmaBlendMode.
 */
#include <jni.h>
#include <math.h>

typedef struct { jint *pixels; jintArray array; jint width, height; } Pixels;

static int readPixels(JNIEnv *env, jobject bitmap, Pixels *p) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	p->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	p->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	p->array = (*env)->NewIntArray(env, p->width * p->height);
	if (p->array == NULL) return 0;
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"), p->array, 0, p->width, 0, 0, p->width, p->height);
	if ((*env)->ExceptionCheck(env)) return 0;
	p->pixels = (*env)->GetIntArrayElements(env, p->array, NULL);
	return 1;
}

static void writePixels(JNIEnv *env, jobject bitmap, Pixels *p) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	(*env)->ReleaseIntArrayElements(env, p->array, p->pixels, 0);
	(*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"), p->array, 0, p->width, 0, 0, p->width, p->height);
}

static float clamp(float c) {
	return c < 0 ? 0 : c > 255 ? 255 : c;
}

/* One channel c blended with t by mode, at strength s (0..1). */
static float blend(float c, float t, int mode, float s) {
	float b;
	switch (mode) {
	case 1: b = c * t / 255; break;
	case 2: b = 255 - (255 - c) * (255 - t) / 255; break;
	case 3: b = c < 128 ? 2 * c * t / 255 : 255 - 2 * (255 - c) * (255 - t) / 255; break;
	default: b = t;
	}
	return c + (b - c) * s;
}

static jint pack(jint alpha, float *c) {
	return (alpha & 0xFF000000) | ((jint) (clamp(c[0]) + 0.5f) << 16) | ((jint) (clamp(c[1]) + 0.5f) << 8) | (jint) (clamp(c[2]) + 0.5f);
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(JNIEnv *env, jclass cls,
		jobject bitmap, jintArray rgbCurve, jintArray redCurve, jintArray greenCurve, jintArray blueCurve, jint tintColor,
		jint vignetteColor, jint blendMode, jfloat saturation, jfloat brightness, jfloat contrast, jfloat exposure,
		jfloat temperature, jint vignetteType, jfloat vignetteRadius, jfloat vignetteFeather, jfloat vignetteStrength,
		jint left, jint top, jint right, jint bottom, jfloat opacity) {
	Pixels p;
	if (!readPixels(env, bitmap, &p)) return;
	jintArray arrays[4] = { rgbCurve, redCurve, greenCurve, blueCurve };
	jint *curves[4];
	for (int k = 0; k < 4; k++) curves[k] = (*env)->GetIntArrayElements(env, arrays[k], NULL);
	float gain = powf(2, exposure);
	float tint[3] = { (tintColor >> 16) & 0xFF, (tintColor >> 8) & 0xFF, tintColor & 0xFF };
	float tintStrength = ((tintColor >> 24) & 0xFF) / 255.0f;
	float shade[3] = { (vignetteColor >> 16) & 0xFF, (vignetteColor >> 8) & 0xFF, vignetteColor & 0xFF };
	float cx = (left + right) / 2.0f, cy = (top + bottom) / 2.0f;
	float ax = (right - left) / 2.0f, ay = (bottom - top) / 2.0f;

	for (int y = 0; y < p.height; y++) {
		for (int x = 0; x < p.width; x++) {
			jint pixel = p.pixels[y * p.width + x];
			float original[3] = { (pixel >> 16) & 0xFF, (pixel >> 8) & 0xFF, pixel & 0xFF };
			float c[3];
			for (int k = 0; k < 3; k++) {
				c[k] = curves[k + 1][curves[0][(int) original[k]] & 0xFF] & 0xFF;
				c[k] = (c[k] * gain + brightness * 255 - 127.5f) * contrast + 127.5f;
			}
			float luma = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
			for (int k = 0; k < 3; k++) c[k] = luma + (c[k] - luma) * saturation;
			c[0] += temperature * 64;
			c[2] -= temperature * 64;
			float amount = 0;
			if (vignetteType == 1) {
				float dx = (x - cx) / ax, dy = (y - cy) / ay;
				float t = (sqrtf(dx * dx + dy * dy) - vignetteRadius) / (vignetteFeather > 0 ? vignetteFeather : 1e-6f);
				t = t < 0 ? 0 : t > 1 ? 1 : t;
				amount = t * t * (3 - 2 * t) * vignetteStrength;
			}
			for (int k = 0; k < 3; k++) {
				c[k] = blend(clamp(c[k]), tint[k], blendMode, tintStrength);
				c[k] += (shade[k] - c[k]) * amount;
				c[k] = original[k] + (c[k] - original[k]) * opacity;
			}
			p.pixels[y * p.width + x] = pack(pixel, c);
		}
	}
	for (int k = 0; k < 4; k++) (*env)->ReleaseIntArrayElements(env, arrays[k], curves[k], JNI_ABORT);
	writePixels(env, bitmap, &p);
}

JNIEXPORT void JNICALL Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(JNIEnv *env, jclass cls,
		jobject bitmap, jint plasmaType, jint plasmaColor, jfloat plasmaScale, jfloat plasmaIntensity, jint plasmaBlendMode,
		jfloat plasmaOffsetX, jfloat plasmaOffsetY, jint plasmaSeed) {
	if (plasmaType == 0) return;
	Pixels p;
	if (!readPixels(env, bitmap, &p)) return;
	float phase[4];
	unsigned int seed = (unsigned int) plasmaSeed;
	for (int k = 0; k < 4; k++) {
		seed = seed * 1103515245u + 12345u;
		phase[k] = (seed >> 8) / 16777216.0f * 6.2831853f;
	}
	float color[3] = { (plasmaColor >> 16) & 0xFF, (plasmaColor >> 8) & 0xFF, plasmaColor & 0xFF };
	float strength = plasmaIntensity * ((plasmaColor >> 24) & 0xFF) / 255.0f;
	for (int y = 0; y < p.height; y++) {
		for (int x = 0; x < p.width; x++) {
			float u = ((float) x / p.width * plasmaScale + plasmaOffsetX) * 6.2831853f;
			float v = ((float) y / p.height * plasmaScale + plasmaOffsetY) * 6.2831853f;
			float value = (sinf(u + phase[0]) + sinf(v + phase[1]) + sinf((u + v) / 2 + phase[2]) + sinf(sqrtf(u * u + v * v) + phase[3])) / 8 + 0.5f;
			jint pixel = p.pixels[y * p.width + x];
			float c[3] = { (pixel >> 16) & 0xFF, (pixel >> 8) & 0xFF, pixel & 0xFF };
			for (int k = 0; k < 3; k++) c[k] = blend(c[k], color[k], plasmaBlendMode, value * strength);
			p.pixels[y * p.width + x] = pack(pixel, c);
		}
	}
	writePixels(env, bitmap, &p);
}
