// スタブ: STAR の Bluetooth。相手のストリームの終わりは切断
package com.docomostar.io;

import com.docomostar.device.BTStateListener;
import java.io.*;
import java.net.Socket;

public class SPPConnection {
	Socket s;
	BTStateListener listener;

	public SPPConnection(Socket s) { this.s = s; }
	public void setBTStateListener(BTStateListener l) { listener = l; }

	public InputStream openInputStream() throws IOException {
		return new FilterInputStream(s.getInputStream()) {
			public int read(byte[] b) throws IOException {
				int n = in.read(b);
				if( n < 0 ) listener.stateChanged(0);
				return n;
			}
		};
	}
	public OutputStream openOutputStream() throws IOException { return s.getOutputStream(); }
	public void close() throws IOException { s.close(); }
}
