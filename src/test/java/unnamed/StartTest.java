package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StartTest
{
	@Test
	public void loadingScreenLeadsToTheTitleMenu()
	{
		GameScreen game = Phone.title();
		// The loading frames built every part of the title and let go of their own pictures.
		assertNotNull(game.titleImage);
		assertNotNull(game.helpScreen);
		assertNotNull(game.rankScreen);
		assertNotNull(game.aboutBox);
		assertNotNull(game.musicScreen);
		assertNull(game.startScreen.splashImage);
	}
}
