// スタブ: STAR のスクラッチパッド。ファイルは scratchpad
package javax.microedition.io;

import java.io.*;

public class Connector {
	static File file() { return new File(System.getProperty("scratchpad", "scratchpad")); }

	/**
	 * The name is ignored here; the platform opens the named scratchpad.
	 */
	public static InputStream openInputStream(String name) throws IOException {
		return file().exists() ? new FileInputStream(file()) : new ByteArrayInputStream(new byte[64]);
	}

	public static OutputStream openOutputStream(String name) throws IOException {
		return new FileOutputStream(file());
	}
}
