/*
 * Boots the MIDlet once in a headless MicroEmulator for every test class to share. It then checks
 * that a number key makes paint draw that resource, by comparing top-left pixels.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class NoryTest {
   /**
    * Starts the game once, headless, and returns it.
    */
   static Nory start() {
      // Later calls, from any test, reuse the running MIDlet instead of booting it again.
      if (MIDletBridge.getCurrentMIDlet() == null) {
         Headless.main(new String[] {"--appclassloader", "system", "Nory"});
      }

      return (Nory)MIDletBridge.getCurrentMIDlet();
   }

   static int pixel(Image image) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return rgb[0];
   }

   @Test
   public void numberKeyShowsThatImage() {
      Nory.Screen screen = start().screen;
      screen.keyPressed(Canvas.KEY_NUM3);
      Image shown = Image.createImage(240, 320);
      screen.paint(shown.getGraphics());
      assertEquals(pixel(ResourceLoader.loadImage(3)), pixel(shown));
   }
}
