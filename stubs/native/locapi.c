/*
 * Stand-in for the phone's native location library "locapi". Thin JNI: each location native
 * hands its call on to the device stand-in in Java, phone.Gps (provider, fixes and orientation),
 * which does the work; the landmark natives follow at the end.
 */
#include <jni.h>

/* The static method name(sig) of phone.Gps; its class goes to *c. */
static jmethodID gps(JNIEnv *env, jclass *c, const char *name, const char *sig)
{
    *c = (*env)->FindClass(env, "phone/Gps");
    return (*env)->GetStaticMethodID(env, *c, name, sig);
}

JNIEXPORT jint JNICALL Java_com_samsung_location_LocationProviderImpl_nComInit(JNIEnv *env, jclass cls)
{
    jclass c;
    jmethodID m = gps(env, &c, "comInit", "()I");
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_samsung_location_LocationProviderImpl_nGetInstanceImpl(JNIEnv *env, jclass cls,
        jint com, jobject criteria)
{
    jclass c;
    jmethodID m = gps(env, &c, "getInstance", "(Ljavax/microedition/location/Criteria;)I");
    return (*env)->CallStaticIntMethod(env, c, m, criteria);
}

JNIEXPORT jint JNICALL Java_com_samsung_location_LocationProviderImpl_nGetState(JNIEnv *env, jclass cls, jint provider)
{
    jclass c;
    jmethodID m = gps(env, &c, "getState", "()I");
    return (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jobject JNICALL Java_com_samsung_location_LocationProviderImpl_nGetDummyLocation(JNIEnv *env, jclass cls)
{
    jclass c;
    jmethodID m = gps(env, &c, "dummyLocation", "()Ljavax/microedition/location/Location;");
    return (*env)->CallStaticObjectMethod(env, c, m);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LocationProviderImpl_nSetLocationListener(JNIEnv *env, jclass cls,
        jint provider, jobject lp, jobject listener, jint interval, jint timeout, jint maxAge)
{
    jclass c;
    jmethodID m = gps(env, &c, "setListener",
        "(Lcom/samsung/location/LocationProviderImpl;Ljavax/microedition/location/LocationListener;I)V");
    (*env)->CallStaticVoidMethod(env, c, m, lp, listener, interval);
}

/* atan2 of the first argument over the second */
JNIEXPORT jdouble JNICALL Java_com_samsung_location_Manager_managerAtan2(JNIEnv *env, jclass cls, jdouble y, jdouble x)
{
    jclass c;
    jmethodID m = gps(env, &c, "atan2", "(DD)D");
    return (*env)->CallStaticDoubleMethod(env, c, m, y, x);
}

/* A LocationException thrown by phone.Gps stays pending and reaches the caller. */
JNIEXPORT jobject JNICALL Java_javax_microedition_location_Orientation_nGetOrientation(JNIEnv *env, jclass cls)
{
    jclass c;
    jmethodID m = gps(env, &c, "orientation", "()Ljavax/microedition/location/Orientation;");
    return (*env)->CallStaticObjectMethod(env, c, m);
}

/* Landmark database */

/*
 * The LandmarkStoreImpl natives: each hands its call to the static method of the same name in
 * phone.LandmarkDatabase, which keeps the stores. throwExceptionJNI throws what that class
 * builds from the name that a failed call left in the LandmarkStoreExceptionImpl holder.
 */
#define LM_EXC "Lcom/samsung/location/LandmarkStoreExceptionImpl;"
#define LM_LANDMARK "Ljavax/microedition/location/Landmark;"
#define LM_CALL(type, name, sig, ...) (*env)->CallStatic##type##Method(env, lm_db(env), \
        (*env)->GetStaticMethodID(env, lm_db(env), name, sig), __VA_ARGS__)

static jclass lm_db(JNIEnv *env)
{
    return (*env)->FindClass(env, "phone/LandmarkDatabase");
}

JNIEXPORT jint JNICALL Java_com_samsung_location_LandmarkStoreImpl_nComInit(JNIEnv *env,
        jclass cls, jobject exc)
{
    return LM_CALL(Int, "nComInit", "(" LM_EXC ")I", exc);
}

JNIEXPORT jint JNICALL Java_com_samsung_location_LandmarkStoreImpl_nGetInstance(JNIEnv *env,
        jclass cls, jstring name, jobject exc)
{
    return LM_CALL(Int, "nGetInstance", "(Ljava/lang/String;" LM_EXC ")I", name, exc);
}

JNIEXPORT jint JNICALL Java_com_samsung_location_LandmarkStoreImpl_ngetMaxInstId(JNIEnv *env,
        jclass cls, jint store)
{
    return LM_CALL(Int, "ngetMaxInstId", "(I)I", store);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nCreateLandmarkStore(
        JNIEnv *env, jclass cls, jstring name, jobject exc)
{
    LM_CALL(Void, "nCreateLandmarkStore", "(Ljava/lang/String;" LM_EXC ")V", name, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nDeleteLandmarkStore(
        JNIEnv *env, jclass cls, jstring name, jobject exc)
{
    LM_CALL(Void, "nDeleteLandmarkStore", "(Ljava/lang/String;" LM_EXC ")V", name, exc);
}

JNIEXPORT jobjectArray JNICALL Java_com_samsung_location_LandmarkStoreImpl_nListLandmarkStores(
        JNIEnv *env, jclass cls, jobject exc)
{
    return (jobjectArray) LM_CALL(Object, "nListLandmarkStores",
            "(" LM_EXC ")[Ljava/lang/String;", exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nAddLandmark(JNIEnv *env,
        jclass cls, jint store, jobject lm, jstring category, jint inst, jobject exc)
{
    LM_CALL(Void, "nAddLandmark", "(I" LM_LANDMARK "Ljava/lang/String;I" LM_EXC ")V",
            store, lm, category, inst, exc);
}

JNIEXPORT jobject JNICALL Java_com_samsung_location_LandmarkStoreImpl_nGetLandmarks1(JNIEnv *env,
        jclass cls, jint store, jstring category, jstring pattern, jobject exc)
{
    return LM_CALL(Object, "nGetLandmarks1",
            "(ILjava/lang/String;Ljava/lang/String;" LM_EXC ")Ljava/util/Vector;",
            store, category, pattern, exc);
}

JNIEXPORT jobject JNICALL Java_com_samsung_location_LandmarkStoreImpl_nGetLandmarks2(JNIEnv *env,
        jclass cls, jint store, jstring category, jdouble minLat, jdouble maxLat, jdouble minLon,
        jdouble maxLon, jobject exc)
{
    return LM_CALL(Object, "nGetLandmarks2",
            "(ILjava/lang/String;DDDD" LM_EXC ")Ljava/util/Vector;",
            store, category, minLat, maxLat, minLon, maxLon, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nRemoveLandmarkFromCategory(
        JNIEnv *env, jclass cls, jint store, jobject lm, jstring category, jint inst, jobject exc)
{
    LM_CALL(Void, "nRemoveLandmarkFromCategory",
            "(I" LM_LANDMARK "Ljava/lang/String;I" LM_EXC ")V", store, lm, category, inst, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nUpdateLandmark(JNIEnv *env,
        jclass cls, jint store, jobject lm, jint retval, jint inst, jobject exc)
{
    LM_CALL(Void, "nUpdateLandmark", "(I" LM_LANDMARK "II" LM_EXC ")V",
            store, lm, retval, inst, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nDeleteLandmark(JNIEnv *env,
        jclass cls, jint store, jobject lm, jint inst, jobject exc)
{
    LM_CALL(Void, "nDeleteLandmark", "(I" LM_LANDMARK "I" LM_EXC ")V", store, lm, inst, exc);
}

JNIEXPORT jobject JNICALL Java_com_samsung_location_LandmarkStoreImpl_nGetCategories(JNIEnv *env,
        jclass cls, jint store, jobject exc)
{
    return LM_CALL(Object, "nGetCategories", "(I" LM_EXC ")Ljava/util/Vector;", store, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nAddCategory(JNIEnv *env,
        jclass cls, jint store, jstring category, jobject exc)
{
    LM_CALL(Void, "nAddCategory", "(ILjava/lang/String;" LM_EXC ")V", store, category, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_nDeleteCategory(JNIEnv *env,
        jclass cls, jint store, jstring category, jobject exc)
{
    LM_CALL(Void, "nDeleteCategory", "(ILjava/lang/String;" LM_EXC ")V", store, category, exc);
}

JNIEXPORT void JNICALL Java_com_samsung_location_LandmarkStoreImpl_throwExceptionJNI(JNIEnv *env,
        jclass cls, jstring str)
{
    jobject e = LM_CALL(Object, "throwExceptionJNI", "(Ljava/lang/String;)Ljava/lang/Throwable;",
            str);
    if (e != NULL)
        (*env)->Throw(env, (jthrowable) e);
}
