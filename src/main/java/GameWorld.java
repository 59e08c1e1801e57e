/*
 * The game canvas: holds the rooms (tiles, items, portals and the actors placed in them), the
 * player, the blank placeholder art, the held keys and the loop thread. Each frame step moves the
 * player, carries it through portals, keeps the camera on it and runs the actors; paint then draws
 * the room, the player, the actors with their shots (their hit checks run there) and the HUD.
 * World y counts up from the room floor and is drawn at 128 - (y - scrollY) in the 128 x 128 view.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld extends Canvas implements Runnable, CommandListener, GameConstants {

	/** ************************ Rooms ************************************** */

	/**
	 * Tiles of each layout, one string a row from the top: '.' empty, a digit its tile value, '='
	 * 13, and a letter an empty tile holding item 'a' = 0, 'b' = 1 and so on.
	 */
	private static final String[][] MAPS = {
	{"4444444444444444",
	"4........44.....",
	"4........44.....",
	"4........44.....",
	"4........44...a.",
	"4.....66........",
	"4.b.32......4...",
	"4444444444444444",
	"4444444444444444",
	"4444444444444444",
	"4444444444444444"},
	{"44444444444444444444444444444444",
	"................................",
	"................................",
	"................................",
	"................................",
	"................................",
	"......b...........b.........b...",
	"44444444444444444444444444444444"},
	{"44444444", "........", "........", "........", "........", "..====..", "........", "44444444"},
	{"44444444", "........", "........", "........", "........", "........", "........", "44444444"},
	{"44444444", ".......4", ".......4", ".......4", ".......4", ".......4", ".......4", "44444444"}
	};


	/** Width and height of each layout in pixels. */
	public int[][] roomSizes = {{256, 176}, {512, 128}, {128, 128}, {128, 128}, {128, 128}};

	/**
	 * Layout of each of the 33 rooms. Rooms 0 to 3 and 32 (boss type 8) are joined by portals;
	 * the others have no portal leading to them.
	 */
	public byte[] roomLevels = {0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4};

	/** Room type of each layout: 0 and 1 let tile 6 through, 2 tile 13, 0 also has solid items. */
	private byte[] layoutTypes = {0, 1, 2, 1, 2};

	/**
	 * Portals of each layout: x0, y1, x2, y3, side (0 top, 1 bottom, 2 left, 3 right), then the
	 * room + 1, the linked room + 1 and the linked portal + 1.
	 */
	public short[][][] portals = {
	{{252, 64, 252, 176, 3, 1, 2, 1}},
	{{4, 16, 4, 128, 2, 2, 1, 1}, {508, 16, 508, 128, 3, 2, 3, 1}},
	{{4, 16, 4, 128, 2, 3, 2, 2}, {124, 16, 124, 128, 3, 3, 4, 1}},
	{{4, 16, 4, 128, 2, 4, 3, 2}, {124, 16, 124, 128, 3, 4, 33, 1}},
	{{4, 16, 4, 128, 2, 33, 4, 2}}
	};

	/**
	 * Actors of each layout, nine values each: type, x, y, facing, left bound, right bound (the
	 * ceiling for types 5 and 6), then state[25] (how near type 0 shows itself), state[26] and
	 * state[27] (attack reach, far and near).
	 */
	private static final short[][] PLACES = {
	{},
	{0, 120, 16, 0, 120, 120, 64, 40, 0,
	1, 200, 60, 0, 0, 512, 0, 0, 0,
	2, 260, 16, 0, 220, 300, 0, 24, 0,
	3, 360, 16, 1, 320, 400, 0, 24, 0,
	4, 430, 60, 0, 0, 512, 0, 0, 0,
	5, 300, 70, 0, 0, 80, 0, 40, 0,
	6, 470, 60, 0, 0, 80, 0, 40, 0},
	{7, 96, 16, 0, 24, 104, 0, 0, 0},
	{9, 96, 32, 0, 8, 120, 0, 0, 0},
	{8, 96, 16, 1, 24, 104, 0, 0, 0}
	};

	/** The current room, [column][row] with row 0 at the top. */
	public byte[][] tiles;

	/** Items of the current room, same shape as tiles; -1 is none. */
	public byte[][] items;

	/**
	 * [0] type of the room passesPortal looked at, [1] type of the player's room, [2] type of the
	 * linked room, [3] the player's room, [4] the linked room, [5] the linked portal.
	 */
	public byte[] roomInfo = new byte[6];

	/** [6] held keys, [16] level-up and [17] weapon-up banner frames, [28] the poison clock. */
	public int[] counters;

	public Player player;

	/** The actors of the current room. */
	public Vector actors = new Vector();

	/** ************************ Art **************************************** */

	public Image[][][] playerImages = new Image[4][2][5];

	public byte[][][] playerOffsets = new byte[4][2][5];

	public Image[][][] weaponImages = new Image[2][2][10];

	public Image[][][] frames = new Image[1][2][22];

	public Image[][][] sprites = new Image[10][2][5];

	public byte[][][] spriteOffsets = new byte[10][2][5];

	public Image[][] bodySprites = new Image[2][3];

	public Image[] gunSprites = new Image[2];

	/** Type 7's body and gun: [0][0][frame] y above its base, [1][facing][frame] x. */
	public byte[][][] bodyOffsets = {{{32, 32, 32}}, {{0, 0, 0}, {0, 0, 0}}};

	public byte[][][] gunOffsets = {{{20, 20, 20}}, {{-16, -16, -16}, {16, 16, 16}}};

	private GameMIDlet midlet;

	/** The loop thread; shutdown clears it and the loop ends. */
	volatile Thread loop;

	public GameWorld(GameMIDlet midlet) {
		this.midlet = midlet;
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
		// Blank art: a filled rectangle per kind, sized as the hit boxes need.
		byte[] spriteWidths = {16, 14, 16, 16, 16, 16, 16, 32, 24, 32};
		byte[] spriteHeights = {16, 10, 24, 24, 12, 24, 24, 32, 40, 40};
		byte[] weaponWidths = {12, 12, 18, 22, 8, 8, 8, 18, 18, 8};
		byte[] weaponHeights = {8, 8, 14, 20, 6, 6, 6, 2, 2, 8};
		for (int facing = 0; facing < 2; facing++) {
			for (int frame = 0; frame < 5; frame++) {
				for (int group = 0; group < 4; group++)
					playerImages[group][facing][frame] = block(12, group == 3 || group == 2 && frame >= 2 ? 15 : 24,
					0x2040C0 + group * 0x202000);
				for (int type = 0; type < 10; type++)
					sprites[type][facing][frame] = block(spriteWidths[type], spriteHeights[type], 0xC00000 + type * 0x1410);
			}
			for (int frame = 0; frame < 10; frame++)
				for (int look = 0; look < 2; look++)
					weaponImages[look][facing][frame] = block(weaponWidths[frame], weaponHeights[frame],
					0xFFD000 - look * 0x3000);
			for (int frame = 0; frame < 22; frame++)
				frames[0][facing][frame] = frame == 0 ? block(16, 16, 0xFFFFFF) : block(6, 6, 0xFF4000);
			for (int frame = 0; frame < 3; frame++)
				bodySprites[facing][frame] = block(24, 16, 0xA06000);
			gunSprites[facing] = block(16, 6, 0x404040);
		}
	}

	private static Image block(int width, int height, int color) {
		Image image = Image.createImage(width, height);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		return image;
	}

	/** A new game, then the loop thread. */
	public void init() {
		newGame();
		loop = new Thread(this);
		loop.start();
	}

	public void shutdown() {
		loop = null;
	}

	private void newGame() {
		player = new Player((byte) 1, this);
		counters = new int[29];
		counters[16] = -1;
		counters[17] = -1;
		enterRoom(0);
	}

	/** Loads a room's tiles and items and places its actors afresh. */
	private void enterRoom(int room) {
		String[] map = MAPS[roomLevels[room]];
		short[] places = PLACES[roomLevels[room]];
		roomInfo[3] = (byte) room;
		roomInfo[1] = (byte) roomType(room);
		tiles = new byte[map[0].length()][map.length];
		items = new byte[map[0].length()][map.length];
		for (int column = 0; column < tiles.length; column++)
			for (int row = 0; row < map.length; row++) {
				char c = map[row].charAt(column);
				tiles[column][row] = (byte) (c >= 'a' || c == '.' ? -1 : c - '0');
				items[column][row] = (byte) (c >= 'a' ? c - 'a' : -1);
			}
		actors.removeAllElements();
		for (int i = 0; i < places.length; i += 9) {
			Actor actor = new Actor((byte) places[i], places[i + 1], places[i + 2], (byte) places[i + 3],
			places[i + 4], places[i + 5], this);
			actor.state[25] = places[i + 6];
			actor.state[26] = places[i + 7];
			actor.state[27] = places[i + 8];
			actors.addElement(actor);
		}
	}

	public int roomType(int room) {
		return layoutTypes[roomLevels[room]];
	}

	/** 1 while keypad digit key is held in the mask keys, else 0. */
	public int keyState(int key, int keys) {
		return keys >> key & 1;
	}

	/** ************************ Loop *************************************** */

	public void run() {
		while (loop == Thread.currentThread()) {
			step();
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * One frame's moves: the kills of the last paint pay out, the player's harm runs on, the
	 * player moves and may cross a portal, the camera follows and the actors run. At health 0 the
	 * game stops. Key presses wait for it, since 5 may start a new game.
	 */
	synchronized void step() {
		int[] state = player.state;
		for (int i = actors.size() - 1; i >= 0; i--)
			if (((Actor) actors.elementAt(i)).state[5] == 0)
				actors.removeElementAt(i);
		for (int type = 0; type < 10; type++)
			if (player.defeated[type] == 1) {
				player.stats[0] += EXPERIENCE[type];
				player.defeated[type] = 0;
			}
		if (player.health[0] <= 0)
			state[30] = 3;
		if (state[30] == 3)
			return;
		// A hit shows the hurt pose for 4 frames, then the player blinks, unhurt, for 28 more.
		if (state[30] == 2 && state[36] == 0)
			state[36] = 32;
		if (state[36] > 0 && --state[36] <= 28 && state[30] == 2)
			state[30] = 0;
		// Poison takes 3 health every 36 frames and wears off after the third time.
		if (state[5] == 1) {
			if (counters[28]++ % 36 == 0)
				player.health[0] = Math.max(0, player.health[0] - 3);
			if (counters[28] > 72 + 4) {
				state[5] = 0;
				counters[28] = 0;
			}
		}
		player.updatePlayer();
		player.updateAction();
		player.updateEntities();
		player.tick();
		if (state[31] == 3 && keyState(8, counters[6]) == 0)
			state[31] = 0;
		if (player.passesPortal(player.posX, player.posY, roomInfo[3])) {
			player.posX = player.entryX;
			player.posY = player.entryY;
			enterRoom(roomInfo[4]);
		}
		int[] size = roomSizes[roomLevels[roomInfo[3]]];
		player.scrollX = Math.max(0, Math.min(player.posX - 64, size[0] - 128));
		player.scrollY = Math.max(0, Math.min(player.posY - 64, size[1] - 128));
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			actor.updateAi();
			if (actor.flags[0])
				actor.updateFrame();
			switch (actor.state[10]) {
				case -1:
					actor.checkAttack();
					break;
				case 0:
					actor.spawnAttack();
					break;
				case 1:
					actor.updateCooldown();
					break;
			}
			actor.moveBullets();
			if (actor.flags[1] && --actor.state[22] <= 0)
				actor.flags[1] = false;
		}
	}

	/** ************************ Keys *************************************** */

	/** The keypad digit a key stands for, 10 for *, 11 for #, -1 for none. */
	private int keyOf(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		if (keyCode == KEY_STAR)
			return 10;
		if (keyCode == KEY_POUND)
			return 11;
		switch (getGameAction(keyCode)) {
			case LEFT:
				return 4;
			case RIGHT:
				return 6;
			case UP:
				return 2;
			case DOWN:
				return 8;
			case FIRE:
				return 5;
		}
		return -1;
	}

	protected synchronized void keyPressed(int keyCode) {
		int key = keyOf(keyCode);
		int[] state = player.state;
		if (key < 0)
			return;
		counters[6] |= 1 << key;
		if (state[30] == 3) {
			if (key == 5)
				newGame();
			return;
		}
		switch (key) {
			case 4:
			case 6:
				state[28] = (key - 4) / 2;
				if (state[31] == 0)
					state[31] = 1;
				else if (state[31] == 3)
					state[31] = 4;
				else if (state[31] == 2)
					state[32] = state[28] + 1;
				break;
			case 2:
				if (player.flags[7])
					state[29] = 1;
				else if (state[31] == 0 || state[31] == 1) {
					state[31] = 2;
					state[29] = 1;
					state[13] = 0;
					state[16] = state[15];
					state[19] = player.posX;
					state[20] = 0;
					state[32] = keyState(4 + state[28] * 2, counters[6]) * (state[28] + 1);
				}
				break;
			case 8:
				if (state[31] == 0 || state[31] == 1)
					state[31] = 3;
				break;
			case 5:
			case 0:
				state[1] = key == 5 ? state[2] : state[3];
				state[30] = 1;
				state[6] = 0;
				player.spawnEntities();
				break;
			case 10:
				state[8] = (state[8] + 1) % 3;
				break;
			case 11:
				state[10] = state[10] == 3 ? 4 : 3;
				break;
			case 1:
				// The flying form starts hovering; leaving it falls as from a ledge.
				player.flags[7] = !player.flags[7];
				state[31] = 2;
				state[29] = 2;
				state[32] = 0;
				state[13] = state[14] + 1;
				state[16] = 1;
				state[19] = player.posX;
				break;
		}
	}

	protected void keyReleased(int keyCode) {
		int key = keyOf(keyCode);
		if (key < 0)
			return;
		counters[6] &= ~(1 << key);
		if (key == 2 && player.flags[7])
			player.state[29] = 2;
		if ((key == 4 || key == 6) && player.state[31] == 2)
			player.state[32] = 0;
	}

	public void commandAction(Command command, Displayable displayable) {
		midlet.exit();
	}

	/** ************************ Drawing ************************************ */

	/** A filled circle of radius r about (x, y). */
	public void drawDot(Graphics g, int x, int y, int r) {
		g.fillArc(x - r, y - r, r * 2, r * 2, 0, 360);
	}

	/**
	 * True when box A meets box B. Each box is given by its four x then four y corners; the first
	 * two x corners and the first and third y corners span it.
	 */
	public boolean overlaps(int ax0, int ax1, int ax2, int ax3, int ay0, int ay1, int ay2, int ay3,
	int bx0, int bx1, int bx2, int bx3, int by0, int by1, int by2, int by3) {
		return Math.min(ax0, ax1) <= Math.max(bx0, bx1) && Math.min(bx0, bx1) <= Math.max(ax0, ax1)
		&& Math.min(ay0, ay2) <= Math.max(by0, by2) && Math.min(by0, by2) <= Math.max(ay0, ay2);
	}

	protected void paint(Graphics g) {
		int scrollX = player.scrollX;
		int scrollY = player.scrollY;
		int rows = tiles[0].length;
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setClip(0, 0, 128, 128);
		g.setColor(roomInfo[1] == 2 ? 0x302050 : 0x80C0F0);
		g.fillRect(0, 0, 128, 128);
		for (int column = 0; column < tiles.length; column++)
			for (int row = 0; row < rows; row++) {
				int x = column * 16 - scrollX;
				int y = 128 - ((rows - row) * 16 - scrollY);
				int tile = tiles[column][row];
				g.setColor(tile == 6 || tile == 13 ? 0x40A040 : 0x8B5A2B);
				if (tile == 2)
					g.fillTriangle(x, y, x, y + 16, x + 16, y + 16);
				else if (tile == 3)
					g.fillTriangle(x + 16, y, x, y + 16, x + 16, y + 16);
				else if (tile > 3)
					g.fillRect(x, y, 16, 16);
				if (items[column][row] >= 0) {
					g.setColor(0xE0E000 - items[column][row] * 0x600060);
					g.fillRect(x + 4, y + 4, 8, 8);
				}
			}
		player.draw(g);
		// Type 3, the one weapon entity that Player does not draw.
		int[] entity = player.entities[3][0];
		if (entity[4] == 1)
			g.drawImage(weaponImages[0][entity[5]][7], entity[2] - scrollX, 128 - (entity[3] - scrollY),
			Graphics.HCENTER | Graphics.VCENTER);
		for (int i = 0; i < actors.size(); i++) {
			Actor actor = (Actor) actors.elementAt(i);
			actor.paint(g);
			actor.paintBullets(g);
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xFFFFFF);
		g.drawString("HP " + player.health[0] + "/" + player.health[1], 1, 0, Graphics.TOP | Graphics.LEFT);
		g.drawString("LV " + player.stats[1] + " EX " + player.stats[0], 127, 0,
		Graphics.TOP | Graphics.RIGHT);
		if (counters[16] >= 0)
			g.drawString("LEVEL UP", 64, 40, Graphics.TOP | Graphics.HCENTER);
		if (counters[17] >= 0)
			g.drawString("WEAPON UP", 64, 54, Graphics.TOP | Graphics.HCENTER);
		if (player.state[30] == 3) {
			g.drawString("GAME OVER", 64, 40, Graphics.TOP | Graphics.HCENTER);
			g.drawString("5: new game", 64, 56, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
