/*
 * Stand-in for the native game engine libnbasupercard.so, which is not part of this project.
 * It implements every native method of CDAndroidNativeCalls that the Java layer calls, with its exact
 * signature, records each call with its arguments as one android.util.Log line under the tag "CDEngine"
 * ("name(arg, arg, ...)"), and answers with plain values: onEmbeddedBrowserEvent lets the URL load,
 * getCloudSettingStrings gives an empty list, the rest false or null. It calls no project code.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    JNIEnv *env;
    char *text;
    size_t length;
    int args;
} Call;

static void append(Call *c, const char *piece)
{
    size_t n = strlen(piece);
    c->text = realloc(c->text, c->length + n + 1);
    memcpy(c->text + c->length, piece, n + 1);
    c->length += n;
}

static Call begin(JNIEnv *env, const char *name)
{
    Call c = { env, NULL, 0, 0 };
    append(&c, name);
    append(&c, "(");
    return c;
}

static void separate(Call *c)
{
    if (c->args++ > 0) append(c, ", ");
}

static void addf(Call *c, const char *format, ...)
{
    char piece[64];
    va_list list;
    va_start(list, format);
    vsnprintf(piece, sizeof piece, format, list);
    va_end(list);
    separate(c);
    append(c, piece);
}

static void addjstring(Call *c, jstring text)
{
    JNIEnv *env = c->env;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    append(c, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
}

/* Any object as String.valueOf gives it. */
static void addobj(Call *c, jobject value)
{
    JNIEnv *env = c->env;
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    separate(c);
    addjstring(c, (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, value));
}

