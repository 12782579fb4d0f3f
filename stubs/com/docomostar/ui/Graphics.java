// スタブ: STAR の Graphics。AWT で描く
package com.docomostar.ui;

public class Graphics {
	java.awt.Graphics g;

	Graphics(java.awt.Graphics g) { this.g = g; }
	public void setColor(int rgb) { g.setColor(new java.awt.Color(rgb)); }
	public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
	public void drawString(String s, int x, int y) { g.drawString(s, x, y); }
	public void drawImage(Image i, int x, int y) { g.drawImage(i.img, x, y, null); }
}
