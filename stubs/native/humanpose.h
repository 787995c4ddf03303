/* Stand-in for the pose engine library libhumanpose.so (not served): finds the one figure in the
 * image and places the 16 body joints on it. libhumanposeapi.so (JNI) calls it. */
#ifndef STUB_HUMANPOSE_H
#define STUB_HUMANPOSE_H

#include "image.h"

#define HP_JOINTS 16

typedef struct HpEngine HpEngine;

typedef struct {
    int numPeople;
    int abnormal;
    float threshold;
    float conf[HP_JOINTS];
    float norm[HP_JOINTS][2];    /* 0..1 in the image */
    float pix[HP_JOINTS][2];     /* pixels */
    float pos3[HP_JOINTS][3];
    float smooth3[HP_JOINTS][3];
    float rot[HP_JOINTS][4];     /* x, y, z, w */
    float box[4];                /* x1, y1, x2, y2 in pixels */
} HpResult;

STUB_API const char *hp_version(void);
/* NULL when a model buffer is empty. */
STUB_API HpEngine *hp_create(long model1Size, long model2Size, int coordinateSystem, int applyInterpolation);
/* Fills r (zeroed first); returns 0. */
STUB_API int hp_estimate(HpEngine *e, const StubImage *img, HpResult *r);
STUB_API void hp_delete(HpEngine *e);

#endif
