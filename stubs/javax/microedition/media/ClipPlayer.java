/*
 * Stand-in for the phone's sampled-audio player: plays what Java Sound can read through a Clip,
 * and is its own VolumeControl.
 */
package javax.microedition.media;

import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

final class ClipPlayer implements Player, VolumeControl, LineListener {
   private final AudioInputStream stream;
   private final String type;
   private Clip clip;
   private volatile int state = UNREALIZED;
   private int loopCount = 1;
   private int level = 100;
   private boolean muted;

   ClipPlayer(InputStream stream, String type) throws MediaException {
      try {
         this.stream = AudioSystem.getAudioInputStream(stream);
      } catch (Exception e) {
         throw new MediaException(e.toString());
      }

      this.type = type;
   }

   public void realize() throws MediaException {
      if (this.state == UNREALIZED) {
         try {
            this.clip = AudioSystem.getClip();
         } catch (Exception e) {
            throw new MediaException(e.toString());
         }

         this.clip.addLineListener(this);
         this.state = REALIZED;
      }
   }

   public void prefetch() throws MediaException {
      realize();
      if (this.state == REALIZED) {
         try {
            this.clip.open(this.stream);
         } catch (Exception e) {
            throw new MediaException(e.toString());
         }

         applyLevel();
         this.state = PREFETCHED;
      }
   }

   public void start() throws MediaException {
      prefetch();
      if (this.state == PREFETCHED) {
         this.state = STARTED;
         // JSR-135 counts plays, Clip.loop counts repeats.
         this.clip.loop(this.loopCount < 0 ? Clip.LOOP_CONTINUOUSLY : this.loopCount - 1);
      }
   }

   public void stop() {
      if (this.state == STARTED) {
         this.state = PREFETCHED;
         this.clip.stop();
      }
   }

   /**
    * The clip stopped or reached its end.
    */
   public void update(LineEvent event) {
      if (event.getType() == LineEvent.Type.STOP && this.state == STARTED) {
         this.state = PREFETCHED;
      }
   }

   public void close() {
      if (this.clip != null) {
         this.clip.close();
      }

      this.state = CLOSED;
   }

   public void deallocate() {
      // Only stops the clip, so the state stays PREFETCHED and the clip stays open, unlike
      // JSR-135, where deallocate releases resources and drops the player to REALIZED.
      stop();
   }

   public long setMediaTime(long now) {
      this.clip.setMicrosecondPosition(now);
      return now;
   }

   public long getMediaTime() {
      return this.clip == null ? TIME_UNKNOWN : this.clip.getMicrosecondPosition();
   }

   public long getDuration() {
      return this.clip == null ? TIME_UNKNOWN : this.clip.getMicrosecondLength();
   }

   public int getState() {
      return this.state;
   }

   public String getContentType() {
      return this.type;
   }

   public void setLoopCount(int count) {
      // No check here: a count of 0 is stored, whereas JSR-135 rejects it with
      // IllegalArgumentException.
      this.loopCount = count;
   }

   /**
    * Listeners are ignored, so no events such as END_OF_MEDIA ever reach them, unlike a JSR-135
    * player.
    */
   public void addPlayerListener(PlayerListener listener) {
   }

   public void removePlayerListener(PlayerListener listener) {
   }

   public Control[] getControls() {
      return new Control[] {this};
   }

   public Control getControl(String controlType) {
      return controlType.endsWith("VolumeControl") ? this : null;
   }

   public int setLevel(int level) {
      this.level = Math.max(0, Math.min(100, level));
      applyLevel();
      return this.level;
   }

   public int getLevel() {
      return this.level;
   }

   public void setMute(boolean mute) {
      this.muted = mute;
      applyLevel();
   }

   public boolean isMuted() {
      return this.muted;
   }

   /**
    * Sets the line's gain to the level, 100 being 0 dB, where the line has a gain.
    */
   private void applyLevel() {
      if (this.clip != null && this.clip.isOpen()
         && this.clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
         FloatControl gain = (FloatControl)this.clip.getControl(FloatControl.Type.MASTER_GAIN);
         float db = this.muted || this.level == 0 ? gain.getMinimum()
            : (float)(20 * Math.log(this.level / 100.0) / Math.log(10));
         gain.setValue(Math.max(gain.getMinimum(), db));
      }
   }
}
