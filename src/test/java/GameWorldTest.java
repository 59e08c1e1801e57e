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
	PHASE_NINE player;
	Graphics g;

	@Before
	public void newGame() throws Exception {
		if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet))
			Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		for (int wait = 0; wait < 500 && Display.getDisplay(midlet).getCurrent() == null; wait++)
			Thread.sleep(10);
		world = (GameWorld) Display.getDisplay(midlet).getCurrent();
		stopLoop();
		world.init();
		stopLoop();
		player = world.player;
		g = Image.createImage(128, 128).getGraphics();
	}

	void stopLoop() throws InterruptedException {
		Thread loop = world.loop;
		world.shutdown();
		if (loop != null)
			loop.join();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			world.step();
			world.paint(g);
		}
	}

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
		assertEquals(80, highestY(60));
		assertEquals(192, player.posX);
		assertEquals(64, player.posY);
		assertEquals(128, player.scrollX);
		release(6);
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

		player.posX = 152;
		press(2);
		release(2);
		assertEquals(77, highestY(10));
		assertEquals(64, player.posY);

		player.posX = 120;
		press(2);
		release(2);
		frames(10);
		assertEquals(96, player.posY);
		assertEquals(0, player.state[31]);
	}

	@Test
	public void thePlayerCrouchesSlidesAndStandsUp() {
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
		press(1);
		frames(15);
		assertEquals(64, player.posY);
		assertEquals(0, player.state[31]);
	}

	@Test
	public void walkingThroughAPortalLoadsTheLinkedRoomAndLeadsBack() {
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
}
