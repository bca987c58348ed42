/*
 * Stand-in for the native library "player_jni" that com.elmerio.player.MimiMediaPlayer loads:
 * its 14 native methods. One player at a time (the Java side keeps one static handler). It plays
 * the pictures of a file that the ffmpeg stand-in opens, in real time on its own thread, and
 * answers through the Java methods the native side calls: mimi_Player_Message_Func (the
 * FF_PLAYER_UI_MESSAGE_* codes), VideoDecodingHandler (each picture's bytes),
 * Bitmapbuffer_Create and RenderVideoFrame (a blank frame per picture: nothing is decoded).
 * Times are in ms: seek's argument, durations and positions.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "ffmpeg.h"

enum {
	NOT_SUPPORTED_FORMAT = 0x01, OPEN_MEDIA_SUCCESS = 0x02, OPEN_MEDIA_FAILED = 0x03,
	SEEK_MEDIA_SUCCESS = 0x04, SEEK_MEDIA_FAILED = 0x05, GET_MEDIA_INFO_SUCCESS = 0x07,
	READY_TO_PLAY = 0x08, PLAY_ENDOF = 0x09, MEDIA_TOTAL_DURATION = 0x0A,
	MEDIA_CURRENT_POS = 0x0B, WIDTH_AND_HEIGHT = 0x1a
};
enum { IDLE, PREPARED, PLAYING, PAUSED, CLOSED };

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static struct {
	char url[4096], temp[4096], root[4096];
	int source, definition, min_packet, max_packet, debug, view_w, view_h;
	int state, next;	/* next: the picture to show next */
	media_t media;
	pthread_t thread;
	int thread_on, stop;
	jclass cls, rect;
	jobject player, bmp;
	jmethodID message, create, render, video, rect_init;
} p;

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	vm = jvm;
	return JNI_VERSION_1_6;
}

/* a Java exception in a callback is printed and cleared, as the player goes on */
static void check(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionDescribe(env);
}

static void post(JNIEnv *env, int what, int arg1, int arg2)
{
	if (p.debug)
		fprintf(stderr, "player_jni: message 0x%02x %d %d\n", what, arg1, arg2);
	(*env)->CallStaticVoidMethod(env, p.cls, p.message, what, arg1, arg2);
	check(env);
}

/* the Java side, looked up from a thread Java called in (its class loader finds the classes);
 * called with the lock held */
static void bind(JNIEnv *env, jobject thiz)
{
	if (p.cls == NULL) {
		p.cls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
		p.message = (*env)->GetStaticMethodID(env, p.cls, "mimi_Player_Message_Func", "(III)V");
		p.create = (*env)->GetStaticMethodID(env, p.cls, "Bitmapbuffer_Create", "(II)Ljava/lang/Object;");
		p.render = (*env)->GetStaticMethodID(env, p.cls, "RenderVideoFrame",
				"(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)V");
		p.video = (*env)->GetMethodID(env, p.cls, "VideoDecodingHandler", "([B)I");
		p.rect = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/graphics/Rect"));
		p.rect_init = (*env)->GetMethodID(env, p.rect, "<init>", "(IIII)V");
	}
	if (p.player == NULL || !(*env)->IsSameObject(env, p.player, thiz)) {
		if (p.player != NULL)
			(*env)->DeleteGlobalRef(env, p.player);
		p.player = (*env)->NewGlobalRef(env, thiz);
	}
}

