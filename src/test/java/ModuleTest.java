/*
 * Tests run Module through its P01Bpuyo_col app, with the scratchpad redirected by the property
 * the Connector stub reads. until polls a condition every 50 ms, up to 100 times, before asserting
 * it. They cover title to menu with music, the sound toggle and exit, an unreadable save, chain
 * scoring and game over, and two instances linked on loopback.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.Test;

public class ModuleTest {
	static { System.setProperty("scratchpad", "target/sp"); }
	boolean ended;

	P01Bpuyo_col app() {
		P01Bpuyo_col app = new P01Bpuyo_col() {
			// Records the exit instead of leaving the JVM as the stub's terminate does.
			public void terminate() { ended = true; }
		};
		app.started(0);
		return app;
	}

	static void until(BooleanSupplier b) throws Exception {
		for( int i=0; i<100 && !b.getAsBoolean(); i++ ) Thread.sleep(50);
		assertTrue(b.getAsBoolean());
	}

	static void tap(Module m, int key) {
		m.processEvent(0, key);
		m.processEvent(1, key);
	}

	// 3 列目が埋まった場
	static int[][] blocked() {
		int[][] f = new int[13][6];
		for( int y=0; y<13; y++ ) f[y][2] = y % 2 + 1;
		return f;
	}

	@Test
	public void titleSoundResumeSaveExit() throws Exception {
		new File("target/sp").delete();
		P01Bpuyo_col app = app();
		Module m = app.m_module;
		until(() -> m.Mode == 16 && !m.SeqWait && m.STrack[0].playing);
		m.processEvent(0, 16);
		Thread.sleep(100);
		app.activated(0);
		assertEquals(0, m.org_key | m.now_key_sys | m.push_key_sys);
		tap(m, 22);
		until(() -> !m.STrack[0].playing);
		tap(m, 21);
		until(() -> ended);
		assertFalse(new Module(null, app).BGMflag);
	}

	@Test
	public void unreadableScratchpad() {
		// Points the scratchpad at a directory so that opening it for reading fails.
		System.setProperty("scratchpad", "target");
		P01Bpuyo_col app = app();
		System.setProperty("scratchpad", "target/sp");
		assertNull(app.m_module);
		assertTrue(ended);
	}

	@Test
	public void chainAndGameOver() throws Exception {
		Module m = new Module(null, null);
		until(() -> !m.SeqWait);
		m.Mode = 32;
		// Locking puts 1 at (0, 9) and 2 at (0, 8), giving 40 + 80 = 120 as traced in settle.
		m.fld[10][0] = m.fld[11][0] = m.fld[12][0] = 1;
		m.fld[12][1] = m.fld[12][2] = m.fld[12][3] = 2;
		m.px = 0;
		m.py = 9;
		m.pc = new int[] { 1, 2 };
		m.now_key_sys = 1 << 19;
		m.modeMain();
		assertEquals(120, m.score);
		assertArrayEquals(new int[13][6], m.fld);
		m.fld = blocked();
		m.modeMain();
		assertEquals(16, m.Mode);
	}

	@Test
	public void versus() throws Exception {
		Module a = app().m_module, b = app().m_module;
		until(() -> a.Mode + b.Mode == 32 && !a.SeqWait && !b.SeqWait);
		tap(a, 1);
		Thread.sleep(300);
		tap(b, 2);
		until(() -> a.vs && b.vs && !a.SeqWait && !b.SeqWait);
		a.score = 50;
		until(() -> b.vsScore == 50);
		a.fld = blocked();
		until(() -> a.Mode + b.Mode == 32 && !a.vs && !b.vs);
	}
}
