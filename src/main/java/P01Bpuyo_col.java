/*
 * Application entry point: on start it builds the Module screen, makes it the current display and
 * starts it. On reactivation it clears the key state and may restart background music. Save data
 * is written to slot 0 through Module.writeRS when the app is destroyed or exits. If startup
 * throws, a dialog shows the exception class name and the application terminates.
 */
import com.docomostar.StarApplication;
import com.docomostar.system.PhoneSystem;
import com.docomostar.ui.Dialog;
import com.docomostar.ui.Display;

public class P01Bpuyo_col
extends StarApplication
{

protected Module m_module;
protected boolean m_bPause;	//リジューム用

private Display display;
protected int m_bPauseT = 0;

public P01Bpuyo_col()
{
	super();
	m_bPause = false;

	// 端末属性の設定
	PhoneSystem.setAttribute(8, 1);

	PhoneSystem.setAttribute(0, 1);

	PhoneSystem.setAttribute(1, 0);
	m_bPauseT = 0;
}


//提供開始時にコールされる 
public void started(int i) {
    try {
		m_module = new Module(this.display, this);
	    Display.setCurrent(this.m_module);
	    start();
    } catch (Exception ex) {
		// 例外が発生しました。例外の概要を画面に表示し、アプリを終了させます。
		// ダイアログによる例外概要表示
		Dialog d = new Dialog(0, "障害情報 ");
		d.setText(ex.getClass().getName());
		d.show();
		StarApplication.getThisStarApplication().terminate();
    }
}

public void startApp() {
    m_bPause = true;
}

public void start() {
	if(m_module != null) {
	    m_bPause = true;
    	m_module.start();
    }
}

//アクティブ状態にされた場合にコールされる
public void activated(int i)
{
    resume();
}

public void resume()
{
	if(m_module != null)
	{
		// キー状態の初期化をする
    		m_module.org_key = 0;
    		m_module.push_key_sys = 0;
    		m_module.now_key_sys = 0;

    		m_bPause = true;
    		m_bPauseT = 2;
		// Music restarts only when BGM is enabled and BGMloopCnt is 0, and the media listener is
		// reattached before playing.
		if ( m_module.BGMflag && m_module.BGMloopCnt == 0 ) {
			m_module.STrack[0].setMediaListener(m_module.ml);
			m_module.soundPlay( 0, m_module.BGMloopCnt );
		}
	}
}

public void resumeApp() {
    m_bPause = true;
}

public void pauseApp() {
    m_bPause = true;
}

//終了時にセーブデータを書き込む
public void destroyApp(boolean flag) {
    if(m_module != null) m_module.writeRS( 0, m_module.SaveData );
}

public void destroy(boolean flag) {
    if(m_module != null) m_module.writeRS( 0, m_module.SaveData );
}

public void Exit() {
    // Saves through destroyApp first, then terminates.
    destroyApp(false);
    terminate();
}
}
