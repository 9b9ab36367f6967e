/*
 * Runs a single canvas as the whole game. A key press either records an image number and repaints,
 * so paint draws that image through CachedImage, or it starts or stops a sound through SoundClip.
 * The Exit command goes through commandAction, which runs destroyApp to set gameState to 3 before
 * telling the platform the MIDlet is done. Pausing stops every sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game. Number keys show images 0 to 9, '*' and '#' play sounds and
 * any other key stops them.
 */
public final class Nory extends MIDlet implements CommandListener {
   // 3 = the game is ending
   static int gameState;
   final Screen screen = new Screen();

   public Nory() {
      this.screen.addCommand(new Command("Exit", Command.EXIT, 1));
      this.screen.setCommandListener(this);
   }

   protected void startApp() {
      Display.getDisplay(this).setCurrent(this.screen);
   }

   protected void pauseApp() {
      SoundClip.stopAll();
   }

   protected void destroyApp(boolean unconditional) {
      gameState = 3;
   }

   public void commandAction(Command command, Displayable displayable) {
      // notifyDestroyed does not call destroyApp itself, so the ending state is set here first.
      destroyApp(true);
      notifyDestroyed();
   }

   static final class Screen extends Canvas {
      int image;

      protected void paint(Graphics g) {
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, getWidth(), getHeight());
         g.drawImage(CachedImage.find(this.image).getImage(), 0, 0,
            Graphics.TOP | Graphics.LEFT);
      }

      protected void keyPressed(int keyCode) {
         if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // Digit key codes are consecutive, so KEY_NUM3 minus KEY_NUM0 gives image 3.
            this.image = keyCode - KEY_NUM0;
            repaint();
         } else if (keyCode == KEY_STAR) {
            SoundClip.getClip(10).requestPlay(1);
         } else if (keyCode == KEY_POUND) {
            SoundClip.getClip(11).requestPlay(-1);
         } else {
            SoundClip.stopAll();
         }
      }
   }
}
