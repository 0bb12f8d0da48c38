/*
 * Stand-in for the MP3 encoder library behind com.jh.bbstory.recorder.media.MP3Recorder
 * (System.loadLibrary("mp3recorder")): JNI glue over Debian's LAME (libmp3lame), holding one
 * encoder for the static methods init, encode, flush and close.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *gf;
static int channels;

JNIEXPORT void JNICALL Java_com_jh_bbstory_recorder_media_MP3Recorder_init(JNIEnv *env,
		jclass cls, jint inSamplerate, jint inChannel, jint outSamplerate, jint outChannel)
{
	if (gf != NULL) {
		lame_close(gf);
	}
	gf = lame_init();
	channels = inChannel;
	lame_set_in_samplerate(gf, inSamplerate);
	lame_set_num_channels(gf, inChannel);
	lame_set_out_samplerate(gf, outSamplerate);
	lame_set_mode(gf, outChannel == 1 ? MONO : JOINT_STEREO);
	/* The frames go out through buffers, so no Xing/Info frame could be filled in afterwards:
	 * LAME would leave its place as zero bytes at the start of the stream. */
	lame_set_bWriteVbrTag(gf, 0);
	lame_init_params(gf);
}

/*
 * samples counts the shorts given: with bufferRight null and two channels they are interleaved
 * left/right pairs. LAME is told the size of mp3buf and answers -1 rather than write past it.
 */
JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_media_MP3Recorder_encode(JNIEnv *env,
		jclass cls, jshortArray bufferLeft, jshortArray bufferRight, jint samples,
		jbyteArray mp3buf)
{
	jshort *left;
	jshort *right = NULL;
	jbyte *out;
	int outSize;
	int result;

	if (gf == NULL) {
		return 0;
	}
	left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
	out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	outSize = (*env)->GetArrayLength(env, mp3buf);
	if (bufferRight != NULL) {
		right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
		result = lame_encode_buffer(gf, left, right, samples, (unsigned char *) out, outSize);
	} else if (channels == 2) {
		result = lame_encode_buffer_interleaved(gf, left, samples / 2,
				(unsigned char *) out, outSize);
	} else {
		result = lame_encode_buffer(gf, left, left, samples, (unsigned char *) out, outSize);
	}
	if (right != NULL) {
		(*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
	}
	(*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT jint JNICALL Java_com_jh_bbstory_recorder_media_MP3Recorder_flush(JNIEnv *env,
		jclass cls, jbyteArray mp3buf)
{
	jbyte *out;
	int result;

	if (gf == NULL) {
		return 0;
	}
	out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	result = lame_encode_flush(gf, (unsigned char *) out, (*env)->GetArrayLength(env, mp3buf));
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return result;
}

JNIEXPORT void JNICALL Java_com_jh_bbstory_recorder_media_MP3Recorder_close(JNIEnv *env,
		jclass cls)
{
	if (gf != NULL) {
		lame_close(gf);
		gf = NULL;
	}
}
