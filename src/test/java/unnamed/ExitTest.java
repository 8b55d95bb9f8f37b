package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheMIDlet()
	{
		Object midlet = Phone.start();
		GameScreen game = Phone.title();
		while (game.titleMenu.selected != 6)
		{
			Phone.press(Phone.UP);
		}
		// The press itself ends the MIDlet, and its display takes no release after it.
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the MIDlet to end");
	}
}
