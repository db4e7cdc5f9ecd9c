package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Persists a notebook: its structure, the operation on tab 0, the history, unsent and favourite
 * lists, its number, password and the time it was connected.
 * The field order in readFrom() and writeTo() must stay identical.
 */
public class PendingEntry implements Persistable {
  private final int limit = 10;
  public final Account workspace;
  public final Item operation;
  public final TransactionList history;
  public final TransactionList unsent;
  public final TransactionList favorites;
  public String number;
  public String password;
  public long connectedAt;

  public PendingEntry(Account workspace) {
    this.operation = new Item();
    this.history = new TransactionList();
    this.unsent = new TransactionList();
    this.favorites = new TransactionList();
    this.number = "";
    this.password = "";
    this.connectedAt = 0L;
    this.workspace = workspace;
  }

  /**
   * Creates its own Account so that readFrom() has an object to fill.
   */
  public PendingEntry() {
    this.operation = new Item();
    this.history = new TransactionList();
    this.unsent = new TransactionList();
    this.favorites = new TransactionList();
    this.number = "";
    this.password = "";
    this.connectedAt = 0L;
    this.workspace = new Account();
  }

  public void readFrom(DataInputStream in) throws IOException {
    this.workspace.readFrom(in);
    this.operation.readFrom(in);
    this.history.readFrom(in);
    this.unsent.readFrom(in);
    this.favorites.readFrom(in);
    this.number = in.readUTF();
    this.password = in.readUTF();
    this.connectedAt = in.readLong();
  }

  public void writeTo(DataOutputStream out) throws IOException {
    this.workspace.writeTo(out);
    this.operation.writeTo(out);
    this.history.writeTo(out);
    this.unsent.writeTo(out);
    this.favorites.writeTo(out);
    out.writeUTF(this.number);
    out.writeUTF(this.password);
    out.writeLong(this.connectedAt);
  }

  /**
   * Passes a fixed cap of 10 to the history list.
   */
  public void addToHistory(Object item) {
    this.history.insertLimited(item, this.limit);
  }
}
