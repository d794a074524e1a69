/*
 * Fades an audio stream's volume in or out over about one second on the calling thread, then puts
 * the stream back at the volume saved before the fade. A new fade sets cancelRequested to end a
 * running one, then waits in tryStartFade until it can claim the fade for itself.
 */
package com.cy.browser.audio;

import android.content.Context;
import android.media.AudioManager;

import com.cy.browser.BrowserApplication;

public class VolumeController {
	
	public static VolumeController instance;

	public synchronized static VolumeController getInstance() {
		if (instance == null) {
			instance = new VolumeController();
		}
		return instance;
	}

	private AudioManager audioManager;
	/**
	 * Static, so a fade started while another is running keeps the level saved by the first one.
	 */
	private static int savedVolume;
	private int streamType;
	private final int fadeDuration = 1000; // 音量渐变时长
	private final int fadeStep = 100; // 每步间隔
	private volatile boolean fading = false;
	private volatile boolean cancelRequested = false;

	/**
	 * 若当前没有渐变在进行，则占用并返回true
	 */
	private synchronized boolean tryStartFade() {
		// Synchronized, so two waiting callers cannot both claim the fade.
		if (fading) {
			return false;
		}
		fading = true;
		return true;
	}

	private VolumeController() {
		BrowserApplication context = BrowserApplication.getInstance();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * 保存当前音量
	 */
	private void saveVolume() {
		savedVolume = audioManager.getStreamVolume(streamType);
	}

	/**
	 * 使音量渐变变化
	 * 
	 * @param toVolume
	 *            要变成的音量
	 */
	private void fade(float originVolume, float toVolume) {
		fading = true;
		cancelRequested = false;
		float changeVolume = toVolume - originVolume;
		// Gives ten steps, since 1000 / 100 is done in int arithmetic; for example, origin 10 and
		// target 1 give a step of -0.9, so the loop sets about 10, 9.1, 8.2 and so on down to 1,
		// each truncated to int by setVolume.
		float voiceTimes = fadeDuration / fadeStep;
		float modifyVolume = changeVolume / voiceTimes;
		float setVolume = originVolume;
		// The product is at most zero only while setVolume lies between the two ends, so the loop
		// stops once it passes the target; equal ends give a zero step and no loop at all.
		while (modifyVolume != 0
				&& (setVolume - toVolume) * (setVolume - originVolume) <= 0
				&& !cancelRequested) {
			setVolume(setVolume); // 设置音量
			try {
				Thread.sleep(fadeStep);
			} catch (Exception ignore) {

			}
			setVolume += modifyVolume;
		}
		fading = false;
		cancelRequested = false;

	}

	/**
	 * 设置音量大小
	 */
	private void setVolume(float volume) {
		audioManager.setStreamVolume(streamType, (int) volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * 设置Stream
	 * 
	 * @param streamType
	 *            使用AudioManager的各个STREAM_XXX调用
	 */
	public void setStreamType(int streamType) {
		this.streamType = streamType;
		saveVolume();
	}

	public void fadeOut() {

		if (!fading) {
			saveVolume();
		} else {
			cancelRequested = true;
		}
		// Blocks until the running fade sees cancelRequested and clears fading.
		while (!tryStartFade()) {
			try {
				Thread.sleep(10);
			} catch (Exception ignore) {

			}
		}
		cancelRequested = false;
		fade(savedVolume, 1);
		// After fading down to 1, the stream is set back to the level saved before the fade.
		setVolume(savedVolume);
	}

	public void fadeIn() {
		
		if (!fading) {
			saveVolume();
		} else {
			cancelRequested = true;
		}
		while (!tryStartFade()) {
			try {
				Thread.sleep(100);
			} catch (Exception ignore) {

			}
		}
		cancelRequested = false;
		fade(1, savedVolume);
		setVolume(savedVolume);
	}
}
