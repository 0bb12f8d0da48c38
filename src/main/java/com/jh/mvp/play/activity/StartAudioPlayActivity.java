/*
 * Declares StartAudioPlayActivity as an empty class with no fields or methods.
 */
package com.jh.mvp.play.activity;

public class StartAudioPlayActivity {
}
