/*
 * Drives SoundClip's worker thread and reads its static fields: state is 1 while a clip plays and
 * 0 when idle, as the awaitState calls show. Each test uses the running game. Afterwards every
 * sound is stopped, the test waits for the worker to go idle and the volume is reset, so tests
 * don't leak into each other.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SoundClipTest {
   @Before
   public void startGame() {
      NoryTest.start();
   }

   @After
   public void stopSound() throws InterruptedException {
      SoundClip.stopAll();
      awaitState(0);
      Settings.soundVolume = 3;
   }

   /**
    * Waits up to five seconds for the worker to reach the state; closing a Java Sound clip may
    * take two.
    */
   static void awaitState(int state) throws InterruptedException {
      for (int i = 0; i < 500 && SoundClip.state != state; i++) {
         Thread.sleep(10);
      }

      assertEquals(state, SoundClip.state);
   }

   @Test
   public void playsAWavClipWholeOnce() throws Exception {
      SoundClip clip = SoundClip.getClip(10);
      clip.requestPlay(1);
      awaitState(1);
      long started = System.currentTimeMillis();
      assertEquals(Player.STARTED, clip.player.getState());
      awaitState(0);
      // The clip lasts 400 ms.
      assertTrue(System.currentTimeMillis() - started > 300);
      assertNull(SoundClip.activeClip);
   }

   @Test
   public void stopAllStopsALoopingMidiClip() throws Exception {
      SoundClip clip = SoundClip.getClip(11);
      clip.requestPlay(-1);
      awaitState(1);
      // Kept because the test checks that this very player ends up closed.
      Player player = clip.player;
      SoundClip.stopAll();
      awaitState(0);
      assertNull(SoundClip.activeClip);
      assertEquals(Player.CLOSED, player.getState());
   }

   @Test
   public void setsTheVolumeFromTheSettings() throws Exception {
      Settings.soundVolume = 1;
      SoundClip clip = SoundClip.getClip(10);
      clip.requestPlay(-1);
      awaitState(1);
      assertEquals(33, ((VolumeControl)clip.player.getControl("VolumeControl")).getLevel());
   }

   @Test
   public void missingSoundMakesNoPlayer() throws Exception {
      SoundClip missing = SoundClip.getClip(12);
      missing.requestPlay(1);
      // State is already 0 before the worker picks up the request, so awaitState(0) alone could
      // pass early. Waiting for pendingClip to clear shows the request was handled.
      while (SoundClip.pendingClip != null) {
         Thread.sleep(10);
      }

      awaitState(0);
      assertNull(missing.player);
      SoundClip.getClip(10).requestPlay(1);
      awaitState(1);
   }

   @Test
   public void endingTheGameEndsTheWorker() throws Exception {
      SoundClip.getClip(10);
      Thread worker = SoundClip.thread;
      NoryTest.start().destroyApp(true);
      worker.join(1000);
      assertFalse(worker.isAlive());
      // Clears the ending state and the finished thread so later tests don't see them.
      Nory.gameState = 0;
      SoundClip.thread = null;
   }
}
