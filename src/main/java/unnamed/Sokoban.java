package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

/*
Sokoban - Level state and rules: map loading, player movement and pushing,
falling blocks, crawling enemies and explosions.
*/

public final class Sokoban
{	
	/**
	 * redBallsLeft counts red balls still to clear, and movePlayer can finish the level only at 0.
	 */
	public int stage = 1, cols = 8, rows = 8, redBallsLeft, redBallCount, whiteBallCount, explosiveCount, crawlerCount, walkerCount;
	public int bonus = 0, extraScore = 0, score = 0;
	
	private Vector mapCache = null;		// Caches loaded map data
	public char layout[][] = null;			// Raw level characters
	public int viewGrid[][] = null;		// Visible cells for rendering
	public int cellGrid[][] = null;		// Cell states of the whole level
	/**
	 * [0] is the inclusive row range and [1] the inclusive column range of the visible window.
	 */
	public int mainCameraXY[][] = new int[2][2];
	public int viewport[][] = new int[rows][cols];
	public int playerPos[] = new int[2];
	public int goalPos[] = new int[2];
	public int doorPos[] = new int[2];
	public int keyPos[] = new int[2];
	public int exitPos[] = new int[2];
	
	/**
	 * Explosion centres as {row, column}. The first entry with row 0 ends the list, and each
	 * centre covers a 3x3 block.
	 */
	public int hitCells[][] = new int[10][2];
	/**
	 * Row 0 marks a free slot, and at most five hits wait here.
	 */
	public int dropQueue[][] = new int[5][2];		// Hits queued until the current explosion ends
	
	// Enemy positions
	public int crawlers[][] = new int[10][3];
	/**
	 * Each enemy entry is {row, column, state}, where row -1 marks a removed enemy. Array length
	 * caps how many a map may hold.
	 */
	public int walkers[][] = new int[10][3];
	public int redBalls[][] = new int[10][3];
	public int whiteBalls[][] = new int[15][3];
	public int explosives[][] = new int[15][3];
	
	/**
	 * With explosionDone true, new hits go straight into hitCells[0] and set hitPending; with
	 * false, they wait in dropQueue. While frozen is set, movePlayer ignores input.
	 */
	public boolean hitPending = false, frozen = false, finished = false, playerCrushed = false, explosionDone = true;
	private Random rng = new Random();
	public int stoneFrame = 0, earthFrame = 0, brickFrame = 0;
	public boolean skipInit = false, levelDone = false, justReset = false;
	
	public Sokoban()
	{
		mapCache = loadMaps();
	}
	
	public final void resetState()
	{
		// The grids and enemy lists are left as they are; loadLevel rebuilds them.
		stage = 1;
		bonus = 0;
		extraScore = 0;
		score = 0;
		
		skipInit = false;
		levelDone = false;
		justReset = false;
	}
	
	// Load level data
	public final void loadLevel(int n)
	{
		// Makes the next syncView skip one copy, so the view keeps the -1 fill set below for one
		// frame.
		justReset = true;
		
		bonus = 99;
		
		levelDone = false;
		hitPending = false;
		finished = false;
		frozen = false;
		playerCrushed = false;
		explosionDone = true;
		
		// Object counts
		redBallCount = 0;
		whiteBallCount = 0;
		explosiveCount = 0;
		crawlerCount = 0;
		walkerCount = 0;
		
		keyPos[0] = -1;
		keyPos[1] = -1;
		
		// Terrain tiles of this stage
		if (!skipInit)
		{
			// Stone and brick tiles fall in 0 to 5, and the earth tile in 0 to 3.
			stoneFrame = randomBelow(6);
			brickFrame = randomBelow(6);
			earthFrame = randomBelow(4);
		} else
		{
			// skipInit is one-shot. When it is set, the previous tiles are kept for this load and
			// the flag is cleared.
			skipInit = false;
		}
		
		// Clears explosions
		for (int i = 0; i < 10; i++)
		{
			// All 10 explosion slots and all 5 queue slots get row 0, which marks them free.
			hitCells[i][0] = 0;
			hitCells[i][1] = 0;
			
			if (i >= 0 && i <= 4)
			{
				dropQueue[i][0] = 0;
				dropQueue[i][1] = 0;
			}
		}
		
		// Takes the requested map if the maps were loaded
		if (mapCache != null)
		{
			// Level numbers start at 1, so level n is element n - 1. An n outside the loaded maps
			// throws ArrayIndexOutOfBoundsException.
			layout = (char[][]) mapCache.elementAt(n - 1);
			// Every row gets the width of the first map line, so later lines must be at least that
			// long.
			cellGrid = new int[layout.length][layout[0].length];
			viewGrid = new int[rows][cols];
			
			for (int x = 0; x < rows; x++)
			{
				for (int y = 0; y < cols; y++)
				{
					viewGrid[x][y] = -1;
				}
			}
		}
		
		// If no maps were loaded, the previous layout is decoded again into the previous grid.
		for (int x = 0; x < layout.length; x++)
		{
			for (int y = 0; y < layout[0].length; y++)
			{
				cellGrid[x][y] = decodeCell(layout[x][y]);
				
				// Capacity is 10 red balls, 15 white balls, 15 explosives, 10 walkers and 10 crawlers; a
				// map with more throws. Only the first count entries are rewritten, so later slots
				// keep values from earlier levels.
				if (layout[x][y] == '4')
				{
					keyPos[0] = x;
					keyPos[1] = y;
				} else if (layout[x][y] == '6')
				{
					// Red ball position
					redBalls[redBallCount][0] = x;
					redBalls[redBallCount][1] = y;
					// 0: Resting, 1: Falling
					redBalls[redBallCount][2] = 0;
					redBallCount++;
				} else if (layout[x][y] == '7')
				{
					// White ball position
					whiteBalls[whiteBallCount][0] = x;
					whiteBalls[whiteBallCount][1] = y;
					// 0: Resting, 1: Falling
					whiteBalls[whiteBallCount][2] = 0;
					whiteBallCount++;
				} else if (layout[x][y] == '8')
				{
					// Iron door position
					doorPos[0] = x;
					doorPos[1] = y;
				} else if (layout[x][y] == '9')
				{
					// Explosive position
					explosives[explosiveCount][0] = x;
					explosives[explosiveCount][1] = y;
					// 0: Resting, 1: Falling
					explosives[explosiveCount][2] = 0;
					explosiveCount++;
				} else if (layout[x][y] == 'a')
				{
					// Player position
					playerPos[0] = x;
					playerPos[1] = y;
				} else if (layout[x][y] == 'c')
				{
					// Exit position
					goalPos[0] = x;
					goalPos[1] = y;
				} else if (layout[x][y] == 'h' || layout[x][y] == 'i' || layout[x][y] == 'j' || layout[x][y] == 'k')
				{
					// Walkers
					walkers[walkerCount][0] = x;
					walkers[walkerCount][1] = y;
					// Stores 0 to 3 for 'h' to 'k'.
					walkers[walkerCount][2] = layout[x][y] - 'h';
					walkerCount++;
				} else if (layout[x][y] == 'l' || layout[x][y] == 'm' || layout[x][y] == 'n' || layout[x][y] == 'o')
				{
					// Crawlers
					crawlers[crawlerCount][0] = x;
					crawlers[crawlerCount][1] = y;
					// Measured from 'm', so 'l' stores -1 and 'o' stores 2.
					crawlers[crawlerCount][2] = layout[x][y] - 'm';
					crawlerCount++;
				}
			}
		}
		
		// Red balls that still have to be cleared
		redBallsLeft = redBallCount;
		
		frozen = false;
		
		// Fills viewport now so the first frame already shows the new level.
		updateViewport();
	} // End of loadLevel

