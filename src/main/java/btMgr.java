/*
 * Manages one Bluetooth SPP link for Module. registerDevice2 starts a thread that connects or
 * accepts until a connection exists, and registerDevice is then polled to attach the state
 * listener and open the streams. Opening the streams starts a receive thread that copies packets
 * into Module's ring buffer btRecvBuf. Sends run on short-lived threads, with one packet in flight
 * at a time. Failures and disconnection are recorded as bits in Module.btStat, and the doClose
 * methods release streams, connection and device while swallowing errors.
 */
import com.docomostar.device.BTStateListener;
import com.docomostar.device.BluetoothException;
import com.docomostar.device.DeviceException;
import com.docomostar.device.RemoteDevice;
import com.docomostar.io.SPPConnection;

import java.io.InputStream;
import java.io.OutputStream;

public class btMgr implements BTStateListener {
	Module parent;

	public RemoteDevice m_dev = null;
	SPPConnection m_con = null;
    InputStream m_in = null;
    OutputStream m_out = null;
	/**
	 * When true, the receive loop exits and send threads skip their write.
	 */
	boolean recv_stop = false;
	boolean regiLoop = false;	// ＢＴ登録ループ中
	/**
	 * True makes the registration thread call connect; false makes it call accept.
	 */
	boolean connectF = false;
	/**
	 * True while the registration thread is running.
	 */
	boolean scan_flg = false;
	boolean statClose = false;

	// 送受信バッファ
	byte[] write_dat = new byte[16];
	boolean write_flg = false;		// 送信中
	byte[] read_dat = new byte[16];
	boolean read_flg = false;		// 受信中

	public btMgr( Module m ){ parent = m; }

	/**
	 * ＢＴデバイスを破棄する
	 */
	public void doClose4() throws Exception {
		try{
			if( m_dev != null ){ m_dev.dispose(); m_dev = null; }
		}catch(BluetoothException e) {
			;
		}catch(DeviceException e) {
			;
		}catch(RuntimeException e) {
			;
		}catch(Throwable e) {
			;
		}
		// Clearing regiLoop also ends a running registration thread at its next check.
		regiLoop = false;
	}
	/**
	 * 接続をクローズする
	 */
	public void doClose3() throws Exception {
		try{
			if( m_con != null ){ m_con.close(); m_con = null; }
		}catch(BluetoothException e) {
			;
		}catch(DeviceException e) {
			;
		}catch(RuntimeException e) {
			;
		}catch(Throwable e) {
			;
		}
		regiLoop = false;
	}
	/**
	 * ＢＴクローズ処理
	 */
	public void doClose2() throws Exception {
		try{
			// Set first so the receive loop leaves at its next check; the stream fields stay
			// non-null here and are cleared by doClose5.
			recv_stop = true;
			if( m_in != null ) m_in.close();
			if( m_out != null ) m_out.close();
			if( m_con != null ){ m_con.close(); }
		}catch(BluetoothException e) {
			;
		}catch(DeviceException e) {
			;
		}catch(RuntimeException e) {
			;
		}catch(Throwable e) {
			;
		}
		regiLoop = false;
	}
	/**
	 * ＢＴクローズ処理
	 * 入出力ストリームを両方解放できたらtrue
	 */
	public boolean doClose5() throws Exception {
		try{
			// The input reference is kept while the receive thread is inside its loop, so this can
			// return false until that thread stops.
			if( !read_flg && m_in != null ) m_in = null;
			if( m_out != null ){
				write_flg = false;
				m_out = null;
			}
		}catch(Exception e) {
			;
		}
		regiLoop = false;
		if( m_in == null && m_out == null ) {
			return true;
		}
		return false;
	}

