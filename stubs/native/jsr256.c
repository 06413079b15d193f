/*
 * Stand-in for the phone's native jsr256 library (JSR-256 sensors). Each JNI function hands its
 * call to the Java class phone.Sensors, which does the work.
 */
#include <jni.h>

static jclass sensors(JNIEnv *env) {
    return (*env)->FindClass(env, "phone/Sensors");
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig) {
    return (*env)->GetStaticMethodID(env, c, name, sig);
}

JNIEXPORT void JNICALL Java_com_samsung_sensor_SensorManagerImpl_initSensorInfo(JNIEnv *env, jclass cls) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "init", "()V"));
}

JNIEXPORT void JNICALL Java_com_samsung_sensor_SensorInfoImpl_nGetSensorAttr(JNIEnv *env, jclass cls,
        jint id, jint idx, jstring name, jobjectArray out) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "attr", "(IILjava/lang/String;[Ljava/lang/String;)V"),
            id, idx, name, out);
}

JNIEXPORT void JNICALL Java_com_samsung_sensor_ChannelInfoImpl_nGetSensorChannelAttr(JNIEnv *env, jclass cls,
        jint id, jint ch, jint idx, jobjectArray out, jobjectArray ranges) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "channelAttr", "(III[Ljava/lang/String;[[D)V"),
            id, ch, idx, out, ranges);
}

static jint readData(JNIEnv *env, jint id, jintArray a, jintArray b, jlongArray ts, jint size, jlong period) {
    jclass c = sensors(env);
    return (*env)->CallStaticIntMethod(env, c, method(env, c, "read", "(I[I[I[JIJ)I"), id, a, b, ts, size, period);
}

#define READ1(CLS, NAME, ID) \
JNIEXPORT jint JNICALL Java_com_samsung_sensor_##CLS##_##NAME(JNIEnv *env, jobject self, \
        jintArray a, jlongArray ts, jint size, jlong period) { \
    return readData(env, ID, a, NULL, ts, size, period); \
}
#define READ2(CLS, NAME, ID) \
JNIEXPORT jint JNICALL Java_com_samsung_sensor_##CLS##_##NAME(JNIEnv *env, jobject self, \
        jintArray a, jintArray b, jlongArray ts, jint size, jlong period) { \
    return readData(env, ID, a, b, ts, size, period); \
}

READ1(SensorConnectionCurrentBearerService, getNativeCurrentBearerServiceData, 0)
READ2(SensorConnectionRoaming, getNativeRoamingData, 1)
READ1(SensorConnectionCurrentCellID, getNativeCurrentCellIDData, 2)
READ1(SensorConnectionNetworkFieldIntensity, getNativeNetworkFieldIntensityData, 3)
READ1(SensorConnectionSoundLevelSetting, getNativeSoundLevelSettingData, 4)
READ1(SensorConnectionBatteryCharge, getNativeBatteryChargeData, 5)
READ1(SensorConnectionChargerState, getNativeChargerStateData, 6)
READ2(SensorConnectionDataCounter, getNativeDataCounterData, 7)
READ1(SensorConnectionCurrentLacID, getNativeCurrentLacIDData, 8)

JNIEXPORT void JNICALL Java_com_samsung_sensor_SensorEventListenerData_getNativeInitialSensorServiceData(JNIEnv *env,
        jobject self, jint id, jobjectArray out, jlongArray ts, jint channels) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "initial", "(I[Ljava/lang/String;[JI)V"), id, out, ts, channels);
}

JNIEXPORT void JNICALL Java_com_samsung_sensor_SensorEventListenerCondition_getNativeData(JNIEnv *env, jobject self,
        jintArray val, jlongArray ts, jint id) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "current", "([I[JI)V"), val, ts, id);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_sensor_Connection_NativeEventSubscribe(JNIEnv *env, jclass cls, jint event) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "subscribe", "(I)V"), event);
}

JNIEXPORT void JNICALL Java_com_samsung_sensor_SensorConnectionImpl_NativeEventUnsubscribe(JNIEnv *env, jclass cls, jint index) {
    jclass c = sensors(env);
    (*env)->CallStaticVoidMethod(env, c, method(env, c, "unsubscribe", "(I)V"), index);
}
