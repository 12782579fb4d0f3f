// スタブ: STAR の MediaListener
package com.docomostar.media;

public interface MediaListener {
	void mediaAction(AudioPresenter source, int type, int param);
}
