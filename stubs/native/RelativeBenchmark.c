/*
 * Stand-in for libRelativeBenchmark, the native benchmark renderer, which is not rebuilt here: it
 * has no GL. It implements every native method of com.re3.benchmark.NativeLib and prints each
 * call with its arguments on one line to standard output. It keeps the size SurfaceChanged gave
 * and counts Render calls: GetScore answers "<W>x<H> <fps>", fps being the frames rendered over
 * the seconds since the first one. GetGLExtensions answers an empty list. The printed lines are
 * also kept until a test collects them through com.re3.benchmark.NativeLog.take().
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static int Width, Height;
static long Frames;
static double FirstFrame;
static char *Calls;
static size_t CallsLength;

static double Now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec / 1e9;
}

static void Record(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	int length = vsnprintf(NULL, 0, format, args);
	va_end(args);

	Calls = realloc(Calls, CallsLength + length + 2);
	va_start(args, format);
	vsnprintf(Calls + CallsLength, length + 1, format, args);
	va_end(args);
	fputs(Calls + CallsLength, stdout);
	fputc('\n', stdout);
	fflush(stdout);
	CallsLength += length;
	Calls[CallsLength++] = '\n';
	Calls[CallsLength] = 0;
}

static const char *Bool(jboolean b) { return b ? "true" : "false"; }

/* A Java string as UTF-8 text; "null" for null. Released with Release. */
static const char *Text(JNIEnv *env, jstring s) { return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null"; }

static void Release(JNIEnv *env, jstring s, const char *text) { if (s) (*env)->ReleaseStringUTFChars(env, s, text); }

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_onCreate(JNIEnv *env, jclass c, jobject assets, jboolean preserveContext, jint storeID, jstring appVersion)
{
	const char *Version = Text(env, appVersion);
	Record("onCreate %s %d %s", Bool(preserveContext), storeID, Version);
	Release(env, appVersion, Version);
	Frames = 0;
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_UnLoad(JNIEnv *env, jclass c) { Record("UnLoad"); }

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_Load(JNIEnv *env, jclass c) { Record("Load"); }

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_SurfaceChanged(JNIEnv *env, jclass c, jint w, jint h)
{
	Record("SurfaceChanged %d %d", w, h);
	Width = w;
	Height = h;
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_onTouch(JNIEnv *env, jclass c, jfloat x, jfloat y, jboolean down, jboolean move, jboolean up)
{
	Record("onTouch %.1f %.1f %s %s %s", x, y, Bool(down), Bool(move), Bool(up));
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_Render(JNIEnv *env, jclass c)
{
	Record("Render");
	if (Frames == 0)
		FirstFrame = Now();
	Frames++;
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_NativeCommand(JNIEnv *env, jclass c, jstring command, jstring params)
{
	const char *Command = Text(env, command), *Params = Text(env, params);
	Record("NativeCommand %s %s", Command, Params);
	Release(env, command, Command);
	Release(env, params, Params);
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_InAppPurchaseActivation(JNIEnv *env, jclass c, jboolean freeVersion)
{
	Record("InAppPurchaseActivation %s", Bool(freeVersion));
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_MessageBoxCallback(JNIEnv *env, jclass c, jint fromUser)
{
	Record("MessageBoxCallback %d", fromUser);
}

JNIEXPORT void JNICALL Java_com_re3_benchmark_NativeLib_DownloadCallback(JNIEnv *env, jclass c, jboolean error, jstring result)
{
	const char *Result = Text(env, result);
	Record("DownloadCallback %s %s", Bool(error), Result);
	Release(env, result, Result);
}

JNIEXPORT jstring JNICALL Java_com_re3_benchmark_NativeLib_GetScore(JNIEnv *env, jclass c)
{
	Record("GetScore");
	double Seconds = Frames > 0 ? Now() - FirstFrame : 0;
	char Score[64];
	snprintf(Score, sizeof Score, "%dx%d %.1f", Width, Height, Seconds > 0 ? Frames / Seconds : 0.0);
	return (*env)->NewStringUTF(env, Score);
}

JNIEXPORT jstring JNICALL Java_com_re3_benchmark_NativeLib_GetGLExtensions(JNIEnv *env, jclass c)
{
	Record("GetGLExtensions");
	return (*env)->NewStringUTF(env, "");
}

/* For tests: the lines recorded since the last call. */
JNIEXPORT jstring JNICALL Java_com_re3_benchmark_NativeLog_take(JNIEnv *env, jclass c)
{
	jstring Taken = (*env)->NewStringUTF(env, Calls ? Calls : "");
	CallsLength = 0;
	if (Calls)
		Calls[0] = 0;
	return Taken;
}
