/*
 * Loads a shipped stage, edits cellGrid, playerPos and the entity arrays by hand, then steps the
 * rules one call at a time. The moves show the directions: 0 is up a row, 1 down, 2 left a column,
 * 3 right. Positions are {row, col}, and a removed entity has -1 in its first field.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level's rules on the shipped stages (cell values: 0 stone, 2 earth, 4 empty, 5 red ball, 9 player, 11 exit). */
public class SokobanTest
{
	/**
	 * Each call builds a new Sokoban, so tests share no grid; resetState runs before loadLevel.
	 */
	private static Sokoban stage(int n)
	{
		Sokoban s = new Sokoban();
		s.resetState();
		s.loadLevel(n);
		return s;
	}

	/**
	 * Keeps cellGrid and playerPos in step for movePlayer; the old cell becomes empty (4) whatever
	 * lay under the player.
	 */
	private static void placePlayer(Sokoban s, int row, int col)
	{
		s.cellGrid[s.playerPos[0]][s.playerPos[1]] = 4;
		s.cellGrid[row][col] = 9;
		s.playerPos[0] = row;
		s.playerPos[1] = col;
	}

	@Test
	public void thePlayerDigsEarthAndStopsAtSolidCellsTheExitAndWhileFrozen()
	{
		Sokoban s = stage(1);
		// From {1,1} down into earth: the player's cell reads 13 after a downward move and 12
		// after an upward one, and the cell left behind is emptied.
		assertTrue(s.movePlayer(1));
		assertArrayEquals(new int[] {2, 1}, s.playerPos);
		assertEquals(13, s.cellGrid[2][1]);
		assertEquals(4, s.cellGrid[1][1]);
		s.movePlayer(2);
		assertArrayEquals(new int[] {2, 1}, s.playerPos);
		s.movePlayer(0);
		assertArrayEquals(new int[] {1, 1}, s.playerPos);
		assertEquals(12, s.cellGrid[1][1]);

		// The exit at [4][3] does not take the player and keeps its value 11.
		placePlayer(s, 4, 2);
		s.movePlayer(3);
		assertArrayEquals(new int[] {4, 2}, s.playerPos);
		assertEquals(11, s.cellGrid[4][3]);

		// While frozen, movePlayer returns true but the player stays.
		s.frozen = true;
		assertTrue(s.movePlayer(1));
		assertArrayEquals(new int[] {4, 2}, s.playerPos);
	}

	@Test
	public void aPushNeedsAnEmptyCellBeyondAndSomethingUnderTheBallAndOnlyGoesSideways()
	{
		Sokoban s = stage(1);
		// The ball at [1][2] will not move with nothing under it, nor with stone beyond it.
		s.cellGrid[2][2] = 4;
		s.movePlayer(3);
		assertEquals(5, s.cellGrid[1][2]);
		s.cellGrid[2][2] = 2;
		s.cellGrid[1][3] = 0;
		s.movePlayer(3);
		assertEquals(5, s.cellGrid[1][2]);
		s.cellGrid[1][3] = 4;
		// A ball below the player is not pushed down.
		s.cellGrid[2][1] = 5;
		s.movePlayer(1);
		assertEquals(5, s.cellGrid[2][1]);
		assertArrayEquals(new int[] {1, 1}, s.playerPos);

		// With earth under and empty beyond, the push works: the player's cell reads 15, the
		// ball's record is {1, 3, 0}.
		s.movePlayer(3);
		assertEquals(5, s.cellGrid[1][3]);
		assertEquals(15, s.cellGrid[1][2]);
		assertArrayEquals(new int[] {1, 3, 0}, s.redBalls[0]);
	}

	@Test
	public void theKeyFallsThroughEmptyCellsAndTakingItOpensTheIronDoor()
	{
		Sokoban s = stage(3);
		assertEquals(7, s.cellGrid[4][3]);
		// Four drops rest the key at {4,8}; stepping onto it clears keyPos and empties [4][3].
		for (int i = 0; i < 4; i++)
		{
			s.dropKey();
		}
		assertArrayEquals(new int[] {4, 8}, s.keyPos);
		assertEquals(3, s.cellGrid[4][8]);
		placePlayer(s, 3, 8);
		s.movePlayer(1);
		assertEquals(-1, s.keyPos[0]);
		assertEquals(4, s.cellGrid[4][3]);
	}

