/*
 * Drives the name form that saves a score to the "yzmx" store, and the title's continue item that
 * reads it back. The tests share the running MIDlet and that store, so each uses names of its own.
 * clearAndSubmit clears stage 1, then opens the form with the pause menu's item 2. enter confirms
 * the form through the display's commandAction and returns the screen shown then: an Alert means
 * the name was refused, and the game canvas means it was accepted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.media.Player;

import org.junit.Test;

public class ScoreTest
{
	/** Types a name into the form and confirms it; returns what the phone shows then. */
	private static Object enter(GameScreen game, String name)
	{
		// Sets the field's text directly instead of typing it with keys.
		game.nameEntry.nameField.setString(name);
		Phone.display().commandAction(game.nameEntry.okCommand, game.nameEntry.form);
		// Waits for the event thread, so that getCurrent shows the screen the command switched to.
		Phone.handled();
		return Phone.display().getCurrent();
	}

	private static void cancel(GameScreen game)
	{
		Phone.display().commandAction(game.nameEntry.cancelCommand, game.nameEntry.form);
		Phone.handled();
	}

	/** Clears stage 1 and opens the name form from the pause menu's submit item. */
	private static GameScreen clearAndSubmit()
	{
		GameScreen game = Phone.newGame();
		Phone.clearStageOne(game);
		Phone.pauseMenu(game, 2);
		Phone.waitFor(() -> Phone.display().getCurrent() == game.nameEntry.form, "the name form");
		return game;
	}

	private static String[] row(String name)
	{
		// Reopens the store on each call, so the saved table is read.
		for (String[] row : new ScoreStore("yzmx", 8).scoreTable)
		{
			if (name.equals(row[0]))
			{
				return row;
			}
		}
		return null;
	}

	@Test
	public void theNameFormChecksTheNameThenSavesTheScoreAndALaterSubmitSavesAgain()
	{
		Phone.title();
		// Stores "xyz" first, so that a name already in the table can be tried.
		new ScoreStore("yzmx", 8).submitScore("yzmx", "xyz", 1, 2);
		GameScreen game = clearAndSubmit();
		int score = game.level.score;
		// Refused in turn: an empty name, a comma in ASCII or full-width form, and a name already
		// in the table.
		assertTrue(enter(game, "") instanceof Alert);
		assertTrue(enter(game, "a,b") instanceof Alert);
		assertTrue(enter(game, "a，b") instanceof Alert);
		assertTrue(enter(game, "xyz") instanceof Alert);
		// Cancelling returns to the canvas with the pause menu on the submit item and no name
		// taken.
		cancel(game);
		assertSame(game, Phone.display().getCurrent());
		assertEquals(2, game.state);
		assertEquals(2, game.pauseMenu.mainIndex);
		assertFalse(game.nameEntered);

		Phone.pauseMenu(game, 2);
		Phone.waitFor(() -> Phone.display().getCurrent() == game.nameEntry.form, "the name form");
		assertSame(game, enter(game, "abc"));
		assertTrue(game.nameEntered);
		// The row holds the stage-1 score and a third value of "2".
		assertEquals(String.valueOf(score), row("abc")[1]);
		assertEquals("2", row("abc")[2]);

		// On to stage 2, cleared as well, and submitted under the same name without the form.
		Phone.pauseMenu(game, 0);
		Phone.waitFor(() -> game.state == 4 && game.firstShow, "the middle result again");
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.state == 1 && game.level.stage == 2, "stage 2");
		// The red ball falls down the shaft dug for it; the player follows once it has gone.
		for (char move : "DDRRRRRL.RDDDDD".toCharArray())
		{
			if (move == '.')
			{
				Phone.waitFor(() -> game.level.redBallsLeft == 0 && game.level.cellGrid[8][6] == 4,
					"the red ball to reach the exit");
			}
			else
			{
				Phone.press(move == 'D' ? Phone.DOWN : move == 'R' ? Phone.RIGHT : Phone.LEFT);
			}
		}
		Phone.waitFor(() -> game.state == 4 && game.firstShow, "the middle result");
		// With a name already taken, item 2 saves straight away and shows a notice (state 6)
		// instead of the form. The row is updated to the stage-2 score and "3".
		Phone.pauseMenu(game, 2);
		Phone.waitFor(() -> game.state == 6, "the saved notice");
		assertEquals(String.valueOf(game.level.score), row("abc")[1]);
		assertEquals("3", row("abc")[2]);

		Phone.waitFor(() -> game.state == 2, "the pause menu");
		// Back to the title, where item 5 opens the ranking, with abc's higher score in the first
		// row.
		Phone.pauseMenu(game, 4);
		Phone.choose(5);
		Phone.waitFor(() -> game.rankScreen.visible, "the ranking");
		assertEquals("abc", game.rankScreen.scores.scoreTable[0][0]);
		Phone.press(Phone.SOFT2);
	}

	@Test
	public void continueTakesARankedNameAndResumesItsStageWithItsScore()
	{
		GameScreen game = clearAndSubmit();
		int score = game.level.score;
		assertSame(game, enter(game, "def"));
		// "end" is stored with a third value of 33.
		new ScoreStore("yzmx", 8).submitScore("yzmx", "end", 5, 33);
		Phone.pauseMenu(game, 4);

		// A phone that cannot play the music has no player: the form opens all the same.
		Player player = game.player;
		// The player is restored after the check, so that later tests have music again.
		game.player = null;
		Phone.choose(1);
		Phone.waitFor(() -> Phone.display().getCurrent() == game.nameEntry.form, "the name form");
		cancel(game);
		game.player = player;
		Phone.title();

		Phone.choose(1);
		Phone.waitFor(() -> Phone.display().getCurrent() == game.nameEntry.form, "the name form");
		// Continue refuses zzz, which is not in the table, and also refuses "end", although it is.
		assertTrue(enter(game, "zzz") instanceof Alert);
		assertTrue(enter(game, "end") instanceof Alert);
		assertSame(game, enter(game, "def"));
		Phone.waitFor(() -> game.state == 1, "play");
		assertEquals(2, game.level.stage);
		// Continuing resumes stage 2 and carries the saved score in extraScore under the chosen
		// name.
		assertEquals(score, game.level.extraScore);
		assertEquals("def", game.playerName);
		// Returns to the title for the tests that follow.
		Phone.pauseMenu(game, 4);
		Phone.title();
	}
}
