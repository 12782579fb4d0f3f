// スタブ: STAR の Dialog。コンソールに出す
package com.docomostar.ui;

public class Dialog {
	String text;

	public Dialog(int type, String title) { text = title; }
	public void setText(String s) { text += ": " + s; }
	public void show() { System.out.println(text); }
}