	@Test
	public void aRedBallFallsWhenTheCellBelowEmptiesAndCrushesThePlayerItLandsOn()
	{
		Sokoban s = stage(2);
		// A supported ball stays; emptying [3][6] lets it fall, setting its third field to 1.
		s.moveRedBall(0);
		assertEquals(5, s.cellGrid[2][6]);
		s.cellGrid[3][6] = 4;
		s.moveRedBall(0);
		assertEquals(5, s.cellGrid[3][6]);
		assertEquals(1, s.redBalls[0][2]);
		// The ball falls to row 4 and then lands on the player; the hit is recorded at {4,6}.
		placePlayer(s, 5, 6);
		s.moveRedBall(0);
		assertEquals(4, s.redBalls[0][0]);
		s.moveRedBall(0);
		assertTrue(s.playerCrushed);
		assertTrue(s.frozen);
		assertTrue(s.hitPending);
		assertArrayEquals(new int[] {4, 6}, s.hitCells[0]);
		assertEquals(-1, s.redBalls[0][0]);
	}

	@Test
	public void anExplosionRunsThreeFramesSparesStoneExitAndDoorAndChainsToExplosives()
	{
		Sokoban s = stage(1);
		// A blast centred on [5][4] reaches rows 4 to 6 and columns 3 to 5, which covers the
		// player, the ball, stone, the exit, [6][5] and the explosive.
		placePlayer(s, 5, 3);
		s.cellGrid[4][5] = 5;
		s.redBalls[0] = new int[] {4, 5, 0};
		s.cellGrid[6][5] = 7;
		s.cellGrid[6][3] = 8;
		s.explosives[0] = new int[] {6, 3, 0};
		s.cellGrid[5][5] = 0;
		s.hitCells[0] = new int[] {5, 4};
		s.dropQueue[0] = new int[] {9, 9};
		// Frames 0 to 2 show the centre as 24, 25 and 26.
		for (int frame = 0; frame < 3; frame++)
		{
			s.advanceExplosion(frame);
			assertEquals(24 + frame, s.cellGrid[5][4]);
		}
		assertTrue(s.playerCrushed);
		assertEquals(-1, s.redBalls[0][0]);
		assertEquals(0, s.cellGrid[5][5]);
		assertEquals(11, s.cellGrid[4][3]);
		assertEquals(7, s.cellGrid[6][5]);
		assertEquals(8, s.cellGrid[6][3]);
		// Frame 3 empties the blasted cells and clears dropQueue.
		s.advanceExplosion(3);
		assertEquals(4, s.cellGrid[5][4]);
		assertEquals(4, s.cellGrid[4][5]);
		// The queued hit comes first, then the explosive beside the blast.
		assertArrayEquals(new int[] {9, 9}, s.hitCells[0]);
		assertArrayEquals(new int[] {6, 3}, s.hitCells[1]);
		assertEquals(0, s.hitCells[2][0]);
		assertEquals(-1, s.explosives[0][0]);
		assertEquals(0, s.dropQueue[0][0]);
	}

	@Test
	public void theCellAboveTheExitEndsTheStageOnlyWithNoRedBallLeft()
	{
		// Reaching {3,3}, above the exit, returns true while a ball remains.
		Sokoban s = stage(1);
		s.movePlayer(1);
		s.movePlayer(1);
		s.movePlayer(3);
		assertTrue(s.movePlayer(3));
		assertArrayEquals(new int[] {3, 3}, s.playerPos);
		s.movePlayer(2);
		s.movePlayer(2);
		s.movePlayer(0);
		s.movePlayer(0);

		// The push right plus three ticks of moveRedBall take redBallsLeft to 0.
		s.movePlayer(3);
		for (int tick = 0; tick < 3; tick++)
		{
			s.moveRedBall(0);
		}
		assertEquals(0, s.redBallsLeft);
		s.cellGrid[3][3] = 4;
		s.movePlayer(3);
		s.movePlayer(1);
		// Now reaching [3][3] returns false.
		assertFalse(s.movePlayer(1));
	}

	@Test
	public void aWalkerKeepsTheWallOnItsRightAndACrawlerHeadsForThePlayerBothKill()
	{
		Sokoban s = stage(6);
		// The walker's cell reads 17, then 19; reaching the player kills it.
		s.moveWalker(0);
		assertEquals(17, s.cellGrid[8][1]);
		s.moveWalker(0);
		assertEquals(19, s.cellGrid[8][2]);
		placePlayer(s, 8, 3);
		s.moveWalker(0);
		assertTrue(s.playerCrushed);
		assertArrayEquals(new int[] {8, 3}, s.hitCells[0]);
		assertEquals(-1, s.walkers[0][0]);

		s = stage(7);
		s.moveCrawler(0);
		assertEquals(20, s.cellGrid[7][10]);
		s.moveCrawler(0);
		assertEquals(22, s.cellGrid[7][9]);
		placePlayer(s, 7, 8);
		s.moveCrawler(0);
		assertTrue(s.playerCrushed);
		assertArrayEquals(new int[] {7, 8}, s.hitCells[0]);
	}
}
