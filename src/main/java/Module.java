/*
 * A falling-pair puzzle game with an optional two-player link. run() ticks about every 50 ms: it
 * turns the key bits set by processEvent into held and newly pushed sets, calls modeMain for the
 * current Mode, and repaints. modeSet changes Mode and raises SeqWait, which halts game steps and
 * painting while it is true. In play, the pair moves, falls and locks into fld, settle clears
 * groups and scores chains, and a failed newPair ends the game. In a linked game, pk carries the
 * game-over flag and score to btMgr each frame, and the peer's copy is read back from btRecvBuf.
 */
import com.docomostar.device.RemoteDevice;
import com.docomostar.media.*;
import com.docomostar.ui.*;

import java.io.*;
import java.util.Random;
import javax.microedition.io.Connector;

public class Module extends Canvas implements Runnable {
	P01Bpuyo_col m_pnt;
	/**
	 * Modes seen here are 1 and 3 for the title steps, 16 for the menu, 64 while linking, 32 for
	 * play, and 256, which soft key 1 sets; modes 16 and above take soft keys.
	 */
	int Mode;
	int ModeTime;
	boolean SeqWait;
	Image[] nImg = new Image[1];
	byte[] SaveData = new byte[1];	// [0] 音 0:あり 1:なし

	// キー (ビットごと)
	int org_key, now_key_sys, push_key_sys;
	/**
	 * Keeps a press that is released before the next frame visible for one frame, since org_key
	 * alone would already have lost it.
	 */
	int tap_key;	// フレームの間に押された

	AudioPresenter[] STrack = { new AudioPresenter() };
	boolean BGMflag;
	int BGMloopCnt;
	// BGM が終わったらもう一度鳴らす
	MediaListener ml = new MediaListener() {
		public void mediaAction(AudioPresenter source, int type, int param) {
			// Restarts only while the loop count is 0, so soundPlay(0, 0) keeps the music looping
			// for as long as BGMflag holds.
			if( type == AudioPresenter.AUDIO_COMPLETE && BGMflag && BGMloopCnt == 0 ) soundPlay( 0, 0 );
		}
	};
	String[][] cmdTbl = { { "終了" }, { "音" } };

	// ゲーム
	int[] DX = { 0, 1, 0, -1 }, DY = { -1, 0, 1, 0 };
	int[] COL = { 0, 0xff0000, 0x3060ff, 0x00c000, 0xffff00 };
	int[][] fld = new int[13][6];	// [y][x] 0:空 1-4:色
	int px, py, pd;		// 組の軸の位置と子の向き
	int[] pc = new int[2];
	int score;
	Random rnd = new Random();

	// 通信対戦
	btMgr bt = new btMgr(this);
	boolean vs;
	int vsScore;
	/**
	 * Only bytes 0-2 are used here; the score goes big-endian in 16 bits, so 300 gives 1 and 44,
	 * and scores above 65535 wrap.
	 */
	byte[] pk = new byte[16];	// [0] 1:ゲームオーバー [1-2] 点
	int btStat;
	boolean btWriteErr;
	int btSendCnt, btRecv2Size, btRecvCnt, btRecvTop2, btRecv2Cnt;
	byte[][] btRecvBuf = new byte[16][16];

