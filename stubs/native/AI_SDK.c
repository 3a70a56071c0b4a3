/* Stand-in for libAI_SDK.so, the AI SDK's on-device engine (detection models and image stitching), which
 * can't be had. It answers as an engine that finds nothing: every detection comes back with status 2003
 * (ERROR_NO_RECOGNIZE), every stitch with 2004 (ERROR_VIDEO_MOSAIC), and the stitcher does not start. */
#include <jni.h>

#define B(n) Java_com_ixrenix_enginesdk_manager_BaseManager_##n
#define S(n) Java_com_ixrenix_enginesdk_camera_Stitch_##n

static jobject result(JNIEnv *e, const char *cls, const char *code) {
    jclass c = (*e)->FindClass(e, cls);
    jobject o = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    (*e)->CallVoidMethod(e, o, (*e)->GetMethodID(e, c, "setErrorStatus", "(Ljava/lang/String;)V"), (*e)->NewStringUTF(e, code));
    return o;
}
#define NOTHING(e) result(e, "com/ixrenix/enginesdk/model/AIDetectionResult", "2003")
#define NO_STITCH(e) result(e, "com/ixrenix/enginesdk/model/VideoStitchResult", "2004")

JNIEXPORT jobject JNICALL B(AIDetect)(JNIEnv *e, jobject o, jint t, jstring p, jstring a, jstring q) { return NOTHING(e); }
JNIEXPORT jobject JNICALL B(AIMultiInputDetect)(JNIEnv *e, jobject o, jint t, jstring p, jstring a, jobject l) { return NOTHING(e); }
JNIEXPORT jobject JNICALL B(imgStitich)(JNIEnv *e, jobject o, jlong x) { return NO_STITCH(e); }
JNIEXPORT jobject JNICALL B(singlePicMosaicByMat)(JNIEnv *e, jobject o, jlong x) { return NO_STITCH(e); }
JNIEXPORT jint JNICALL B(getMosaic)(JNIEnv *e, jobject o, jstring p, jint w) { return -1; }
JNIEXPORT jint JNICALL B(getImgStitich)(JNIEnv *e, jobject o, jstring p, jint w) { return -1; }
JNIEXPORT void JNICALL B(releaseMosaic)(JNIEnv *e, jobject o) { }
JNIEXPORT void JNICALL B(setInfo)(JNIEnv *e, jobject o, jstring s, jstring p) { }
JNIEXPORT void JNICALL B(initCrash)(JNIEnv *e, jobject o) { }

JNIEXPORT jint JNICALL S(initMosaic)(JNIEnv *e, jobject o, jboolean t) { return -1; }
JNIEXPORT jobject JNICALL S(calculateArea)(JNIEnv *e, jobject o, jlong f) { return NO_STITCH(e); }
JNIEXPORT jint JNICALL S(addFrame)(JNIEnv *e, jobject o, jlong f) { return -1; }
JNIEXPORT jobject JNICALL S(addFrame2)(JNIEnv *e, jobject o, jlong f) { return NO_STITCH(e); }
JNIEXPORT jint JNICALL S(getMosaicResult)(JNIEnv *e, jobject o, jstring n, jint i) { return -1; }
JNIEXPORT void JNICALL S(release)(JNIEnv *e, jobject o) { }
JNIEXPORT jobject JNICALL S(videoMosaic)(JNIEnv *e, jobject o, jstring p, jstring s, jint i) {
    jclass c = (*e)->FindClass(e, "com/ixrenix/enginesdk/model/VideoResult");
    jobject r = (*e)->NewObject(e, c, (*e)->GetMethodID(e, c, "<init>", "()V"));
    (*e)->CallVoidMethod(e, r, (*e)->GetMethodID(e, c, "setStatus", "(I)V"), 0x2004);
    return r;
}

/* net.dalrezo.aidetect.utils.StitchHelper (the AI cameras' stitcher): it finds no overlap, so a frame is only
 * taken as a new reference (mode true), and there is no prediction or line/blur result. */
#define H(n) Java_net_dalrezo_aidetect_utils_StitchHelper_##n
JNIEXPORT jlong JNICALL H(stitchPredictFeature)(JNIEnv *e, jobject o) { return 1; }
JNIEXPORT jboolean JNICALL H(init)(JNIEnv *e, jobject o, jlong h, jboolean mode, jlong m, jdouble t, jdouble k, jdouble d) { return mode; }
JNIEXPORT void JNICALL H(predict)(JNIEnv *e, jobject o, jlong h, jlong m, jint n) { }
JNIEXPORT jobject JNICALL H(predict_1syn)(JNIEnv *e, jobject o, jlong h, jlong m, jint n) { return NULL; }
JNIEXPORT jobject JNICALL H(lineDetDetect)(JNIEnv *e, jobject o, jlong h, jlong m, jint n, jfloat t) { return NULL; }
JNIEXPORT void JNICALL H(release)(JNIEnv *e, jobject o, jlong h) { }
