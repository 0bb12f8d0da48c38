/*
 * Stand-in for the SoundTouch library behind com.jh.bbstory.recorder.soundtouch.jni.SoundTouchJni
 * and RealTimeSoundTouchJni (System.loadLibrary("soundtouch")): JNI glue over Debian's
 * libSoundTouch, through its C interface (SoundTouchDLL.h).
 * The option lists are those that SoundTouchInfo builds, in the form of the soundstretch command
 * line: slot 0 the program, 1 and 2 the input and output WAVE files, then "-tempo=n" (change in
 * percent), "-pitch=n" (semitones) and "-rate=n" (percent); other switches are not set by any
 * caller and are passed over.
 */
#include <jni.h>
#include <SoundTouchDLL.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 4096

static void applyOptions(JNIEnv *env, HANDLE st, jobjectArray args)
{
	int n = (*env)->GetArrayLength(env, args);
	int i;

	for (i = 3; i < n; i++) {
		jstring s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
		const char *text;
		const char *eq;
		float value;

		if (s == NULL) {
			continue;
		}
		text = (*env)->GetStringUTFChars(env, s, NULL);
		eq = strchr(text, '=');
		if (text[0] == '-' && eq != NULL) {
			value = (float) atof(eq + 1);
			if (strncmp(text, "-tempo=", 7) == 0) {
				soundtouch_setTempoChange(st, value);
			} else if (strncmp(text, "-pitch=", 7) == 0) {
				soundtouch_setPitchSemiTones(st, value);
			} else if (strncmp(text, "-rate=", 6) == 0) {
				soundtouch_setRateChange(st, value);
			}
		}
		(*env)->ReleaseStringUTFChars(env, s, text);
		(*env)->DeleteLocalRef(env, s);
	}
}

static char *argString(JNIEnv *env, jobjectArray args, int i)
{
	jstring s;
	const char *text;
	char *copy;

	if ((*env)->GetArrayLength(env, args) <= i) {
		return NULL;
	}
	s = (jstring) (*env)->GetObjectArrayElement(env, args, i);
	if (s == NULL) {
		return NULL;
	}
	text = (*env)->GetStringUTFChars(env, s, NULL);
	copy = strdup(text);
	(*env)->ReleaseStringUTFChars(env, s, text);
	(*env)->DeleteLocalRef(env, s);
	return copy;
}

static unsigned int le32(const unsigned char *b)
{
	return b[0] | (b[1] << 8) | (b[2] << 16) | ((unsigned int) b[3] << 24);
}

static unsigned int le16(const unsigned char *b)
{
	return b[0] | (b[1] << 8);
}

static void put32(unsigned char *b, unsigned int v)
{
	b[0] = v;
	b[1] = v >> 8;
	b[2] = v >> 16;
	b[3] = v >> 24;
}

static void put16(unsigned char *b, unsigned int v)
{
	b[0] = v;
	b[1] = v >> 8;
}

/*
 * Reads a 16 bit PCM WAVE header up to its data chunk. Returns the data size in bytes, or -1
 * when the file is not such a WAVE file.
 */
static long readHeader(FILE *in, int *rate, int *channels)
{
	unsigned char b[16];
	int haveFormat = 0;

	if (fread(b, 1, 12, in) != 12 || memcmp(b, "RIFF", 4) != 0 || memcmp(b + 8, "WAVE", 4) != 0) {
		return -1;
	}
	while (fread(b, 1, 8, in) == 8) {
		unsigned int size = le32(b + 4);
		if (memcmp(b, "data", 4) == 0) {
			return haveFormat ? (long) size : -1;
		}
		if (memcmp(b, "fmt ", 4) == 0 && size >= 16) {
			if (fread(b, 1, 16, in) != 16) {
				return -1;
			}
			*channels = le16(b + 2);
			*rate = le32(b + 4);
			if (le16(b + 14) != 16 || *channels < 1 || *rate < 1) {
				return -1;
			}
			haveFormat = 1;
			size -= 16;
		}
		if (fseek(in, size + (size & 1), SEEK_CUR) != 0) {
			return -1;
		}
	}
	return -1;
}

static void writeHeader(FILE *out, int rate, int channels, unsigned int dataSize)
{
	unsigned char h[44];

	memcpy(h, "RIFF", 4);
	put32(h + 4, dataSize + 36);
	memcpy(h + 8, "WAVEfmt ", 8);
	put32(h + 16, 16);
	put16(h + 20, 1);
	put16(h + 22, channels);
	put32(h + 24, rate);
	put32(h + 28, rate * channels * 2);
	put16(h + 32, channels * 2);
	put16(h + 34, 16);
	memcpy(h + 36, "data", 4);
	put32(h + 40, dataSize);
	fwrite(h, 1, 44, out);
}

