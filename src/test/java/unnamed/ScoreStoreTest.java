/*
 * Checks ScoreStore's ranking as kept in the phone's record store, held in memory because Phone
 * starts the emulator with "--rms memory". Each test uses its own store name, so no test sees
 * another's rows. A row reads as name, score, then a third value. rows reopens the store, so each
 * check shows what was saved, not an object's own table.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ranking in the phone's record store; each test keeps its own store. */
public class ScoreStoreTest
{
	@BeforeClass
	public static void phone()
	{
		// The emulator must be running before any ScoreStore is built.
		Phone.start();
	}

	private static String[][] rows(String store, int capacity)
	{
		// A new ScoreStore per read loads the table back from the store.
		return new ScoreStore(store, capacity).scoreTable;
	}

	@Test
	public void recordsAreKeptInScoreOrderFromTheFirstOn()
	{
		assertTrue(new ScoreStore("first", 8).submitScore("first", "a", 10, 2));
		assertArrayEquals(new String[] {"a", "10", "2"}, rows("first", 8)[0]);
		// Unused rows have a null name.
		assertNull(rows("first", 8)[1][0]);
		// Submitted out of order (30 after 10, then 20), the rows come back sorted by score from
		// the highest down.
		new ScoreStore("first", 8).submitScore("first", "b", 30, 4);
		new ScoreStore("first", 8).submitScore("first", "c", 20, 3);
		String[][] rows = rows("first", 8);
		assertArrayEquals(new String[] {"b", "30", "4"}, rows[0]);
		assertArrayEquals(new String[] {"c", "20", "3"}, rows[1]);
		assertArrayEquals(new String[] {"a", "10", "2"}, rows[2]);
		assertNull(rows[3][0]);
	}

	@Test
	public void aFullTableRefusesALowerScoreAndDropsItsLowestForAHigherOne()
	{
		// Fills a three-row table with 10, 20 and 30.
		for (int score = 10; score <= 30; score += 10)
		{
			new ScoreStore("full", 3).submitScore("full", "n" + score, score, 2);
		}
		ScoreStore store = new ScoreStore("full", 3);
		// A score equal to the lowest row (10) can still rank; one below it (9) cannot.
		assertFalse(store.canRank(9));
		assertTrue(store.canRank(10));
		assertFalse(store.submitScore("full", "low", 5, 2));
		// A refused submit returns false and leaves no row for its name.
		assertFalse(new ScoreStore("full", 3).hasName("low"));
		// 15 beats the lowest row, 10, so n10 is dropped and mid takes the third row.
		assertTrue(new ScoreStore("full", 3).submitScore("full", "mid", 15, 2));
		String[][] rows = rows("full", 3);
		assertArrayEquals(new String[] {"n30", "n20", "mid"}, new String[] {rows[0][0], rows[1][0], rows[2][0]});
		// An empty table ranks any score, even 0.
		assertTrue(new ScoreStore("open", 3).canRank(0));
	}

	@Test
	public void oneStoreSavesEachSubmitOverWhatItSavedBefore()
	{
		// The same ScoreStore object takes every submit.
		ScoreStore store = new ScoreStore("same", 2);
		store.submitScore("same", "a", 10, 2);
		store.submitScore("same", "b", 20, 2);
		String[][] rows = rows("same", 2);
		assertArrayEquals(new String[] {"b", "a"}, new String[] {rows[0][0], rows[1][0]});
		// c 30 drops a 10 from the full two-row table. b then resubmits with 5, which replaces b's
		// own row instead of being refused.
		store.submitScore("same", "c", 30, 2);
		store.submitScore("same", "b", 5, 3);
		rows = rows("same", 2);
		assertArrayEquals(new String[] {"c", "b"}, new String[] {rows[0][0], rows[1][0]});
		assertArrayEquals(new String[] {"b", "5", "3"}, rows[1]);
	}

	@Test
	public void aKnownNameIsReplacedEvenByALowerScore()
	{
		new ScoreStore("known", 8).submitScore("known", "a", 50, 2);
		new ScoreStore("known", 8).submitScore("known", "b", 40, 2);
		// a resubmits with 30, below its earlier 50: the call returns true, the row moves under b
		// 40, and no second row for a is left.
		assertTrue(new ScoreStore("known", 8).submitScore("known", "a", 30, 5));
		String[][] rows = rows("known", 8);
		assertArrayEquals(new String[] {"b", "40", "2"}, rows[0]);
		assertArrayEquals(new String[] {"a", "30", "5"}, rows[1]);
		assertNull(rows[2][0]);
	}
}
