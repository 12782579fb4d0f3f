// スタブ: STAR の実行環境。main が引数のアプリを起動する
package com.docomostar;

public abstract class StarApplication {
	static StarApplication app;

	public StarApplication() { app = this; }
	public static StarApplication getThisStarApplication() { return app; }

	public abstract void started(int i);

	public void activated(int i) {}
	public void destroy(boolean flag) {}

	public void terminate() { System.exit(0); }

	public static void main(String[] args) throws Exception {
		((StarApplication)Class.forName(args[0]).newInstance()).started(0);
	}
}
