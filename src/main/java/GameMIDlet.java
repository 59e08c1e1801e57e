/*
 * Builds GameWorld as a field, shows it and calls init from the constructor; exit shuts the world
 * down, clears the display, then ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet{

   private GameWorld world = new GameWorld(this);

   public GameMIDlet(){
	   Display.getDisplay(this).setCurrent(world);
	   world.init();
   }

   public void pauseApp(){ }

   public void startApp(){ }

   public void exit(){
      world.shutdown();
      Display.getDisplay(this).setCurrent(null);
      destroyApp(true);
   }

   public void destroyApp(boolean unconditional){
	   notifyDestroyed();
	   }

}