/* shows one picture: its bytes to VideoDecodingHandler, a frame to RenderVideoFrame */
static void show(JNIEnv *env, int n, unsigned char *buf, jbyteArray packet)
{
	if (media_read(&p.media, n, buf) == 0) {
		(*env)->SetByteArrayRegion(env, packet, 0, p.media.picture_size, (jbyte *) buf);
		(*env)->CallIntMethod(env, p.player, p.video, packet);
		check(env);
	}
	if (p.bmp == NULL) {
		jobject b = (*env)->CallStaticObjectMethod(env, p.cls, p.create, p.media.width, p.media.height);
		check(env);
		p.bmp = (*env)->NewGlobalRef(env, b);
		(*env)->DeleteLocalRef(env, b);
	}
	jobject src = (*env)->NewObject(env, p.rect, p.rect_init, 0, 0, p.media.width, p.media.height);
	jobject dst = p.view_w > 0 ? (*env)->NewObject(env, p.rect, p.rect_init, 0, 0, p.view_w, p.view_h) : src;
	(*env)->CallStaticVoidMethod(env, p.cls, p.render, p.bmp, dst, src, NULL);
	check(env);
	if (dst != src)
		(*env)->DeleteLocalRef(env, dst);
	(*env)->DeleteLocalRef(env, src);
	post(env, MEDIA_CURRENT_POS, (int) media_time_ms(&p.media, n), 0);
}

