/*
 * Stand-in for the reverb library behind com.jh.bbstory.recorder.soundmix.Reverb
 * (System.loadLibrary("reverb")). Reverb.process passes an output gain, a reverb time in ms and a
 * list of delays in ms; libsox's own reverb takes other parameters (reverberance, damping, room
 * size), so this is a small reverb over exactly those: one feedback delay line per delay, each
 * fading by 60 dB over the reverb time, mixed and scaled by the gain.
 * The samples are taken as Recorder writes them: 44100 Hz, two channels interleaved.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

#define RATE 44100
#define CHANNELS 2

struct reverb {
	float outGain;
	float inGain;
	int count;
	int *delay;      /* in shorts, a whole number of frames */
	float *decay;
	float *line;     /* the last maxDelay mixed values */
	int maxDelay;
	int pos;
};

static struct reverb *rv;

static void release(void)
{
	if (rv != NULL) {
		free(rv->delay);
		free(rv->decay);
		free(rv->line);
		free(rv);
		rv = NULL;
	}
}

static double param(JNIEnv *env, jobjectArray params, int i)
{
	jstring s = (jstring) (*env)->GetObjectArrayElement(env, params, i);
	const char *text;
	double value;

	if (s == NULL) {
		return 0;
	}
	text = (*env)->GetStringUTFChars(env, s, NULL);
	value = atof(text);
	(*env)->ReleaseStringUTFChars(env, s, text);
	(*env)->DeleteLocalRef(env, s);
	return value;
}

/* params: gain, reverb time (ms), delay (ms) [, delay ...]. Returns 0, or -1 for a bad list. */
JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_soundmix_Reverb_reverb_1start(JNIEnv *env,
		jclass cls, jobjectArray params)
{
	int n = params == NULL ? 0 : (*env)->GetArrayLength(env, params);
	double time;
	int i;

	release();
	if (n < 3) {
		return -1;
	}
	time = param(env, params, 1);
	if (time <= 0) {
		return -1;
	}
	rv = calloc(1, sizeof(struct reverb));
	rv->outGain = (float) param(env, params, 0);
	rv->inGain = 1.0f;
	rv->count = n - 2;
	rv->delay = calloc(rv->count, sizeof(int));
	rv->decay = calloc(rv->count, sizeof(float));
	for (i = 0; i < rv->count; i++) {
		double ms = param(env, params, i + 2);
		int frames = (int) (ms * RATE / 1000.0);
		if (frames <= 0) {
			release();
			return -1;
		}
		rv->delay[i] = frames * CHANNELS;
		rv->decay[i] = (float) pow(10.0, -3.0 * ms / time);
		/* keeps the loudness of the mix near that of the input */
		rv->inGain *= 1.0f - rv->decay[i] * rv->decay[i];
		if (rv->delay[i] > rv->maxDelay) {
			rv->maxDelay = rv->delay[i];
		}
	}
	rv->line = calloc(rv->maxDelay, sizeof(float));
	return 0;
}

JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_soundmix_Reverb_reverb_1close(JNIEnv *env,
		jclass cls)
{
	release();
	return 0;
}

/* Returns the number of samples written to mOutput, or -1 when no reverb was started. */
JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_soundmix_Reverb_reverb_1process(JNIEnv *env,
		jclass cls, jshortArray mInput, jint mInputOffset, jint numInputFrames,
		jshortArray mOutput, jint mOutputOffset, jint numOutputFrames)
{
	int n = numInputFrames < numOutputFrames ? numInputFrames : numOutputFrames;
	jshort *in;
	jshort *out;
	int k;
	int i;

	if (rv == NULL) {
		return -1;
	}
	in = (*env)->GetShortArrayElements(env, mInput, NULL);
	out = (*env)->GetShortArrayElements(env, mOutput, NULL);
	for (k = 0; k < n; k++) {
		float d = in[mInputOffset + k] * rv->inGain;
		float o;
		for (i = 0; i < rv->count; i++) {
			d += rv->line[(rv->pos + rv->maxDelay - rv->delay[i]) % rv->maxDelay] * rv->decay[i];
		}
		rv->line[rv->pos] = d;
		rv->pos = (rv->pos + 1) % rv->maxDelay;
		o = d * rv->outGain;
		out[mOutputOffset + k] = (jshort) (o > 32767 ? 32767 : (o < -32768 ? -32768 : o));
	}
	(*env)->ReleaseShortArrayElements(env, mInput, in, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, mOutput, out, 0);
	return n;
}
