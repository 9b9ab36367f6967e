/*
 * Stand-in for the phone's media system, for MicroEmulator: MIDI goes to MicroEmulator's own MIDI
 * player, any other sound to ClipPlayer.
 */
package javax.microedition.media;

import java.io.InputStream;

public final class Manager {
   public static Player createPlayer(InputStream stream, String type) throws MediaException {
      if ("audio/midi".equals(type)) {
         MidiAudioPlayer player = new MidiAudioPlayer();
         player.open(stream, type);
         return player;
      }

      return new ClipPlayer(stream, type);
   }
}