	/**
	 * デバイスを登録し、別スレッドで接続を待つ
	 * m_con が得られるまでループする
	 */
	public boolean registerDevice2( RemoteDevice dev, boolean connectF ) {
		// Stored in the field because the thread reads it through btMgr.this, where the parameter
		// shadows it.
		this.connectF = connectF;
		m_dev = dev;
		m_con = null;

		regiLoop = true;
		new Thread() {
		    public void run() {
		        boolean rc = false;

				scan_flg = true;
		        do {
			        if( regiLoop == false ) break;
			        try {
				        if( m_dev != null ) {
				        	if( btMgr.this.connectF ) m_con = m_dev.connect(0);
				        	else           m_con = m_dev.accept(0);
				        }
						if( m_con != null ) rc = true;
			        } catch (Exception e) {
			        	// A failure disposes the device and ends the loop; m_dev is then null, so
			        	// registerDevice returns -1.
			        	if( m_dev != null ){ m_dev.dispose(); m_dev = null; }
			        	rc = true;
			        }
		        }while( rc == false && regiLoop == true );

				scan_flg = false;

		        regiLoop = false;
		    }
		}.start();

		return true; //常にtrue
	}
	/**
	 * Polled after registerDevice2: it returns -1 if the device is gone or the streams fail to
	 * open, 0 while the connection is pending, and 1 once the streams are open.
	 */
	public int registerDevice( RemoteDevice dev, boolean connectF ) {
		if( m_dev == null ) return -1;
		if( m_con == null ) return 0;

		m_con.setBTStateListener(this);
		statClose = false;
		if( !doOpenStream() ) return -1;

		return 1;
	}

	/**
	 * BTの入出力ストリームを開く
	 */
	public boolean doOpenStream() {
		boolean rc = true;
		try{
			m_in = m_con.openInputStream();
			m_out = m_con.openOutputStream();
			read_flg = false;
			recv_stop = false;
			doRecv2();
			write_flg = false;
			// Bit 0x10 is set only after both streams are open and the receive thread has started.
			parent.btStat |= 0x10;
		}catch(Throwable t){
			m_in = null;
			m_out = null;
			rc = false;
		}
		return rc;
	}

	public void doSend( final byte[] dat ) {
	    parent.btWriteErr = false;
		// A second call while a write is in flight, or with no output stream, drops the packet and
		// sets btWriteErr.
		if( m_out != null && write_flg != true ) {
			// Copying into write_dat lets the caller reuse dat while the thread sends.
			for( int i=0; i<16; i++ ) write_dat[i] = dat[i];
			write_flg = true;
			try{
			    new Thread() {
				    public void run() {
						// The write is skipped once the disconnect bit 0x20 is set or receiving
						// has stopped, but write_flg is still cleared.
						if( m_out != null && (parent.btStat & 0x20) == 0 && recv_stop == false ) {
							try{
								m_out.write(write_dat);
								parent.btSendCnt++;
							}catch(Exception e){
								// 0x60 includes bit 0x20, so a failed write also stops later sends
								// and reads.
								parent.btStat |= 0x60;
								write_flg = false;
							}
						}
						write_flg = false;
				    }
				}.start();
			} catch( Exception e ) {
				parent.btStat |= 0x60;
				write_flg = false;
			}
		}else{
		    parent.btWriteErr = true;
		}
	}

	public void doRecv2() {
		// 受信スレッドを開始する
		try{
		    new Thread() {
			    public void run() {
					int size;

					while( true ) {
						read_flg = true;
						if( recv_stop == true || m_in == null ) break;
						try{
							if( m_in != null && (parent.btStat & 0x20) == 0 ) {
								// This read blocks and returns at most 16 bytes, the size of
								// read_dat.
								size = m_in.read( read_dat );
								if( parent.btRecv2Size < size ) {
									parent.btRecv2Size = size;
								}
								if( size > 0 ) {
									// If fewer than 16 bytes arrive, byte 15 stays -1, and the
									// bytes from size to 14 keep the slot's old contents.
									parent.btRecvBuf[parent.btRecvCnt][0] = -1;
									parent.btRecvBuf[parent.btRecvCnt][15] = -1;
									if( size >= 16 ) size = 16;
									for( int i=0; i<size; i++ ) {
										parent.btRecvBuf[parent.btRecvCnt][i] = read_dat[i];
									}
									parent.btRecvTop2 = parent.btRecvCnt;
									// The write index wraps to 0 after 15, and btRecvTop2 holds
									// the slot just filled.
									parent.btRecvCnt = (parent.btRecvCnt + 1) & 0xf;
									parent.btRecv2Cnt++;
								}
							}else{
								break;
							}
						}catch(Exception e){
							// The loop continues after an error, but with bit 0x20 now set, the
							// next pass breaks through the else branch.
							parent.btStat |= 0x60;
						}
					}
					read_flg = false;
			    }
			}.start();
		}catch( Exception e ) {
			read_flg = false;
			parent.btStat |= 0x60;
		}
	}

	public void doRecv() {
	}

	public void stateChanged( int changedState ){
		// 切断された
		if( changedState == 0 ) {
			statClose = true;
			parent.btStat |= 0x20;
		}
	}
}
