package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The canvas's event clock, stepped by hand: its own thread stays stopped. */
public class SpriteCanvasTest
{
	private static SpriteCanvas canvas;

	static final class Counter extends Sprite
	{
		final int[] fired = new int[4];

		public void onEvent(int slot, int time)
		{
			fired[slot]++;
		}
	}

	@BeforeClass
	public static void canvas()
	{
		canvas = new SpriteCanvas(Phone.start());
		canvas.resume();
		canvas.pause();
	}

	/** Events count from the last step, as they do while the canvas runs. */
	@Before
	public void step()
	{
		canvas.updateSprites();
	}

	private static void stepAfter(long millis)
	{
		Phone.pause(millis);
		canvas.updateSprites();
	}

	/**
	 * The interval of the timed events. A step that must not reach it stops more than a second
	 * short of it, so that a stalled machine cannot carry it over.
	 */
	private static final int INTERVAL = 1500;

	@Test
	public void aTimedEventFiresEveryIntervalAndAOneShotOnceThenLeaves()
	{
		Counter c = new Counter();
		canvas.addTimed(c, 0, INTERVAL);
		canvas.addOneShot(c, 1, INTERVAL);
		stepAfter(50);
		assertEquals(0, c.fired[0]);
		stepAfter(INTERVAL);
		assertEquals(1, c.fired[0]);
		assertEquals(1, c.fired[1]);
		stepAfter(INTERVAL);
		assertEquals(2, c.fired[0]);
		assertEquals(1, c.fired[1]);
		assertEquals(0, c.slots[1][0]);
		assertEquals(1, c.activeCount);
		canvas.removeEvent(c, 0);
	}

	@Test
	public void aFrozenEventWaitsAndResumesWithWhatWasLeftOfItsInterval()
	{
		Counter c = new Counter();
		canvas.addTimed(c, 0, INTERVAL);
		stepAfter(300);
		canvas.freezeEvent(c, 0, true);
		stepAfter(INTERVAL);
		assertEquals(0, c.fired[0]);
		canvas.freezeEvent(c, 0, false);
		stepAfter(50);
		assertEquals(0, c.fired[0]);
		// 300 before the freeze and 1250 after it: short of a whole interval since it was thawed.
		stepAfter(INTERVAL - 300);
		assertEquals(1, c.fired[0]);

		canvas.freezeAll(c, true);
		stepAfter(INTERVAL);
		assertEquals(1, c.fired[0]);
		canvas.freezeAll(c, false);
		stepAfter(INTERVAL);
		assertEquals(2, c.fired[0]);
		canvas.removeEvent(c, 0);
	}

	@Test
	public void theSlotOfASpriteWithNoEventLeftIsReusedFirst()
	{
		Counter first = new Counter();
		canvas.addOneShot(first, 0, 10);
		int slot = 0;
		while (canvas.sprites[slot] != first)
		{
			slot++;
		}
		stepAfter(20);
		assertNull(canvas.sprites[slot]);
		Counter next = new Counter();
		canvas.addTimed(next, 0, 1000);
		assertSame(next, canvas.sprites[slot]);
		canvas.removeEvent(next, 0);
	}
}
