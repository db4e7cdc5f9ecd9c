package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Persists an account, a snapshot item, three transaction lists and title, author and timestamp.
 * The field order in readFrom() and writeTo() must stay identical.
 */
public class PendingEntry implements Persistable {
  private final int limit = 10;
  public final Account workspace;
  public final Item snapshot;
  public final TransactionList pending;
  public final TransactionList completed;
  public final TransactionList archived;
  public String title;
  public String author;
  public long timestamp;

  public PendingEntry(Account workspace) {
    this.snapshot = new Item();
    this.pending = new TransactionList();
    this.completed = new TransactionList();
    this.archived = new TransactionList();
    this.title = "";
    this.author = "";
    this.timestamp = 0L;
    this.workspace = workspace;
  }

  /**
   * Creates its own Account so that readFrom() has an object to fill.
   */
  public PendingEntry() {
    this.snapshot = new Item();
    this.pending = new TransactionList();
    this.completed = new TransactionList();
    this.archived = new TransactionList();
    this.title = "";
    this.author = "";
    this.timestamp = 0L;
    this.workspace = new Account();
  }

  public void readFrom(DataInputStream in) throws IOException {
    this.workspace.readFrom(in);
    this.snapshot.readFrom(in);
    this.pending.readFrom(in);
    this.completed.readFrom(in);
    this.archived.readFrom(in);
    this.title = in.readUTF();
    this.author = in.readUTF();
    this.timestamp = in.readLong();
  }

  public void writeTo(DataOutputStream out) throws IOException {
    this.workspace.writeTo(out);
    this.snapshot.writeTo(out);
    this.pending.writeTo(out);
    this.completed.writeTo(out);
    this.archived.writeTo(out);
    out.writeUTF(this.title);
    out.writeUTF(this.author);
    out.writeLong(this.timestamp);
  }

  /**
   * Passes a fixed cap of 10 to the pending list.
   */
  public void enqueue(Object item) {
    this.pending.insertLimited(item, this.limit);
  }
}
