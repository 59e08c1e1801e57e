/*
 * JUnit tests that start a fresh game for each test and check movement, rooms, weapons, actors,
 * damage and exit. The setup boots the emulator only when no GameMIDlet is current and takes the
 * current Displayable as the world. It stops the loop thread both before and after init, so only
 * the test's own frames advance the game. Tests then send key codes, run frames, and check the
 * public arrays of the world, player and actors, often after placing the player directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless host, then drives the GameWorld by its keys and
 * by frames run by hand (step, then paint), with the loop thread stopped.
 */
public class GameWorldTest {

	GameMIDlet midlet;
	GameWorld world;
	Player player;
	Graphics g;

	@Before
	public void newGame() throws Exception {
		// When an earlier test already booted the MIDlet it is reused; after the exit test ends
		// it, this check boots a new one.
		if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet))
			Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// Polls at most 500 times, 10 ms apart, which is about five seconds, for the MIDlet to
		// show its screen.
		for (int wait = 0; wait < 500 && Display.getDisplay(midlet).getCurrent() == null; wait++)
			Thread.sleep(10);
		world = (GameWorld) Display.getDisplay(midlet).getCurrent();
		// init starts a loop thread of its own, as the exit test shows, so the loop is stopped
		// again after it.
		stopLoop();
		world.init();
		stopLoop();
		player = world.player;
		// An off-screen 128 by 128 image gives paint a target without using the display.
		g = Image.createImage(128, 128).getGraphics();
	}

	/**
	 * Joining the thread means no step from it can run alongside the frames the test runs by hand.
	 */
	void stopLoop() throws InterruptedException {
		Thread loop = world.loop;
		world.shutdown();
		if (loop != null)
			loop.join();
	}

	/**
	 * Each frame also paints, so the drawing code runs against every state a test reaches.
	 */
	void frames(int count) {
		for (int i = 0; i < count; i++) {
			world.step();
			world.paint(g);
		}
	}

	/**
	 * Digits map onto the keypad codes, so press(6) sends KEY_NUM6, which the tests use for moving
	 * right.
	 */
	void press(int digit) {
		world.keyPressed(Canvas.KEY_NUM0 + digit);
	}

	void release(int digit) {
		world.keyReleased(Canvas.KEY_NUM0 + digit);
	}

	@Test
	public void theGameStartsWithThePlayerStandingOnRoomZerosFloor() throws Exception {
		assertSame(world, Display.getDisplay(midlet).getCurrent());
		frames(10);
		assertEquals(0, world.roomInfo[3]);
		assertEquals(16, player.posX);
		assertEquals(64, player.posY);
		assertEquals(0, player.state[31]);
		assertTrue(player.isOnGround(player.posX, player.posY, 0));
	}

	@Test
	public void theArrowsAndFireActAsTheirKeypadDigits() {
		// counters[6] is a bit mask of held keys with one bit per digit: RIGHT sets 1 << 6 = 64,
		// and release clears it again.
		int[][] pairs = {{Canvas.LEFT, 4}, {Canvas.RIGHT, 6}, {Canvas.UP, 2}, {Canvas.DOWN, 8}, {Canvas.FIRE, 5}};
		for (int[] pair : pairs) {
			world.keyPressed(world.getKeyCode(pair[0]));
			assertEquals(1 << pair[1], world.counters[6]);
			assertEquals(1, world.keyState(pair[1], world.counters[6]));
			world.keyReleased(world.getKeyCode(pair[0]));
			assertEquals(0, world.keyState(pair[1], world.counters[6]));
		}
		// RIGHT was the last sideways key pressed and pressing 4 gives state[28] = 0 elsewhere, so
		// 1 here means facing right; FIRE left state[30] at 1, as a shot does in the weapons test.
		assertEquals(1, player.state[28]);
		assertEquals(1, player.state[30]);
	}

	/**
	 * posY grows upward, as the flying test shows (it rises from 64 to 104), so the maximum is the
	 * peak of the path.
	 */
	int highestY(int count) {
		int top = player.posY;
		for (int i = 0; i < count; i++) {
			frames(1);
			top = Math.max(top, player.posY);
		}
		return top;
	}

	@Test
	public void thePlayerWalksOverTheHillStopsAtTheWallsAndTheViewFollows() {
		press(6);
		assertEquals(1, player.state[31]);
		// The hill lifts the player to y 80 on the way, the wall stops them at x 192, and the view
		// has scrolled 128.
		assertEquals(80, highestY(60));
		assertEquals(192, player.posX);
		assertEquals(64, player.posY);
		assertEquals(128, player.scrollX);
		release(6);
		// Releasing alone leaves state[31] unchanged; the next frame returns it to standing.
		frames(1);
		assertEquals(0, player.state[31]);
		press(4);
		assertEquals(0, player.state[28]);
		assertEquals(80, highestY(60));
		assertEquals(16, player.posX);
		assertEquals(0, player.scrollX);
	}

	@Test
	public void aJumpClearsTheWallTheLowCeilingCutsItShortAndTile6LetsItThrough() {
		// Starting at x 176 puts the jump just before the wall; state[31] = 2 marks the jump.
		player.posX = 176;
		press(6);
		press(2);
		release(2);
		assertEquals(2, player.state[31]);
		assertEquals(98, highestY(13));
		assertTrue(player.posX > 208);
		assertEquals(64, player.posY);
		release(6);
		frames(1);
		assertEquals(0, player.state[31]);

		// Under the low ceiling at x 152 the peak is 77, 21 below the open jump's 98.
		player.posX = 152;
		press(2);
		release(2);
		assertEquals(77, highestY(10));
		assertEquals(64, player.posY);

		// At x 120 the jump rises through a tile 6 and ends standing on the higher floor at y 96.
		player.posX = 120;
		press(2);
		release(2);
		frames(10);
		assertEquals(96, player.posY);
		assertEquals(0, player.state[31]);
	}

	@Test
	public void thePlayerCrouchesSlidesAndStandsUp() {
		// Holding 8 crouches (state 3); adding 6 slides (state 4) 8 per frame, 16 to 24 to 40,
		// before dropping back to crouching.
		press(8);
		frames(1);
		assertEquals(3, player.state[31]);
		press(6);
		assertEquals(4, player.state[31]);
		frames(1);
		assertEquals(24, player.posX);
		frames(2);
		assertEquals(40, player.posX);
		assertEquals(3, player.state[31]);
		release(6);
		release(8);
		frames(1);
		assertEquals(0, player.state[31]);
	}

	@Test
	public void theFlyingFormRisesSinksCrossesTheWallAndLands() {
		// Key 1 turns on the flying form; holding 2 raises the player 4 per frame, 64 to 104 in
		// ten frames, with the view 40 up.
		press(1);
		assertTrue(player.flags[7]);
		press(2);
		frames(10);
		assertEquals(104, player.posY);
		assertEquals(40, player.scrollY);
		release(2);
		frames(15);
		assertEquals(64, player.posY);
		player.posX = 176;
		press(2);
		frames(5);
		press(6);
		frames(10);
		release(6);
		release(2);
		assertTrue(player.posX > 208);
		// Pressing 1 again leaves the flying form, and the player falls back to the floor at 64.
		press(1);
		frames(15);
		assertEquals(64, player.posY);
		assertEquals(0, player.state[31]);
	}

	@Test
	public void walkingThroughAPortalLoadsTheLinkedRoomAndLeadsBack() {
		// From x 240, walking right reaches the room's edge within three frames; room 1 places the
		// player at (8, 16) and holds 32 tiles and 7 actors.
		player.posX = 240;
		press(6);
		frames(3);
		assertEquals(1, world.roomInfo[3]);
		assertEquals(1, world.roomInfo[1]);
		assertEquals(8, player.posX);
		assertEquals(16, player.posY);
		assertEquals(512 / 16, world.tiles.length);
		assertEquals(7, world.actors.size());
		release(6);
		press(4);
		frames(1);
		assertEquals(0, world.roomInfo[3]);
		assertEquals(248, player.posX);
		assertEquals(64, player.posY);
		assertEquals(0, world.actors.size());
	}

	@Test
	public void theWeaponsFireAndSwitch() {
		// The first weapon's shot lives in entities[0][0], with 1 at index 4 while active and an x
		// of the player's 16 plus 20.
		press(5);
		release(5);
		assertEquals(1, player.state[30]);
		assertEquals(1, player.entities[0][0][4]);
		assertEquals(16 + 20, player.entities[0][0][2]);
		frames(8);
		assertEquals(0, player.entities[0][0][4]);
		assertEquals(0, player.state[30]);

		// The star key sets state[8] to 1; that weapon's shot sits in slot 3 at x 44 + 8 after one
		// frame.
		world.keyPressed(Canvas.KEY_STAR);
		assertEquals(1, player.state[8]);
		press(5);
		release(5);
		frames(1);
		assertEquals(1, player.entities[1][3][4]);
		assertEquals(16 + 20 + 8, player.entities[1][3][2]);

		// The pound key sets state[10] to 3, and key 0 fires into entities[3]; firing while flying
		// uses entities[5].
		world.keyPressed(Canvas.KEY_POUND);
		assertEquals(3, player.state[10]);
		press(0);
		release(0);
		assertEquals(1, player.entities[3][0][4]);

		press(1);
		press(5);
		release(5);
		assertEquals(1, player.entities[5][0][4]);
	}

	/** Walks into room 1 and leaves only its actor of the given type there. */
	Actor onlyActor(int type) {
		// Walking right from x 248 enters room 1 in one frame; the extra frame after release lets
		// the room settle.
		player.posX = 248;
		press(6);
		frames(1);
		release(6);
		frames(1);
		Actor kept = null;
		for (int i = 0; i < world.actors.size(); i++)
			if (((Actor) world.actors.elementAt(i)).state[0] == type)
				kept = (Actor) world.actors.elementAt(i);
		world.actors.removeAllElements();
		world.actors.addElement(kept);
		return kept;
	}

	@Test
	public void anActorShootsThePlayer() {
		// The expected health is 100 - (20 - 10 / 3) = 100 - 17 = 83, since 10 / 3 is 3 in integer
		// division.
		Actor turret = onlyActor(0);
		player.posX = 100;
		boolean shot = false;
		for (int i = 0; i < 30 && player.state[30] != 2; i++) {
			frames(1);
			shot |= turret.bullets[0][4] == 1;
		}
		assertTrue(shot);
		assertEquals(2, player.state[30]);
		assertEquals(100 - (20 - 10 / 3), player.health[0]);
	}

	@Test
	public void aShotStartsBesideItsActorWhenTheViewHasScrolled() {
		onlyActor(0);
		world.actors.removeAllElements();
		// The gunner sits far right at x 300, so the view must scroll before it fires; the shot
		// must start within 32 of the actor's state[1].
		Actor gunner = new Actor((byte) 7, 300, 16, (byte) 0, 224, 304, world);
		world.actors.addElement(gunner);
		player.posX = 260;
		for (int i = 0; i < 300 && gunner.bullets[0][4] == 0; i++)
			frames(1);
		assertTrue(player.scrollX > 100);
		assertEquals(1, gunner.bullets[0][4]);
		assertTrue(Math.abs(gunner.bullets[0][2] - gunner.state[1]) <= 32);
	}

	@Test
	public void defeatingAnActorPaysExperienceAndLevelsThePlayerAndTheWeaponUp() {
		Actor turret = onlyActor(0);
		player.posX = 100;
		// The player faces right toward the turret; presetting stats[0] at 60 and kills[0] at 9
		// lets a single kill reach level 2, a health maximum of 105 and weapon level 2.
		player.state[28] = 1;
		player.stats[0] = 60;
		player.kills[0] = 9;
		for (int i = 0; i < 200 && world.actors.size() > 0; i++) {
			if (i % 6 == 0) {
				press(5);
				release(5);
			}
			// Refilling health every frame keeps the player alive while firing every sixth frame.
			player.health[0] = 100;
			frames(1);
		}
		assertEquals(0, turret.state[5]);
		assertEquals(0, world.actors.size());
		assertEquals(2, player.stats[1]);
		assertEquals(105, player.health[1]);
		assertEquals(2, player.weaponLevels[0]);
		assertTrue(world.counters[16] >= 0);
		assertTrue(world.counters[17] >= 0);
	}

	@Test
	public void theSpecialWeaponStunsAnActorForAWhile() {
		Actor turret = onlyActor(0);
		player.posX = 100;
		player.state[28] = 1;
		// Key 0 fires the special weapon each frame until the turret's flags[1] is set; it stays
		// set 55 frames later and is clear by 65.
		for (int i = 0; i < 20 && !turret.flags[1]; i++) {
			press(0);
			release(0);
			frames(1);
		}
		assertTrue(turret.flags[1]);
		frames(55);
		assertTrue(turret.flags[1]);
		frames(10);
		assertTrue(!turret.flags[1]);
	}

	@Test
	public void aHitHurtsThenThePlayerBlinksUnhurtForAWhile() {
		onlyActor(0);
		// At x 118 a hit comes within ten frames; four frames later the hurt state ends and
		// state[36] counts down, blocking hits while above 1.
		player.posX = 118;
		for (int i = 0; i < 10 && player.state[30] != 2; i++)
			frames(1);
		assertEquals(2, player.state[30]);
		frames(4);
		assertEquals(0, player.state[30]);
		assertTrue(player.state[36] > 0);
		while (player.state[36] > 1) {
			frames(1);
			assertTrue(player.state[30] != 2);
		}
		frames(2);
		assertEquals(2, player.state[30]);
	}

	@Test
	public void poisonTakesThreeHealthThreeTimesAndWearsOff() {
		// Poison costs 3 on the first frame, then 3 every 36 frames: 97, then 94 at frame 37, and
		// 91 by frame 77, after which state[5] is cleared and health holds.
		player.state[5] = 1;
		frames(1);
		assertEquals(97, player.health[0]);
		frames(35);
		assertEquals(97, player.health[0]);
		frames(1);
		assertEquals(94, player.health[0]);
		frames(40);
		assertEquals(91, player.health[0]);
		assertEquals(0, player.state[5]);
		frames(100);
		assertEquals(91, player.health[0]);
	}

	@Test
	public void atHealthZeroTheGameStopsUntil5StartsANewOne() {
		player.posX = 100;
		// Health 0 sets state[30] to 3 after a frame; walking is then ignored, and pressing 5
		// builds a new player in room 0 with no frame run.
		player.health[0] = 0;
		frames(1);
		assertEquals(3, player.state[30]);
		press(6);
		frames(5);
		release(6);
		assertEquals(100, player.posX);
		press(5);
		assertTrue(world.player != player);
		assertEquals(0, world.roomInfo[3]);
		assertEquals(16, world.player.posX);
		assertEquals(100, world.player.health[0]);
		assertEquals(0, world.player.state[30]);
	}

	@Test
	public void theExitCommandEndsTheLoopThreadAndTheMIDlet() throws Exception {
		// init starts a new loop thread; the exit command ends it within five seconds and replaces
		// the MIDlet, so the next setup boots again.
		world.init();
		Thread loop = world.loop;
		assertTrue(loop.isAlive());
		world.commandAction(null, world);
		loop.join(5000);
		assertTrue(!loop.isAlive());
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
