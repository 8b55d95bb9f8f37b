package unnamed;

import static org.junit.Assert.fail;

import game.DXMIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real DXMIDlet headless in MicroEmulator, once a JVM, and presses its keys. */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	interface Condition
	{
		boolean holds();
	}

	private static DXMIDlet midlet;

	static synchronized DXMIDlet start()
	{
		if (midlet == null)
		{
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.DXMIDlet"});
			waitFor(new Condition()
			{
				public boolean holds()
				{
					return MIDletBridge.getCurrentMIDlet() instanceof DXMIDlet
						&& ((DXMIDlet) MIDletBridge.getCurrentMIDlet()).gameWorld != null;
				}
			}, "the MIDlet to start");
			midlet = (DXMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** The title menu, once the loading screen has run its frames. */
	static GameScreen title()
	{
		final GameScreen game = (GameScreen) start().gameWorld;
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return game.screenState == 2 && game.titleMenu.visible;
			}
		}, "the title menu");
		return game;
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses and releases a key on the current screen, as the phone's keypad does. */
	static void press(int key)
	{
		display().keyPressed(key);
		pause(80);
		display().keyReleased(key);
		pause(80);
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	static void waitFor(Condition condition, String what)
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; pause(20))
		{
			if (condition.holds())
			{
				return;
			}
		}
		fail("timed out waiting for " + what);
	}
}
