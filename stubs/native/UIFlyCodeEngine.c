/* Stand-in for libUIFlyCodeEngine.so (the FlyCode JS engine). Each native method of
 * com.ixrenix.apaas.FlyCodeEngine and FCValue hands its call to the static method of the same name
 * in com.ixrenix.apaas.FlyCodeNativeHost (stubs/java), which runs the scripts on Rhino. The V8
 * debugger behind FlyCodeInspector has no counterpart there: its calls do nothing. */
#include <jni.h>

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
#define A "[Ljava/lang/Object;"
#define E(n) Java_com_ixrenix_apaas_FlyCodeEngine_##n
#define V(n) Java_com_ixrenix_apaas_FCValue_##n
#define I(n) Java_com_ixrenix_apaas_FlyCodeInspector_##n
#define CALL(T, n, sig, ...) jclass c = (*e)->FindClass(e, "com/ixrenix/apaas/FlyCodeNativeHost"); \
    jmethodID id = c ? (*e)->GetStaticMethodID(e, c, n, "(" O sig) : 0; \
    return id ? (*e)->CallStatic##T##Method(e, c, id, o, ##__VA_ARGS__) : 0
#define VCALL(n, sig, ...) jclass c = (*e)->FindClass(e, "com/ixrenix/apaas/FlyCodeNativeHost"); \
    jmethodID id = c ? (*e)->GetStaticMethodID(e, c, n, "(" O sig) : 0; \
    if (id) (*e)->CallStaticVoidMethod(e, c, id, o, ##__VA_ARGS__)
#define IS(k) JNIEXPORT jboolean JNICALL V(bridgeIs##k)(JNIEnv *e, jobject o, jlong h) { \
    CALL(Boolean, "is", "J" S ")Z", h, (*e)->NewStringUTF(e, #k)); }

JNIEXPORT jlong JNICALL E(bridgeNew)(JNIEnv *e, jobject o, jobject engine) { CALL(Long, "bridgeNew", O ")J", engine); }
JNIEXPORT void JNICALL E(bridgeDelete)(JNIEnv *e, jobject o, jlong a) { VCALL("bridgeDelete", "J)V", a); }
JNIEXPORT void JNICALL E(bridgeInjectJSObject)(JNIEnv *e, jobject o, jlong a, jstring name, jobjectArray keys) {
    VCALL("bridgeInjectJSObject", "J" S "[" S ")V", a, name, keys); }
JNIEXPORT jobject JNICALL E(bridgeRunScript)(JNIEnv *e, jobject o, jlong a, jstring script, jstring name) {
    CALL(Object, "bridgeRunScript", "J" S S ")" O, a, script, name); }
JNIEXPORT jobject JNICALL E(bridgeCallGlobalMethod)(JNIEnv *e, jobject o, jlong a, jstring name, jobjectArray args) {
    CALL(Object, "bridgeCallGlobalMethod", "J" S A ")" O, a, name, args); }
JNIEXPORT jobject JNICALL E(bridgeCallMethod)(JNIEnv *e, jobject o) { CALL(Object, "bridgeCallMethod", ")" O); }

JNIEXPORT jlong JNICALL V(bridgeNewFCValue)(JNIEnv *e, jobject o) { CALL(Long, "bridgeNewFCValue", ")J"); }
JNIEXPORT void JNICALL V(bridgeDeleteFCValue)(JNIEnv *e, jobject o, jlong h) { VCALL("bridgeDeleteFCValue", "J)V", h); }
IS(String) IS(Boolean) IS(Number) IS(Object) IS(Map) IS(Array) IS(Undefined) IS(Null) IS(NullOrUndefined) IS(Function)
JNIEXPORT jobject JNICALL V(bridgeCallObjectFunction)(JNIEnv *e, jobject o, jlong h, jstring name, jobjectArray args) {
    CALL(Object, "bridgeCallObjectFunction", "J" S A ")" O, h, name, args); }
JNIEXPORT jobject JNICALL V(bridgeCallFunction)(JNIEnv *e, jobject o, jlong h, jobjectArray args) {
    CALL(Object, "bridgeCallFunction", "J" A ")" O, h, args); }
JNIEXPORT jlong JNICALL V(bridgeGetPropertyValue)(JNIEnv *e, jobject o, jlong h, jstring name) {
    CALL(Long, "bridgeGetPropertyValue", "J" S ")J", h, name); }
JNIEXPORT jobject JNICALL V(bridgeConvertToObjectA)(JNIEnv *e, jobject o, jlong h) { CALL(Object, "bridgeConvertToObjectA", "J)" O, h); }
JNIEXPORT jobject JNICALL V(bridgeConvertToObject)(JNIEnv *e, jobject o, jlong h, jint t) { CALL(Object, "bridgeConvertToObject", "JI)" O, h, t); }

JNIEXPORT jlong JNICALL I(bridgeNew)(JNIEnv *e, jobject o, jobject instance) { return 1; }
JNIEXPORT void JNICALL I(bridgeDisconnectInspector)(JNIEnv *e, jobject o, jlong a) {}
JNIEXPORT void JNICALL I(bridgeConnectInspector)(JNIEnv *e, jobject o, jlong a) {}
JNIEXPORT void JNICALL I(bridgeDispatchMessage)(JNIEnv *e, jobject o, jlong a, jstring m) {}
JNIEXPORT void JNICALL I(bridgeScheduleBreak)(JNIEnv *e, jobject o, jlong a) {}
