/*
 * Stand-in for the game's C++ engine (libgame.so), which is not part of this repository.
 * It implements every native method of the Java side: JavaCallManager's registry (it keeps
 * each registered object and resolves each registered method on that object's class), the
 * global device identifier (made once per run) and the callbacks that the activity and
 * BillingManager send to the engine. Each call is logged through android.util.Log, tag "engine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_OBJECTS 32

struct registered {
	char name[128];
	char cls[256];
	jobject object;
};

static struct registered objects[MAX_OBJECTS];
static int object_count = 0;
static char device_id[40] = "";

static void logd(JNIEnv *env, const char *fmt, ...) {
	char text[1024];
	va_list args;
	va_start(args, fmt);
	vsnprintf(text, sizeof text, fmt, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		(*env)->ExceptionClear(env);
		fprintf(stderr, "engine: %s\n", text);
		return;
	}
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "engine");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, d, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

static void copy_string(JNIEnv *env, jstring from, char *to, size_t size) {
	const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
	snprintf(to, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, from, chars);
}

static struct registered *find_object(const char *field, const char *value) {
	for (int i = 0; i < object_count; i++) {
		const char *key = strcmp(field, "name") == 0 ? objects[i].name : objects[i].cls;
		if (strcmp(key, value) == 0)
			return &objects[i];
	}
	return NULL;
}

static jstring device_identifier(JNIEnv *env) {
	if (device_id[0] == '\0') {
		unsigned char bytes[16];
		FILE *random = fopen("/dev/urandom", "rb");
		if (random == NULL || fread(bytes, 1, sizeof bytes, random) != sizeof bytes) {
			srand((unsigned) time(NULL) ^ (unsigned) getpid());
			for (size_t i = 0; i < sizeof bytes; i++)
				bytes[i] = (unsigned char) rand();
		}
		if (random != NULL)
			fclose(random);
		for (size_t i = 0; i < sizeof bytes; i++)
			sprintf(device_id + 2 * i, "%02x", bytes[i]);
	}
	logd(env, "nativeGetGlobalDeviceIdentifier %s", device_id);
	return (*env)->NewStringUTF(env, device_id);
}

/* com.dralavio.JavaCallManager */

JNIEXPORT void JNICALL Java_com_dralavio_JavaCallManager_NativeInit(JNIEnv *env, jobject self) {
	logd(env, "NativeInit");
}

JNIEXPORT void JNICALL Java_com_dralavio_JavaCallManager_NativeRegisterObject(JNIEnv *env, jobject self,
		jstring objectClass, jstring objectName, jobject object) {
	char name[128];
	copy_string(env, objectName, name, sizeof name);
	struct registered *entry = find_object("name", name);
	if (entry != NULL) {
		(*env)->DeleteGlobalRef(env, entry->object);
	} else if (object_count < MAX_OBJECTS) {
		entry = &objects[object_count++];
	} else {
		logd(env, "NativeRegisterObject %s: no room", name);
		return;
	}
	snprintf(entry->name, sizeof entry->name, "%s", name);
	copy_string(env, objectClass, entry->cls, sizeof entry->cls);
	entry->object = (*env)->NewGlobalRef(env, object);
	logd(env, "NativeRegisterObject %s %s", entry->name, entry->cls);
}

JNIEXPORT void JNICALL Java_com_dralavio_JavaCallManager_NativeRegisterObjectMethod(JNIEnv *env, jobject self,
		jstring objectClass, jstring methodName, jstring methodSignature) {
	char cls[256], name[128], signature[512];
	copy_string(env, objectClass, cls, sizeof cls);
	copy_string(env, methodName, name, sizeof name);
	copy_string(env, methodSignature, signature, sizeof signature);
	struct registered *entry = find_object("class", cls);
	jmethodID method = NULL;
	if (entry != NULL) {
		jclass objectType = (*env)->GetObjectClass(env, entry->object);
		method = (*env)->GetMethodID(env, objectType, name, signature);
		if (method == NULL)
			(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, objectType);
	}
	logd(env, "NativeRegisterObjectMethod %s.%s%s %s", cls, name, signature, method != NULL ? "found" : "not found");
}

/* the global device identifier */

JNIEXPORT jstring JNICALL Java_org_cocos2dx_sandbox_NativeFunctionsManager_nativeGetGlobalDeviceIdentifier(JNIEnv *env, jclass type) {
	return device_identifier(env);
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_sandbox_AdvertManager_nativeGetGlobalDeviceIdentifier(JNIEnv *env, jclass type) {
	return device_identifier(env);
}

/* callbacks of org.cocos2dx.sandbox.sandbox */

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_sandbox_rateLeaved(JNIEnv *env, jobject self) {
	logd(env, "rateLeaved");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_sandbox_rewardFacebookLike(JNIEnv *env, jobject self) {
	logd(env, "rewardFacebookLike");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_sandbox_facebookLikeFail(JNIEnv *env, jobject self) {
	logd(env, "facebookLikeFail");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_sandbox_facebookInviteCanceled(JNIEnv *env, jobject self) {
	logd(env, "facebookInviteCanceled");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_sandbox_facebookInviteSuccess(JNIEnv *env, jobject self, jint invitedFriendsCount) {
	logd(env, "facebookInviteSuccess %d", invitedFriendsCount);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_sandbox_onWriteExternalStorageAllowed(JNIEnv *env, jclass type) {
	logd(env, "onWriteExternalStorageAllowed");
}

/* callbacks of org.cocos2dx.sandbox.BillingManager */

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_BillingManager_nativeInventoryPrepared(JNIEnv *env, jobject self, jobjectArray ownedSkus) {
	char owned[900] = "";
	jsize count = (*env)->GetArrayLength(env, ownedSkus);
	for (jsize i = 0; i < count; i++) {
		char sku[128];
		jstring item = (jstring) (*env)->GetObjectArrayElement(env, ownedSkus, i);
		copy_string(env, item, sku, sizeof sku);
		(*env)->DeleteLocalRef(env, item);
		if (strlen(owned) + strlen(sku) + 2 < sizeof owned) {
			if (i > 0)
				strcat(owned, ",");
			strcat(owned, sku);
		}
	}
	logd(env, "nativeInventoryPrepared %d [%s]", (int) count, owned);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_sandbox_BillingManager_nativePurchaseFinished(JNIEnv *env, jobject self, jstring sku, jboolean purchased) {
	char name[128];
	copy_string(env, sku, name, sizeof name);
	logd(env, "nativePurchaseFinished %s %s", name, purchased ? "purchased" : "not purchased");
}

/* engine.Engine: the objects the engine holds, for the runs and tests that call them as it would */

JNIEXPORT jobject JNICALL Java_engine_Engine_registeredObject(JNIEnv *env, jclass type, jstring objectName) {
	char name[128];
	copy_string(env, objectName, name, sizeof name);
	struct registered *entry = find_object("name", name);
	return entry != NULL ? (*env)->NewLocalRef(env, entry->object) : NULL;
}
