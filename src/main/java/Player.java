/*
 * Player movement, collision, weapon-entity and drawing logic for a room built from 16-pixel tiles
 * held by a GameWorld, with most per-player values kept in the int array state and the boolean
 * array flags. updatePlayer moves the player by calling the collision probes isOnGround,
 * hitsCeiling, isBlockedSide, slopesDown, slopesUp and landsWithin, which all read world.tiles for the
 * current room. updateEntities, updateAction and tick advance projectiles, the firing animation
 * and level counters. World y grows upward from the room's bottom, so every tile lookup flips the
 * row index and every draw maps y to 128 - (y - scrollY). draw renders the sprite, then calls
 * drawEntities, and finally updateBounds with the image it chose.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player implements GameConstants {

	/** ************************ Variables ********************************** */

	public int state[] = new int[39];

	/**
	 * flags[4] makes isOnGround always report false. flags[7] switches to the 15-pixel body
	 * height, fixed 4-pixel vertical steps, a type 5 entity in spawnEntities and the
	 * playerImages[3] frames in draw.
	 */
	public boolean[] flags = new boolean[8];

	/**
	 * One counter per entity type, shared by every slot of that type. updateEntities uses it as a
	 * lifetime or turn counter, and updateAction zeroes the firing type's entry on each firing
	 * frame.
	 */
	public byte[] frameCounters = {0, 0, 0, 0, 0, 0};

	public byte[] slots = {0, 0, 0, 0};

	public short[][] damage = {{10, 15, 20, 50, 60, 75, 90, 100, 115, 150}, {10, 15, 20, 50, 60, 75, 90, 100, 115, 150},
	{10, 15, 20, 50, 60, 75, 90, 100, 115, 150}, {5}, {0}, {10}};

	/**
	 * Camera offset subtracted from world coordinates before drawing; scrollY is also subtracted
	 * before the 128 - y flip.
	 */
	public int scrollX = 0;

	public int scrollY = 0;

	/**
	 * World position of the sprite's bottom centre, with y counting up from the room floor. draw
	 * anchors images HCENTER|BOTTOM here, so posY 64 with scrollY 0 draws the feet at screen row
	 * 128 - 64 = 64.
	 */
	public int posX;

	public int posY;

	/**
	 * Written only by passesPortal: the player's position translated into the linked room's
	 * coordinates, nudged 1 or 4 pixels past the entry edge.
	 */
	public int entryX;

	public int entryY;

	/**
	 * Screen-space corners from updateBounds, in the order top-left, top-right, bottom-right,
	 * bottom-left.
	 */
	public int[] boundsX = {0, 0, 0, 0};

	public int[] boundsY = {0, 0, 0, 0};

	private GameWorld world;

	/**
	 * Horizontal offsets from posX, indexed [row][facing]. spawnEntities always uses row 0 (-20 or
	 * +20), while drawEntities picks row state[38] for the type 0 entity.
	 */
	private byte[][] hitOffsets = {{-20, 20}, {-30, 30}, {-10, 10}};

	/**
	 * Height above posY at which entities appear: 19 in the normal posture, 10 when flags[7] is
	 * set or state[31] is 3.
	 */
	public byte[] yOffsets = {19, 10};

	/**
	 * Body heights used as the head offset in hitsCeiling and for the number of wall rows checked
	 * in isBlockedSide: 24 normally, 15 in the short posture.
	 */
	public final byte[] bodyHeights = {24, 15};

	/**
	 * Places the player at (16, 64) facing direction and seeds the state slots that the movement
	 * code reads before anything else writes them.
	 */
	public Player(byte direction, GameWorld world) {
		this.world = world;
		this.state[28] = direction;
		this.state[31] = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.posX = 16;
		this.posY = 64;
		this.state[8] = 0;
		this.boundsX = new int[4];
		this.boundsY = new int[4];
		// Type 1 gets four parallel slots and every other type gets one; each slot holds the eight
		// fields listed next to the entities declaration.
		this.entities[1] = new int[4][8];
		for (int type = 0; type < this.entities.length; type++)
			if (type != 1)
				this.entities[type] = new int[1][8];
		this.state[0] = 4;// speed
		this.state[1] = -1;
		this.state[3] = 1;
		this.state[6] = -1;// special weapon animation frame
		this.state[10] = 4;// second special weapon
		this.state[13] = -1;
		this.state[14] = 5;
		// Vertical speed is kept in sixteenths of a pixel, and updatePlayer shifts it right by 4
		// before moving, so 271 moves 16 whole pixels.
		this.state[15] = 256 + 15;// y-velocity
		this.state[16] = this.state[15];
		this.state[17] = 51;// acceleration
		this.state[18] = 3 << 4;
		this.state[27] = 2;
		this.state[30] = 0;
		this.state[31] = 0;
		this.state[35] = 2;
	}
	/** ********************* Check Below Pixel ***************************** */
	public final boolean landsWithin(int x, int y, int distance,
	int room) {
		// Probes downward from y in 4-pixel steps, asking landsInStep at each probe whether a surface
		// lies within the next 4 pixels. On a hit, landsInStep has already snapped posY onto the surface
		// and true is returned; false means the caller may move the full distance.
		int step = 4;
		int steps = distance / step;
		int remainder = distance % step;
		// The loop runs steps + 2 times, and the last leg uses the remainder. For distance 10
		// (steps 2, remainder 2) the probes sit at y, y-4, y-8 and y-10.
		for (int i = 0; i <= steps + 1; i++) {
			if (landsInStep(x, y, step, room))
				return true;
			else
				if (i == steps)
					y -= remainder;
				else
					y -= step;
		}
		return false;
	}
	/**
	 * Returns true and sets posY when a downward move of step pixels from (x, y) would cross a
	 * floor or slope surface. It returns false for coordinates outside the room and when nothing
	 * is crossed.
	 */
	private boolean landsInStep(int x, int y, int step, int room) {
		// Allows x equal to the room width; that x is pulled back one pixel so the column index x
		// >> 4 stays inside tiles.
		if (y < world.roomSizes[world.roomLevels[room]][1] && y >= 0 && x >= 0
		&& x <= world.roomSizes[world.roomLevels[room]][0]) {
			/** x pixel == world's x boundary */
			if (x == world.roomSizes[world.roomLevels[room]][0])
				x--;
			// Tiles are stored top row first while y counts up, so the row index is (room height
			// >> 4) - 1 - (y >> 4). With a 128-pixel room and y = 20 that gives row 8 - 1 - 1 = 6.
			// Values 0 to 3 are handled as walkable cells, and 2 and 3 as slopes inside them.
			if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] >= 0
			&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] <= 3) {
				// A tile 2 surface sits 16 - x % 16 above the tile base, so it falls as x grows.
				// Only the quarter points 4, 8 and 12 are tested because movement advances x in
				// steps that land on them.
				if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] == 2) {
					/** test for corner cases */
					switch (x % 16) {
						case 4:
						case 8:
						case 12:
							// Example: y = 37 and x % 16 = 4 give a surface at 32 + 12 = 44. Since
							// 37 - 4 < 44, posY snaps to 44.
							if (y - step < y - y % 16 + (16 - x % 16)) {
								posY = y - y % 16 + (16 - x % 16);
								return true;
							}
							break;
					}
				} else
				if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] == 3) {
					/** test for corner cases */
					switch (x % 16) {
						case 0:
							// At the left edge of a tile 3 cell, landing on the tile base needs a
							// cell with a value above 1 one row down in the column to the left.
							if (x >> 4 > 0 && y >> 4 > 0
							&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] > 1
							&& y - step < y - y % 16) {
								posY = y - y % 16;
								return true;
							}
							break;
						case 4:
						case 8:
						case 12:
							// A tile 3 surface sits x % 16 above the tile base, so it rises as x
							// grows.
							if (y - step < y - y % 16 + x % 16) {
								posY = y - y % 16 + x % 16;
								return true;
							}
							break;
					}
				}
			} else
				if (y - step > 0) {
					// The current cell is empty or solid. This case lands on the top of a solid
					// cell below when x is on a column boundary, the left column is open at that
					// depth and the current cell is below 2. posY = y - y % 16 is the top of the
					// cell beneath.
					if (x >> 4 > 0
					&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] < 2
					&& x % 16 == 0
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 3
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] < 2) {
						posY = y - y % 16;
						return true;
					}
					// The cell 4 pixels below is solid (value above 3). On a column boundary the
					// left neighbour or the cell under it decides the landing; elsewhere a
					// negative current cell is enough.
					if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 3) {
						/** test for upcoming cliff */
						if (x % 16 == 0) {
							if (x >> 4 >= 0
							&& y - step >> 4 < (world.roomSizes[world.roomLevels[room]][1] >> 4) - 1
							&& x >> 4 > 0) {
								if (world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 2
								|| world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y - step >> 4) + 1)] > 1) {
									posY = y - y % 16;
									return true;
								}
								if ((world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 2
								&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 2
								|| world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y - step >> 4) + 1)] > 2
								&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y - step >> 4) + 1)] > 2)
								&& (x >> 4) - 1 >= 0) {
									posY = y - y % 16;
									return true;
								}
							}
						} else
						if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] < 0) {
							posY = y - y % 16;
							return true;
						}
					} else
						if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] < 2) {
							// The cell below is open or a low value. A column boundary can still
							// land on the solid corner of the left neighbour, or on column 0 when
							// the cell itself exceeds 2.
							if (x % 16 == 0) {
								if (x >> 4 > 0
								&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 2
								&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] < 2) {
									posY = y - y % 16;
									return true;
								}
								if (x >> 4 == 0
								&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 2) {
									posY = y - y % 16;
									return true;
								}
							}
						} else
							if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] == 2) {
								/** test for corner cases */
								switch (x % 16) {
									// The cell below is a tile 2 slope. At x % 16 == 0 its surface
									// is the full 16 pixels above that cell's base.
									case 0:
										if (y - step < y - step - (y - step) % 16 + 16) {
											posY = y - step - (y - step) % 16 + 16;
											return true;
										}
										if (x >> 4 > 0
										&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 1
										&& y - step < y - step - (y - step) % 16 + 16) {
											posY = y - step - (y - step) % 16 + 16;
											return true;
										}
										break;
									case 4:
									case 8:
									case 12:
										// Same descending-slope height as above, measured from the
										// base of the cell 4 pixels lower.
										if (y - step < y - step - (y - step) % 16 + (16 - x % 16)) {
											posY = y - step - (y - step) % 16 + (16 - x % 16);
											return true;
										}
										break;
								}
							} else
							if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] == 3) {
								/** test for corner cases */
								switch (x % 16) {
									// The cell below is a tile 3 slope. At its left edge the
									// surface is the cell base, which needs a solid left
									// neighbour.
									case 0:
										if (x >> 4 > 0
										&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] > 1
										&& y - step < y - step - (y - step) % 16) {
											posY = y - step - (y - step) % 16;
											return true;
										}
										break;
									case 4:
									case 8:
									case 12:
										if (y - step < y - step - (y - step) % 16 + x % 16) {
											posY = y - step - (y - step) % 16 + x % 16;
											return true;
										}
										break;
								}
							}
					/** test for cliff */
					if (x >> 4 > 0) {
						// Cliff check: a tile 3 cell to the left at the probed depth makes a
						// column-boundary x land on the current tile base.
						if (world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] == 3 && x % 16 == 0) {
							posY = y - y % 16;
							return true;
						}
						if (world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] < 0
						&& (y - step >> 4) + 1 < world.roomSizes[world.roomLevels[room]][1] >> 4
						&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y - step >> 4)] == 3
						&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y - step >> 4) + 1)] == 3
						&& x % 16 == 0) {
							posY = y - y % 16;
							return true;
						}
					}
				}
		}
		return false;
	}

	/**
	 * Reports whether (x, y) rests exactly on a surface: a slope quarter point, a tile top at a
	 * corner, or a ledge edge. Any exception is printed and false is returned.
	 */
	public final boolean isOnGround(int x, int y, int room) {
		try {
			// Outside the room, or while flags[4] is set, the player is never considered grounded.
			if (!flags[4] && y >= 0 && y < world.roomSizes[world.roomLevels[room]][1] && x >= 0
			&& x <= world.roomSizes[world.roomLevels[room]][0]) {
				// a = 1..3 covers the quarter points. For tile 2 the surface offset is 16 - x %
				// 16, so x % 16 = 4 must pair with y % 16 = 12. For tile 3 the two offsets must be
				// equal.
				for (int a = 1; a < 4; a++) {
					if (x % 16 == a * 4 && y % 16 == 16 - x % 16 && x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] == 2)
						return true;
					if (x % 16 == a * 4 && y % 16 == a * 4 && x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] == 3)
						return true;
				}
				// At an exact tile corner, the cell just below (row (y >> 4) - 1) decides: a tile
				// 2 there, or solid cells meeting across the column boundary, count as ground.
				if (x % 16 == 0 && y % 16 == 0) {
					if (y >> 4 > 0 && x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] == 2)
						return true;
					if ((x >> 4) - 1 >= 0 && (y >> 4) - 1 >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] > 3
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] >= 3)
						return true;
					if ((x >> 4) - 1 >= 0 && (y >> 4) - 1 >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] >= 3
					&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] >= 3)
						return true;
					if ((x >> 4) - 1 >= 0 && (y >> 4) - 1 >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] > 3
					&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] >= 2) {
						return true;
					}
				}// test for cliff
				// On a tile boundary in y, the player also stands when the current cell is open
				// (below 2) and the cell below is solid (above 3).
				if (y % 16 == 0 && (y >> 4) - 1 >= 0) {
					if (x % 16 == 0) {
						if (x >> 4 == 0 && world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) - 1)] >= 2) {
							return true;
						}
						if ((x >> 4) - 1 >= 0
						&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y >> 4)] < 0
						&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) - 1)] > 2) {
							return true;
						}
						if (x >> 4 == 0
						&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) - 1)] > 2) {
							return true;
						}
					}
					if (world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] < 2
					&& world.tiles[x >> 4][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - ((y >> 4) - 1)] > 3
					&& x < world.roomSizes[world.roomLevels[room]][0])
						return true;
				}
				return false;
			}
		} catch (Exception ex) {
			// Lookups past the grid edges end up here, and the method then reports not grounded.
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Tests whether the head, at y plus the current body height, is inside a blocking cell.
	 * Returns true at or above the room top.
	 */
	public final boolean hitsCeiling(int x, int y, int room) {
			byte height;
			// Height is 15 when state[31] is 3 or 4 or flags[7] is set, and 24 otherwise.
			if (state[31] != 3 && state[31] != 4) {
				height = bodyHeights[0];
				if (flags[7]) {
					height = bodyHeights[1];
				}
			} else {
				height = bodyHeights[1];
			}
			/** test for coordinates above ceiling */
			try {
			// Equivalent to y >= room height, so any y at or above the top of the room counts as
			// blocked.
			if (y + height >= world.roomSizes[world.roomLevels[room]][1] + height)
				return true;
			if (x >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
			&& y + height < world.roomSizes[world.roomLevels[room]][1] && y + height >= 0) {
				// Cells of value 2 or more block the head. world.roomInfo[1] picks one
				// pass-through value: 6 when it is 0 or 1, 13 when it is 2, and none for other
				// values.
				if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y + height >> 4)] >= 2) {
					if (world.roomInfo[1] != 0 && world.roomInfo[1] != 1) {
						if (world.roomInfo[1] == 2) {
							if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y + height >> 4)] != 13) {
								// Off a column boundary the head cell alone decides. Exactly on a
								// boundary the left column must block too, except in column 0,
								// which always blocks.
								if (x % 16 != 0)
									return true;
								if ((x >> 4) - 1 >= 0) {
									if (world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y + height >> 4)] > 1
									&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y + height >> 4)] != 13)
										return true;
								} else if (x >> 4 == 0)
									return true;
							}
						} else {
							if (x % 16 != 0)
								return true;
							if ((x >> 4) - 1 >= 0) {
								if (world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y + height >> 4)] > 1)
									return true;
							} else if (x >> 4 == 0)
								return true;
						}
					} else if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y + height >> 4)] != 6) {
						if (x % 16 != 0)
							return true;
						if ((x >> 4) - 1 >= 0) {
							if (world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y + height >> 4)] > 1
							&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y + height >> 4)] != 6)
								return true;
						} else if (x >> 4 == 0)
							return true;
					}
				} else if (world.roomInfo[1] == 0 && (world.items[x >> 4][world.items[x >> 4].length
				- 1 - (y + height >> 4)] == 0 || world.items[x >> 4][world.items[x >> 4].length
				- 1 - (y + height >> 4)] == 3)) {
					// In rooms where roomInfo[1] is 0, a head cell whose world.items entry is 0 or
					// 3 also blocks, using the same boundary rule with any left item other than
					// -1.
					if (x % 16 != 0)
						return true;
					if ((x >> 4) - 1 >= 0) {
						if (world.items[(x >> 4) - 1][world.items[(x >> 4) - 1].length
						- 1 - (y + height >> 4)] != -1)
							return true;
					} else if (x >> 4 == 0)
						return true;
				}
			}
			} catch (Exception ex) {
			ex.printStackTrace();
			}
			/** player is not blocked by ceiling */
			return false;
	}
	/**
	 * Tests whether the body overlaps a wall in the facing direction state[28], checking one
	 * 16-pixel row per body height step. Slope values the player can walk onto are excluded from
	 * the wall test.
	 */
	public final boolean isBlockedSide(int x, int y, int margin, int room) {
		/** stores the players height */
		byte height;
		// flags[7] is tested first here, so the short height applies in that mode regardless of
		// state[31].
		if (flags[7]) {
			height = bodyHeights[1];
		} else if (state[31] != 3 && state[31] != 4) {
			height = bodyHeights[0];
		} else {
			height = bodyHeights[1];
		}
		try {
			// Direction 0 checks the column left of a column boundary (x >> 4) - 1. Direction 1
			// checks column x >> 4 itself.
			switch (state[28]) {
				case 0:
					if (x >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
					&& y >= 0 && y < world.roomSizes[world.roomLevels[room]][1]) {
						if (x % 16 == 0 && x >> 4 > 0) {
							// b runs from 0 to height >> 4. A height of 24 checks rows y >> 4 and
							// the one above; a height of 15 checks only the current row.
							for (int b = 0; b <= height >> 4; b++) {
								if ((y >> 4) + b < world.roomSizes[world.roomLevels[room]][1] >> 4
								&& (y >> 4) + b >= 0
								&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) + b)] >= 2) {
									// The pass-through values follow hitsCeiling (13 or 6
									// depending on roomInfo[1]). Tile 2 is also let through for
									// direction 0 and tile 3 for direction 1, so slopes are
									// entered rather than hit.
									if (world.roomInfo[1] != 0 && world.roomInfo[1] != 1) {
										if (world.roomInfo[1] != 2)
											return true;
										if (world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) + b)] != 13
										&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) + b)] != 2)
											return true;
									} else if (world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) + b)] != 6
									&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - ((y >> 4) + b)] != 2) {
										return true;
									}
								}
							}
						}
						// Inside a tile 2 cell, some x offsets paired with low y offsets fall
						// below the slope surface and block movement in direction 0.
						if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 2
						&& (x % 16 == 4
						|| x % 16 == 8 && y % 16 < 12 && y % 16 >= 8
						|| x % 16 == 12 && y % 16 < 8 && y % 16 >= 4)) {
							return true;
						}
						// Standing at the right edge of a tile 2 cell with y in the bottom 4
						// pixels of the row also blocks direction 0.
						if (x >> 4 > 0
						&& world.tiles[(x >> 4) - 1][(world.roomSizes[world.roomLevels[room]][1] >> 4) - 1 - (y >> 4)] == 2
						&& x % 16 == 0
						&& y % 16 < 4
						&& y % 16 >= 0) {
							return true;
						}
					}
					break;
				case 1:
					if (x >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
					&& y >= 0 && y < world.roomSizes[world.roomLevels[room]][1]) {
						// For direction 1 only column boundaries left of the room's last column
						// are checked against the wall rows.
						if (x % 16 == 0 && x >> 4 < world.roomSizes[world.roomLevels[room]][0] >> 4) {
							for (int b = 0; b <= height >> 4; b++) {
								if ((y >> 4) + b < world.roomSizes[world.roomLevels[room]][1] >> 4
								&& world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) + b)] >= 2) {
									if (world.roomInfo[1] != 0 && world.roomInfo[1] != 1) {
										if (world.roomInfo[1] != 2)
											return true;
										if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) + b)] != 13
										&& world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) + b)] != 3)
											return true;
									} else if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) + b)] != 6
									&& world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) + b)] != 3) {
										return true;
									}
								}
							}
						}
						// Inside a tile 3 cell, the pair (x % 16, y % 16) must fall in the same
						// quarter band to block, meaning the body is level with the rising
						// surface.
						if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 3
						&& (x % 16 == 0 && y % 16 >= 0 && y % 16 < 4
						|| x % 16 == 4 && y % 16 >= 4 && y % 16 < 8
						|| x % 16 == 8 && y % 16 >= 8 && y % 16 < 12
						|| x % 16 == 12 && y % 16 >= 12 && y % 16 < 16))
							return true;
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		/** player is not stuck in a tile */
		return false;
	}

	/**
	 * Returns true when the cell at (x, y) is the slope type matched to direction: 3 for direction
	 * 0, 2 for direction 1. updatePlayer then moves posX and posY by the same step, lowering posY.
	 */
	public final boolean slopesDown(int x, int y, int room, int direction) {
		try {
			if (x >= 0 && x < world.roomSizes[world.roomLevels[room]][0]
			&& y >= 0 && y < world.roomSizes[world.roomLevels[room]][1]) {
				switch (direction) {
					case 0:
						// At an exact corner only the left-lower neighbour counts for direction 0,
						// and the method stops there without testing the current cell.
						if (x % 16 == 0 && y % 16 == 0) {
							/** test for corner */
							if ((y >> 4) - 1 >= 0
							&& (x >> 4) - 1 >= 0
							&& world.tiles[(x >> 4) - 1][world.tiles[x >> 4].length - 1 - ((y >> 4) - 1)] == 3)
								return true;
							break;
						}
						if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 3) {
							return true;
						}
						break;
					case 1:
						// Direction 1 also accepts a tile 2 cell one row below at an exact corner.
						if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 2) {
							return true;
						}
						if (x % 16 == 0 && y % 16 == 0 && (y >> 4) - 1 >= 0
						&& world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - ((y >> 4) - 1)] == 2) {
							return true;
						}
						break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		/** player is not on a tile */
		return false;
	}

	/**
	 * Companion to slopesDown with the slope types swapped: 2 for direction 0, 3 for direction 1. A
	 * true result makes updatePlayer raise posY while advancing posX.
	 */
	public final boolean slopesUp(int x, int y, int room, int direction) {
		try {
			switch (direction) {
				case 0:
					if (x < world.roomSizes[world.roomLevels[room]][0]
					&& world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 2) {
						return true;
					}
					if (x % 16 == 0 && y % 16 == 0 && (x >> 4) - 1 >= 0
					&& world.tiles[(x >> 4) - 1][world.tiles[(x >> 4) - 1].length - 1 - (y >> 4)] == 2) {
						return true;
					}
					break;
				case 1:
					if (x < world.roomSizes[world.roomLevels[room]][0]) {
						if (world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 3) {
							return true;
						}
						if (x % 16 == 0 && y % 16 == 0
						&& x >> 4 < world.roomSizes[world.roomLevels[room]][0] >> 4
						&& world.tiles[x >> 4][world.tiles[x >> 4].length - 1 - (y >> 4)] == 3) {
							return true;
						}
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		/** player touches no tile */
		return false;
	}

	/**
	 * Advances the firing animation while state[30] is 1. state[6] counts frames up to a limit set
	 * by the weapon type in state[7]; reaching it sets state[6] to -2 and ends firing. While
	 * state[6] is negative, neither value changes.
	 */
	public final void updateAction() {
		int frames = 0;
		switch (state[30]) {
			case 1: // During firing (animation)
				// Frame limits per type: 2 for type 0, 4 for types 1, 3 and 4, 3 for types 2 and
				// 5. Type 0 runs state[6] 0 → 1 → 2 and finishes on the third call.
				switch (state[7]) {
					case 0:
						frames = 2;
						break;
					case 1:
					case 3:
					case 4:
						frames = 4;
						break;
					case 2:
						frames = 3;
						break;
					case 5:
						frames = 3;
						break;
				}
				// firing not over yet
				if (state[6] >= 0
				&& state[6] < frames) {
					// Zeroing the type's counter keeps a type 0 entity alive in updateEntities for
					// as long as the firing frames last.
					state[6]++;
					frameCounters[state[7]] = 0;
					break;
				}
				if (state[6] >= 1) {
					// the end of firing
					state[6] = -2;
					state[30] = 0;
				}
				break;
		}
	}

	/**
	 * Pixels moved per update, indexed [type][level - 1]. Type 0 never moves, and type 1 speeds up
	 * from 8 to 15 at level 7 and to 20 at level 10.
	 */
	public byte[][] speeds = {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
	{8, 8, 8, 8, 8, 8, 15, 15, 15, 20},
	{12, 12, 12, 12, 12, 12, 12, 12, 12, 12},
	{8, 8, 8, 8, 8, 8, 8, 8, 8, 8},
	{5, 5, 5, 5, 5, 5, 5, 5, 5, 5},
	{8, 8, 8, 8, 8, 8, 8, 8, 8, 8}
	};

	/**
	 * Rows drawn by drawStack for type 2, indexed by level - 1: one row at levels 1 to 3, up
	 * to four at level 10.
	 */
	public byte[] stackSizes = {1, 1, 1, 2, 2, 2, 3, 3, 3, 4};

	/**
	 * Per-type level from 1 to 10, used as level - 1 into speeds, stackSizes and thresholds. A
	 * level of 0 would index -1.
	 */
	public byte[] weaponLevels = {1, 1, 1, 1, 1, 1};

	/**
	 * Kills by each of types 0 to 2 towards its next level; tick resets an entry to 0 when its
	 * type levels up.
	 */
	public int[] kills = {0, 0, 0};

	/**
	 * tick needs kills of at least thresholds[level - 1] * level: 10 at level 1, 60 at level 4,
	 * 180 at level 9.
	 */
	public byte[] thresholds = {10, 10, 10, 15, 15, 15, 20, 20, 20, 40};

	public short[][] timings = {{5, 5, 5, 5, 5},
	{50, 200, 80, 20, 0}
	};

	/**
	 * Moves every active entity horizontally and then applies its type's expiry rule. Slots are
	 * deactivated by clearing field 4, which spawnEntities later reuses.
	 */
	public void updateEntities() {
		for (int type = 0; type < entities.length; type++) {
			for (int i = 0; i < entities[type].length; i++) {
				/** if a weapon entity is in motion */
				if (entities[type][i][4] == 1) {
					// Direction 0 lowers x and direction 1 raises it, by speeds[type][level - 1].
					switch (entities[type][i][5]) {
						case 0:
							/** move out left */
							entities[type][i][2] -= speeds[type][weaponLevels[type]
							- 1];
							break;
						case 1:
							/** move out right */
							entities[type][i][2] += speeds[type][weaponLevels[type]
							- 1];
							break;
					}
					switch (type) {
						// Type 0 lives five updates after its counter was last zeroed. Because the
						// counter is per type, several active slots would share one countdown.
						case 0:
							frameCounters[type]++;
							if (frameCounters[type] == 5)
								entities[type][i][4] = 0;
							break;
						case 1:
						case 3:
						case 5:
							// Types 1, 3 and 5 expire once their screen x (x - scrollX) leaves
							// 0..128.
							if (entities[type][i][2] - scrollX >= 0
							&& entities[type][i][2] - scrollX <= 128)
							break;
							else
								entities[type][i][4] = 0;
							break;
						// Type 2 expires beyond 128 / 3 = 42 pixels from where it started, in
						// either direction.
						case 2:
							// delete object if x distance > 128/3
							if (entities[type][i][2]
							- entities[type][i][0] >= -(128 / 3)
							&& entities[type][i][2]
							- entities[type][i][0] <= 128
							/ 3)
								break;
							else
								entities[type][i][4] = 0;
							break;
						// Type 4 reverses once it is 32 pixels (42 - 10) from its start, and the
						// counter becomes 1 so it turns only once. Example at speed 5 from x =
						// 100: it turns at 135, comes back through 100, and expires at 55, where
						// the offset is -45.
						case 4:
						/** turn around if x distance >= 128/3 - 10 */
							if (Math.abs(entities[type][i][2]
							- entities[type][i][0]) >= 128
							/ 3 - 10
							&& frameCounters[type] == 0) {
								entities[type][i][5] = (entities[type][i][5] + 1)
								% 2;
								frameCounters[type]++;
							}
							if (entities[type][i][2]
							- entities[type][i][0] >= -(128 / 3)
							&& entities[type][i][2]
							- entities[type][i][0] <= 128
							/ 3
							|| frameCounters[type] != 1)
								break;
							else
								entities[type][i][4] = 0;
							// Reached only on expiry, which resets the shared counter so the next
							// type 4 entity can turn again.
							frameCounters[type] = 0;
							break;
					}
				}
			}
		}
	}

	/**
	 * Slots per weapon type. The constructor gives type 1 four slots and the others one, and
	 * spawnEntities and updateEntities address them as [type][slot][field].
	 */
	public int[][][] entities = new int[6][][];
	// [0] - start x <br/>
	// [1] - start y <br/>
	// [2] - x <br/>
	// [3] - y <br/>
	// [4] - active flag <br/>
	// [5] - direction <br/>
	// [6] - image / size value <br/>
	// [7] - weapon type

	public byte[][][] hitBoxes = {{{9, 7}, {9, 7}, {11, 10}, {20, 17}},
	{{6, 4}, {6, 7}, {6, 7}, {13, 7}},
	{{26, 3}, {26, 6}, {26, 12}, {26, 24}},
	{{9, 1}},
	{{4, 4}},
	{{6, 4}}
	};

	public byte defeated[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * tick raises index 1 whenever index 0 reaches 100 + 10 * (index 1 - 3), then resets index 0
	 * and bumps indexes 2 and 3.
	 */
	public int stats[] = {0,
	1,
	10,
	20,
	50
	};

	/**
	 * Maps the walk counter state[22] (0 to 4) to one of three frames: 0, 1, 1, 2, 2.
	 */
	public byte[] frameIndexes = {0, 1, 1, 2, 2};

	/**
	 * tick raises index 1 by 5 up to 999 on each step and copies it into index 0.
	 */
	public int health[] = {100,
	100
	};

	public byte[] values = {1, 20};

	/**
	 * Performs at most one step of stats[1] per call and then levels each of weapon types
	 * 0 to 2 whose kills qualify. It also counts world.counters[16] and [17] down once per
	 * call.
	 */
	public void tick() {
		// Example: with index 1 at 1 the threshold is 100 + 10 * (1 - 3) = 80. Index 1 stops
		// rising at 50.
		if (stats[0] >= 100 + 10 * (stats[1] - 3) && stats[1] < 50
		&& stats[1]
		< 50) {
			stats[1]++;
			stats[0] = 0;
			if (stats[2]
			< 99)
				stats[2] += 2;
			if (stats[3] < 999)
				stats[3]++;
			if (health[1] < 999)health[1] += 5;
			else
			health[1] = 999;
			health[0] = health[1];
			stats[4] = 50;
			world.counters[16] = 10;
		}
		/** level up special weapons */
		for (int type = 0; type <= 2; type++) {
			// Level 10 is the cap. Setting world.counters[17] to 7 starts a countdown that the
			// lines below run down to -1.
			if (kills[type] >= thresholds[weaponLevels[type]- 1] * weaponLevels[type]
			&& weaponLevels[type]
			< 10) {
			weaponLevels[type]++;
			kills[type] = 0;
			world.counters[17] = 7;
			}
		}
		// Both counters stop at -1, because they decrement only while above -1.
		if (world.counters[16] > -1)
			world.counters[16]--;
		if (world.counters[17] > -1)
			world.counters[17]--;
	}

	/**
	 * Draws every active weapon entity of types 0, 1, 2, 4 and 5, converting world positions to
	 * screen with x - scrollX and 128 - (y - scrollY).
	 */
	private void drawEntities(Graphics g) {
		byte offsetY = 0;
		if (state[31] != 3) {
			offsetY = yOffsets[0];
		} else {
			offsetY = yOffsets[1];
		}
		// The type 0 entity follows the player instead of moving. Each draw re-pins it to posX
		// plus the hitOffsets row for its level, and to posY plus the posture offset.
		if (entities[0][0][4] == 1) {
			if (weaponLevels[0] <= 10) {
				// state[9] toggles between 0 and 1 on every draw to alternate animation frames.
				// state[11] picks image 3 above level 6, else 2, and state[38] selects the wider
				// ±30 offset above level 3.
				if (state[9] >= 1) {
					state[9] = 0;
				} else
					state[9]++;
				if (weaponLevels[0] > 6) {
					state[11] = 3;
				} else {
					state[11] = 2;
				}
				if (weaponLevels[0] > 3) {
					state[38] = 1;
				} else {
					state[38] = 0;
				}
			}
			entities[0][0][2] = posX + hitOffsets[state[38]][state[28]];
			entities[0][0][3] = posY + offsetY;
			// At level 10, two extra copies of image 2 are drawn 8 pixels above and below the main
			// one.
			if (weaponLevels[0] == 10) {
				g.drawImage(world.weaponImages[state[9]][state[28]][2],
				entities[0][0][2] - scrollX, 128 - (entities[0][0][3] + 8 - scrollY),
				Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(world.weaponImages[state[9]][state[28]][2],
				entities[0][0][2] - scrollX, 128 - (entities[0][0][3] - 8 - scrollY),
				Graphics.HCENTER | Graphics.VCENTER);
			}
			g.drawImage(world.weaponImages[state[9]][state[28]][state[11]],
			entities[0][0][2] - scrollX, 128 - (entities[0][0][3] - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
		}
		for (int i = 0; i < entities[1].length; i++) {
			if (entities[1][i][4] == 1) {
				// Type 1 is drawn once, centred, up to level 3. Levels 4 to 9 draw it twice,
				// hanging above and below the point. Level 10 draws four copies, one in each
				// quadrant around the point.
				if (weaponLevels[1] <= 3) {
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.HCENTER | Graphics.VCENTER);
				} else
					if (weaponLevels[1] <= 9) {
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.HCENTER | Graphics.BOTTOM);
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.HCENTER | Graphics.TOP);
				} else {
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.LEFT | Graphics.BOTTOM);
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.LEFT | Graphics.TOP);
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.RIGHT | Graphics.BOTTOM);
					g.drawImage(world.weaponImages[0][entities[1][i][5]][entities[1][i][6]], entities[1][i][2]
					- scrollX, 128 - (entities[1][i][3] - scrollY),
					Graphics.RIGHT | Graphics.TOP);
				}
			}
		}
		// Each active type 2 slot becomes a stack whose height comes from stackSizes for the
		// type's level.
		for (int i = 0; i < entities[2].length; i++) {
			if (entities[2][i][4] == 1)
			drawStack(g, stackSizes[weaponLevels[2] - 1], i);
		}
		// Types 4 and 5 use fixed image indexes 9 and 2 in the facing row given by field 5.
		if (entities[4][0][4] == 1) {
			g.drawImage(world.weaponImages[0][entities[4][0][5]][9],
			entities[4][0][2] - scrollX, 128
			- (entities[4][0][3] - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
		}
		if (entities[5][0][4] == 1) {
			g.drawImage(world.weaponImages[0][entities[5][0][5]][2],
			entities[5][0][2] - scrollX, 128
			- (entities[5][0][3] - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	/**
	 * Draws count rows 5 pixels apart, centred on the entity's y, each row being three images at x
	 * - 12, x and x + 12.
	 */
	public final void drawStack(Graphics g, int count, int index) {
		// For count 3, baseY = y - 5 and the rows sit at y - 5, y and y + 5. For count 4, (15 >>
		// 1) = 7 gives rows at y - 7, y - 2, y + 3 and y + 8.
		int baseY = entities[2][index][3] - ((count - 1) * 5 >> 1);
		for (int row = 0; row < count; row++) {
			g.drawImage(world.weaponImages[0][entities[2][index][5]][5],
			entities[2][index][2] - 12 - scrollX, 128
			- (baseY + row * 5 - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(world.weaponImages[0][entities[2][index][5]][4],
			entities[2][index][2] - scrollX, 128
			- (baseY + row * 5 - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(world.weaponImages[0][entities[2][index][5]][6],
			entities[2][index][2] + 12 - scrollX, 128
			- (baseY + row * 5 - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Picks the weapon type into state[7] and activates every free slot of that type at the
	 * player's hand position with the current facing. A type with four slots can therefore launch
	 * up to four entities from the same point in one call.
	 */
	public final void spawnEntities() {
		int size = 0;
		byte offsetY;
		// Entities start 10 pixels above posY in the short posture (flags[7] or state[31] == 3)
		// and 19 pixels otherwise.
		if (!flags[7]) {
			if (state[31] != 3) {
				offsetY = yOffsets[0];
			} else
				offsetY = yOffsets[1];
		} else {
			offsetY = yOffsets[1];
		}
		if (!flags[7]) {
			// The type comes from state[8] when state[1] equals state[2], from state[10] when it
			// equals state[3], and otherwise keeps its previous value.
			if (state[1] == state[2])
				state[7] = state[8];
			else
				if (state[1] == state[3])
				state[7] = state[10];
			// Size field 6 becomes 1, 1, 4 or 9 for types 0, 1, 2 and 4. Type 3 and any unlisted
			// type leave it at 0.
			switch (state[7]) {
				case 0:
					size = 1;
					break;
				case 1:
					size = 1;
					break;
				case 2:
					size = 4;
					break;
				case 4:
					size = 9;
					break;
			}
		} else {
			state[7] = 5;
			size = 1;
		}
		if (state[7] >= 0 && state[7] <= 5) {
			// Start and current coordinates are set to the same point so the distance-based expiry
			// in updateEntities measures from the spawn point.
			for (int i = 0; i < entities[state[7]].length; i++) {
				if (entities[state[7]][i][4] == 0) {
					entities[state[7]][i][0] = posX
					+ hitOffsets[0][state[28]];
					entities[state[7]][i][1] = posY + offsetY;
					entities[state[7]][i][2] = posX
					+ hitOffsets[0][state[28]];
					entities[state[7]][i][3] = posY + offsetY;
					entities[state[7]][i][4] = 1;
					entities[state[7]][i][5] = state[28];
					entities[state[7]][i][6] = size;
					entities[state[7]][i][7] = state[7];
				}
			}
		}
	}

	/** ************************ Movement *********************************** */
	public final void updatePlayer() {
		// Advances one movement step for the mode in state[31]. Modes 1 and 4 walk, and mode 4
		// moves twice per step before switching to 3 after three updates. Mode 2 runs the jump and
		// fall arc using state[29] for the phase, state[16] for fixed-point speed and state[32]
		// for sideways drift.
		int jump = 0;
		switch (state[31]) {
			case 1:
			case 4:
				// state[33] delays the walk update; nothing below runs until it has counted down
				// to 0.
				if (state[33] > 0)
					state[33]--;
				if (state[33] == 0) {
					/** if the player is not on the ground */
					if (!isOnGround(posX, posY, world.roomInfo[3])) {
						state[31] = 2;
						state[13] = state[14] + 1;
						state[16] = 1;
						state[19] = posX;
						state[29] = 2;
						if (world.keyState(4, world.counters[6]) == 1)
							state[32] = 1;
						else
							if (world.keyState(6,
							world.counters[6]) == 1)
							state[32] = 2;
					} else
						if (posX <= world.roomSizes[world.roomLevels[world.roomInfo[3]]][0] && state[28] == 1
						|| posX >= 0 && state[28] == 0) {
						// Slope checks come before the wall test. slopesDown moves posX forward and
						// lowers posY by state[0]; slopesUp moves posX forward and raises posY.
						// Only flat ground consults isBlockedSide.
						if (slopesDown(posX, posY, world.roomInfo[3], state[28])) {
							posX += state[0] * DIRECTION_STEPS[state[28]];
							posY -= state[0];
						} else
							if (slopesUp(posX, posY, world.roomInfo[3], state[28])) {
							posX += state[0] * DIRECTION_STEPS[state[28]];
							posY += state[0];
						} else
							if (!isBlockedSide(posX, posY, 0, world.roomInfo[3])) {
							// A step that leaves 0..room width is undone at once, so posX stays
							// inside the room.
							posX += state[0] * DIRECTION_STEPS[state[28]];
							if (posX < 0
							|| posX > world.roomSizes[world.roomLevels[world.roomInfo[3]]][0]) {
								posX -= state[0] * DIRECTION_STEPS[state[28]];
							}
							// Mode 4 repeats the whole slope-or-wall step, giving twice the
							// distance per update.
							if (state[31] == 4) {
								if (slopesDown(posX, posY,
								world.roomInfo[3], state[28])) {
									posX += state[0]
									* DIRECTION_STEPS[state[28]];
									posY -= state[0];
								} else
									if (slopesUp(posX, posY,
									world.roomInfo[3], state[28])) {
									posX += state[0]
									* DIRECTION_STEPS[state[28]];
									posY += state[0];
								} else
									if (!isBlockedSide(posX, posY, 0, world.roomInfo[3])) {
									posX += state[0]
									* DIRECTION_STEPS[state[28]];
									}
								}
							}
						// Repeats the range check after the mode 4 second step, which has not been
						// clamped yet.
						if (posX < 0
						|| posX > world.roomSizes[world.roomLevels[world.roomInfo[3]]][0]) {
							posX -= state[0] * DIRECTION_STEPS[state[28]];
						}
						// state[25] counts mode 4 updates. On the third one the mode becomes 3 and
						// the drift and counter are cleared.
						if (state[31] == 4) {
							if (state[25] <= 2)
								state[25]++;
							if (state[25] == 3) {
								state[31] = 3;
								flags[6] = false;
								state[32] = 0;
								state[25] = 0;
							}
						}
					}
					/** advance the walk animation */
					if (state[22] < 4)
						state[22]++;
					else
						if (state[22] == 4)
						state[22] = 1;
					// With both keys 4 and 6 up and flags[5] clear, walking (mode 1) stops to mode
					// 0 and the walk frame resets. Mode 4 keeps its mode and only loses the frame.
					if (world.keyState(4, world.counters[6]) == 0
					&& world.keyState(6, world.counters[6]) == 0
					&& !flags[5]) {
						if (state[31] == 1) {
							state[31] = 0;
							flags[6] = false;
						}
						state[22] = 0;
					}
				}
				break;
			case 2:// currently in the air
				// Rising phase: without a ceiling, state[13] counts up towards state[14] and jump
				// = 1 applies the upward move below. Hitting a ceiling switches straight to the
				// falling phase.
				if (state[29] == 1) {
					if (!hitsCeiling(posX, posY, world.roomInfo[3])) {
						if (!flags[7]) {
							state[24] = 1;
							if (state[13] < state[14])
								state[13]++;
						}
						jump = 1;
					} else {
						if (!flags[7]) {
							state[29] = 2;
						}
					}
				} else
					if (state[29] == 2) {
					// Falling phase: on landing the mode becomes 1 if key 4 or 6 is held, else 0,
					// and the jump fields are cleared. Otherwise state[13] counts down and jump =
					// 2 applies the fall.
					if (isOnGround(posX, posY, world.roomInfo[3])) {
						if (!flags[7]) {
							if (world.keyState(4,
							world.counters[6]) != 1
							&& world.keyState(6,
							world.counters[6]) != 1) {
								state[31] = 0;
								flags[6] = false;
							} else {
								state[31] = 1;
							}
							state[29] = 0;
							state[32] = 0;
							state[24] = 0;
							flags[0] = false;
							state[13] = -1;
						}
						jump = 0;
					} else {
						if (!flags[7]) {
							if (state[13] > 0)
								state[13]--;
						}
						jump = 2;
					}
					if (!flags[7]) {
						// Sprite frame state[24] is 2 late in the fall (state[13] below 3) and 1
						// otherwise.
						if (state[29] == 2
						&& state[13] < 3)
							state[24] = 2;
						else
							state[24] = 1;
					}
				}
				/** horizontal jump */
				if (state[32] > 0) {
					// Drift moves 4 pixels per update towards DIRECTION_STEPS[state[32] - 1]. It is
					// limited to 48 pixels from the take-off x unless flags[7] is set, and stops 4
					// pixels short of the right room edge.
					if (!isBlockedSide(posX, posY, 0, world.roomInfo[3])) {
						if ((posX < world.roomSizes[world.roomLevels[world.roomInfo[3]]][0] - 4 && state[32] == 2
						|| posX > 0 && state[32] == 1)
						&& (Math.abs(state[19] - posX) < 48
						&& !flags[7]
						|| flags[7]))
							posX += 4 * DIRECTION_STEPS[state[32] - 1];
						// state[20] allows one extra 4-pixel drift step while it is below 1.
						if (state[20] < 1) {
							state[20]++;
							if (!isBlockedSide(posX, posY, 0, world.roomInfo[3])
							&& (posX < world.roomSizes[world.roomLevels[world.roomInfo[3]]][0] - 4 && state[32] == 2
							|| posX > 0 && state[32] == 1)
							&& Math.abs(state[19] - posX) < 48) {
								posX += 4 * DIRECTION_STEPS[state[32] - 1];
							}
						}
					} else {
						// A wall during drift cancels the jump outright, returning to mode 0 with
						// no vertical move this update.
						if (!flags[7]) {
							state[31] = 0;
							flags[6] = false;
							state[29] = 0;
							state[32] = 0;
							state[24] = 0;
							jump = 0;
						}
					}
				}
				// At the apex (state[13] equal to state[14]), the rise flips to the fall.
				// state[13] is pushed one past state[14] so the falling phase starts counting down
				// from there.
				if (!flags[7] && state[13] == state[14]
				&& state[29] == 1) {
					state[13]++;
					state[29] = 2;
					jump = 2;
				}
				// Rising subtracts acceleration state[17] from the speed and moves posY up by
				// speed >> 4. If the speed starts at 271, the rises are 13, 10, 7, 4 and 1 pixels.
				if (jump == 1) {
					if (!flags[7]) {
						state[16] -= state[17];
						posY += state[16] >> 4;
						break;
					}
					posY += 4;
					break;
				}
				// Falling adds acceleration only while state[13] is below 6. After walking off an
				// edge the speed goes 52, 103, 154, so the drops are 3, 6 and 9 pixels.
				if (jump == 2) {
					if (!flags[7]) {
						if (state[13] < 6)
							state[16] += state[17];
						// landsWithin snaps posY onto any surface crossed during the drop; only a clear
						// path moves posY down by the whole amount.
						if (!landsWithin(posX, posY,
						state[16] >> 4, world.roomInfo[3]))
							posY -= state[16] >> 4;
						break;
					}
					if (!landsWithin(posX, posY, 4, world.roomInfo[3]))
						posY -= 4;
				}
				break;
		}
	}

	/**
	 * Looks for a portal of the current room that links to another room. It fills world.roomInfo
	 * with the link and sets entryX and entryY to the player's position in the linked room, relative
	 * to the linked portal. Returns true when the player is past the portal's edge on the side the
	 * portal records.
	 */
	public final boolean passesPortal(int x, int y, int room) {
		byte height;
		if (flags[7]) {
			height = bodyHeights[1];
		} else
			if (state[31] != 3
			&& state[31] != 4)
			height = bodyHeights[0];
			else
			height = bodyHeights[1];
		// roomInfo[0] is refreshed on every call, whether or not a portal is crossed.
		world.roomInfo[0] = (byte) world.roomType(room);
		int portal = 0;
		try {
			for (; portal < world.portals[world.roomLevels[room]].length; portal++) {
				int link;
				// Portal rows hold x0, y1, x2, y3 and a side code, followed by triples starting at
				// index 5. Each triple is a 1-based source room, target room and target entry. The
				// scan stops at the first triple naming room + 1 and marks link = -1 when none does.
				for (link = 5; world.portals[world.roomLevels[room]][portal][link] != room + 1; link += 3)
					if (link >= world.portals[world.roomLevels[room]][portal].length - 3) {
						link = -1;
						break;
					}
				// The link fields and entryX and entryY are written for the first matching portal
				// before its side test, even if that test then fails.
				if (link >= 5) {
					/** obtain the linked room */
					world.roomInfo[4] = (byte) (world.portals[world.roomLevels[room]][portal][link + 1] - 1);
					/** obtain the linked entry */
					world.roomInfo[5] = (byte) (world.portals[world.roomLevels[room]][portal][link + 2] - 1);
					world.roomInfo[2] = (byte) world.roomType(world.roomInfo[4]);
					// Translates by the offset between the two portals' origins. A player 10
					// pixels right of this portal's x0 ends up 10 pixels right of the linked
					// portal's x0.
					entryX = posX - world.portals[world.roomLevels[room]][portal][0]
					+ world.portals[world.roomLevels[world.roomInfo[4]]][world.roomInfo[5]][0];
					entryY = posY - world.portals[world.roomLevels[room]][portal][1]
					+ world.portals[world.roomLevels[world.roomInfo[4]]][world.roomInfo[5]][1];
					/**
					* determine which side the portal is passed on
					*/
					switch (world.portals[world.roomLevels[room]][portal][4]) {
						// Side codes: 0 means at or above y1 within x0..x2, 1 means at or below
						// y1, 2 means left of x0 with the body inside y1..y3, and 3 means right of
						// x0. The 4- or 1-pixel nudge pushes the arrival point clear of the linked
						// edge.
						case 0:
							if (y >= world.portals[world.roomLevels[room]][portal][1]
							&& x >= world.portals[world.roomLevels[room]][portal][0]
							&& x <= world.portals[world.roomLevels[room]][portal][2]){
								entryY += 4;
								return true;
							}
							break;
						case 1:
							if (y <= world.portals[world.roomLevels[room]][portal][1]
							&& x >= world.portals[world.roomLevels[room]][portal][0]
							&& x <= world.portals[world.roomLevels[room]][portal][2]){
								entryY--;
								return true;
							}
							break;
						case 2:
							if (x <= world.portals[world.roomLevels[room]][portal][0]
							&& y >= world.portals[world.roomLevels[room]][portal][1]
							&& y + height <= world.portals[world.roomLevels[room]][portal][3]){
								entryX -= 4;
								return true;
							}
							break;
						case 3:
							if (x >= world.portals[world.roomLevels[room]][portal][0]
							&& y >= world.portals[world.roomLevels[room]][portal][1]
							&& y + height <= world.portals[world.roomLevels[room]][portal][3]){
								entryX += 4;
								return true;
							}
							break;
					}
				}
			}
			return false;
		} catch (Exception ex) {
		}
		return false;
	}

	public final void draw(Graphics g) {
		byte offsetX = 0;
		Image image = null;
		// Chooses and draws the player sprite for the current mode and firing state, then draws
		// the entities. Afterwards it recomputes the screen bounds from the image that was chosen.
		if (!flags[7]) {
			if (state[30] != 2
			&& state[30] != 3
			&& state[36] % 4 != 3) {
				// When state[36] % 4 is 3 and state[30] is neither 2 nor 3, no branch draws the
				// player, so every fourth value of state[36] leaves it invisible. image stays
				// null, and the bounds keep their last values.
				switch (state[31]) {
					case 0:
						if (state[30] == 1) {
							g.drawImage(world.playerImages[2][state[28]][1], posX
							+ world.playerOffsets[2][state[28]][1] - scrollX, 128
							- (posY - scrollY),
							Graphics.HCENTER | Graphics.BOTTOM);
						} else {
							g.drawImage(world.playerImages[0][state[28]][0], posX
							+ world.playerOffsets[0][state[28]][0] - scrollX, 128
							- (posY - scrollY),
							Graphics.HCENTER | Graphics.BOTTOM);
						}
						// offsetX and image record the sprite whose size and offset feed
						// updateBounds; in the firing case they differ from the image actually
						// drawn.
						offsetX = world.playerOffsets[0][state[28]][0];
						image = world.playerImages[0][state[28]][0];
						break;
					case 1:
						g.drawImage(world.playerImages[0][state[28]][frameIndexes[state[22]]], posX
						+ world.playerOffsets[0][state[28]][frameIndexes[state[22]]]
						- scrollX, 128
						- (posY - scrollY),
						Graphics.HCENTER | Graphics.BOTTOM);
						offsetX = world.playerOffsets[0][state[28]][frameIndexes[state[22]]];
						image = world.playerImages[0][state[28]][frameIndexes[state[22]]];
						break;
					case 2:
						if (state[30] == 1) {
							g.drawImage(world.playerImages[2][state[28]][1],
							posX + world.playerOffsets[2][state[28]][1] - scrollX,
							128 - (posY - scrollY),
							Graphics.HCENTER | Graphics.BOTTOM);
						} else {
							g.drawImage(world.playerImages[1][state[28]][state[24]],
							posX + world.playerOffsets[1][state[28]][state[24]] - scrollX,
							128 - (posY - scrollY),
							Graphics.HCENTER | Graphics.BOTTOM);
						}
						offsetX = world.playerOffsets[1][state[28]][state[24]];
						image = world.playerImages[1][state[28]][state[24]];
						break;
					case 3:
						g.drawImage(world.playerImages[2][state[28]][4],
						posX + world.playerOffsets[2][state[28]][3] - scrollX,
						128 - (posY - scrollY),
						Graphics.HCENTER | Graphics.BOTTOM);
						offsetX = world.playerOffsets[2][state[28]][3];
						image = world.playerImages[2][state[28]][4];
						break;
					case 4:
						g.drawImage(world.playerImages[2][state[28]][2],
						posX + world.playerOffsets[2][state[28]][2] - scrollX, 128
						- (posY - scrollY),
						Graphics.HCENTER | Graphics.BOTTOM);
						offsetX = world.playerOffsets[2][state[28]][2];
						image = world.playerImages[2][state[28]][2];
						break;
				}
			} else
				if (state[30] == 2) {
				g.drawImage(world.playerImages[2][state[28]][0], posX
				+ world.playerOffsets[2][state[28]][0] - scrollX, 128
				- (posY - scrollY),
				Graphics.HCENTER | Graphics.BOTTOM);
				g.drawImage(world.weaponImages[0][state[28]][0],
				posX + world.playerOffsets[2][state[28]][0] - scrollX, 128
				- ((posY + 4) - scrollY),
				Graphics.HCENTER | Graphics.BOTTOM);
				offsetX = world.playerOffsets[2][state[28]][0];
				image = world.playerImages[2][state[28]][0];
			} else
				if (state[30] == 3) {
				g.drawImage(world.playerImages[2][state[28]][3], posX
				- scrollX, 128 - (posY - scrollY),
				Graphics.HCENTER | Graphics.BOTTOM);
			}
		} else {
			/** alternate between two frames */
			g.drawImage(world.playerImages[3][state[28]][state[37]], posX
			- scrollX + DIRECTION_STEPS[state[28]] * state[37] * 2,
			128 - ((posY + 4) - scrollY) + state[37] * 3,
			Graphics.HCENTER | Graphics.BOTTOM);
			// state[37] flips on every draw. The drawn frame is shifted 2 pixels in the facing
			// direction and 3 pixels down when state[37] is 1.
			if (state[37] == 0)
				state[37] = 1;
			else
				state[37] = 0;
			offsetX = 0;
			image = world.playerImages[3][state[28]][state[37]];
		}
		// Entities are drawn after the player sprite, so they appear on top of it.
		drawEntities(g);
		// For 5 of every 36 values of world.counters[28], a "-3" label rises 2 pixels per step
		// from 25 pixels above posY. It is drawn first in white shifted 1 pixel, then in red, to
		// give a shadow.
		if (state[5] == 1 && world.counters[28] % 36 >= 0 && world.counters[28] % 36 <= 4) {
			g.setColor(0xFFFFFF);
			g.drawString("-3", posX - scrollX + 1, 128
			- ((posY + 25 + (world.counters[28] % 36) * 2) - scrollY) + 1,
			Graphics.HCENTER | Graphics.BOTTOM);
			g.setColor(0xFF0000);
			g.drawString("-3", posX - scrollX, 128
			- ((posY + 25 + (world.counters[28] % 36) * 2) - scrollY),
			Graphics.HCENTER | Graphics.BOTTOM);
		}
		if (image != null)
			updateBounds(offsetX, image);
	}

	/**
	 * Converts the sprite's world position into screen-space corners, matching the HCENTER|BOTTOM
	 * anchor that draw uses.
	 */
	private final void updateBounds(int offsetX, Image image) {
		int edge;
		// The left edge is the anchor x minus half the width. Example: posX 40, offsetX 2, scrollX
		// 0 and width 16 give x from 34 to 50.
		boundsX[0] = posX + offsetX - scrollX - (image.getWidth() >> 1);
		boundsX[1] = boundsX[0] + image.getWidth();
		boundsX[2] = boundsX[1];
		boundsX[3] = boundsX[0];
		// The top edge is the flipped y of posY plus the image height. posY 64, scrollY 0 and
		// height 24 give top 40 and bottom 64.
		edge = 128 - (posY + image.getHeight() - scrollY);
		boundsY[0] = edge;
		boundsY[1] = edge;
		edge = 128 - (posY - scrollY);
		boundsY[2] = edge;
		boundsY[3] = edge;
	}
}
