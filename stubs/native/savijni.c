/*
 * Stand-in for libsavijni.so, the JNI glue of the Dalvavio antivirus engine behind the Java
 * package com.dalvavio.savi. This is NOT the real engine: it reports engine version 3.79.0 and
 * flags a file as infected only when the file contains the standard EICAR anti-virus test string
 * (the check itself lives in libsavi.so, savi.c). Only the native methods the app calls are here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* from libsavi.so (savi.c) */
const char *savi_engine_version(void);
int savi_virus_data_present(const char *dir, const char *name);
int savi_scan_file(const char *path);

#define PKG "com/dalvavio/savi/"

/* throw new SaviException(SaviException.<code_name>), the code read from the Java constant */
static void throw_savi(JNIEnv *env, const char *code_name)
{
    jclass c = (*env)->FindClass(env, PKG "SaviException");
    jfieldID f = c ? (*env)->GetStaticFieldID(env, c, code_name, "I") : NULL;
    jmethodID init = f ? (*env)->GetMethodID(env, c, "<init>", "(I)V") : NULL;
    jobject e = init ? (*env)->NewObject(env, c, init, (*env)->GetStaticIntField(env, c, f)) : NULL;
    if (e)
        (*env)->Throw(env, (jthrowable) e);
}

static jlong get_handle(JNIEnv *env, jobject obj, const char *field)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "J");
    return f ? (*env)->GetLongField(env, obj, f) : 0;
}

static void set_handle(JNIEnv *env, jobject obj, const char *field, jlong value)
{
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), field, "J");
    if (f)
        (*env)->SetLongField(env, obj, f, value);
}

/* new <cls>(args...) for a constructor of the given signature (private ones too) */
static jobject new_object(JNIEnv *env, const char *cls, const char *sig, ...)
{
    va_list args;
    jobject obj = NULL;
    jclass c = (*env)->FindClass(env, cls);
    jmethodID init = c ? (*env)->GetMethodID(env, c, "<init>", sig) : NULL;
    if (init) {
        va_start(args, sig);
        obj = (*env)->NewObjectV(env, c, init, args);
        va_end(args);
    }
    return obj;
}