/* A byte array as its UTF-8 text. */
static void addbytes(Call *c, jbyteArray bytes)
{
    JNIEnv *env = c->env;
    if (bytes == NULL) {
        addobj(c, NULL);
        return;
    }
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID init = (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V");
    separate(c);
    addjstring(c, (jstring) (*env)->NewObject(env, string, init, bytes, (*env)->NewStringUTF(env, "UTF-8")));
}

static void finish(Call *c)
{
    JNIEnv *env = c->env;
    append(c, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "CDEngine"), (*env)->NewStringUTF(env, c->text));
    free(c->text);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onCreate(JNIEnv *env, jclass cls, jobject instance, jobject savedInstanceState)
{
    Call c = begin(env, "onCreate");
    addobj(&c, instance);
    addobj(&c, savedInstanceState);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onStart(JNIEnv *env, jclass cls, jobject instance)
{
    Call c = begin(env, "onStart");
    addobj(&c, instance);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onResume(JNIEnv *env, jclass cls)
{
    Call c = begin(env, "onResume");
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onPause(JNIEnv *env, jclass cls)
{
    Call c = begin(env, "onPause");
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onStop(JNIEnv *env, jclass cls)
{
    Call c = begin(env, "onStop");
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onSaveInstanceState(JNIEnv *env, jclass cls, jobject savedInstanceState)
{
    Call c = begin(env, "onSaveInstanceState");
    addobj(&c, savedInstanceState);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onDestroy(JNIEnv *env, jclass cls)
{
    Call c = begin(env, "onDestroy");
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onGamepadButtonEvent(JNIEnv *env, jclass cls, jint InputButton)
{
    Call c = begin(env, "onGamepadButtonEvent");
    addf(&c, "%d", (int) InputButton);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onJoystickEvent(JNIEnv *env, jclass cls, jfloat leftX, jfloat leftY, jfloat rightX, jfloat rightY)
{
    Call c = begin(env, "onJoystickEvent");
    addf(&c, "%g", (double) leftX);
    addf(&c, "%g", (double) leftY);
    addf(&c, "%g", (double) rightX);
    addf(&c, "%g", (double) rightY);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onSensorChanged(JNIEnv *env, jclass cls, jint sensorType, jlong currentTime, jfloat x, jfloat y, jfloat z, jint accuracy)
{
    Call c = begin(env, "onSensorChanged");
    addf(&c, "%d", (int) sensorType);
    addf(&c, "%lld", (long long) currentTime);
    addf(&c, "%g", (double) x);
    addf(&c, "%g", (double) y);
    addf(&c, "%g", (double) z);
    addf(&c, "%d", (int) accuracy);
    finish(&c);
}

JNIEXPORT jboolean JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onEmbeddedBrowserEvent(JNIEnv *env, jclass cls, jint action, jstring url)
{
    Call c = begin(env, "onEmbeddedBrowserEvent");
    addf(&c, "%d", (int) action);
    addobj(&c, url);
    finish(&c);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverBoolean(JNIEnv *env, jclass cls, jint process, jboolean isTrue)
{
    Call c = begin(env, "deliverBoolean");
    addf(&c, "%d", (int) process);
    addf(&c, "%s", isTrue ? "true" : "false");
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverString(JNIEnv *env, jclass cls, jint process, jstring results)
{
    Call c = begin(env, "deliverString");
    addf(&c, "%d", (int) process);
    addobj(&c, results);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverLong(JNIEnv *env, jclass cls, jint process, jlong results)
{
    Call c = begin(env, "deliverLong");
    addf(&c, "%d", (int) process);
    addf(&c, "%lld", (long long) results);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverBundle(JNIEnv *env, jclass cls, jint process, jobject results)
{
    Call c = begin(env, "deliverBundle");
    addf(&c, "%d", (int) process);
    addobj(&c, results);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverHTTPResults(JNIEnv *env, jclass cls, jlong process, jbyteArray results, jint code, jstring header, jstring url, jstring cookies)
{
    Call c = begin(env, "deliverHTTPResults");
    addf(&c, "%lld", (long long) process);
    addbytes(&c, results);
    addf(&c, "%d", (int) code);
    addobj(&c, header);
    addobj(&c, url);
    addobj(&c, cookies);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverPurchaseItemDescription(JNIEnv *env, jclass cls, jstring SKU, jstring Title, jstring Description, jstring Price, jstring priceAmount, jstring currencyTypeCode, jstring currencyName, jstring status)
{
    Call c = begin(env, "deliverPurchaseItemDescription");
    addobj(&c, SKU);
    addobj(&c, Title);
    addobj(&c, Description);
    addobj(&c, Price);
    addobj(&c, priceAmount);
    addobj(&c, currencyTypeCode);
    addobj(&c, currencyName);
    addobj(&c, status);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverObject(JNIEnv *env, jclass cls, jint process, jobject results)
{
    Call c = begin(env, "deliverObject");
    addf(&c, "%d", (int) process);
    addobj(&c, results);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverConsumptionResponse(JNIEnv *env, jclass cls, jint process, jstring OrderId, jstring skuSignature, jobject purchase, jboolean IsThirdPartySKU, jint receiptResponse)
{
    Call c = begin(env, "deliverConsumptionResponse");
    addf(&c, "%d", (int) process);
    addobj(&c, OrderId);
    addobj(&c, skuSignature);
    addobj(&c, purchase);
    addf(&c, "%s", IsThirdPartySKU ? "true" : "false");
    addf(&c, "%d", (int) receiptResponse);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_deliverPurchaseResponse(JNIEnv *env, jclass cls, jint purchaseStatus, jstring OrderId, jstring skuSignature, jstring Type)
{
    Call c = begin(env, "deliverPurchaseResponse");
    addf(&c, "%d", (int) purchaseStatus);
    addobj(&c, OrderId);
    addobj(&c, skuSignature);
    addobj(&c, Type);
    finish(&c);
}

JNIEXPORT jboolean JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onKeyEvent(JNIEnv *env, jclass cls, jint keyMessage, jint action, jint keyCode, jint repeatCount, jint metaState, jint flags, jint scanCode, jint unicodeChar, jstring characters, jlong eventTime)
{
    Call c = begin(env, "onKeyEvent");
    addf(&c, "%d", (int) keyMessage);
    addf(&c, "%d", (int) action);
    addf(&c, "%d", (int) keyCode);
    addf(&c, "%d", (int) repeatCount);
    addf(&c, "%d", (int) metaState);
    addf(&c, "%d", (int) flags);
    addf(&c, "%d", (int) scanCode);
    addf(&c, "%d", (int) unicodeChar);
    addobj(&c, characters);
    addf(&c, "%lld", (long long) eventTime);
    finish(&c);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onTextChanged(JNIEnv *env, jclass cls, jstring text, jint cursorPosition)
{
    Call c = begin(env, "onTextChanged");
    addobj(&c, text);
    addf(&c, "%d", (int) cursorPosition);
    finish(&c);
}

JNIEXPORT jboolean JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onTouchEvent(JNIEnv *env, jclass cls, jint action, jint nPointerID, jint UpAt, jint HistoryIndex, jint PointCount, jfloat X, jfloat Y, jlong EventTime, jboolean IsPrimaryKey, jint ButtonDown, jint ToolIndex)
{
    Call c = begin(env, "onTouchEvent");
    addf(&c, "%d", (int) action);
    addf(&c, "%d", (int) nPointerID);
    addf(&c, "%d", (int) UpAt);
    addf(&c, "%d", (int) HistoryIndex);
    addf(&c, "%d", (int) PointCount);
    addf(&c, "%g", (double) X);
    addf(&c, "%g", (double) Y);
    addf(&c, "%lld", (long long) EventTime);
    addf(&c, "%s", IsPrimaryKey ? "true" : "false");
    addf(&c, "%d", (int) ButtonDown);
    addf(&c, "%d", (int) ToolIndex);
    finish(&c);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onNewIntent(JNIEnv *env, jclass cls, jobject instance, jobject intent)
{
    Call c = begin(env, "onNewIntent");
    addobj(&c, instance);
    addobj(&c, intent);
    finish(&c);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_onActivityResult(JNIEnv *env, jclass cls, jobject instance, jint requestCode, jint resultCode, jobject data)
{
    Call c = begin(env, "onActivityResult");
    addobj(&c, instance);
    addf(&c, "%d", (int) requestCode);
    addf(&c, "%d", (int) resultCode);
    addobj(&c, data);
    finish(&c);
}

JNIEXPORT jobjectArray JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_getCloudSettingStrings(JNIEnv *env, jclass cls, jstring bundleKey)
{
    Call c = begin(env, "getCloudSettingStrings");
    addobj(&c, bundleKey);
    finish(&c);
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT void JNICALL Java_com_dorralio_nbasupercard_CDAndroidNativeCalls_setHTTPProcessInstance(JNIEnv *env, jclass cls, jlong inID, jobject instance)
{
    Call c = begin(env, "setHTTPProcessInstance");
    addf(&c, "%lld", (long long) inID);
    addobj(&c, instance);
    finish(&c);
}

