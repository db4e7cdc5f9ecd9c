/*
 * Objects that write themselves to a data stream and read themselves back from one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
    void readFrom(DataInputStream in) throws IOException;

    void writeTo(DataOutputStream out) throws IOException;
}
