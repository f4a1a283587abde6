/*
 * Checks the Processes and Battery uids pages against ps and dumpsys output written into the
 * device folder. Root is granted unless a no-root file exists there: the setup removes it and so
 * does @After, so a failing test cannot leave it behind for the next one. Tests that write the
 * file expect the "Failed to gain root" toast or an empty list.
 */
package cn.wq.myandroidtoolspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessesTest {
	/**
	 * ps output with a root row expected to be hidden and two app rows. The assertions pair u0_a57
	 * with UID 10057 and an RSS of 40960 with "40.0 MB". The last row carries one more field than
	 * the header, and it is still expected to show UID 10003 and RSS 20.0 MB.
	 */
	private static final String PS = "USER      PID   PPID  VSIZE  RSS   WCHAN            PC  NAME\n"
			+ "root      1     0     10632  1144  SyS_epoll_ 0000000000 S /init\n"
			+ "u0_a57    2301  245   1632100 40960 SyS_epoll_ 0000000000 S com.example.demo\n"
			+ "u10_a3    2388  245   19 1598200 20480 SyS_epoll_ 0000000000 S com.example.demo:sync\n";
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		Device.restartProcess();
		Device.installExample("apps/demo.xml", false);
		new File(Device.DIR, "no-root").delete();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	@After
	public void grantRoot() {
		new File(Device.DIR, "no-root").delete();
	}


	@Test
	public void processesAreParsedFromPs() throws Exception {
		Device.write("ps", PS);
		List<String> texts = Screen.run(activity, "process");
		assertTrue(texts.containsAll(Arrays.asList("com.example.demo", "PID: 2301", "UID: 10057", "RSS: 40.0 MB",
				"com.example.demo:sync", "PID: 2388", "UID: 10003", "RSS: 20.0 MB")));
		assertFalse(texts.contains("/init"));

		// Search matches the PID, so "2388" keeps only the sync process.
		texts = Screen.run(activity, "menu:Search", "search:2388");
		assertTrue(texts.contains("com.example.demo:sync"));
		assertFalse(texts.contains("com.example.demo"));

		// Stop acts on the one row left, 2388. "23" then matches both PIDs, yet only 2301 remains.
		texts = Screen.run(activity, "tap:Stop", "search:23");
		assertTrue(texts.contains("PID: 2301"));
		assertFalse(texts.contains("PID: 2388"));
	}

	@Test
	public void theOtherPsFormatHasNoUidOrMemory() throws Exception {
		// In the other ps layout, with PID, USER, TIME and COMMAND columns, kthreadd is expected
		// to be hidden, and no UID or RSS lines appear.
		Device.write("ps", "  PID USER       TIME COMMAND\n"
				+ " 2301 10057      0:03 {com.example.demo} com.example.demo\n"
				+ "    7 0          0:00 {kthreadd} kthreadd\n");
		List<String> texts = Screen.run(activity, "process");
		assertTrue(texts.contains("PID: 2301"));
		assertFalse(texts.contains("kthreadd"));
		for (String text : texts) {
			assertFalse(text, text.startsWith("UID") || text.startsWith("RSS"));
		}
	}

	@Test
	public void psRunsThroughRootWhenTheMenuSaysSo() throws Exception {
		Device.write("ps", PS);
		Device.write("no-root", "");
		// With no-root present, a plain ps lists nothing, and the menu item is expected to bring
		// the process back.
		assertFalse(Screen.run(activity, "process").contains("PID: 2301"));
		assertTrue(Screen.run(activity, "menu:Run ps as root").contains("PID: 2301"));
	}

	@Test
	public void stopKillsTheProcessOnTheDevice() throws Exception {
		Device.write("ps", PS);
		// Stop on the first row removes 2301, and success shows no toast.
		List<String> texts = Screen.run(activity, "process", "tap:Stop");
		assertFalse(texts.contains("PID: 2301"));
		assertTrue(texts.contains("PID: 2388"));
		assertNull(ShadowToast.getLatestToast());

		// Without root, Stop fails with a toast, and 2388 stays listed.
		Device.write("no-root", "");
		texts = Screen.run(activity, "tap:Stop");
		assertEquals("Failed to gain root", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.contains("PID: 2388"));
	}

	@Test
	public void batteryUidsAreGroupedByUid() throws Exception {
		// Checkin-style batterystats lines: only the uid lines matter, and uid 1000 appears twice
		// with two packages.
		Device.write("dumpsys/batterystats", "9,0,i,vers,36,214,NMF26V,NMF26V\n"
				+ "9,0,i,uid,1000,android\n"
				+ "9,0,i,uid,1000,com.android.settings\n"
				+ "9,0,i,uid,10057,com.example.demo\n"
				+ "9,0,l,bt,0,8422,8422,9024,9024,1500000000000,8360,8360\n");
		List<String> texts = Screen.run(activity, "uid");
		// Each uid is followed by its packages in file order, and the page title comes right after
		// at index 5.
		assertEquals(Arrays.asList("1000", "android", "com.android.settings", "10057", "com.example.demo"),
				texts.subList(0, 5));
		assertEquals(5, texts.indexOf("Battery uids"));

		texts = Screen.run(activity, "menu:Search", "search:10057");
		assertTrue(texts.contains("com.example.demo"));
		assertFalse(texts.contains("android"));
	}

	@Test
	public void batteryUidsNeedRoot() throws Exception {
		Device.write("no-root", "");
		// Without root the page stays empty and the failure toast is shown.
		assertTrue(Screen.run(activity, "uid").contains("Nothing here"));
		assertEquals("Failed to gain root", ShadowToast.getTextOfLatestToast());
	}
}
