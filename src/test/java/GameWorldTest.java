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
}
