/*
 * Checks CachedImage's pixel-counted cache on the headless game: loading, least-recently-used
 * eviction against the budget, and the placeholder for a missing image. The cache's counters are
 * static, so each test first zeroes them and sets a fresh budget.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class CachedImageTest {
   @Before
   public void emptyCache() {
      NoryTest.start();
      CachedImage.count = 0;
      CachedImage.usedPixels = 0;
      CachedImage.budget = 500000;
   }

   @Test
   public void loadsAndCountsAnImage() {
      CachedImage entry = CachedImage.find(0);
      Image image = entry.getImage();
      assertEquals(240, image.getWidth());
      assertEquals(320, image.getHeight());
      assertEquals(240 * 320, CachedImage.usedPixels);
      assertSame(entry, CachedImage.find(0));
      assertSame(image, entry.getImage());
   }

   @Test
   public void evictsTheLeastRecentlyUsed() {
      // Room for exactly three 240 by 320 images. Touching the first again at the end leaves the
      // second as least recently used when a fourth one loads.
      CachedImage.budget = 3 * 240 * 320;
      CachedImage first = CachedImage.find(0);
      CachedImage second = CachedImage.find(1);
      CachedImage third = CachedImage.find(2);
      first.getImage();
      second.getImage();
      third.getImage();
      first.getImage();
      CachedImage.find(3).getImage();
      assertNull(second.image);
      assertNotNull(first.image);
      assertNotNull(third.image);
      assertEquals(3 * 240 * 320, CachedImage.usedPixels);
   }

   @Test
   public void missingImageGivesThePlaceholder() {
      int fallbacks = CachedImage.fallbackCount;
      Image image = CachedImage.find(8).getImage();
      assertSame(CachedImage.placeholder, image);
      assertEquals(1, image.getWidth());
      assertEquals(fallbacks + 1, CachedImage.fallbackCount);
      // Size is read from the entry without calling getImage, and resource 9 is expected to
      // measure 1 by 1 as well.
      assertEquals(1, CachedImage.find(9).getWidth());
      assertEquals(1, CachedImage.find(9).getHeight());
   }
}