	// Update camera
	public final void updateViewport()
	{
		// Determines camera bounds
		if (playerPos[1] <= 3)
		{
			// The window is 8 columns wide, inclusive. It shows 0 to 7 near the left edge, 4 to 11
			// from column 7 on, and otherwise column - 3 to column + 4. For example, column 5
			// shows 2 to 9.
			mainCameraXY[1][0] = 0;
			mainCameraXY[1][1] = 7;
		} else if (playerPos[1] >= 7)
		{
			mainCameraXY[1][0] = 4;
			mainCameraXY[1][1] = 11;
		} else
		{
			mainCameraXY[1][0] = playerPos[1] - 3;
			mainCameraXY[1][1] = playerPos[1] + 4;
		}
		
		if (playerPos[0] <= 3)
		{
			// Rows follow the same rule with a bottom clamp of 5 to 12 from row 8 on. The grid
			// therefore needs at least 13 rows and 12 columns.
			mainCameraXY[0][0] = 0;
			mainCameraXY[0][1] = 7;
		} else if (playerPos[0] >= 8)
		{
			mainCameraXY[0][0] = 5;
			mainCameraXY[0][1] = 12;
		} else
		{
			mainCameraXY[0][0] = playerPos[0] - 3;
			mainCameraXY[0][1] = playerPos[0] + 4;
		}
		
		// Stays at (-1, -1) when no cell with value 11 lies inside the window.
		exitPos[0] = -1;
		exitPos[1] = -1;
		
		for (int x = mainCameraXY[0][0]; x <= mainCameraXY[0][1]; x++)
		{
			for (int y = mainCameraXY[1][0]; y <= mainCameraXY[1][1]; y++)
			{
				// Example: a player at row 5, column 9 gives rows 2 to 9 and columns 4 to 11, so
				// viewport[0][0] is cellGrid[2][4].
				viewport[x - mainCameraXY[0][0]][y - mainCameraXY[1][0]] = cellGrid[x][y];
				
				if (cellGrid[x][y] == 11)
				{
					exitPos[0] = x - mainCameraXY[0][0];
					exitPos[1] = y - mainCameraXY[1][0];
				}
			}
		}
	} // End of updateViewport

	// Processes all player movement and pushing
	public final boolean movePlayer(int direction)
	{
		// Directions are 0 up, 1 down, 2 left and 3 right; any other value moves nothing. The
		// method returns false only when the player ends directly above the exit with redBallsLeft
		// at 0. While input is frozen it returns true without moving.
		if (frozen)
		{
			return true;
		}
		int i = 0;
		
		switch (direction)
		{
		// Moves up
		case 0:
			i = cellGrid[playerPos[0] - 1][playerPos[1]];
			
			// Vertical moves only walk into category 1 cells and never push. Solid, enemy, exit
			// and unlisted (-1) cells leave the player in place.
			switch (classifyCell(i))
			{
			case 1:
				// The player cell records facing: 12 up, 13 down, 14 left and 15 right. The cell
				// left behind becomes empty (4).
				cellGrid[playerPos[0] - 1][playerPos[1]] = 12;
				cellGrid[playerPos[0]][playerPos[1]] = 4;
				// Taking the key removes it
				if (i == 3)
				{
					keyPos[0] = -1;
					keyPos[1] = -1;
					// Clears the iron door cell
					cellGrid[doorPos[0]][doorPos[1]] = 4;
				}
				playerPos[0]--;
				break;
			}
			break;
		
			// Moves down
		case 1:
			i = cellGrid[playerPos[0] + 1][playerPos[1]];
			
			switch (classifyCell(i))
			{
			case 1:
				cellGrid[playerPos[0] + 1][playerPos[1]] = 13;
				cellGrid[playerPos[0]][playerPos[1]] = 4;
				// Taking the key removes it
				if (i == 3)
				{
					keyPos[0] = -1;
					keyPos[1] = -1;
					
					// Clears the iron door cell
					cellGrid[doorPos[0]][doorPos[1]] = 4;
				}
				playerPos[0]++;
				break;
			}
			break;
		case 2:
			i = cellGrid[playerPos[0]][playerPos[1] - 1];
			
			switch (classifyCell(i))
			{
			case 1:
				cellGrid[playerPos[0]][playerPos[1] - 1] = 14;
				cellGrid[playerPos[0]][playerPos[1]] = 4;
				// Taking the key removes it
				if (i == 3)
				{
					keyPos[0] = -1;
					keyPos[1] = -1;
					
					// Clears the iron door cell
					cellGrid[doorPos[0]][doorPos[1]] = 4;
				}
				playerPos[1]--;
				break;
			// A push needs an empty cell (4) beyond the object, and the cell under the object must
			// not be empty. An object hanging over a gap cannot be pushed.
			case 2:
				// There is a spot behind the box to move
				if (cellGrid[playerPos[0]][playerPos[1] - 2] == 4 && cellGrid[playerPos[0] + 1][playerPos[1] - 1] != 4)
				{
					// Pushes the red ball
					if (cellGrid[playerPos[0]][playerPos[1] - 1] == 5 && cellGrid[playerPos[0] + 1][playerPos[1] - 1] != 11)
					{
						for (int j = 0; j < redBalls.length; j++)
						{
							if (redBalls[j][0] == playerPos[0] && redBalls[j][1] == playerPos[1] - 1)
							{
								redBalls[j][1]--;
								break;
							}
						}
					} else if (cellGrid[playerPos[0]][playerPos[1] - 1] == 6) // Pushes the white ball
					{
						for (int j = 0; j < whiteBalls.length; j++)
						{
							if (whiteBalls[j][0] == playerPos[0] && whiteBalls[j][1] == playerPos[1] - 1)
							{
								whiteBalls[j][1]--;
								break;
							}
						}
					} else
					{
						// Moves the explosive
						for (int j = 0; j < explosives.length; j++)
						{
							if (explosives[j][0] == playerPos[0] && explosives[j][1] == playerPos[1] - 1)
							{
								explosives[j][1]--;
								break;
							}
						}
					}
					
					// The pushed value must be copied before its cell is overwritten with 14; in
					// the other order a player cell would be pushed. The entity lists are updated
					// first because their search matches the object's column before the push.
					cellGrid[playerPos[0]][playerPos[1] - 2] = cellGrid[playerPos[0]][playerPos[1] - 1];
					cellGrid[playerPos[0]][playerPos[1] - 1] = 14;
					cellGrid[playerPos[0]][playerPos[1]] = 4;
					playerPos[1]--;
				}
				break;
			}
			break;
		case 3:
			i = cellGrid[playerPos[0]][playerPos[1] + 1];
			
			switch (classifyCell(i))
			{
			case 1:
				cellGrid[playerPos[0]][playerPos[1] + 1] = 15;
				cellGrid[playerPos[0]][playerPos[1]] = 4;
				// Taking the key removes it
				if (i == 3)
				{
					keyPos[0] = -1;
					keyPos[1] = -1;
					// Clears the iron door cell
					cellGrid[doorPos[0]][doorPos[1]] = 4;
				}
				playerPos[1]++;
				break;
			case 2:
				// There is a spot behind the box to move
				if (cellGrid[playerPos[0]][playerPos[1] + 2] == 4 && cellGrid[playerPos[0] + 1][playerPos[1] + 1] != 4)
				{
					// Moves the red ball
					if (cellGrid[playerPos[0]][playerPos[1] + 1] == 5 && cellGrid[playerPos[0] + 1][playerPos[1] + 1] != 11)
					{
						for (int j = 0; j < redBalls.length; j++)
						{
							if (redBalls[j][0] == playerPos[0] && redBalls[j][1] == playerPos[1] + 1)
							{
								redBalls[j][1]++;
								break;
							}
						}
					} else if (cellGrid[playerPos[0]][playerPos[1] + 1] == 6)
					{
						// Moves the white ball
						for (int j = 0; j < whiteBalls.length; j++)
						{
							if (whiteBalls[j][0] == playerPos[0] && whiteBalls[j][1] == playerPos[1] + 1)
							{
								whiteBalls[j][1]++;
								break;
							}
						}
					} else
					{
						// Moves the explosive
						for (int j = 0; j < explosives.length; j++)
						{
							if (explosives[j][0] == playerPos[0] && explosives[j][1] == playerPos[1] + 1)
							{
								explosives[j][1]++;
								break;
							}
						}
					}
					
					// Same order as the left push: copy the object first, then write the facing
					// value 15.
					cellGrid[playerPos[0]][playerPos[1] + 2] = cellGrid[playerPos[0]][playerPos[1] + 1];
					cellGrid[playerPos[0]][playerPos[1] + 1] = 15;
					cellGrid[playerPos[0]][playerPos[1]] = 4;
					playerPos[1]++;
				}
				break;
			}
			break;
		}
		
		// The goal check uses the row above the exit, not the exit cell itself.
		if (playerPos[0] == goalPos[0] - 1 && playerPos[1] == goalPos[1] && redBallsLeft == 0)
		{
			return false;
		} else
		{
			return true;
		}
	}
	