static char *dup_jstring(JNIEnv *env, jstring s)
{
    const char *utf;
    char *copy;
    if (s == NULL || (utf = (*env)->GetStringUTFChars(env, s, NULL)) == NULL)
        return NULL;
    copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* ---- JNIBase ---- */

JNIEXPORT jboolean JNICALL Java_com_dalvavio_savi_JNIBase_checkJNILibVersion(JNIEnv *env, jclass c)
{
    return strcmp(savi_engine_version(), "3.79.0") == 0;
}

/* ---- DataLoader: handle mDataLoader = malloc'd struct loader ---- */

struct loader {
    char *dir;  /* VirusDataDir */
    char *name; /* VirusDataName, default "vdl" */
};

static struct loader *loader_of(JNIEnv *env, jobject self)
{
    return (struct loader *) (intptr_t) get_handle(env, self, "mDataLoader");
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_DataLoader_initIDs(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_DataLoader_initialize(JNIEnv *env, jobject self,
        jstring resourceDir)
{
    struct loader *l = calloc(1, sizeof *l);
    if (l == NULL) {
        throw_savi(env, "DALVAVIO_E_OUTOFMEMORY");
        return;
    }
    l->dir = dup_jstring(env, resourceDir);
    l->name = strdup("vdl");
    set_handle(env, self, "mDataLoader", (jlong) (intptr_t) l);
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_DataLoader_setConfigValue(JNIEnv *env, jobject self,
        jstring key, jint type, jstring value)
{
    struct loader *l = loader_of(env, self);
    char *k = dup_jstring(env, key);
    char **slot = NULL;

    if (l != NULL && k != NULL) {
        if (strcmp(k, "VirusDataDir") == 0)
            slot = &l->dir;
        else if (strcmp(k, "VirusDataName") == 0)
            slot = &l->name;
        /* IdeDir, VirusDataIntegrityChecking and the rest are accepted and ignored */
    }
    if (slot != NULL) {
        free(*slot);
        *slot = dup_jstring(env, value);
    }
    free(k);
}

JNIEXPORT jobject JNICALL Java_com_dalvavio_savi_DataLoader_load(JNIEnv *env, jobject self,
        jboolean a, jboolean b)
{
    struct loader *l = loader_of(env, self);
    if (l == NULL) {
        throw_savi(env, "DALVAVIO_SAVI_ERROR_NOT_INITIALISED");
        return NULL;
    }
    if (!savi_virus_data_present(l->dir, l->name)) {
        throw_savi(env, "DALVAVIO_SAVI_ERROR_MISSING_MAIN_VIRUS_DATA");
        return NULL;
    }
    return new_object(env, PKG "DataToken", "(J)V", (jlong) 1);
}

JNIEXPORT jobject JNICALL Java_com_dalvavio_savi_DataLoader_checkVirusDataIntegrity(JNIEnv *env,
        jobject self, jboolean full)
{
    /* nothing to report: an empty report with status DALVAVIO_S_OK (0) */
    return new_object(env, PKG "VdbIntegrityReport", "(I)V", (jint) 0);
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_DataLoader_close(JNIEnv *env, jobject self)
{
    struct loader *l = loader_of(env, self);
    if (l != NULL) {
        free(l->dir);
        free(l->name);
        free(l);
        set_handle(env, self, "mDataLoader", 0);
    }
}

/* ---- DataToken: handle mToken, non-zero while open ---- */

JNIEXPORT void JNICALL Java_com_dalvavio_savi_DataToken_close(JNIEnv *env, jobject self)
{
    set_handle(env, self, "mToken", 0);
}

/* ---- Cloud: handle mCloud, non-zero while open ---- */

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Cloud_initIDs(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Cloud_initialize(JNIEnv *env, jobject self,
        jstring customerID, jstring machineID)
{
    set_handle(env, self, "mCloud", 1);
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Cloud_close(JNIEnv *env, jobject self)
{
    set_handle(env, self, "mCloud", 0);
}

/* ---- Scanner: handle mScanner, non-zero while open ---- */

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Scanner_initIDs(JNIEnv *env, jclass c)
{
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Scanner_initialize(JNIEnv *env, jobject self,
        jobject context, jstring tmpDir)
{
    set_handle(env, self, "mScanner", 1);
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Scanner_close(JNIEnv *env, jobject self)
{
    set_handle(env, self, "mScanner", 0);
}

JNIEXPORT jobject JNICALL Java_com_dalvavio_savi_Scanner_getVersionInfo(JNIEnv *env, jobject self)
{
    jstring version = (*env)->NewStringUTF(env, savi_engine_version());
    return version ? new_object(env, PKG "EngineVersionInfo", "(Ljava/lang/String;)V", version) : NULL;
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Scanner_setConfigValue(JNIEnv *env, jobject self,
        jstring key, jint type, jstring value)
{
    /* decompression, PUA, SXL ... options: accepted and ignored */
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Scanner_setVirusDataToken(JNIEnv *env, jobject self,
        jobject token)
{
    /* the data was checked by DataLoader.load; the token may be closed right after this call */
    if (token == NULL || get_handle(env, token, "mToken") == 0)
        throw_savi(env, "DALVAVIO_E_INVALIDARG");
}

JNIEXPORT void JNICALL Java_com_dalvavio_savi_Scanner_setRefCloud(JNIEnv *env, jobject self,
        jobject cloud)
{
    /* keep the Java reference, as the real library does, so the Cloud is not collected */
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "mCloudObj",
            "L" PKG "Cloud;");
    if (f)
        (*env)->SetObjectField(env, self, f, cloud);
}

JNIEXPORT jobject JNICALL Java_com_dalvavio_savi_Scanner_sweepFile(JNIEnv *env, jobject self,
        jstring path)
{
    char *p;
    int verdict;
    jobject list, result;
    jstring name;

    if (get_handle(env, self, "mScanner") == 0) {
        throw_savi(env, "DALVAVIO_SAVI_ERROR_NOT_INITIALISED");
        return NULL;
    }
    if ((p = dup_jstring(env, path)) == NULL) {
        throw_savi(env, "DALVAVIO_E_INVALIDARG");
        return NULL;
    }
    verdict = savi_scan_file(p);
    free(p);
    if (verdict < 0) {
        throw_savi(env, "DALVAVIO_SAVI_ERROR_COULD_NOT_OPEN");
        return NULL;
    }
    if (verdict == 0)
        return NULL; /* clean */

    name = (*env)->NewStringUTF(env, "EICAR-AV-Test");
    list = new_object(env, "java/util/ArrayList", "()V");
    result = name ? new_object(env, PKG "SweepResult",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
            name, name, path, NULL, NULL) : NULL;
    if (list == NULL || result == NULL)
        return NULL;
    (*env)->CallBooleanMethod(env, list,
            (*env)->GetMethodID(env, (*env)->FindClass(env, "java/util/ArrayList"), "add",
                    "(Ljava/lang/Object;)Z"), result);
    return list;
}
