/* Stand-in image helpers shared by the native engine stand-ins (see image.h). */
#include <stdlib.h>
#include <limits.h>
#include "image.h"

#define FIGURE_DIFF 48

static int channel_diff(uint32_t a, uint32_t b) {
    int m = 0;
    for (int s = 0; s < 32; s += 8) {
        int d = (int)((a >> s) & 0xff) - (int)((b >> s) & 0xff);
        if (d < 0) d = -d;
        if (d > m) m = d;
    }
    return m;
}

int stub_is_figure(const StubImage *img, int x, int y) {
    return channel_diff(img->px[(long)y * img->w + x], img->px[0]) > FIGURE_DIFF;
}

StubBlob stub_find_blob(const StubImage *img, int step) {
    StubBlob b = {0};
    if (step < 1) step = 1;
    double sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
    b.x1 = INT_MAX; b.y1 = INT_MAX; b.x2 = -1; b.y2 = -1;
    for (int y = 0; y < img->h; y += step) {
        for (int x = 0; x < img->w; x += step) {
            if (!stub_is_figure(img, x, y)) continue;
            b.count++;
            if (x < b.x1) b.x1 = x;
            if (x > b.x2) b.x2 = x;
            if (y < b.y1) b.y1 = y;
            if (y > b.y2) b.y2 = y;
            sx += x; sy += y; sxx += (double)x * x; syy += (double)y * y; sxy += (double)x * y;
        }
    }
    /* a few stray pixels are noise, not a figure */
    b.found = b.count >= 16;
    if (!b.found) return b;
    b.cx = sx / b.count;
    b.cy = sy / b.count;
    b.mxx = sxx / b.count - b.cx * b.cx;
    b.myy = syy / b.count - b.cy * b.cy;
    b.mxy = sxy / b.count - b.cx * b.cy;
    return b;
}

long stub_nearest_figure(const StubImage *img, const StubBlob *b, double tx, double ty, int *ox, int *oy) {
    long best = -1;
    for (int y = b->y1; y <= b->y2; y++) {
        double dy = y - ty;
        if (best >= 0 && dy * dy > best) continue;
        for (int x = b->x1; x <= b->x2; x++) {
            if (!stub_is_figure(img, x, y)) continue;
            double dx = x - tx;
            long d = (long)(dx * dx + dy * dy);
            if (best < 0 || d < best) { best = d; *ox = x; *oy = y; }
        }
    }
    return best;
}

#ifdef STUB_WITH_JNI
int stub_image_from_bitmap(JNIEnv *env, jobject bitmap, StubImage *out) {
    out->px = NULL;
    if (bitmap == NULL) return -1;
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) return -1;
    jintArray arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL) return -1;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return -1;
    out->w = w;
    out->h = h;
    out->px = malloc(sizeof(uint32_t) * (size_t)w * h);
    if (out->px == NULL) return -1;
    (*env)->GetIntArrayRegion(env, arr, 0, w * h, (jint *)out->px);
    (*env)->DeleteLocalRef(env, arr);
    return 0;
}
#endif

void stub_image_free(StubImage *img) {
    free(img->px);
    img->px = NULL;
}
