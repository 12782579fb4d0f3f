// スタブ: STAR の Canvas。ソフトキーはウィンドウの題
package com.docomostar.ui;

public abstract class Canvas extends java.awt.Canvas {
	String[] soft = { "", "" };

	public abstract void paint(Graphics g);

	public void paint(java.awt.Graphics g) { paint(new Graphics(g)); }

	public abstract void processEvent(int type, int param);

	public void setSoftLabel(int key, String label) {
		soft[key] = label;
		if( getParent() != null ) ((java.awt.Frame)getParent()).setTitle("F1:" + soft[0] + " F2:" + soft[1]);
	}
}
