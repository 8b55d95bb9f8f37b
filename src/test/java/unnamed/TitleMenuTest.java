/*
 * Drives the running game through the Phone helpers: title reaches the menu, choose opens an item,
 * press sends one key, and waitFor polls until its condition holds. Each screen opened from the
 * menu is shown in place of the title menu and hands back to it when closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest
{
	@Test
	public void upAndDownMoveTheCursorRoundTheSevenItems()
	{
		GameScreen game = Phone.title();
		int from = game.titleMenu.selected;
		Phone.press(Phone.DOWN);
		// One step down moves to the next item, wrapping from 6 back to 0.
		assertEquals((from + 1) % 7, game.titleMenu.selected);
		while (game.titleMenu.selected != 0)
		{
			Phone.press(Phone.UP);
		}
		// From item 0, Up wraps to the last item, 6, and Down goes back to 0.
		Phone.press(Phone.UP);
		assertEquals(6, game.titleMenu.selected);
		Phone.press(Phone.DOWN);
		assertEquals(0, game.titleMenu.selected);
	}

	@Test
	public void helpScrollsWhileDownIsHeldAndClosesBackToTheMenu()
	{
		GameScreen game = Phone.choose(2);
		Phone.waitFor(() -> game.helpScreen.visible, "the help text");
		assertFalse(game.titleMenu.visible);
		// Pressing Down without a release holds it, so the help text scrolls until the key is
		// released; Soft2 then closes the help.
		Phone.display().keyPressed(Phone.DOWN);
		Phone.waitFor(() -> game.helpScreen.scrollY > 0, "the help text to scroll");
		Phone.display().keyReleased(Phone.DOWN);
		Phone.press(Phone.SOFT2);
		Phone.waitFor(() -> !game.helpScreen.visible && game.titleMenu.visible, "the title menu again");
	}

	@Test
	public void musicScreenTurnsTheMusicOnAndOff()
	{
		GameScreen game = Phone.choose(3);
		Phone.waitFor(() -> game.musicScreen.visible, "the music screen");
		// The music starts off.
		assertFalse(game.musicPlaying);
		// The cursor starts on the row of the current setting: row 0 is on, row 1 off.
		assertEquals(1, game.musicScreen.selected);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> !game.musicScreen.visible && game.titleMenu.visible, "the title menu again");
		assertTrue(game.musicPlaying);

		// Once the music is on, the screen opens with the cursor on row 0; moving down and
		// choosing row 1 turns it off again.
		Phone.choose(3);
		assertEquals(0, game.musicScreen.selected);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> game.titleMenu.visible, "the title menu again");
		assertFalse(game.musicPlaying);
	}

	@Test
	public void aboutOpensAndCloses()
	{
		GameScreen game = Phone.choose(4);
		Phone.waitFor(() -> game.aboutBox.visible, "the about box");
		Phone.press(Phone.SOFT2);
		Phone.waitFor(() -> !game.aboutBox.visible && game.titleMenu.visible, "the title menu again");
	}

	@Test
	public void rankingOpensWithTheStoredScoresAndCloses()
	{
		GameScreen game = Phone.choose(5);
		Phone.waitFor(() -> game.rankScreen.visible, "the ranking");
		// The ranking is open with a scores array loaded.
		assertNotNull(game.rankScreen.scores);
		Phone.press(Phone.SOFT2);
		Phone.waitFor(() -> !game.rankScreen.visible && game.titleMenu.visible, "the title menu again");
	}
}
