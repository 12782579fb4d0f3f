// スタブ: STAR の Bluetooth。相手はループバックのポート btport
package com.docomostar.device;

import com.docomostar.io.SPPConnection;
import java.io.IOException;
import java.net.*;

public class RemoteDevice {
	ServerSocket server;

	static int port() { return Integer.getInteger("btport", 5170); }

	/**
	 * The timeout is ignored here, unlike a real Bluetooth connect.
	 */
	public SPPConnection connect(int timeout) throws IOException {
		return new SPPConnection(new Socket(InetAddress.getLoopbackAddress(), port()));
	}

	public SPPConnection accept(int timeout) throws IOException {
		server = new ServerSocket(port(), 1, InetAddress.getLoopbackAddress());
		return new SPPConnection(server.accept());
	}

	// 待ち受けを止める
	public void dispose() {
		try {
			if( server != null ) server.close();
		} catch( IOException e ) {}
	}
}
