/*
 * Drives the real game through Phone: each test starts a new game from the title, plays stage 1
 * with key presses and checks the level's state. The tests share the one running MIDlet.
 * backToTheTitle therefore leaves play through the pause menu after each test, so that the next
 * newGame starts from the title menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class PlayTest
{
	private GameScreen game;

	@After
	public void backToTheTitle()
	{
		// game stays null if newGame never returned, and nothing needs undoing unless the test is
		// still in play (screenState 3).
		if (game != null && game.screenState == 3)
		{
			// The last test ends on the warning (state 6), which passes back to the pause menu
			// without a key.
			Phone.waitFor(() -> game.state != 6, "the warning to go");
			Phone.pauseMenu(game, 4);
			Phone.title();
		}
	}

	@Test
	public void newGameGoesThroughTheHelpIntoStageOneWhereThePlayerWalks()
	{
		game = Phone.newGame();
		assertEquals(1, game.level.stage);
		assertEquals(40, game.timeLeft);
		// The player starts at {1, 1}, as the reload test checks, so one DOWN step raises the
		// first index to 2.
		Phone.press(Phone.DOWN);
		assertArrayEquals(new int[] {2, 1}, game.level.playerPos);
		// A held key repeats the step.
		Phone.display().keyPressed(Phone.DOWN);
		Phone.waitFor(() -> game.level.playerPos[0] >= 4, "the held key to repeat");
		// Released so that no held key carries into the next test.
		Phone.display().keyReleased(Phone.DOWN);
	}

	@Test
	public void aClearedStageShowsTheResultAndConfirmLoadsTheNext()
	{
		game = Phone.newGame();
		Phone.clearStageOne(game);
		assertTrue(game.level.levelDone);
		// Stage 1 is expected to score only its bonus.
		assertEquals(game.level.bonus, game.level.score);
		assertTrue(game.level.score > 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.state == 1, "play");
		assertEquals(2, game.level.stage);
		// Stage 2 starts with a bonus of 99.
		assertEquals(99, game.level.bonus);
	}

	@Test
	public void runningOutOfTimeFailsTheStageAndConfirmReloadsIt()
	{
		game = Phone.newGame();
		// One step first moves the player off its start cell, so the {1, 1} check below proves the
		// stage was reset.
		Phone.press(Phone.RIGHT);
		// Under the canvas's lock, so that no tick of the time bar overwrites it.
		synchronized (game)
		{
			// With one unit left, the next tick of the time bar runs out.
			game.timeLeft = 1;
		}
		Phone.waitFor(() -> game.state == 4 && game.firstShow, "the over screen");
		// Running out of time is recorded as the player crushed, with no bonus.
		assertTrue(game.level.playerCrushed);
		assertEquals(0, game.level.bonus);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.state == 1, "play");
		assertEquals(1, game.level.stage);
		assertEquals(40, game.timeLeft);
		assertArrayEquals(new int[] {1, 1}, game.level.playerPos);
	}

	@Test
	public void pauseMenuContinuesRestartsSwitchesMusicAndWarnsBeforeAClear()
	{
		game = Phone.newGame();
		// The DOWN before the pause puts the player at {2, 1}, so reaching {3, 1} after continuing
		// shows that the position survived the pause.
		Phone.press(Phone.DOWN);
		Phone.pauseMenu(game, 0);
		Phone.waitFor(() -> game.state == 1, "play to go on");
		Phone.press(Phone.DOWN);
		assertArrayEquals(new int[] {3, 1}, game.level.playerPos);

		Phone.pauseMenu(game, 1);
		Phone.waitFor(() -> game.state == 1, "the stage to restart");
		assertArrayEquals(new int[] {1, 1}, game.level.playerPos);

		// Item 3 switches the menu to the music list (mode 1).
		Phone.pauseMenu(game, 3);
		assertEquals(1, game.pauseMenu.mode);
		// The cursor starts on the current setting, off: the other choice turns music on.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertTrue(game.musicPlaying);
		assertEquals(0, game.pauseMenu.mode);

		// Before a clear, item 2 shows the warning and then returns to the pause menu by itself.
		Phone.pauseMenu(game, 2);
		Phone.waitFor(() -> game.state == 6, "the warning");
		assertNotNull(game.warnImage);
		Phone.waitFor(() -> game.state == 2, "the pause menu again");
	}
}
