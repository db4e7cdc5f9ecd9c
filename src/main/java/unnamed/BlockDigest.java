/*
 * Base for digests over 4-byte blocks. Bytes collect in buffer and each full block goes to
 * processBlock, while byteCount keeps the total for the padding done in finish().
 */
package unnamed;

public abstract class BlockDigest {
  private byte[] buffer = new byte[4];
  private int bufferPos = 0;
  private long byteCount;

  protected BlockDigest() {
  }

  public void update(byte b) {
    this.buffer[this.bufferPos++] = b;
    if (this.bufferPos == this.buffer.length) {
      this.processBlock(this.buffer, 0);
      this.bufferPos = 0;
    }

    ++this.byteCount;
  }

  /**
   * Drains a partly filled buffer first, then hands whole blocks straight from data. The strict >
   * sends an exact last block through update(), which still processes it.
   */
  public void updateBytes(byte[] data, int offset, int length) {
    while(this.bufferPos != 0 && length > 0) {
      this.update(data[offset]);
      ++offset;
      --length;
    }

    while(length > this.buffer.length) {
      this.processBlock(data, offset);
      offset += this.buffer.length;
      length -= this.buffer.length;
      this.byteCount += this.buffer.length;
    }

    while(length > 0) {
      this.update(data[offset]);
      ++offset;
      --length;
    }

  }

  /**
   * bitLength is taken before padding. With 5 bytes it is 40; then 0x80 and two zeros complete the
   * block before processLength and finishBlock run.
   */
  public void finish() {
    long bitLength = this.byteCount << 3;
    this.update((byte)-128);

    while(this.bufferPos != 0) {
      this.update((byte)0);
    }

    this.processLength(bitLength);
    this.finishBlock();
  }

  /**
   * Clears only this class's counters and buffer; subclass state is not touched here.
   */
  public void reset() {
    this.byteCount = 0L;
    this.bufferPos = 0;

    for(int i = 0; i < this.buffer.length; ++i) {
      this.buffer[i] = 0;
    }

  }

  protected abstract void processBlock(byte[] block, int offset);

  protected abstract void processLength(long bitLength);

  protected abstract void finishBlock();
}
