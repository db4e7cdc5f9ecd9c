package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Persistable animation data: key frames by frame index, sprites by key, and each sprite's encoded
 * image bytes under the same key.
 */
public class Animation implements Persistable {
  public String name = "";
  public float scale = 0;
  public boolean animated = true;

  /** Map of key frames. Key = Integer, Value = FrameEntry. */
  public Hashtable keyframes = new Hashtable();

  /** Map of sprites. Key = Integer, Value = Sprite. */
  public Hashtable sprites = new Hashtable();

  /** Encoded image bytes. Key = Integer, Value = byte[]. */
  public Hashtable imageData = new Hashtable();

  public Animation() {
  }

  /**
   * Reads the compact layout below. An IOException is printed and swallowed, so a short array
   * leaves only the fields read before it.
   */
  public Animation(byte[] data) {
    try {
      readData(new ByteArrayInputStream(data));
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * The compact layout has no name, and each sprite's image bytes follow its position inline.
   * Images are not decoded here.
   */
  private void readData(InputStream in) throws IOException {
    DataInputStream din = new DataInputStream(in);

    scale = din.readFloat();
    animated = din.readBoolean();

    int count = din.readInt();

    for (int i = 0; i < count; i++) {
      int frame = din.readInt();
      long delay = din.readLong();
      int[] spriteIds = new int[din.readInt()];

      for (int j = 0; j < spriteIds.length; j++) {
        spriteIds[j] = din.readInt();
      }

      addKeyframe(frame, delay, spriteIds);
    }

    count = din.readInt();

    for (int i = 0; i < count; i++) {
      int key = din.readInt();
      int posX = din.readInt();
      int posY = din.readInt();
      byte[] data = new byte[din.readInt()];
      din.readFully(data);

      // The sprite starts without an image. Its bytes are kept in imageData so that writeTo() still
      // emits them.
      addSprite(key, posX, posY, null);
      imageData.put(new Integer(key), data);
    }
  }

  /**
   * The field order must match writeTo(): name, scale, animated, key frames, image bytes, sprites.
   * Image bytes come before sprites so each sprite can find its bytes by key.
   */
  public void readFrom(DataInputStream in) throws IOException {
    name = in.readUTF();
    scale = in.readFloat();
    animated = in.readBoolean();

    int size = in.readInt();

    for (int i = 0; i < size; i++) {
      int frame = in.readInt();
      long delay = in.readLong();
      int[] spriteIds = new int[in.readInt()];

      for (int j = 0; j < spriteIds.length; j++) {
        spriteIds[j] = in.readInt();
      }

      addKeyframe(frame, delay, spriteIds);
    }

    int imageDataSize = in.readInt();

    for (int i = 0; i < imageDataSize; i++) {
      int key = in.readInt();
      byte[] data = new byte[in.readInt()];
      in.readFully(data);

      imageData.put(new Integer(key), data);
    }

    int spritesSize = in.readInt();

    for (int i = 0; i < spritesSize; i++) {
      int key = in.readInt();
      int posX = in.readInt();
      int posY = in.readInt();

      // Every sprite key needs an imageData entry read above. Otherwise data is null and
      // data.length throws.
      byte[] data = (byte[]) imageData.get(new Integer(key));

      addSprite(key, posX, posY, Image.createImage(data, 0, data.length));
    }
  }

  /**
   * Hashtable enumeration order is unspecified, so entry order in the output can vary. readFrom()
   * rebuilds each table by key, so that order does not matter.
   */
  public void writeTo(DataOutputStream out) throws IOException {
    out.writeUTF(name);
    out.writeFloat(scale);
    out.writeBoolean(animated);

    out.writeInt(keyframes.size());

    for (Enumeration e = keyframes.keys(); e.hasMoreElements();) {
      int key = ((Integer) e.nextElement()).intValue();
      FrameEntry keyframe = (FrameEntry) keyframes.get(new Integer(key));

      out.writeInt(key);
      out.writeLong(keyframe.delay);

      int len = keyframe.ids.length;
      out.writeInt(len);

      for (int j = 0; j < len; j++) {
        out.writeInt(keyframe.ids[j]);
      }
    }

    out.writeInt(imageData.size());

    for (Enumeration e = imageData.keys(); e.hasMoreElements();) {
      int key = ((Integer) e.nextElement()).intValue();
      out.writeInt(key);

      byte[] image = (byte[]) imageData.get(new Integer(key));

      int size = image.length;
      out.writeInt(size);
      out.write(image, 0, size);
    }

    out.writeInt(sprites.size());

    // Only the position is written per sprite. Its image is restored from imageData under the same
    // key.
    for (Enumeration e = sprites.keys(); e.hasMoreElements();) {
      int key = ((Integer) e.nextElement()).intValue();
      out.writeInt(key);

      Sprite sprite = (Sprite) sprites.get(new Integer(key));

      out.writeInt(sprite.x);
      out.writeInt(sprite.y);
    }
  }

  private void addSprite(int key, int posX, int posY, Image image) {
    sprites.put(new Integer(key), new Sprite(this, posX, posY, image));
  }

  /**
   * A repeated frame index replaces the earlier entry, so the table holds the last one read.
   */
  private void addKeyframe(int frameIdx, long delay, int[] spriteIds) {
    keyframes.put(new Integer(frameIdx), new FrameEntry(this, delay, spriteIds));
  }
}