static void *run(void *arg)
{
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	unsigned char *buf = malloc(p.media.picture_size);
	jbyteArray packet = (*env)->NewByteArray(env, p.media.picture_size);
	pthread_mutex_lock(&lock);
	while (!p.stop) {
		if (p.state != PLAYING) {
			pthread_cond_wait(&wake, &lock);
			continue;
		}
		if (p.next >= p.media.pictures) {
			p.state = PREPARED;
			post(env, PLAY_ENDOF, 0, 0);
			continue;
		}
		int n = p.next++;
		show(env, n, buf, packet);
		/* the picture stays for 1/rate s, unless paused, moved or stopped */
		struct timespec until;
		clock_gettime(CLOCK_REALTIME, &until);
		long long ns = until.tv_nsec + 1000000000LL * p.media.rate_den / p.media.rate_num;
		until.tv_sec += ns / 1000000000LL;
		until.tv_nsec = ns % 1000000000LL;
		while (!p.stop && p.state == PLAYING && p.next == n + 1
				&& pthread_cond_timedwait(&wake, &lock, &until) == 0)
			;
	}
	pthread_mutex_unlock(&lock);
	(*env)->DeleteLocalRef(env, packet);
	free(buf);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* called with the lock held; lets it go while the thread ends */
static void stop_thread(void)
{
	if (!p.thread_on)
		return;
	p.stop = 1;
	pthread_cond_broadcast(&wake);
	pthread_mutex_unlock(&lock);
	pthread_join(p.thread, NULL);
	pthread_mutex_lock(&lock);
	p.thread_on = 0;
	p.stop = 0;
}

static int shut(JNIEnv *env)
{
	int open = p.media.f != NULL;
	stop_thread();
	media_close(&p.media);
	if (p.bmp != NULL) {
		(*env)->DeleteGlobalRef(env, p.bmp);
		p.bmp = NULL;
	}
	return open;
}

static jboolean open_media(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	bind(env, thiz);
	shut(env);
	int r = media_open(&p.media, p.url);
	if (r != 0) {
		p.state = IDLE;
		pthread_mutex_unlock(&lock);
		post(env, r == -1 ? OPEN_MEDIA_FAILED : NOT_SUPPORTED_FORMAT, 0, 0);
		return JNI_FALSE;
	}
	p.state = PREPARED;
	p.next = 0;
	p.thread_on = pthread_create(&p.thread, NULL, run, NULL) == 0;
	post(env, OPEN_MEDIA_SUCCESS, 0, 0);
	post(env, GET_MEDIA_INFO_SUCCESS, 0, 0);
	post(env, READY_TO_PLAY, 0, 0);
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

#define NATIVE(type, name) JNIEXPORT type JNICALL Java_com_elmerio_player_MimiMediaPlayer_##name

NATIVE(void, setTempPath)(JNIEnv *env, jobject thiz, jstring path)
{
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	snprintf(p.temp, sizeof(p.temp), "%s", s);
	(*env)->ReleaseStringUTFChars(env, path, s);
}

NATIVE(void, setDebugInfo)(JNIEnv *env, jobject thiz, jboolean on)
{
	p.debug = on;
}

NATIVE(void, setContentURL)(JNIEnv *env, jobject thiz, jstring url, jint source, jint definition)
{
	const char *s = (*env)->GetStringUTFChars(env, url, NULL);
	pthread_mutex_lock(&lock);
	snprintf(p.url, sizeof(p.url), "%s", s);
	p.source = source;
	p.definition = definition;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, url, s);
}

NATIVE(void, setPacketRoot)(JNIEnv *env, jobject thiz, jstring root, jint min, jint max)
{
	const char *s = (*env)->GetStringUTFChars(env, root, NULL);
	snprintf(p.root, sizeof(p.root), "%s", s);
	p.min_packet = min;
	p.max_packet = max;
	(*env)->ReleaseStringUTFChars(env, root, s);
}

NATIVE(jboolean, setDisplay)(JNIEnv *env, jobject thiz, jobject surface)
{
	return surface != NULL;
}

NATIVE(jboolean, setVideoSize)(JNIEnv *env, jobject thiz, jint width, jint height)
{
	pthread_mutex_lock(&lock);
	p.view_w = width;
	p.view_h = height;
	pthread_mutex_unlock(&lock);
	return width > 0 && height > 0;
}

NATIVE(jboolean, prepare)(JNIEnv *env, jobject thiz, jint timeout)
{
	return open_media(env, thiz);
}

/* the outcome comes as messages only */
NATIVE(jboolean, prepareAsync)(JNIEnv *env, jobject thiz, jint timeout)
{
	open_media(env, thiz);
	return JNI_TRUE;
}

NATIVE(jboolean, play)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	int ok = p.state == PREPARED || p.state == PAUSED;
	if (ok) {
		p.state = PLAYING;
		pthread_cond_broadcast(&wake);
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

NATIVE(jboolean, pause)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	int ok = p.state == PLAYING;
	if (ok) {
		p.state = PAUSED;
		pthread_cond_broadcast(&wake);
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

NATIVE(jboolean, seek)(JNIEnv *env, jobject thiz, jint ms)
{
	pthread_mutex_lock(&lock);
	bind(env, thiz);
	int ok = (p.state == PREPARED || p.state == PLAYING || p.state == PAUSED)
			&& ms >= 0 && ms <= media_time_ms(&p.media, p.media.pictures);
	if (ok) {
		p.next = media_picture_at(&p.media, ms);
		pthread_cond_broadcast(&wake);
	}
	/* a local file is all there: 100% buffered either way */
	post(env, ok ? SEEK_MEDIA_SUCCESS : SEEK_MEDIA_FAILED, 100, 0);
	if (ok)
		post(env, READY_TO_PLAY, 0, 0);
	pthread_mutex_unlock(&lock);
	return ok;
}

NATIVE(jboolean, close)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	int was_open = shut(env);
	if (was_open)
		p.state = CLOSED;
	pthread_mutex_unlock(&lock);
	return was_open;
}

NATIVE(void, reset)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	shut(env);
	p.url[0] = 0;
	p.state = IDLE;
	p.next = 0;
	pthread_mutex_unlock(&lock);
}

/* what the file holds: its duration, then its picture size */
NATIVE(void, get_1description)(JNIEnv *env, jobject thiz)
{
	pthread_mutex_lock(&lock);
	if (p.media.f != NULL) {
		if (p.debug)
			fprintf(stderr, "player_jni: %s: %ld bytes, y4m %dx%d at %d/%d fps, %d pictures\n", p.url,
					p.media.size, p.media.width, p.media.height, p.media.rate_num, p.media.rate_den,
					p.media.pictures);
		post(env, MEDIA_TOTAL_DURATION, (int) media_time_ms(&p.media, p.media.pictures), 0);
		post(env, WIDTH_AND_HEIGHT, p.media.width, p.media.height);
	}
	pthread_mutex_unlock(&lock);
}
