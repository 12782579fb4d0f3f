/**
 * Runs the loading or saving step for the current module.Mode on its own thread, then clears
 * module.SeqWait.
 */
class ModuleClosure extends Thread {
	private final Module module;
	
	ModuleClosure(Module module) {
		this.module= module;
	}
	// モードごとの初期化処理を別スレッドで行う
	public void run() {
		try {
			switch( module.Mode ) {
			case 16:
				module.Init_Title();
				break;
			case 32:
				module.Init_Game();
				break;
			case 1:
				module.nImg[0] = module.createImage("logo");
				break;
			case 3:
				module.nImg[0] = module.createImageJPG("pic07");
				break;
			case 256:	// セーブして終了
				module.writeRS( 0, module.SaveData );
				module.m_pnt.Exit();
				return;
			}
			// Modes 1 and 3 only load an image; any other mode, including values with no case,
			// also resets commands.
			if( (module.Mode != 1) && (module.Mode != 3) ) {
				module.commandSet( 0, 0 );
			}
			module.ModeTime = 0;
		}catch(Exception ex){
			
		}
		module.SeqWait = false;
	}
}
