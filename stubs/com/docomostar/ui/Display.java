// スタブ: STAR の画面とキー。表示があれば 240x240 のウィンドウ
package com.docomostar.ui;

import com.docomostar.StarApplication;
import java.awt.*;
import java.awt.event.*;

public class Display {
	public static void setCurrent(final Canvas c) {
		// When headless, nothing is shown, unlike the real Display; keys come only from direct
		// processEvent calls.
		if( GraphicsEnvironment.isHeadless() ) return;
		final StarApplication app = StarApplication.getThisStarApplication();
		Frame f = new Frame();
		c.setPreferredSize(new Dimension(240, 240));
		f.add(c);
		f.pack();
		f.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) { app.activated(0); }
			public void windowClosing(WindowEvent e) { app.destroy(false); System.exit(0); }
		});
		c.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) { key(c, 0, e.getKeyCode()); }
			public void keyReleased(KeyEvent e) { key(c, 1, e.getKeyCode()); }
		});
		f.setVisible(true);
		c.requestFocus();
	}

	// ← ↑ → ↓ Enter F1 F2 は 16-22
	static void key(Canvas c, int type, int code) {
		int i = "%&'(\npq".indexOf(code);
		if( code >= '0' && code <= '9' ) c.processEvent(type, code - '0');
		else if( i >= 0 ) c.processEvent(type, 16 + i);
	}
}