	// Locate cell coordinates
	private static boolean containsCell(int r, int c, int[][] arr)
	{
		if (arr != null)
		{
			for (int i = 0; i < arr.length; i++)
			{
				if (arr[i][0] == r && arr[i][1] == c)
				{
					return true;
				}
			}
		} else
		{
			return false;
		}
		return false;
	}
	
	// Advances explosion animation frames
	public final void advanceExplosion(int frame)
	{
		for (int i = 0; i < hitCells.length; i++)
		{
			// The list ends at the first entry whose row is 0. A hit can therefore never be
			// centred on row 0, and unused slots must keep row 0.
			if (hitCells[i][0] == 0)
			{
				break;
			}
			
			// Each hit covers its 3x3 neighbourhood, so hit cells must lie at least one cell
			// inside the grid border or the scan indexes outside cellGrid.
			for (int absX = hitCells[i][0] - 1; absX <= hitCells[i][0] + 1; absX++)
			{
				for (int absY = hitCells[i][1] - 1; absY <= hitCells[i][1] + 1; absY++)
				{
					// Cells 0, 7 and the exit are not affected
					if (cellGrid[absX][absY] != 0)
					{
						// Explosives (8), walkers and crawlers next to a hit are left in the grid so
						// the frame 3 pass below can find them and chain them into the next round.
						// Only those sitting exactly on a hit cell are animated now.
						if (cellGrid[absX][absY] != 11 && cellGrid[absX][absY] != 7)
						{
							// Explosives, walkers and crawlers only burn at a hit cell itself
							if (cellGrid[absX][absY] != 8 && (cellGrid[absX][absY] < 16 || cellGrid[absX][absY] > 23))
							{
								// Destroys the key
								if (cellGrid[absX][absY] == 3)
								{
									keyPos[0] = -1;
								} else if (cellGrid[absX][absY] == 6)
								{
									// Removes the white ball
									for (int j = 0; j < whiteBalls.length; j++)
									{
										if (whiteBalls[j][0] == absX && whiteBalls[j][1] == absY)
										{
											whiteBalls[j][0] = -1;
											break;
										}
									}
								} else if (cellGrid[absX][absY] == 5)
								{
									// Removes the red ball
									for (int j = 0; j < redBalls.length; j++)
									{
										if (redBalls[j][0] == absX && redBalls[j][1] == absY)
										{
											redBalls[j][0] = -1;
											break;
										}
									}
								}
								// Checks for the player
								else if (absX == playerPos[0] && absY == playerPos[1])
								{
									// Clears the player's cell
									cellGrid[absX][absY] = 4;
									// Locks input
									lockInput();
									playerCrushed = true;
								}
								
								// Frames 0 to 2 show cells 24 to 26, and frame 3 turns the cell
								// back to empty (4). A frame above 3 leaves the cell unchanged.
								if (frame < 3)
								{
									// Moves to the next frame
									cellGrid[absX][absY] = 24 + frame;
								} else if (frame == 3) // Disappears, removes
								{
									cellGrid[absX][absY] = 4;
								}
							} else if (containsCell(absX, absY, hitCells))
							{
								if (frame < 3)
								{
									// Moves to the next frame
									cellGrid[absX][absY] = 24 + frame;
								} else if (frame == 3) // Disappears, removes
								{
									cellGrid[absX][absY] = 4;
								}
							}
						}
					}
				}
			}
		}
		
		// Removes explosions when they expire
		if (frame == 3)
		{
			// On the last frame the next round is built in a fresh array: queued hits first, then
			// every explosive, walker or crawler found in a neighbourhood.
			int count = 0;
			// Queued hits plus chained enemies must fit in these 10 entries. An eleventh would
			// index past the array and throw ArrayIndexOutOfBoundsException.
			int tempHit[][] = new int[10][2];
			
			// Moves queued hits to the next explosion
			for (int i = 0; i < 5; i++)
			{
				// Queue slots are filled front to back, so the first free slot (row 0) ends the
				// queue.
				if (dropQueue[i][0] == 0)
				{
					break;
				}
				
				tempHit[count][0] = dropQueue[i][0];
				tempHit[count][1] = dropQueue[i][1];
				
				dropQueue[i][0] = 0;
				dropQueue[i][1] = 0;
				
				count++;
			}
			
			// Checks for all the explosion cells for chain reactions
			for (int i = 0; i < hitCells.length; i++)
			{
				if (hitCells[i][0] == 0)
				{
					break;
				}
				
				for (int absX = hitCells[i][0] - 1; absX <= hitCells[i][0] + 1; absX++)
				{
					for (int absY = hitCells[i][1] - 1; absY <= hitCells[i][1] + 1; absY++)
					{
						// Explosive
						if (cellGrid[absX][absY] == 8)
						{
							for (int j = 0; j < explosives.length; j++)
							{
								if (explosives[j][0] == absX && explosives[j][1] == absY)
								{
									// The entry is marked removed before it is recorded. A cell
									// covered by two overlapping neighbourhoods is then queued
									// only once, because the second scan finds no matching entry.
									explosives[j][0] = -1;
									tempHit[count][0] = absX;
									tempHit[count][1] = absY;
									count++;
									
									break;
								}
							}
						} else if (cellGrid[absX][absY] >= 16 && cellGrid[absX][absY] <= 19)
						{
							// Removes the walker and queues its cell
							for (int j = 0; j < walkers.length; j++)
							{
								if (walkers[j][0] == absX && walkers[j][1] == absY)
								{
									walkers[j][0] = -1;
									
									tempHit[count][0] = absX;
									tempHit[count][1] = absY;
									count++;
									
									break;
								}
							}
						} else if (cellGrid[absX][absY] >= 20 && cellGrid[absX][absY] <= 23)
						{
							// Removes the crawler and queues its cell
							for (int j = 0; j < crawlers.length; j++)
							{
								if (crawlers[j][0] == absX && crawlers[j][1] == absY)
								{
									crawlers[j][0] = -1;
									
									tempHit[count][0] = absX;
									tempHit[count][1] = absY;
									count++;
									
									break;
								}
							}
						}
					}
				}
			}
			
			// Replaces the hit list with the chained hits
			// If nothing was queued or chained, the new list is all zeros and the next scan stops
			// at once, which ends the explosion.
			hitCells = tempHit;
		}
	}

