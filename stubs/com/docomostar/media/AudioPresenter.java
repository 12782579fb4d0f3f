// スタブ: STAR の音。鳴らさず、状態とリスナーを持つ
package com.docomostar.media;

public class AudioPresenter {
	public static final int AUDIO_COMPLETE = 1;
	public boolean playing;
	MediaListener listener;

	public void setMediaListener(MediaListener l) { listener = l; }
	/**
	 * Silent here, and the listener is never called.
	 */
	public void play() { playing = true; }
	public void stop() { playing = false; }
}
