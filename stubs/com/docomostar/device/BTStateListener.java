// スタブ: STAR の Bluetooth
package com.docomostar.device;

public interface BTStateListener {
	void stateChanged(int changedState);
}
