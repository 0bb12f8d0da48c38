/*
 * Applies voice effects to WAV files. One SoundTouchInfo holds rate, tempo, pitch and file names.
 * The constructor hands it to a RealTimeSoundTouchJni, and setEffect changes its values and hands
 * it over again. doSoundTouch fills in the file names and runs SoundTouchJni.doSoundStretch with
 * whatever effect was last chosen. doSoundEcho instead copies the input's header and runs each
 * block of samples through Reverb.
 */
package com.jh.bbstory.recorder.encode;

import com.jh.bbstory.recorder.media.Recorder;
import com.jh.bbstory.recorder.soundmix.Reverb;
import com.jh.bbstory.recorder.soundtouch.jni.RealTimeSoundTouchJni;
import com.jh.bbstory.recorder.soundtouch.jni.SoundTouchInfo;
import com.jh.bbstory.recorder.soundtouch.jni.SoundTouchJni;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SoundTouch {
	private SoundTouchInfo info;
	private RealTimeSoundTouchJni realtimest;

	public SoundTouch() {
		initRealTimeSoundTouch();
	}

	private void reSetInfo() {
		realtimest.setSoundTouchInfo(info);
	}

	private void initRealTimeSoundTouch() {
		info = new SoundTouchInfo();
		// The sample rate comes from Recorder.sampleRateInHz, with a channel count of 2.
		realtimest = new RealTimeSoundTouchJni(Recorder.sampleRateInHz, 2);
		realtimest.setSoundTouchInfo(info);
	}

	public void doSoundTouch(String inName, String outName) {
		File tempFile = new File(outName);
		// Any existing output file is removed before processing starts.
		if (tempFile.exists())
			tempFile.delete();
		info.setInputFile(inName);
		info.setOutputFile(outName);
		SoundTouchJni.doSoundStretch(info);
	}

	public void doSoundEcho(String inName, String outName) {
		File tempFile = new File(outName);
		if (tempFile.exists())
			tempFile.delete();
		WaveReader waveReader = new WaveReader(new File(inName));
		WaveWriter waveWriter = new WaveWriter(new File(outName));
		try {
			waveReader.openWave();
			byte[] header = waveReader.getWaveHeader();
			waveWriter.writeWaveHeader(header);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Audio is handled in blocks of up to 44100 samples; each block gets a fresh output array
		// as long as the samples read.
		short[] audioData = new short[44100];
		try {
			while (waveReader.available() > 0) {
				int read = waveReader.readShort(audioData, audioData.length);
				// Ends the loop if the reader returns no samples even while available still
				// reports data.
				if (read <= 0)
					break;
				short[] wav = new short[read];
				Reverb.process(audioData, 0, read, wav, 0,
						wav.length);
				// Because wav is sized to read, a short last block writes only the samples
				// actually read.
				waveWriter.writeShort(wav);
			}
			waveReader.closeWaveFile();
			waveWriter.closeWaveFile();
		} catch (Exception t) {
			t.printStackTrace();
		}
	}

	public void setEffect(int type) {
		// Type 1 raises pitch by 9 and type 2 lowers it by 9, while type 3 sets rate to 40. Any
		// other value keeps the previous settings, but they are still pushed again.
		switch (type) {
		case 0:
			info.setRate(0);
			info.setTempo(0);
			info.setPitch(0);
			break;
		case 1:
			info.setRate(0);
			info.setTempo(0);
			info.setPitch(+9f);
			break;
		case 2:
			info.setRate(0);
			info.setTempo(0);
			info.setPitch(-9f);
			break;
		case 3:
			info.setRate(40);
			info.setTempo(0);
			info.setPitch(0);
			break;
		}
		reSetInfo();
	}

	// 0,1,2,3 0原始录音，1升调，2降调，3加速
}