	// Red ball behaviour at any given time
	public final void moveRedBall(int index)
	{
		// A red ball right above the exit leaves the game
		if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] == 11)
		{
			// Expects a live entry, since row -1 marks a removed red ball. A red ball resting on
			// cell 11 counts as cleared, and redBallsLeft reaching 0 lets movePlayer report
			// completion.
			redBallsLeft--;
			redBalls[index][0] = -1;
		}
		
		// Stage 0: Resting, starts falling once the spot below is empty
		if (redBalls[index][2] == 0)
		{
			// Spot empty below
			if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] == 4)
			{
				// Moves one down
				cellGrid[redBalls[index][0]][redBalls[index][1]] = 4;
				// Stage 0 already moves one step, so a resting red ball over an empty cell moves
				// one cell in this call and keeps moving in stage 1.
				redBalls[index][0]++;
				
				cellGrid[redBalls[index][0]][redBalls[index][1]] = 5;
				
				redBalls[index][2] = 1;
			}
		} else if (redBalls[index][2] == 1)
		// Stage 1: Falling
		{
			// Lands on something that sets off an explosion
			if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] >= 8 && cellGrid[redBalls[index][0] + 1][redBalls[index][1]] <= 23 && cellGrid[redBalls[index][0] + 1][redBalls[index][1]] != 11)
			{
				// Cells 8 to 23 except 11 trigger a hit: explosives, the player (9, 12 to 15),
				// walkers and crawlers. Red balls, white balls and the iron door (5 to 7) lie below that
				// range, so a red ball lands on them without exploding. A queued hit takes the
				// first free dropQueue slot; if all five are taken, it is not recorded.
				if (!explosionDone)
				{
					// Queues the hit until the current explosion ends
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							// An explosive below is hit at its own cell
							if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] == 8)
							{
								dropQueue[i][0] = redBalls[index][0] + 1;
								dropQueue[i][1] = redBalls[index][1];
								
								// Removes the explosive beneath
								for (int j = 0; j < explosives.length; j++)
								{
									if (explosives[j][0] == redBalls[index][0] + 1 && explosives[j][1] == redBalls[index][1])
									{
										// The explosive below leaves its list now, so the chain pass
										// cannot queue it a second time.
										explosives[j][0] = -1;
										break;
									}
								}
							} else
							{
								dropQueue[i][0] = redBalls[index][0];
								dropQueue[i][1] = redBalls[index][1];
							}
							break;
						}
					}
				} else
				{
					// Starts the explosion right away
					if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] == 8)
					{
						hitCells[0][0] = redBalls[index][0] + 1;
						hitCells[0][1] = redBalls[index][1];
						
						// Removes the explosive beneath
						for (int j = 0; j < explosives.length; j++)
						{
							if (explosives[j][0] == redBalls[index][0] + 1 && explosives[j][1] == redBalls[index][1])
							{
								explosives[j][0] = -1;
								break;
							}
						}
					} else
					{
						hitCells[0][0] = redBalls[index][0];
						hitCells[0][1] = redBalls[index][1];
					}
					// Goes to the next step
					hitPending = true;
				}
				
				// The cell below is not the player
				if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] != 9 && !(cellGrid[redBalls[index][0] + 1][redBalls[index][1]] >= 12 && cellGrid[redBalls[index][0] + 1][redBalls[index][1]] <= 15))
				{
					// Removes a walker
					if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] >= 16 && cellGrid[redBalls[index][0] + 1][redBalls[index][1]] <= 19)
					{
						// Clears the cell
						cellGrid[redBalls[index][0] + 1][redBalls[index][1]] = 4;
						
						for (int j = 0; j < walkers.length; j++)
						{
							if (walkers[j][0] == redBalls[index][0] + 1 && walkers[j][1] == redBalls[index][1])
							{
								walkers[j][0] = -1;
								break;
							}
						}
					} else if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] >= 20 && cellGrid[redBalls[index][0] + 1][redBalls[index][1]] <= 23)
					{
						// Removes crawler
						cellGrid[redBalls[index][0] + 1][redBalls[index][1]] = 4;
						
						for (int j = 0; j < crawlers.length; j++)
						{
							if (crawlers[j][0] == redBalls[index][0] + 1 && crawlers[j][1] == redBalls[index][1])
							{
								crawlers[j][0] = -1;
								break;
							}
						}
					}
				} else
				{
					// Crushes the player
					cellGrid[redBalls[index][0] + 1][redBalls[index][1]] = 4;
					
					// Only the grid cell is cleared here; playerPos keeps its coordinates.
					playerCrushed = true;
					
					lockInput();
				}
				
				// The red ball is removed after every explosion, whatever it landed on.
				redBalls[index][0] = -1;
			} else
			// No explosion, moves down smoothly
			if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] == 4)
			{
				// Moves one down
				cellGrid[redBalls[index][0]][redBalls[index][1]] = 4;
				redBalls[index][0]++;
				
				cellGrid[redBalls[index][0]][redBalls[index][1]] = 5;
			} 

			else if (cellGrid[redBalls[index][0] + 1][redBalls[index][1]] >= 27 && cellGrid[redBalls[index][0] + 1][redBalls[index][1]] <= 30)
			// Cells 27 to 30 below
			{
				// Clears its current spot
				cellGrid[redBalls[index][0]][redBalls[index][1]] = 4;
				// Landing on cells 27 to 30 removes the red ball and counts it as cleared.
				redBalls[index][0] = -1;
				
				// Counts it as cleared
				redBallsLeft--;
			} 

			else if (redBalls[index][0] == goalPos[0] - 2 && redBalls[index][1] == goalPos[1] && cellGrid[goalPos[0] - 1][goalPos[1]] == 5)
			// Lands on a red ball sitting just above the exit
			{
				// Clears its current spot
				cellGrid[redBalls[index][0]][redBalls[index][1]] = 4;
				redBalls[index][0] = -1;
				
				// Counts it as cleared
				redBallsLeft--;
			} else
			// Otherwise it comes to rest
			{
				// Anything else below stops the fall. The red ball waits in stage 0 until the cell
				// below empties again.
				redBalls[index][2] = 0;
			}
		}
	}

	// White ball behaviour at any given time
	public final void moveWhiteBall(int index)
	{
		// Stage 0: Resting, starts falling once the spot below is empty
		if (whiteBalls[index][2] == 0)
		{
			// Spot empty below
			if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] == 4)
			{
				cellGrid[whiteBalls[index][0]][whiteBalls[index][1]] = 4;
				whiteBalls[index][0]++;
				
				cellGrid[whiteBalls[index][0]][whiteBalls[index][1]] = 6;
				whiteBalls[index][2] = 1;
			}
		} else if (whiteBalls[index][2] == 1)
		// Stage 1: Falling
		{
			// Lands on something that sets off an explosion
			if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] >= 8 && cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] <= 23 && cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] != 11)
			{
				if (!explosionDone)
				{
					// Queues the hit until the current explosion ends
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							// An explosive below is hit at its own cell
							if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] == 8)
							{
								dropQueue[i][0] = whiteBalls[index][0] + 1;
								dropQueue[i][1] = whiteBalls[index][1];
								
								// Removes the explosive beneath
								for (int j = 0; j < explosives.length; j++)
								{
									if (explosives[j][0] == whiteBalls[index][0] + 1 && explosives[j][1] == whiteBalls[index][1])
									{
										explosives[j][0] = -1;
										break;
									}
								}
							} else
							{
								dropQueue[i][0] = whiteBalls[index][0];
								dropQueue[i][1] = whiteBalls[index][1];
							}
							break;
						}
					}
				} else
				{
					// Starts the explosion right away
					// An explosive below is hit at its own cell
					if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] == 8)
					{
						hitCells[0][0] = whiteBalls[index][0] + 1;
						hitCells[0][1] = whiteBalls[index][1];
						
						// Removes the explosive beneath
						for (int j = 0; j < explosives.length; j++)
						{
							if (explosives[j][0] == whiteBalls[index][0] + 1 && explosives[j][1] == whiteBalls[index][1])
							{
								explosives[j][0] = -1;
								break;
							}
						}
					} else
					{
						hitCells[0][0] = whiteBalls[index][0];
						hitCells[0][1] = whiteBalls[index][1];
					}
					// Goes to the next step
					hitPending = true;
				}
				
				// The cell below is not the player
				if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] != 9 && !(cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] >= 12 && cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] <= 15))
				{
					// Removes the walkers
					if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] >= 16 && cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] <= 19)
					{
						// Clears the cell
						cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] = 4;
						
						for (int j = 0; j < walkers.length; j++)
						{
							if (walkers[j][0] == whiteBalls[index][0] + 1 && walkers[j][1] == whiteBalls[index][1])
							{
								walkers[j][0] = -1;
								break;
							}
						}
					} else if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] >= 20 && cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] <= 23)
					{
						// Removes the crawler
						cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] = 4;
						
						for (int j = 0; j < crawlers.length; j++)
						{
							if (crawlers[j][0] == whiteBalls[index][0] + 1 && crawlers[j][1] == whiteBalls[index][1])
							{
								crawlers[j][0] = -1;
								break;
							}
						}
					}
				} else
				{
					// Crushes the player
					cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] = 4;
					
					playerCrushed = true;
					
					lockInput();
				}
				
				whiteBalls[index][0] = -1;
				
			} else
			// No explosion, moves down smoothly
			if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] == 4)
			{
				// Moves one down
				cellGrid[whiteBalls[index][0]][whiteBalls[index][1]] = 4;
				whiteBalls[index][0]++;
				
				cellGrid[whiteBalls[index][0]][whiteBalls[index][1]] = 6;
			}

			else if (cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] >= 27 && cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] <= 30)
			// Cells 27 to 30 below
			{
				// Falls into the cell below
				cellGrid[whiteBalls[index][0]][whiteBalls[index][1]] = 4;
				
				// Unlike a red ball, a white ball moves into cells 27 to 30 and keeps falling, and it
				// never changes redBallsLeft.
				cellGrid[whiteBalls[index][0] + 1][whiteBalls[index][1]] = 6;
				whiteBalls[index][0]++;
			} else
			// Otherwise it comes to rest
			{
				whiteBalls[index][2] = 0;
			}
		}
	}

	// Explosive behaviour at any given time
	public final void moveExplosive(int index)
	{
		// Stage 0: Resting, starts falling once the spot below is empty
		if (explosives[index][2] == 0)
		{
			// Cell below is empty
			if (cellGrid[explosives[index][0] + 1][explosives[index][1]] == 4)
			{
				// Moves one down
				cellGrid[explosives[index][0]][explosives[index][1]] = 4;
				explosives[index][0]++;
				
				cellGrid[explosives[index][0]][explosives[index][1]] = 8;
				explosives[index][2] = 1;
			}
		} else if (explosives[index][2] == 1)
		// Stage 1: Falling
		{
			// Cell below is empty
			if (cellGrid[explosives[index][0] + 1][explosives[index][1]] == 4)
			{
				// Moves one down
				cellGrid[explosives[index][0]][explosives[index][1]] = 4;
				explosives[index][0]++;
				
				cellGrid[explosives[index][0]][explosives[index][1]] = 8;
			} else
			{
				// Explodes at its current spot
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = explosives[index][0];
							dropQueue[i][1] = explosives[index][1];
							
							break;
						}
					}
				} else
				{
					// Any non-empty cell below ends the fall, including walls. The hit is centred
					// on the explosive's own cell, so the 3x3 blast still reaches the cell it landed
					// on.
					hitCells[0][0] = explosives[index][0];
					hitCells[0][1] = explosives[index][1];
					
					hitPending = true;
				}
				
				// The cell below is not the player
				if (cellGrid[explosives[index][0] + 1][explosives[index][1]] != 9 && !(cellGrid[explosives[index][0] + 1][explosives[index][1]] >= 12 && cellGrid[explosives[index][0] + 1][explosives[index][1]] <= 15))
				{
					// Removes the walkers
					if (cellGrid[explosives[index][0] + 1][explosives[index][1]] >= 16 && cellGrid[explosives[index][0] + 1][explosives[index][1]] <= 19)
					{
						// Clears the cell
						cellGrid[explosives[index][0] + 1][explosives[index][1]] = 4;
						
						for (int j = 0; j < walkers.length; j++)
						{
							if (walkers[j][0] == explosives[index][0] + 1 && walkers[j][1] == explosives[index][1])
							{
								walkers[j][0] = -1;
								break;
							}
						}
					} else if (cellGrid[explosives[index][0] + 1][explosives[index][1]] >= 20 && cellGrid[explosives[index][0] + 1][explosives[index][1]] <= 23)
					{
						// Removes the crawler
						cellGrid[explosives[index][0] + 1][explosives[index][1]] = 4;
						
						for (int j = 0; j < crawlers.length; j++)
						{
							if (crawlers[j][0] == explosives[index][0] + 1 && crawlers[j][1] == explosives[index][1])
							{
								crawlers[j][0] = -1;
								break;
							}
						}
					}
				} else
				{
					// Crushes the player
					cellGrid[explosives[index][0] + 1][explosives[index][1]] = 4;
					
					lockInput();
					playerCrushed = true;
				}
				
				explosives[index][0] = -1;
			}
		}
	}

	// Crawler behaviour at any given time
	public final void moveCrawler(int index)
	{
		// Crawler cells are 20 moved up, 21 moved down, 22 moved left and 23 moved right. After a
		// vertical move (20 or 21) vertical steps are tried first, otherwise horizontal ones. A
		// crawler on the player's own cell coordinates does nothing.
		int cCell = cellGrid[crawlers[index][0]][crawlers[index][1]];
		// Crawlers facing sideways try horizontal moves first
		if (cCell != 20 && cCell != 21)
		{
			// Player is to the crawler's right
			if (crawlers[index][1] < playerPos[1])
			{
				// Crawler: Move right
				if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 4)
				{
					// Crawlers step only into empty cells (4). Any other cell blocks that
					// direction, and the next direction in the branch is tried.
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0]][crawlers[index][1] + 1] = 23;
					
					crawlers[index][1]++;
					return;
				}
				
				// Explodes the player
				if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] + 1] <= 15))
				{
					// With a queued hit, input is not locked here; only playerCrushed is set until
					// the explosion runs.
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0];
								dropQueue[i][1] = crawlers[index][1] + 1;
								
								break;
							}
						}
					} else
					{
						lockInput();
						
						hitCells[0][0] = crawlers[index][0];
						hitCells[0][1] = crawlers[index][1] + 1;
						
						hitPending = true;
					}
					
					// The crawler is removed whether the hit is queued or immediate.
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;
					
					playerCrushed = true;
					return;
				}
				
				// Checks if player is below
				if (crawlers[index][0] < playerPos[0])
				{
					// Crawler: Move down
					if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 4)
					{
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						cellGrid[crawlers[index][0] + 1][crawlers[index][1]] = 21;
						
						crawlers[index][0]++;
						return;
					}
					
					// Explodes the player
					if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] + 1][crawlers[index][1]] <= 15))
					{
						if (!explosionDone)
						{
							for (int i = 0; i < 5; i++)
							{
								if (dropQueue[i][0] == 0)
								{
									dropQueue[i][0] = crawlers[index][0] + 1;
									dropQueue[i][1] = crawlers[index][1];
									
									break;
								}
							}
						} else
						{
							lockInput();
							
							hitCells[0][0] = crawlers[index][0] + 1;
							hitCells[0][1] = crawlers[index][1];
							
							hitPending = true;
						}
						
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						crawlers[index][0] = -1;
						
						playerCrushed = true;
						return;
					}
				}
				// Checks if player is above
				else if (crawlers[index][0] > playerPos[0])
				{
					// Crawler: Move up
					if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 4)
					{
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						cellGrid[crawlers[index][0] - 1][crawlers[index][1]] = 20;
						
						crawlers[index][0]--;
						return;
					}
					
					// Explodes the player
					if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] - 1][crawlers[index][1]] <= 15))
					{
						if (!explosionDone)
						{
							for (int i = 0; i < 5; i++)
							{
								if (dropQueue[i][0] == 0)
								{
									dropQueue[i][0] = crawlers[index][0] - 1;
									dropQueue[i][1] = crawlers[index][1];
									
									break;
								}
							}
						} else
						{
							lockInput();
							
							hitCells[0][0] = crawlers[index][0] - 1;
							hitCells[0][1] = crawlers[index][1];
							
							hitPending = true;
						}
						
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						crawlers[index][0] = -1;
						
						playerCrushed = true;
						return;
					}
				}
			}
			// Player is to the crawler's left
			else if (crawlers[index][1] > playerPos[1])
			{
				// Crawler: Move left
				if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0]][crawlers[index][1] - 1] = 22;
					
					crawlers[index][1]--;
					return;
				}

				// Explodes the player
				if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] - 1] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0];
								dropQueue[i][1] = crawlers[index][1] - 1;
								
								break;
							}
						}
					} else
					{
						lockInput();
						
						hitCells[0][0] = crawlers[index][0];
						hitCells[0][1] = crawlers[index][1] - 1;
						
						hitPending = true;
					}
					
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;
					
					playerCrushed = true;
					return;
				}
				
				// Checks if player is below
				if (crawlers[index][0] < playerPos[0])
				{
					// Crawler: Move down
					if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 4)
					{
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						cellGrid[crawlers[index][0] + 1][crawlers[index][1]] = 21;
						
						crawlers[index][0]++;
						return;
					}
					
					// Explodes the player
					if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] + 1][crawlers[index][1]] <= 15))
					{
						if (!explosionDone)
						{
							for (int i = 0; i < 5; i++)
							{
								if (dropQueue[i][0] == 0)
								{
									dropQueue[i][0] = crawlers[index][0] + 1;
									dropQueue[i][1] = crawlers[index][1];
									
									break;
								}
							}
						} else
						{
							lockInput();
							
							hitCells[0][0] = crawlers[index][0] + 1;
							hitCells[0][1] = crawlers[index][1];
							
							hitPending = true;
						}
						
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						crawlers[index][0] = -1;
						
						playerCrushed = true;
						return;
					}
				}
				// Checks if player is above
				else if (crawlers[index][0] > playerPos[0])
				{
					// Crawler: Move up
					if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 4)
					{
						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						cellGrid[crawlers[index][0] - 1][crawlers[index][1]] = 20;
						
						crawlers[index][0]--;
						return;
					}

					// Explodes the player
					if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] - 1][crawlers[index][1]] <= 15))
					{
						if (!explosionDone)
						{
							for (int i = 0; i < 5; i++)
							{
								if (dropQueue[i][0] == 0)
								{
									dropQueue[i][0] = crawlers[index][0] - 1;
									dropQueue[i][1] = crawlers[index][1];

									break;
								}
							}
						} else
						{
							lockInput();

							hitCells[0][0] = crawlers[index][0] - 1;
							hitCells[0][1] = crawlers[index][1];

							hitPending = true;
						}

						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						crawlers[index][0] = -1;

						playerCrushed = true;
						return;
					}
				}
			}
			// Player is in the same column, below
			else if (crawlers[index][0] < playerPos[0])
			{
				// Crawler: Move down
				if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0] + 1][crawlers[index][1]] = 21;
					
					crawlers[index][0]++;
					return;
				}
				
				// Explodes the player
				if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] + 1][crawlers[index][1]] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0] + 1;
								dropQueue[i][1] = crawlers[index][1];
								
								break;
							}
						}
					} else
					{
						lockInput();
						
						hitCells[0][0] = crawlers[index][0] + 1;
						hitCells[0][1] = crawlers[index][1];
						
						hitPending = true;
					}
					
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;
					
					playerCrushed = true;
					return;
				}
			}
			// Player is in the same column, above
			else if (crawlers[index][0] > playerPos[0])
			{
				// Crawler: Move up
				if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0] - 1][crawlers[index][1]] = 20;
					
					crawlers[index][0]--;
					return;
				}
				
				// Explodes the player
				if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] - 1][crawlers[index][1]] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0] - 1;
								dropQueue[i][1] = crawlers[index][1];

								break;
							}
						}
					} else
					{
						lockInput();

						hitCells[0][0] = crawlers[index][0] - 1;
						hitCells[0][1] = crawlers[index][1];

						hitPending = true;
					}

					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;

					playerCrushed = true;
					return;
				}
			}
		}
		// Crawlers facing up or down try vertical moves first; player is below
		else if (crawlers[index][0] < playerPos[0])
		{
			// Crawler: Move down
			if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 4)
			{
				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				cellGrid[crawlers[index][0] + 1][crawlers[index][1]] = 21;
				
				crawlers[index][0]++;
				return;
			}
			
			// Explodes the player
			if (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] + 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] + 1][crawlers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = crawlers[index][0] + 1;
							dropQueue[i][1] = crawlers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = crawlers[index][0] + 1;
					hitCells[0][1] = crawlers[index][1];
					
					hitPending = true;
				}
				
				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				crawlers[index][0] = -1;
				
				playerCrushed = true;
				return;
			}
			
			// Player is to the right
			if (crawlers[index][1] < playerPos[1])
			{
				// Crawler: Move right
				if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0]][crawlers[index][1] + 1] = 23;
					
					crawlers[index][1]++;
					return;
				}

				// Explodes the player
				if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] + 1] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0];
								dropQueue[i][1] = crawlers[index][1] + 1;

								break;
							}
						}
					} else
					{
						lockInput();

						cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
						hitCells[0][0] = crawlers[index][0];
						hitCells[0][1] = crawlers[index][1] + 1;

						hitPending = true;
					}

					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;

					playerCrushed = true;
					return;
				}
			}
			// Player is to the left
			else if (crawlers[index][1] > playerPos[1])
			{
				// Crawler: Move left
				if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0]][crawlers[index][1] - 1] = 22;
					
					crawlers[index][1]--;
					return;
				}

				// Explodes the player
				if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] - 1] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0];
								dropQueue[i][1] = crawlers[index][1] - 1;

								break;
							}
						}
					} else
					{
						lockInput();
						
						hitCells[0][0] = crawlers[index][0];
						hitCells[0][1] = crawlers[index][1] - 1;

						hitPending = true;
					}

					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;

					playerCrushed = true;
					return;
				}
			}
		}
		// Crawlers facing up or down; player is above
		else if (crawlers[index][0] > playerPos[0])
		{
			// Crawler: Move up
			if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 4)
			{
				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				cellGrid[crawlers[index][0] - 1][crawlers[index][1]] = 20;
				
				crawlers[index][0]--;
				return;
			}
			
			// Explodes the player
			if (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] == 9 || (cellGrid[crawlers[index][0] - 1][crawlers[index][1]] >= 12 && cellGrid[crawlers[index][0] - 1][crawlers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = crawlers[index][0] - 1;
							dropQueue[i][1] = crawlers[index][1];

							break;
						}
					}
				} else
				{
					lockInput();

					hitCells[0][0] = crawlers[index][0] - 1;
					hitCells[0][1] = crawlers[index][1];

					hitPending = true;
				}

				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				crawlers[index][0] = -1;

				playerCrushed = true;
				return;
			}
			
			// Player is to the right
			if (crawlers[index][1] < playerPos[1])
			{
				// Crawler: Move right
				if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0]][crawlers[index][1] + 1] = 23;
					
					crawlers[index][1]++;
					return;
				}

				// Explodes the player
				if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] + 1] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0];
								dropQueue[i][1] = crawlers[index][1] + 1;

								break;
							}
						}
					} else
					{
						lockInput();

						hitCells[0][0] = crawlers[index][0];
						hitCells[0][1] = crawlers[index][1] + 1;

						hitPending = true;
					}

					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;

					playerCrushed = true;
					return;
				}
			}
			// Player is to the left
			else if (crawlers[index][1] > playerPos[1])
			{
				// Crawler: Move left
				if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 4)
				{
					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					cellGrid[crawlers[index][0]][crawlers[index][1] - 1] = 22;
					
					crawlers[index][1]--;
					return;
				}

				// Explodes the player
				if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] - 1] <= 15))
				{
					if (!explosionDone)
					{
						for (int i = 0; i < 5; i++)
						{
							if (dropQueue[i][0] == 0)
							{
								dropQueue[i][0] = crawlers[index][0];
								dropQueue[i][1] = crawlers[index][1] - 1;

								break;
							}
						}
					} else
					{
						lockInput();

						hitCells[0][0] = crawlers[index][0];
						hitCells[0][1] = crawlers[index][1] - 1;

						hitPending = true;
					}

					cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
					crawlers[index][0] = -1;

					playerCrushed = true;
					return;
				}
			}
		}
		// Crawlers facing up or down; player is in the same row, to the right
		else if (crawlers[index][1] < playerPos[1])
		{
			// Crawler: Move right
			if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 4)
			{
				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				cellGrid[crawlers[index][0]][crawlers[index][1] + 1] = 23;
				
				crawlers[index][1]++;
				return;
			}

			// Explodes the player
			if (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] + 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] + 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = crawlers[index][0];
							dropQueue[i][1] = crawlers[index][1] + 1;

							break;
						}
					}
				} else
				{
					lockInput();

					hitCells[0][0] = crawlers[index][0];
					hitCells[0][1] = crawlers[index][1] + 1;

					hitPending = true;
				}

				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				crawlers[index][0] = -1;

				playerCrushed = true;
				return;
			}
		}
		// Crawlers facing up or down; player is in the same row, to the left
		else if (crawlers[index][1] > playerPos[1])
		{
			// Crawler: Move left
			if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 4)
			{
				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				cellGrid[crawlers[index][0]][crawlers[index][1] - 1] = 22;
				
				crawlers[index][1]--;
				return;
			}

			// Explodes the player
			if (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] == 9 || (cellGrid[crawlers[index][0]][crawlers[index][1] - 1] >= 12 && cellGrid[crawlers[index][0]][crawlers[index][1] - 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = crawlers[index][0];
							dropQueue[i][1] = crawlers[index][1] - 1;

							break;
						}
					}
				} else
				{
					lockInput();

					hitCells[0][0] = crawlers[index][0];
					hitCells[0][1] = crawlers[index][1] - 1;

					hitPending = true;
				}

				cellGrid[crawlers[index][0]][crawlers[index][1]] = 4;
				crawlers[index][0] = -1;

				playerCrushed = true;
				return;
			}
		}
	}

	// Walking enemy behaviour at any given time
	public final void moveWalker(int index)
	{
		// Walkers follow the wall on their right: from the last direction they try turning right,
		// then straight, then left, then back. The cell values are 16 up, 17 down, 18 left and 19
		// right. Any other value at the walker's cell leaves it still.
		switch (cellGrid[walkers[index][0]][walkers[index][1]])
		{
		// Last movement was up
		case 16:
			// Tries right first
			if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 4)		// Right
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] + 1] = 19;
				walkers[index][1]++;

				return;
			}
			// Hits the player on the right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] + 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] + 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] + 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] + 1;
					
					hitPending = true;
				}
				
				// The walker is spent by the hit and is removed from both the grid and its list.
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then up
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 4)		// Up
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] - 1][walkers[index][1]] = 16;
				walkers[index][0]--;

				return;
			}
			// Hits the player above
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] - 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] - 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] - 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] - 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 4)		// Left
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] - 1] = 18;
				walkers[index][1]--;

				return;
			}
			// Hits the player on the left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] - 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] - 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] - 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] - 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then down
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 4)		// Down
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] + 1][walkers[index][1]] = 17;
				walkers[index][0]++;

				return;
			}
			// Hits the player below
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] + 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] + 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] + 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] + 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// When boxed in on all four sides, the walker stays put and keeps its facing.
			break;

		// Last movement was right
		case 19:
			// Tries down first
			if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 4)		// Down
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] + 1][walkers[index][1]] = 17;
				walkers[index][0]++;

				return;
			}
			// Hits the player below
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] + 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] + 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] + 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] + 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 4)		// Right
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] + 1] = 19;
				walkers[index][1]++;

				return;
			}
			// Hits the player on the right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] + 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] + 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] + 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] + 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then up
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 4)		// Up
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] - 1][walkers[index][1]] = 16;
				walkers[index][0]--;

				return;
			}
			// Hits the player above
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] - 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] - 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] - 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] - 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 4)		// Left
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] - 1] = 18;
				walkers[index][1]--;

				return;
			}
			// Hits the player on the left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] - 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] - 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] - 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] - 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
			}
			break;

		// Last movement was left
		case 18:
			// Tries up first
			if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 4)		// Up
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] - 1][walkers[index][1]] = 16;
				walkers[index][0]--;

				return;
			}
			// Hits the player above
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] - 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] - 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] - 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] - 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 4)		// Left
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] - 1] = 18;
				walkers[index][1]--;

				return;
			}
			// Hits the player on the left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] - 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] - 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] - 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] - 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then down
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 4)		// Down
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] + 1][walkers[index][1]] = 17;
				walkers[index][0]++;

				return;
			}
			// Hits the player below
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] + 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] + 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] + 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] + 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 4)		// Right
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] + 1] = 19;
				walkers[index][1]++;

				return;
			}
			// Hits the player on the right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] + 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] + 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] + 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] + 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			break;

		// Last movement was down
		case 17:
			// Tries left first
			if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 4)		// Left
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] - 1] = 18;
				walkers[index][1]--;
				
				return;
			}
			// Hits the player on the left
			else if (cellGrid[walkers[index][0]][walkers[index][1] - 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] - 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] - 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] - 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] - 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then down
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 4)		// Down
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] + 1][walkers[index][1]] = 17;
				walkers[index][0]++;
				
				return;
			}
			// Hits the player below
			else if (cellGrid[walkers[index][0] + 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] + 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] + 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] + 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] + 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 4)		// Right
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0]][walkers[index][1] + 1] = 19;
				walkers[index][1]++;
				
				return;
			}
			// Hits the player on the right
			else if (cellGrid[walkers[index][0]][walkers[index][1] + 1] == 9 || (cellGrid[walkers[index][0]][walkers[index][1] + 1] >= 12 && cellGrid[walkers[index][0]][walkers[index][1] + 1] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0];
							dropQueue[i][1] = walkers[index][1] + 1;
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0];
					hitCells[0][1] = walkers[index][1] + 1;
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			// Then up
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 4)		// Up
			{
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				cellGrid[walkers[index][0] - 1][walkers[index][1]] = 16;
				walkers[index][0]--;

				return;
			}
			// Hits the player above
			else if (cellGrid[walkers[index][0] - 1][walkers[index][1]] == 9 || (cellGrid[walkers[index][0] - 1][walkers[index][1]] >= 12 && cellGrid[walkers[index][0] - 1][walkers[index][1]] <= 15))
			{
				if (!explosionDone)
				{
					for (int i = 0; i < 5; i++)
					{
						if (dropQueue[i][0] == 0)
						{
							dropQueue[i][0] = walkers[index][0] - 1;
							dropQueue[i][1] = walkers[index][1];
							
							break;
						}
					}
				} else
				{
					lockInput();
					
					hitCells[0][0] = walkers[index][0] - 1;
					hitCells[0][1] = walkers[index][1];
					
					hitPending = true;
				}
				
				playerCrushed = true;
				
				cellGrid[walkers[index][0]][walkers[index][1]] = 4;
				walkers[index][0] = -1;
				return;
			}
			break;
		}
	}

	// Dropping a fallen block
	public final void dropKey()
	{
		// Expects a key to be present; keyPos[0] is -1 after the key is taken or blown up.
		// The key moves only into empty cells and never sets off a hit.
		if (cellGrid[keyPos[0] + 1][keyPos[1]] == 4)
		{
			// Moves one tile down
			cellGrid[keyPos[0]][keyPos[1]] = 4;
			cellGrid[keyPos[0] + 1][keyPos[1]] = 3;
			keyPos[0]++;
		}
	}

	// Syncs the main and view maps
	public final void syncView()
	{
		// Skips exactly one copy after loadLevel. viewGrid and viewport must have the same
		// dimensions.
		if (justReset)
		{
			justReset = false;
			return;
		} else
		{
			for (int i = 0; i < viewport.length; i++)
			{
				for (int n = 0; n < viewport[0].length; n++)
				{
					viewGrid[i][n] = viewport[i][n];
					
				}
			}
		}
	}

	// Helpers
	// Classifies a cell for movement: 0 solid, 1 walkable, 2 pushable, 3 walker or crawler, 4 exit
	private static int classifyCell(int cell)
	{
		// Unlisted values (9, 10, 12 to 15, 24 and above) return -1, which movePlayer ignores.
		int result = -1;
		
		if (cell == 0 || cell == 1 || cell == 7)
		{
			result = 0;
		} else if (cell == 2 || cell == 4 || cell == 3)
		{
			result = 1;
		} else if (cell == 5 || cell == 6 || cell == 8)
		{
			result = 2;
		} else if (cell == 11)
		{
			result = 4;
		} else if (cell >= 16 && cell <= 23)
		{
			result = 3;
		}
		
		return result;
	} // End of classifyCell

	// Converts a character to a usable number
	private static int decodeCell(char cell)
	{
		// Any other character, including uppercase letters and punctuation, stays -1.
		int result = -1;
		
		if (cell >= '1' && cell <= '9')
		{
			// Digits map to 0 to 8, so '4' becomes 3, '5' becomes 4, '6' becomes 5 and '9' becomes
			// 8.
			result = cell - '1';
		} else if (cell >= 'a' && cell <= 'z')
		{
			// Lowercase letters continue after the digits: 'a' gives 9, 'c' gives 11, 'h' to 'k'
			// give 16 to 19 and 'l' to 'o' give 20 to 23. These match the walker and crawler cell
			// ranges used elsewhere.
			result = cell - 'X';
		}
		
		return result;
	} // End of decodeCell

	// Load all maps from resource file
	private Vector loadMaps()
	{
		
		// The constructor stores the result in the same field, so this runs the load only once.
		if (mapCache == null)
		{
			mapCache = new Vector();
			
			InputStream is = getClass().getResourceAsStream("/res/map.dat");
			
			try
			{
				// Lines are read as ISO 8859-1, one byte per character.
				TextStreamReader sr = new TextStreamReader(is, "iso8859_1");
				String line = null;
				Vector strArray = null;
				
				strArray = new Vector();
				
				while ((line = sr.readLine()) != null)
				{
					// The M line itself is dropped, and lines after the last M line never form a
					// map.
					if (line.startsWith("M"))
					{
						// A line starting with M ends the current map
						char mData[][] = new char[strArray.size()][];
						
						for (int i = 0; i < strArray.size(); i++)
						{
							mData[i] = ((String) strArray.elementAt(i)).toCharArray();
						}
						
						mapCache.addElement(mData);
						
						// The Vector is reused for the next map. The stored char arrays come from
						// toCharArray, so clearing it leaves them intact.
						strArray.removeAllElements();
					} else
					{
						strArray.addElement(line);
					}
				}
				
				sr.close();
			} catch (UnsupportedEncodingException e)
			{
				// On a read error, the maps collected so far stay cached.
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return mapCache;
	} // End of loadMaps
	
	// Locks player input
	private void lockInput()
	{
		frozen = true;
	}
	
	// Returns a random number from 0 to max - 1
	private int randomBelow(int max)
	{
		// nextInt can be negative and Java's % keeps the sign, so -7 % 6 = -1 is shifted to 5. max
		// must be positive, because 0 throws ArithmeticException.
		int out = rng.nextInt() % max;
		
		if (out < 0)
		{
			out += max;
		}
		
		return out;
	}

	public final void clearView()
	{
		// viewGrid is still null before the first loadLevel with loaded maps.
		if (viewGrid != null)
		{
			for (int x = 0; x < viewGrid.length; x++)
			{
				for (int y = 0; y < viewGrid[0].length; y++)
				{
					viewGrid[x][y] = -1;
				}
			}
		}
	}
}
