/*
 * Bookmark record with a name, a kind and a last-viewed time, written and read in the order name,
 * kind, lastViewed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class Bookmark {
  private final MveStore owner;
  public String name;
  public int kind;
  public long lastViewed;

  public Bookmark(MveStore owner) {
    this.owner = owner;
  }

  /**
   * A null name makes writeUTF throw NullPointerException.
   */
  public void write(DataOutputStream out) throws IOException {
    out.writeUTF(this.name);
    out.writeInt(this.kind);
    out.writeLong(this.lastViewed);
  }

  public void read(DataInputStream in) throws IOException {
    this.name = in.readUTF();
    this.kind = in.readInt();
    this.lastViewed = in.readLong();
  }
}
