import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the numbered resources. Each one ships as a file named by its number alone.
 */
final class ResourceLoader {
   private static InputStream open(int id) {
      return ResourceLoader.class.getResourceAsStream("/" + id);
   }

   /**
    * The whole resource, or no bytes where there is none.
    */
   private static byte[] readAll(int id) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      try {
         InputStream in = open(id);
         byte[] buffer = new byte[4096];
         int n;
         while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
         }

         in.close();
      } catch (Exception e) {
      }

      return out.toByteArray();
   }

   static int getSize(int id) {
      return readAll(id).length;
   }

   static void read(int id, byte[] buffer, int offset) {
      byte[] data = readAll(id);
      System.arraycopy(data, 0, buffer, offset, data.length);
   }

   /**
    * Width and height from the PNG header: 8 signature bytes, the IHDR chunk's length and type,
    * then width and height.
    */
   static void readImageSize(int id, int[] size) {
      try {
         DataInputStream in = new DataInputStream(open(id));
         in.skipBytes(16);
         size[0] = in.readInt();
         size[1] = in.readInt();
         in.close();
      } catch (Exception e) {
      }
   }

   /**
    * Null where the resource is missing or can't be decoded, or memory runs out.
    */
   static Image loadImage(int id) {
      try {
         return Image.createImage(open(id));
      } catch (Throwable e) {
         return null;
      }
   }
}
