/*
 * Caches decoded images by integer key under a shared pixel budget and evicts the least recently
 * used ones. find returns the entry for a key, appending a new empty entry when none matches, and
 * creates the 1x1 placeholder on its first call. getImage, also reached through getWidth and
 * getHeight when nothing is loaded, loads the image on demand. Before loading it evicts entries by
 * their lastUsed stamps until the new image's pixels fit, and it stamps every access from
 * useCounter. usedPixels holds the sum of width times height over all loaded images.
 */
import javax.microedition.lcdui.Image;

final class CachedImage {
   int key;
   Image image;
   /**
    * Stamp taken from useCounter at the last access; among loaded entries the smallest stamp is
    * evicted first.
    */
   int lastUsed;
   static int budget = 500000;
   static Image placeholder;
   static int fallbackCount;
   static int usedPixels;
   static int useCounter;
   static CachedImage[] entries = new CachedImage[400];
   static int count;

   final int getWidth() {
      if (this.image == null) {
         return getImage().getWidth();
      }

      return this.image.getWidth();
   }

   final int getHeight() {
      if (this.image == null) {
         return getImage().getHeight();
      }

      return this.image.getHeight();
   }

   final Image getImage() {
      if (this.image != null) {
         this.lastUsed = useCounter++;
         return this.image;
      } else {
         int[] size = new int[2];
         ResourceLoader.readImageSize(this.key, size);
         // With a budget of 500000, a 400x300 image leaves 380000, and entries are evicted
         // until usedPixels is at most that.
         int available = budget - size[0] * size[1];

         while (usedPixels > available) {
            evictOldest();
         }

         this.image = ResourceLoader.loadImage(this.key);
         if (this.image == null) {
            // Loading failed: free some memory and hand out the 1x1 placeholder.
            evictToPercent(90);
            this.lastUsed = useCounter++;
            ++fallbackCount;
            return placeholder;
         }

         usedPixels += this.image.getWidth() * this.image.getHeight();
         this.lastUsed = useCounter++;
         return this.image;
      }
   }

   private static void evictToPercent(int target) {
      // With usedPixels at 200000 and a target of 90, images are dropped until at most 180000
      // pixels remain or no entries are left.
      int limit = usedPixels * target / 100;

      while (usedPixels > limit && count > 0) {
         evictOldest();
      }
   }

   private static void evictOldest() {
      int idx = -1;
      int oldest = Integer.MAX_VALUE;

      for (int i = 0; i < count; i++) {
         CachedImage e = entries[i];
         // Entries whose image is already unloaded are skipped, so the call changes nothing when
         // no image is loaded.
         if (e.image != null && e.lastUsed < oldest) {
            oldest = e.lastUsed;
            idx = i;
         }
      }

      if (idx >= 0) {
         CachedImage victim = entries[idx];
         usedPixels -= victim.image.getWidth() * victim.image.getHeight();
         victim.image = null;
         System.gc();
      }
   }

   static CachedImage find(int key) {
      if (budget < 0) {
         Runtime.getRuntime().totalMemory();
      }

      if (placeholder == null) {
         placeholder = Image.createImage(1, 1);
      }

      // Linear search; because a key gets only one entry, later calls share that entry and its
      // loaded image.
      for (int i = 0; i < count; i++) {
         CachedImage e = entries[i];
         if (e != null && e.key == key) {
            return e;
         }
      }

      CachedImage created = new CachedImage();
      created.key = key;
      entries[count++] = created;
      return created;
   }
}
