/**
 * The player's settings.
 */
final class Settings {
   // 1 to 3; 3 is full volume.
   static int soundVolume = 3;
}
