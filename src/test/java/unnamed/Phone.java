package unnamed;

import static org.junit.Assert.fail;

import game.DXMIDlet;

import java.util.concurrent.CountDownLatch;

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
			waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof DXMIDlet
				&& ((DXMIDlet) MIDletBridge.getCurrentMIDlet()).gameWorld != null, "the MIDlet to start");
			midlet = (DXMIDlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** The title menu, once the loading screen has run its frames. */
	static GameScreen title()
	{
		GameScreen game = (GameScreen) start().gameWorld;
		waitFor(() -> game.screenState == 2 && game.titleMenu.visible, "the title menu");
		return game;
	}

	/** Moves the title cursor to an item and confirms it. */
	static GameScreen choose(int item)
	{
		GameScreen game = title();
		while (game.titleMenu.selected != item)
		{
			press(DOWN);
		}
		press(FIRE);
		return game;
	}

	/** New game from the title: through the help intro into play of stage 1. */
	static GameScreen newGame()
	{
		GameScreen game = choose(0);
		waitFor(() -> game.screenState == 3 && game.state == 8 && game.helpScroll >= 88, "the help intro");
		press(FIRE);
		waitFor(() -> game.state == 1, "play");
		return game;
	}

	/** Plays stage 1 to its clear: the red ball is pushed into the shaft, then the player follows. */
	static void clearStageOne(GameScreen game)
	{
		press(RIGHT);
		waitFor(() -> game.level.redBallsLeft == 0 && game.level.cellGrid[3][3] == 4, "the red ball to reach the exit");
		press(RIGHT);
		press(DOWN);
		press(DOWN);
		waitFor(() -> game.state == 4 && game.firstShow, "the middle result");
	}

	/** Opens the pause menu and confirms one of its items. */
	static void pauseMenu(GameScreen game, int item)
	{
		if (game.state != 2)
		{
			press(SOFT1);
			waitFor(() -> game.state == 2 && game.pauseMenu.visible, "the pause menu");
		}
		while (game.pauseMenu.mainIndex != item)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/**
	 * Presses and releases a key on the current screen, as the phone's keypad does, and returns
	 * once the game has handled both.
	 */
	static void press(int key)
	{
		GameScreen game = (GameScreen) midlet.gameWorld;
		// In play, a step waits until the game has looked whether the last step's key is still
		// held (its one-shot event 6), so that this press cannot be read as that key held.
		if (game.screenState == 3 && game.state == 1)
		{
			waitFor(() -> game.defaultLayer.slots[6][0] == 0, "the last step's key check");
		}
		// The boxes over the title menu read the keys as they paint: there the key stays down
		// through a paint. Elsewhere the release follows at once, so that in play no held-key
		// step comes after the press.
		boolean title = game.screenState == 2;
		DisplayAccess display = display();
		display.keyPressed(key);
		if (title)
		{
			handled();
			game.repaint();
			handled();
		}
		display.keyReleased(key);
		handled();
	}

	/**
	 * Waits until the phone's event thread has run all that was posted to it before: keys,
	 * paints, commands' screen changes.
	 */
	static void handled()
	{
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		waitFor(() -> done.getCount() == 0, "the phone's event thread");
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
