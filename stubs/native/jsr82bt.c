/*
 * Stand-in for the phone's jsr82bt library (the JSR-82 Bluetooth stack). Thin JNI: each native
 * method hands its call, with the object that made it, to the Java stand-in: phone.BluetoothRadio
 * for power, the local device, discovery and remote devices (this part), phone.BluetoothLinks
 * for the SPP and L2CAP links (below the marker).
 */
#include <jni.h>

static jclass radio(JNIEnv *env) {
    return (*env)->FindClass(env, "phone/BluetoothRadio");
}

static jmethodID radio_method(JNIEnv *env, const char *name, const char *sig) {
    return (*env)->GetStaticMethodID(env, radio(env), name, sig);
}

/* com.samsung.bluetooth.BluetoothDevice */

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_BluetoothDevice_enableDeviceImpl(JNIEnv *env, jclass cls) {
    return (*env)->CallStaticBooleanMethod(env, radio(env), radio_method(env, "enabled", "()Z"));
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_BluetoothDevice_isActivatedImpl(JNIEnv *env, jclass cls) {
    return (*env)->CallStaticBooleanMethod(env, radio(env), radio_method(env, "enabled", "()Z"));
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_BluetoothDevice_disableDeviceImpl(JNIEnv *env, jclass cls) {
    return (*env)->CallStaticBooleanMethod(env, radio(env), radio_method(env, "disable", "()Z"));
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_BluetoothDevice_launchNativeBT(JNIEnv *env, jclass cls, jint select) {
    return (*env)->CallStaticBooleanMethod(env, radio(env), radio_method(env, "launch", "(I)Z"), select);
}

/* com.samsung.bluetooth.LocalDeviceImpl: the request code is the type of the reply */

static void local_device(JNIEnv *env, jobject self, jint request, jint value) {
    (*env)->CallStaticVoidMethod(env, radio(env),
            radio_method(env, "localDevice", "(Ljava/lang/Object;II)V"), self, request, value);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_LocalDeviceImpl_nGetBluetoothAddress(JNIEnv *env, jobject self, jobject error) {
    local_device(env, self, 1, 0);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_LocalDeviceImpl_nGetFriendlyName(JNIEnv *env, jobject self, jobject error) {
    local_device(env, self, 2, 0);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_LocalDeviceImpl_nGetDiscoverable(JNIEnv *env, jobject self, jobject error) {
    local_device(env, self, 3, 0);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_LocalDeviceImpl_nGetDeviceClass(JNIEnv *env, jobject self, jobject error) {
    local_device(env, self, 5, 0);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_LocalDeviceImpl_nSetDiscoverable(JNIEnv *env, jobject self, jint mode, jobject error) {
    local_device(env, self, 6, mode);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_LocalDeviceImpl_nSetDeviceClass(JNIEnv *env, jobject self, jint deviceClass, jobject error) {
    local_device(env, self, 10, deviceClass);
}

/* com.samsung.bluetooth.DiscoveryAgentImpl */

JNIEXPORT jint JNICALL Java_com_samsung_bluetooth_DiscoveryAgentImpl_nStartInquiry(JNIEnv *env, jobject self, jint accessCode, jobject listener, jobject error) {
    return (*env)->CallStaticIntMethod(env, radio(env),
            radio_method(env, "startInquiry", "(Ljava/lang/Object;ILjava/lang/Object;)I"), self, accessCode, listener);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_DiscoveryAgentImpl_nRetrieveDevices(JNIEnv *env, jobject self, jint option, jobject error) {
    (*env)->CallStaticVoidMethod(env, radio(env),
            radio_method(env, "retrieveDevices", "(Ljava/lang/Object;I)V"), self, option);
}

JNIEXPORT jint JNICALL Java_com_samsung_bluetooth_DiscoveryAgentImpl_nSearchServices(JNIEnv *env, jobject self, jintArray attrSet, jobjectArray uuidSet, jobject device, jobject listener, jobject appData) {
    return (*env)->CallStaticIntMethod(env, radio(env),
            radio_method(env, "searchServices", "(Ljava/lang/Object;[I[Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)I"),
            self, attrSet, uuidSet, device, listener);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_DiscoveryAgentImpl_nCancelInquiry(JNIEnv *env, jobject self, jint id) {
    return (*env)->CallStaticBooleanMethod(env, radio(env), radio_method(env, "cancel", "(I)Z"), id);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_DiscoveryAgentImpl_nCancelServiceSearch(JNIEnv *env, jobject self, jint id) {
    return (*env)->CallStaticBooleanMethod(env, radio(env), radio_method(env, "cancel", "(I)Z"), id);
}

/* com.samsung.bluetooth.RemoteDeviceImpl: the request code is the type of the reply */

static jboolean remote_device(JNIEnv *env, jobject self, jint request, jstring address, jboolean on) {
    return (*env)->CallStaticBooleanMethod(env, radio(env),
            radio_method(env, "remoteDevice", "(Ljava/lang/Object;ILjava/lang/String;Z)Z"), self, request, address, on);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_RemoteDeviceImpl_nGetFriendlyName(JNIEnv *env, jobject self, jstring address) {
    remote_device(env, self, 1, address, JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_RemoteDeviceImpl_nIsAuthenticated(JNIEnv *env, jobject self, jstring address) {
    remote_device(env, self, 2, address, JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_RemoteDeviceImpl_nIsEncrypted(JNIEnv *env, jobject self, jstring address) {
    remote_device(env, self, 3, address, JNI_FALSE);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_RemoteDeviceImpl_nIsTrustedDevice(JNIEnv *env, jobject self, jstring address) {
    remote_device(env, self, 4, address, JNI_FALSE);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_RemoteDeviceImpl_nAauthenticate(JNIEnv *env, jobject self, jstring address) {
    return remote_device(env, self, 6, address, JNI_TRUE);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_RemoteDeviceImpl_nEncrypt(JNIEnv *env, jobject self, jstring address, jboolean on) {
    return remote_device(env, self, 7, address, on);
}

/* Links */

/*
 * The natives of the SPP and L2CAP connections and notifiers and of the service record
 * registration: each hands its call, with the object that made it, to a static method of
 * phone.BluetoothLinks, which does the work and replies to that object on its own thread.
 */
#define LK_OBJ "Ljava/lang/Object;"
#define LK_CALL(type, name, sig, ...) (*env)->CallStatic##type##Method(env, lk_links(env), \
        (*env)->GetStaticMethodID(env, lk_links(env), name, sig), __VA_ARGS__)

static jclass lk_links(JNIEnv *env)
{
    return (*env)->FindClass(env, "phone/BluetoothLinks");
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPConnectionImpl_nConnect(
        JNIEnv *env, jobject self, jint channel, jstring address, jint flags, jobject error)
{
    LK_CALL(Void, "sppConnect", "(" LK_OBJ "ILjava/lang/String;I)V", self, channel, address,
            flags);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPConnectionImpl_nClose(
        JNIEnv *env, jobject self, jint id, jobject error)
{
    LK_CALL(Void, "sppClose", "(" LK_OBJ "I)V", self, id);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPConnectionImpl_nSend(
        JNIEnv *env, jobject self, jint id, jint length, jbyteArray data, jobject error)
{
    LK_CALL(Void, "sppSend", "(" LK_OBJ "II[B)V", self, id, length, data);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPConnectionImpl_nReceive(
        JNIEnv *env, jobject self, jint id, jint length, jobject error)
{
    LK_CALL(Void, "sppReceive", "(" LK_OBJ "II)V", self, id, length);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPConnectionImpl_nGetAvailable(
        JNIEnv *env, jobject self, jint id, jobject error)
{
    LK_CALL(Void, "sppAvailable", "(" LK_OBJ "I)V", self, id);
}

JNIEXPORT jint JNICALL Java_com_samsung_connection_btspp_BTSPPConnectionImpl_nReadFromBTStream(
        JNIEnv *env, jobject self, jint id, jbyteArray b, jint off, jint len)
{
    return LK_CALL(Int, "sppRead", "(I[BII)I", id, b, off, len);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPNotifierImpl_nGetServerChannel(
        JNIEnv *env, jobject self, jobject error)
{
    LK_CALL(Void, "sppServerChannel", "(" LK_OBJ ")V", self);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPNotifierImpl_nListen(
        JNIEnv *env, jobject self, jint channel, jint flags)
{
    LK_CALL(Void, "sppListen", "(" LK_OBJ "II)V", self, channel, flags);
}

JNIEXPORT void JNICALL Java_com_samsung_connection_btspp_BTSPPNotifierImpl_nDisconnect(
        JNIEnv *env, jobject self, jint channel, jobject error)
{
    LK_CALL(Void, "sppDisconnect", "(" LK_OBJ "I)V", self, channel);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPConnectionImpl_nCreate(
        JNIEnv *env, jobject self, jstring address, jint psm, jint receiveMTU, jint transmitMTU,
        jint flags, jobject error)
{
    return LK_CALL(Boolean, "l2capCreate", "(" LK_OBJ "Ljava/lang/String;IIII)Z", self, address,
            psm, receiveMTU, transmitMTU, flags);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPConnectionImpl_nSend(
        JNIEnv *env, jobject self, jint id, jbyteArray data, jint length, jobject error)
{
    return LK_CALL(Boolean, "l2capSend", "(" LK_OBJ "I[BI)Z", self, id, data, length);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPConnectionImpl_nReceive(
        JNIEnv *env, jobject self, jint id, jint length, jobject error)
{
    return LK_CALL(Boolean, "l2capReceive", "(" LK_OBJ "II)Z", self, id, length);
}

JNIEXPORT jint JNICALL Java_com_samsung_connection_btl2cap_L2CAPConnectionImpl_readRTData(
        JNIEnv *env, jobject self, jint handle, jbyteArray buffer)
{
    return LK_CALL(Int, "l2capRead", "(I[B)I", handle, buffer);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPConnectionImpl_nReady(
        JNIEnv *env, jobject self, jint id, jobject error)
{
    return LK_CALL(Boolean, "l2capReady", "(" LK_OBJ "I)Z", self, id);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPConnectionImpl_nClose(
        JNIEnv *env, jobject self, jint id, jobject error)
{
    return LK_CALL(Boolean, "l2capClose", "(" LK_OBJ "I)Z", self, id);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPNotifierImpl_nGetPSM(
        JNIEnv *env, jobject self, jobject error)
{
    return LK_CALL(Boolean, "l2capPSM", "(" LK_OBJ ")Z", self);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPNotifierImpl_nListen(
        JNIEnv *env, jobject self, jint psm, jint receiveMTU, jint transmitMTU, jint flags,
        jobject error)
{
    return LK_CALL(Boolean, "l2capListen", "(" LK_OBJ "IIII)Z", self, psm, receiveMTU,
            transmitMTU, flags);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_connection_btl2cap_L2CAPNotifierImpl_nDisconnect(
        JNIEnv *env, jobject self, jint psm, jobject error)
{
    return LK_CALL(Boolean, "l2capDisconnect", "(" LK_OBJ "I)Z", self, psm);
}

JNIEXPORT jint JNICALL Java_com_samsung_bluetooth_ServiceRecordImpl_nAddRecord(JNIEnv *env,
        jclass cls, jbyteArray record)
{
    return LK_CALL(Int, "addRecord", "([B)I", record);
}

JNIEXPORT jboolean JNICALL Java_com_samsung_bluetooth_ServiceRecordImpl_nUpdateRecord(
        JNIEnv *env, jclass cls, jint handle, jbyteArray record)
{
    return LK_CALL(Boolean, "updateRecord", "(I[B)Z", handle, record);
}

JNIEXPORT void JNICALL Java_com_samsung_bluetooth_BluetoothNotifier_nRemoveRecord(JNIEnv *env,
        jclass cls, jint handle)
{
    LK_CALL(Void, "removeRecord", "(I)V", handle);
}
