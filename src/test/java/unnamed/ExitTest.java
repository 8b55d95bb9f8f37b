package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
	@Test
	public void exitEndsTheMIDlet()
	{
		Object midlet = Phone.start();
		Phone.choose(6);
		Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the MIDlet to end");
	}
}
