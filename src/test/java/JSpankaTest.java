/*
 * Exercises the JSpanka applet in a real Frame, with its host played by a dynamic proxy and user
 * input sent as synthetic mouse and action events. Each test starts from a fresh applet built in
 * startApplet and torn down in stopApplet, which joins any auto thread before disposing the frame.
 * Painted output is compared by rendering the butt component into an offscreen image, and sound is
 * checked through a counter bumped by the stub clip.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives JSpanka as its host does: the host's part is a proxy, the user's
// part is the events a click makes.
public class JSpankaTest
{

	/**
	 * JUnit makes a new test instance per test method, so this count starts at zero in every test.
	 */
	private final AtomicInteger played = new AtomicInteger();
	private AppletStub host;
	private JSpanka applet;
	private Frame frame;
	private CSpank sp;
	private CButt butt;

	// **************************
	//     START THE APPLET
	@Before
	public void startApplet()
	{
		AudioClip clip = new AudioClip()
		{
			public void play()
			{
				played.incrementAndGet();
			}

			public void loop()
			{}

			public void stop()
			{}
		};
		// One proxy serves as both stub and context: getAppletContext returns the proxy itself, so
		// context calls reach this same handler, and any method other than the two named returns
		// null.
		host = (AppletStub)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class},
			(proxy, method, args) -> method.getName().equals("getAudioClip") ? clip
				: method.getName().equals("getAppletContext") ? proxy : null);

		applet = new JSpanka();
		applet.setStub(host);
		frame = new Frame();
		frame.add(applet);
		frame.setSize(400, 360);
		frame.setVisible(true);
		// start runs after the frame is shown, and sp and butt are read from the applet only
		// afterwards.
		applet.start();
		frame.validate();
		sp = applet.sp;
		butt = sp.butt;
	}

	// **************************
	//     STOP THE APPLET
	@After
	public void stopApplet() throws InterruptedException
	{
		applet.stop();
		// runner stays null if no test started it; the join is bounded at 3000 ms so a stuck
		// thread cannot hang teardown.
		if (sp.runner != null)
		{
			sp.runner.join(3000);
		}
		frame.dispose();
	}

	// **************************
	//       USER EVENTS
	private void click(int x, int y)
	{
		// dispatchEvent handles the event on the calling thread, so assertions right after a click
		// already see its effects.
		butt.dispatchEvent(new MouseEvent(butt, MouseEvent.MOUSE_CLICKED,
			0, 0, x, y, 1, false));
	}

	private void press(Button bt)
	{
		bt.dispatchEvent(new ActionEvent(bt, ActionEvent.ACTION_PERFORMED,
			bt.getLabel()));
	}

	// **************************
	//   THE PICTURE AS PAINTED
	private int[] picture()
	{
		// getRGB with scansize 322 fills a row-major array, so pixel (x, y) sits at index x +
		// y*322.
		BufferedImage im = new BufferedImage(322, 242, BufferedImage.TYPE_INT_RGB);
		Graphics g = im.getGraphics();
		butt.paint(g);
		g.dispose();
		return im.getRGB(0, 0, 322, 242, null, 0, 322);
	}

	private void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms and fails with "timed out" once 5 seconds pass without the condition
		// holding.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test
	public void startShowsCounterAndButtons() throws Exception
	{
		assertEquals("  0 ", sp.lSpank.getText());
		assertEquals("Auto", sp.btAuto.getLabel());
		assertEquals("Clear", sp.btClear.getLabel());
		assertTrue(butt.isShowing());

		// pictures read from streams that, as network streams do, report
		// fewer bytes available than they hold
		ClassLoader net = new URLClassLoader(new URL[] {
			JSpanka.class.getProtectionDomain().getCodeSource().getLocation()},
			ClassLoader.getPlatformClassLoader())
		{
			public InputStream getResourceAsStream(String name)
			{
				return new FilterInputStream(super.getResourceAsStream(name))
				{
					public int available()
					{
						// Reporting one available byte means any reader that sizes its buffer from
						// available() gets a short read.
						return 1;
					}
				};
			}
		};
		// A fresh JSpanka loaded through this loader, whose parent is the platform loader, fetches
		// its pictures through the wrapped streams above.
		Applet other = (Applet)net.loadClass("JSpanka")
			.getDeclaredConstructor().newInstance();
		other.setStub(host);
		other.start();
		assertEquals(1, other.getComponentCount());
		other.stop();
	}

	@Test
	public void clickOnBodySpanks()
	{
		int[] before = picture();
		// In the check below, 0x03fbfc equals +0x040000 − 0x000400 − 0x000004: red up 4, green and
		// blue down 4 each across the two clicks.
		click(160, 120);
		click(160, 120);
		assertEquals("  2 ", sp.lSpank.getText());
		assertEquals(2, played.get());
		// red up, green and blue down by 2 a click: two rings each
		assertEquals(before[161 + 121*322] + 0x03fbfc, picture()[161 + 121*322]);
	}

	@Test
	public void clickOnBlueOrDuringAutoIsIgnored() throws InterruptedException
	{
		int[] before = picture();
		// (2, 2) is the spot the test name calls blue.
		click(2, 2);
		assertEquals("  0 ", sp.lSpank.getText());
		assertEquals(0, played.get());
		assertArrayEquals(before, picture());

		press(sp.btAuto);
		// Waiting for the first auto spank makes the next click land while the auto run is active.
		await(() -> sp.lSpank.getText().equals("  1 "));
		click(160, 120);
		assertEquals("  1 ", sp.lSpank.getText());
		assertEquals(1, played.get());
	}

	@Test
	public void autoSpanksUntilStopped() throws InterruptedException
	{
		press(sp.btAuto);
		assertEquals("Stop", sp.btAuto.getLabel());
		assertFalse(sp.btClear.isEnabled());
		await(() -> sp.lSpank.getText().equals("  2 "));

		press(sp.btAuto);
		assertEquals("Auto", sp.btAuto.getLabel());
		assertTrue(sp.btClear.isEnabled());

		// Auto again while the stopped thread still sleeps: it must end
		Thread first = sp.runner;
		// This third press comes right after the stop, so the first thread may still be asleep; it
		// must still end within 3 seconds.
		press(sp.btAuto);
		first.join(3000);
		assertFalse(first.isAlive());
		// The fourth press stops the second run so it can be joined.
		press(sp.btAuto);
		sp.runner.join(3000);
		assertFalse(sp.runner.isAlive());
	}

	@Test
	public void clearRestoresPictureAndCounter()
	{
		int[] before = picture();
		click(160, 120);
		press(sp.btClear);
		assertEquals("  0 ", sp.lSpank.getText());
		assertArrayEquals(before, picture());
	}

	@Test
	public void hostStopEndsAutoThread() throws InterruptedException
	{
		press(sp.btAuto);
		assertTrue(sp.runner.isAlive());
		applet.stop();
		sp.runner.join(3000);
		assertFalse(sp.runner.isAlive());

		// the host starts it again, as on a page revisit
		applet.start();
		assertEquals(1, applet.getComponentCount());
		assertEquals(sp.getBounds(), applet.sp.getBounds());
	}

	@Test
	public void counterIsPadded()
	{
		// Each value is right-aligned in three characters with a trailing space: 7 gives "  7 ",
		// 123 gives "123 ".
		sp.setSpank(7);
		assertEquals("  7 ", sp.lSpank.getText());
		sp.setSpank(42);
		assertEquals(" 42 ", sp.lSpank.getText());
		sp.setSpank(123);
		assertEquals("123 ", sp.lSpank.getText());
	}
}
