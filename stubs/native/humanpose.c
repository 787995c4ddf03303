/* Stand-in for libhumanpose.so (the pose engine, not served); see humanpose.h. No model is run: each
 * joint is put at its usual place in the figure's box (a person standing, facing the camera) and then
 * moved to the nearest figure pixel, so every point lies on the drawn figure. */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "humanpose.h"

struct HpEngine {
    int coordinateSystem;
    int applyInterpolation;
    int hadPrevious;
    float previous3[HP_JOINTS][3];
};

/* where each joint sits in the box (fraction of width, of height), in kHPEJoint order; the person's
 * right side is on the image's left */
static const float JOINT_PLACE[HP_JOINTS][2] = {
    {0.50f, 0.06f}, {0.50f, 0.18f}, {0.30f, 0.22f}, {0.18f, 0.38f}, {0.10f, 0.50f},
    {0.70f, 0.22f}, {0.82f, 0.38f}, {0.90f, 0.50f}, {0.50f, 0.10f}, {0.45f, 0.07f},
    {0.40f, 0.08f}, {0.55f, 0.07f}, {0.60f, 0.08f}, {0.40f, 0.58f}, {0.60f, 0.58f},
    {0.50f, 0.40f},
};

/* the joint each bone starts from (-1: root), for the rotations */
static const int JOINT_PARENT[HP_JOINTS] = {1, 15, 1, 2, 3, 1, 5, 6, 1, 8, 9, 8, 11, 15, 15, -1};

const char *hp_version(void) { return "humanpose-stand-in 1.0"; }

HpEngine *hp_create(long model1Size, long model2Size, int coordinateSystem, int applyInterpolation) {
    if (model1Size <= 0 || model2Size <= 0) return NULL;
    HpEngine *e = calloc(1, sizeof(HpEngine));
    if (e == NULL) return NULL;
    e->coordinateSystem = coordinateSystem;
    e->applyInterpolation = applyInterpolation;
    return e;
}

int hp_estimate(HpEngine *e, const StubImage *img, HpResult *r) {
    memset(r, 0, sizeof(*r));
    r->threshold = 0.5f;
    StubBlob b = stub_find_blob(img, 1);
    if (!b.found) {
        e->hadPrevious = 0;
        return 0;
    }
    r->numPeople = 1;
    int bw = b.x2 - b.x1 + 1, bh = b.y2 - b.y1 + 1;
    /* a figure wider than tall is lying down or fallen */
    r->abnormal = bw > bh;
    r->box[0] = (float)b.x1; r->box[1] = (float)b.y1; r->box[2] = (float)b.x2; r->box[3] = (float)b.y2;
    double diag = sqrt((double)bw * bw + (double)bh * bh);
    for (int j = 0; j < HP_JOINTS; j++) {
        double tx = b.x1 + JOINT_PLACE[j][0] * (bw - 1), ty = b.y1 + JOINT_PLACE[j][1] * (bh - 1);
        int x = 0, y = 0;
        long d2 = stub_nearest_figure(img, &b, tx, ty, &x, &y);
        /* the farther the joint had to move onto the figure, the less sure it is */
        r->conf[j] = (float)(1.0 / (1.0 + sqrt((double)d2) / (0.05 * diag)));
        r->pix[j][0] = (float)x;
        r->pix[j][1] = (float)y;
        r->norm[j][0] = (float)x / img->w;
        r->norm[j][1] = (float)y / img->h;
        r->pos3[j][0] = r->norm[j][0] - 0.5f;
        r->pos3[j][1] = 0.5f - r->norm[j][1];
        r->pos3[j][2] = 0.0f;
    }
    for (int j = 0; j < HP_JOINTS; j++) {
        for (int k = 0; k < 3; k++) {
            r->smooth3[j][k] = (e->applyInterpolation && e->hadPrevious)
                ? 0.5f * (r->pos3[j][k] + e->previous3[j][k]) : r->pos3[j][k];
            e->previous3[j][k] = r->smooth3[j][k];
        }
        /* the bone from the parent, as a turn about the camera axis */
        int p = JOINT_PARENT[j];
        double a = p < 0 ? 0.0 : atan2(r->pos3[j][1] - r->pos3[p][1], r->pos3[j][0] - r->pos3[p][0]);
        r->rot[j][2] = (float)sin(a / 2);
        r->rot[j][3] = (float)cos(a / 2);
    }
    e->hadPrevious = 1;
    return 0;
}

void hp_delete(HpEngine *e) { free(e); }
