/* Stand-in for libflylog.so (FlyLogServer's log store). The native methods of
 * com.ixrenix.apaas.flylogserver.FLyLogLib that the app calls hand their call to the static method
 * of the same name in com.ixrenix.apaas.flylogserver.FlyLogNativeHost (stubs/java). */
#include <jni.h>

#define F(n) Java_com_ixrenix_apaas_flylogserver_FLyLogLib_##n
#define CALL(T, n, sig, ...) jclass c = (*e)->FindClass(e, "com/ixrenix/apaas/flylogserver/FlyLogNativeHost"); \
    jmethodID id = c ? (*e)->GetStaticMethodID(e, c, n, "(Ljava/lang/Object;" sig) : 0; \
    return id ? (*e)->CallStatic##T##Method(e, c, id, o, ##__VA_ARGS__) : 0

JNIEXPORT jstring JNICALL F(version)(JNIEnv *e, jclass o) { CALL(Object, "version", ")Ljava/lang/String;"); }
JNIEXPORT jlong JNICALL F(initC)(JNIEnv *e, jobject o, jobject config) {
    CALL(Long, "initC", "Lcom/ixrenix/apaas/flylogserver/LogConfig;)J", config); }
JNIEXPORT jboolean JNICALL F(addLogC)(JNIEnv *e, jobject o, jlong h, jstring m) { CALL(Boolean, "addLogC", "JLjava/lang/String;)Z", h, m); }
JNIEXPORT jboolean JNICALL F(sendLogC)(JNIEnv *e, jobject o, jlong h, jstring m) { CALL(Boolean, "sendLogC", "JLjava/lang/String;)Z", h, m); }
JNIEXPORT void JNICALL F(destoryC)(JNIEnv *e, jobject o, jlong h) {
    jclass c = (*e)->FindClass(e, "com/ixrenix/apaas/flylogserver/FlyLogNativeHost");
    jmethodID id = c ? (*e)->GetStaticMethodID(e, c, "destoryC", "(Ljava/lang/Object;J)V") : 0;
    if (id) (*e)->CallStaticVoidMethod(e, c, id, o, h); }
JNIEXPORT jlong JNICALL F(getLastWaitTime)(JNIEnv *e, jobject o, jlong h) { CALL(Long, "getLastWaitTime", "J)J", h); }
