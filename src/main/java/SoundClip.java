/*
 * Plays audio resources through one background thread. getClip finds or prepends the clip for a
 * resource id, reads its bytes once, and starts a thread that runs the first clip ever fetched.
 * requestPlay and cancelPending only set the volatile pendingClip and restartRequested fields. The
 * thread polls every 10 ms and moves state between idle, playing and stopping; it creates a player
 * when a clip starts and closes it when another clip replaces it. The loop ends once
 * Nory.gameState equals 3.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundClip implements Runnable {
   int resourceId;
   byte[] data;
   Player player;
   SoundClip next;

   /**
    * When no signature matches, the type stays null. Any exception, including one from data
    * shorter than twelve bytes, is swallowed and leaves player null. The later start in run then
    * fails and sends state to 2.
    */
   private void createPlayer() {
      String mimeType = null;

      try {
         // Pick the content type from the file's magic bytes ("MThd", "WAVE", "#!AM").
         byte[] d = this.data;
         if (d[0] == 77 && d[1] == 84 && d[2] == 104 && d[3] == 100) {
            mimeType = "audio/midi";
         }

         if (d[8] == 87 && d[9] == 65 && d[10] == 86 && d[11] == 69) {
            mimeType = "audio/x-wav";
         }

         if (d[0] == 35 && d[1] == 33 && d[2] == 65 && d[3] == 77) {
            mimeType = "audio/amr";
         }

         this.player = Manager.createPlayer(
            new ByteArrayInputStream(this.data), mimeType);
         this.player.realize();
      } catch (Exception e) {
      }
   }

   static SoundClip clipList;
   static SoundClip activeClip;
   static volatile SoundClip pendingClip;
   static volatile boolean restartRequested = false;
   // 0 = idle, 1 = playing, 2 = stopping
   static int state;
   static int loopCount;
   static SoundClip workerClip;
   static Thread thread;

   static SoundClip getClip(int resourceId) {
      SoundClip clip;
      for (clip = clipList; clip != null && clip.resourceId != resourceId;
         clip = clip.next) {
      }

      if (clip == null) {
         clip = new SoundClip();
         clip.resourceId = resourceId;
         clip.next = clipList;
         clipList = clip;
      }

      if (clip.data == null) {
         clip.data = new byte[ResourceLoader.getSize(resourceId)];
         ResourceLoader.read(resourceId, clip.data, 0);
      }

      // The first clip fetched becomes the thread's Runnable. Its run method serves every clip
      // through the static fields, so which clip it is makes no difference.
      if (workerClip == null) {
         workerClip = clip;
      }

      if (thread == null) {
         thread = new Thread(workerClip);
      }

      if (!thread.isAlive()) {
         thread.start();
      }

      return clip;
   }

   public static void stopAll() {
      if (workerClip != null) {
         cancelPending();
      }
   }

   /**
    * loopCount is written before the volatile pendingClip, so the worker that reads the clip also
    * sees the count; restartRequested makes whatever is currently playing stop.
    */
   final void requestPlay(int loops) {
      loopCount = loops;
      restartRequested = true;
      pendingClip = this;
   }

   private static void cancelPending() {
      pendingClip = null;
      restartRequested = true;
   }

   public final void run() {
      SoundClip clip = null;

      while (Nory.gameState != 3) {
         try {
            Thread.sleep(10L);
         } catch (Exception e) {
         }

         switch (state) {
            case 0:
               clip = pendingClip;
               if (clip != null) {
                  // A different clip that is still active must be stopped first: state 2 closes
                  // it, and the next pass starts the pending one.
                  boolean canStart = activeClip == null || activeClip == clip;
                  if (!canStart) {
                     state = 2;
                  } else {
                     pendingClip = null;
                     restartRequested = false;
                     activeClip = clip;
                     if (activeClip.player == null) {
                        activeClip.createPlayer();

                        try {
                           activeClip.player.prefetch();
                        } catch (Exception e) {
                        }
                     }

                     try {
                        activeClip.player.setLoopCount(loopCount);
                     } catch (Exception e) {
                     }

                     try {
                        VolumeControl vol =
                           (VolumeControl)activeClip.player
                              .getControl("VolumeControl");
                        if (vol != null) {
                           // Integer division maps a soundVolume of 3 to level 100 and 2 to level
                           // 66.
                           vol.setLevel(100 * Settings.soundVolume / 3);
                        }
                     } catch (Exception e) {
                     }

                     try {
                        activeClip.player.start();
                        state = 1;
                     } catch (Exception e) {
                        state = 2;
                     }
                  }
               }
               break;
            case 1:
               try {
                  // Leaves the playing state on a new request or a cancel, or once the player
                  // stops by itself, for example after its last loop.
                  if (restartRequested || activeClip.player.getState() != Player.STARTED) {
                     state = 2;
                  }
               } catch (Exception e) {
                  state = 2;
               }
               break;
            case 2:
               try {
                  activeClip.player.stop();
               } catch (Exception e) {
               }

               try {
                  activeClip.player.setMediaTime(0L);
               } catch (Exception e) {
               }

               // When the same clip was requested again, it is only rewound and keeps its realized
               // player, so the restart skips creating one; otherwise the player is closed and
               // released.
               if (activeClip != pendingClip) {
                  try {
                     activeClip.player.close();
                  } catch (Exception e) {
                  }

                  activeClip.player = null;
                  activeClip = null;
                  System.gc();
               }

               state = 0;
         }
      }
   }
}
