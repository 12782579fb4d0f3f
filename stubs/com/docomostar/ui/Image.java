// スタブ: STAR の Image。リソースの画像
package com.docomostar.ui;

public class Image {
	java.awt.Image img;

	public Image(String name) throws java.io.IOException {
		img = javax.imageio.ImageIO.read(Image.class.getResource("/" + name));
	}
}