	Module(Display d, P01Bpuyo_col p) throws Exception {
		m_pnt = p;
		InputStream in = Connector.openInputStream("scratchpad:///0");
		in.read(SaveData);
		in.close();
		BGMflag = SaveData[0] == 0;
		modeSet(1);
	}

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		while( true ) {
			int k = org_key | tap_key;
			tap_key = 0;
			// Only keys that were up last frame count as pushed, so holding a direction moves the
			// pair once.
			push_key_sys = k & ~now_key_sys;
			now_key_sys = k;
			try {
				// While SeqWait is set, pushes are computed and then dropped, and ModeTime does
				// not advance.
				if( !SeqWait ) {
					modeMain();
					ModeTime++;
				}
				repaint();
				Thread.sleep(50);
			} catch( Exception e ) {
			}
		}
	}

	public void processEvent(int type, int param) {
		if( type == 0 ) {	// 押された
			org_key |= 1 << param;
			tap_key |= 1 << param;
		} else {
			org_key &= ~(1 << param);
		}
	}

	boolean keyPush(int key) {
		return (push_key_sys & 1 << key) != 0;
	}

	void modeSet(int mode) {
		Mode = mode;
		SeqWait = true;
		new ModuleClosure(this).start();
	}

	void modeMain() throws Exception {
		if( Mode >= 16 ) {
			if( keyPush(21) ) {	// ソフト1
				if( Mode == 64 ) vsEnd();
				else modeSet(256);
				return;
			}
			if( keyPush(22) ) {	// ソフト2: 音の切り替え
				SaveData[0] ^= 1;
				BGMflag = SaveData[0] == 0;
				if( BGMflag ) soundPlay( 0, 0 );
				else STrack[0].stop();
			}
		}
		switch( Mode ) {
		case 1:
		case 3:
			if( ModeTime > 20 ) modeSet( Mode == 1 ? 3 : 16 );
			break;
		case 16:
			if( keyPush(20) ) modeSet(32);
			if( keyPush(1) || keyPush(2) ) {	// 1:待つ 2:つなぐ
				btStat = 0;
				btRecvBuf = new byte[16][16];
				bt.registerDevice2( new RemoteDevice(), keyPush(2) );
				modeSet(64);
			}
			break;
		case 64:
			// Positive means linked and negative means failed; 0 keeps polling in mode 64 on the
			// next frame.
			int rc = bt.registerDevice( null, false );
			if( rc > 0 ) {
				vs = true;
				modeSet(32);
			}
			if( rc < 0 ) vsEnd();
			break;
		case 32:
			if( vs ) {
				pk[1] = (byte)(score >> 8);
				pk[2] = (byte)score;
				bt.doSend(pk);
				byte[] b = btRecvBuf[btRecvTop2];
				vsScore = (b[1] & 255) << 8 | b[2] & 255;
				// 相手がゲームオーバーか切断された
				if( b[0] == 1 || (btStat & 0x20) != 0 ) {
					vsEnd();
					break;
				}
			}
			// After a linked game over, pk still goes out each frame so the peer sees it, but play
			// stops until the peer ends or drops.
			if( pk[0] != 0 ) break;
			if( keyPush(16) ) move( px - 1, py, pd );
			if( keyPush(18) ) move( px + 1, py, pd );
			if( keyPush(17) ) move( px, py, (pd + 1) & 3 );
			// The pair falls every 10th frame, or every frame while key 19 is held, and locks when
			// it cannot drop.
			if( ((now_key_sys & 1 << 19) != 0 || ModeTime % 10 == 0) && !move( px, py + 1, pd ) ) {
				fld[py][px] = pc[0];
				fld[py + DY[pd]][px + DX[pd]] = pc[1];
				settle();
				if( !newPair() ) {
					pk[0] = 1;
					if( !vs ) modeSet(16);
				}
			}
			break;
		}
	}

	void vsEnd() throws Exception {
		bt.doClose2();
		bt.doClose5();
		bt.doClose3();
		bt.doClose4();
		vs = false;
		modeSet(16);
	}

	void Init_Title() throws Exception {
		nImg[0] = createImage("title");
		STrack[0].setMediaListener(ml);
		if( BGMflag ) soundPlay( 0, 0 );
	}

	void Init_Game() {
		fld = new int[13][6];
		score = 0;
		pk[0] = 0;
		newPair();
	}

	// 置けなければ false
	boolean newPair() {
		pc[0] = rnd.nextInt(4) + 1;
		pc[1] = rnd.nextInt(4) + 1;
		return move( 2, 1, 0 );
	}

	/**
	 * Rows above the top (y < 0) count as free, so only the walls, the floor and filled cells
	 * block.
	 */
	boolean free(int x, int y) {
		return x >= 0 && x < 6 && y < 13 && (y < 0 || fld[y][x] == 0);
	}

	// 置ければ組を動かす
	boolean move(int x, int y, int d) {
		if( !free( x, y ) || !free( x + DX[d], y + DY[d] ) ) return false;
		px = x;
		py = y;
		pd = d;
		return true;
	}

	// 落として 4 つ以上を消す (連鎖)
	void settle() {
		for( int n=1, chain=1; ; chain++ ) {
			// 消えなかった印 (負) は戻す
			for( int x=0; x<6; x++ ) {
				for( int y=12, w=12; y>=0; y-- ) {
					int c = Math.abs(fld[y][x]);
					fld[y][x] = 0;
					if( c > 0 ) fld[w--][x] = c;
				}
			}
			if( n == 0 ) return;
			n = 0;
			for( int y=0; y<13; y++ ) {
				for( int x=0; x<6; x++ ) {
					int c = fld[y][x];
					// The first fill marks the group as -c and counts it; only groups of 4 or more
					// are filled again to 0, and smaller ones stay negative so their other cells
					// are skipped for the rest of this pass.
					if( c > 0 && fill( x, y, c, -c ) >= 4 ) n += fill( x, y, -c, 0 );
				}
			}
			score += 10 * n * chain;
		}
	}

	/**
	 * Recursive flood fill over the four neighbours that turns colour c into to and returns how
	 * many cells it changed; c must differ from to, or a cell stays c and the recursion never
	 * ends.
	 */
	int fill(int x, int y, int c, int to) {
		if( x < 0 || x > 5 || y < 0 || y > 12 || fld[y][x] != c ) return 0;
		fld[y][x] = to;
		return 1 + fill( x - 1, y, c, to ) + fill( x + 1, y, c, to ) + fill( x, y - 1, c, to ) + fill( x, y + 1, c, to );
	}

	Image createImage(String name) throws Exception {
		return new Image(name + ".gif");
	}

	Image createImageJPG(String name) throws Exception {
		return new Image(name + ".jpg");
	}

	void soundPlay(int track, int loopCnt) {
		BGMloopCnt = loopCnt;
		STrack[track].play();
	}

	void commandSet(int l, int r) {
		setSoftLabel( 0, cmdTbl[0][l] );
		setSoftLabel( 1, cmdTbl[1][r] );
	}

	void writeRS(int no, byte[] data) {
		try {
			OutputStream out = Connector.openOutputStream("scratchpad:///" + no);
			out.write(data);
			out.close();
		} catch( Exception e ) {
		}
	}

	public void paint(Graphics g) {
		if( SeqWait ) return;
		if( Mode != 32 ) {
			g.drawImage( nImg[0], 0, 0 );
			g.setColor(0xffffff);
			if( Mode == 16 ) g.drawString( "決定:開始 1:待つ 2:つなぐ", 4, 230 );
			return;
		}
		for( int y=0; y<13; y++ ) {
			for( int x=0; x<6; x++ ) cell( g, x, y, fld[y][x] );
		}
		cell( g, px, py, pc[0] );
		cell( g, px + DX[pd], py + DY[pd], pc[1] );
		g.setColor(0);
		g.drawString( "SCORE " + score, 120, 30 );
		if( vs ) g.drawString( "相手 " + vsScore, 120, 50 );
	}

	void cell(Graphics g, int x, int y, int c) {
		if( c <= 0 ) return;
		g.setColor(COL[c]);
		// Cells are 16 px apart with a 1 px gap, starting at (8, 16), so the field spans x 8-103
		// and y 16-223.
		g.fillRect( 8 + x * 16, 16 + y * 16, 15, 15 );
	}
}