static unsigned int drain(HANDLE st, FILE *out, short *buf, int channels)
{
	unsigned int written = 0;
	unsigned int got;

	while ((got = soundtouch_receiveSamples_i16(st, buf, BLOCK)) > 0) {
		written += fwrite(buf, 2 * channels, got, out) * 2 * channels;
	}
	return written;
}

/*
 * Stretches the WAVE file args[1] into the WAVE file args[2] with the options from args[3] on.
 * Returns 0, or -1 when the input can't be read as 16 bit PCM WAVE or the output can't be made.
 */
JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_soundtouch_jni_SoundTouchJni_makeSoundTouch(
		JNIEnv *env, jclass cls, jobjectArray args)
{
	char *inName = argString(env, args, 1);
	char *outName = argString(env, args, 2);
	FILE *in = NULL;
	FILE *out = NULL;
	HANDLE st;
	short *buf;
	long remaining;
	int rate = 0;
	int channels = 0;
	unsigned int written = 0;
	int result = -1;

	if (inName == NULL || outName == NULL || (in = fopen(inName, "rb")) == NULL) {
		goto done;
	}
	remaining = readHeader(in, &rate, &channels);
	if (remaining < 0 || (out = fopen(outName, "wb")) == NULL) {
		goto done;
	}
	st = soundtouch_createInstance();
	soundtouch_setSampleRate(st, rate);
	soundtouch_setChannels(st, channels);
	applyOptions(env, st, args);
	buf = malloc(BLOCK * 2 * channels);
	writeHeader(out, rate, channels, 0);
	while (remaining >= 2 * channels) {
		size_t want = remaining / (2 * channels) < BLOCK ? remaining / (2 * channels) : BLOCK;
		size_t got = fread(buf, 2 * channels, want, in);
		if (got == 0) {
			break;
		}
		remaining -= got * 2 * channels;
		soundtouch_putSamples_i16(st, buf, got);
		written += drain(st, out, buf, channels);
	}
	soundtouch_flush(st);
	written += drain(st, out, buf, channels);
	free(buf);
	soundtouch_destroyInstance(st);
	fseek(out, 0, SEEK_SET);
	writeHeader(out, rate, channels, written);
	result = 0;
done:
	if (in != NULL) {
		fclose(in);
	}
	if (out != NULL && fclose(out) != 0) {
		result = -1;
	}
	free(inName);
	free(outName);
	return result;
}

/* One processor for the recording, made anew by each RealTimeSoundTouchJni. */
static HANDLE realTime;
static int realTimeChannels;

JNIEXPORT void JNICALL Java_com_jh_bbstory_recorder_soundtouch_jni_RealTimeSoundTouchJni_setSoundTouch(
		JNIEnv *env, jobject obj, jint sampleRate, jint numChannels)
{
	if (realTime != NULL) {
		soundtouch_destroyInstance(realTime);
	}
	realTime = soundtouch_createInstance();
	realTimeChannels = numChannels;
	soundtouch_setSampleRate(realTime, sampleRate);
	soundtouch_setChannels(realTime, numChannels);
}

JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_soundtouch_jni_RealTimeSoundTouchJni_setSoundTouchInfo(
		JNIEnv *env, jobject obj, jobjectArray args)
{
	if (realTime == NULL) {
		return -1;
	}
	applyOptions(env, realTime, args);
	return 0;
}

/*
 * Feeds the interleaved samples in and gives back those that the processor has ready, which may
 * be fewer or more than went in (an empty array while it fills up).
 */
JNIEXPORT jshortArray JNICALL Java_com_jh_bbstory_recorder_soundtouch_jni_RealTimeSoundTouchJni_getSoundTouchOutputData(
		JNIEnv *env, jobject obj, jshortArray inputData)
{
	jshort *in;
	jshortArray result;
	short *buf;
	unsigned int frames;

	if (realTime == NULL) {
		return NULL;
	}
	in = (*env)->GetShortArrayElements(env, inputData, NULL);
	soundtouch_putSamples_i16(realTime, in,
			(*env)->GetArrayLength(env, inputData) / realTimeChannels);
	(*env)->ReleaseShortArrayElements(env, inputData, in, JNI_ABORT);
	frames = soundtouch_numSamples(realTime);
	buf = malloc((frames + 1) * realTimeChannels * sizeof(short));
	frames = soundtouch_receiveSamples_i16(realTime, buf, frames);
	result = (*env)->NewShortArray(env, frames * realTimeChannels);
	(*env)->SetShortArrayRegion(env, result, 0, frames * realTimeChannels, buf);
	free(buf);
	return result;
}
