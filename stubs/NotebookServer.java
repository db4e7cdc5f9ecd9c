// Stands in for the notebook server, which cannot be had: serves the notebooks of a text file on loopback.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import unnamed.Account;
import unnamed.DataSource;
import unnamed.ResourceSource;
import unnamed.Subcategory;

/**
 * Usage: java -cp target/classes stubs/NotebookServer.java PORT [NOTEBOOKS_FILE]. The notebooks
 * file (default stubs/notebooks.txt) documents its own format. Received records are kept in memory.
 */
public class NotebookServer {

    private static class Notebook {
        String password;
        final Account account = new Account();
        final Map<Integer, Subcategory> currencies = new LinkedHashMap<>();
        final Map<Integer, Float> rates = new HashMap<>();
        final Map<Integer, Float> openings = new HashMap<>();
    }

    /** An HTTP status replied with no body. */
    private static class Status extends RuntimeException {
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final HttpServer server;
    private Map<String, Notebook> notebooks;
    /** Records as received (RC4 bytes, MD5 dropped), by notebook number. */
    private final Map<String, Vector<byte[]>> kept = new HashMap<>();

    public static void main(String[] args) throws IOException {
        NotebookServer s = new NotebookServer(args.length > 1 ? args[1] : "stubs/notebooks.txt", Integer.parseInt(args[0]));
        System.out.println("NotebookServer on http://127.0.0.1:" + s.getPort());
    }

    /** Port 0 takes a free port. */
    public NotebookServer(String notebooksFile, int port) throws IOException {
        load(notebooksFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records kept for a notebook, decrypted, in the order they arrived. */
    public synchronized Vector<byte[]> records(String number) throws Exception {
        Vector<byte[]> plain = new Vector<>();
        for (byte[] r : kept.getOrDefault(number, new Vector<>())) {
            plain.add(rc4(notebooks.get(number).password, r));
        }
        return plain;
    }

    /** Replaces the notebooks with those of the file; kept records stay. */
    @SuppressWarnings("unchecked")
    public synchronized void load(String notebooksFile) throws IOException {
        Map<String, Notebook> read = new HashMap<>();
        Notebook nb = null;
        String text = "";
        for (String line : Files.readAllLines(Paths.get(notebooksFile), StandardCharsets.UTF_8)) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) {
                continue;
            }
            try {
                String kind = t.split("\\s+")[0];
                String[] f = t.split("\\s+", kind.equals("account") ? 7 : kind.equals("notebook") ? 3 : 4);
                if (kind.equals("notebook")) {
                    nb = new Notebook();
                    nb.password = f[2];
                    read.put(f[1], nb);
                    text = "";
                    nb.account.expenseCategory = new ResourceSource();
                    nb.account.incomeCategory = new ResourceSource();
                    nb.account.balanceCategory = new ResourceSource();
                } else if (kind.equals("currency")) {
                    nb.currencies.put(Integer.valueOf(f[1]), new Subcategory(Integer.parseInt(f[1]), f[3]));
                    nb.rates.put(Integer.valueOf(f[1]), Float.valueOf(f[2]));
                } else if (kind.equals("account")) {
                    DataSource d = new DataSource();
                    d.id = Integer.parseInt(f[1]);
                    d.kind = Arrays.asList("bank", "cash").indexOf(f[2]);
                    if (d.kind < 0) {
                        throw new IllegalArgumentException(f[2]);
                    }
                    d.currency = nb.currencies.get(Integer.valueOf(f[3]));
                    for (String c : f[5].split(",")) {
                        d.currencies.addElement(nb.currencies.get(Integer.valueOf(c)));
                    }
                    d.name = f[6];
                    nb.account.items.addElement(d);
                    nb.openings.put(d.id, Float.valueOf(f[4]));
                } else if (kind.equals("sub")) {
                    DataSource parent = nb.account.findAccount(Integer.parseInt(f[2]));
                    DataSource d = new DataSource();
                    d.id = Integer.parseInt(f[1]);
                    d.name = f[3];
                    d.kind = parent.kind;
                    d.currency = parent.currency;
                    d.currencies.addAll(parent.currencies);
                    d.parentId = d.overrideId = parent.id;
                    parent.children.addElement(d);
                } else {
                    ResourceSource node = new ResourceSource();
                    node.id = Integer.parseInt(f[1]);
                    node.name = f[3];
                    Account a = nb.account;
                    ResourceSource root = kind.equals("expense") ? a.expenseCategory : kind.equals("income") ? a.incomeCategory
                            : kind.equals("balance") ? a.balanceCategory : null;
                    find(root, Integer.parseInt(f[2])).children.addElement(node);
                }
                text += t + "\n";
                nb.account.version = Integer.toHexString(text.hashCode());
            } catch (RuntimeException e) {
                throw new IOException("bad line in " + notebooksFile + ": " + t, e);
            }
        }
        notebooks = read;
    }

    /** The node with this id under node, node itself included; null if none. */
    private static ResourceSource find(ResourceSource node, int id) {
        if (node.id == id) {
            return node;
        }
        for (Object child : node.children) {
            ResourceSource found = find((ResourceSource) child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] lines = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("\r?\n", -1);
            String path = ex.getRequestURI().getPath();
            byte[] reply;
            synchronized (this) {
                if (path.equals("/connect")) {
                    reply = connect(lines);
                } else if (path.equals("/send")) {
                    reply = send(lines);
                } else if (path.equals("/balances")) {
                    reply = balances(lines);
                } else {
                    throw new Status(404);
                }
            }
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
        } catch (Status s) {
            ex.sendResponseHeaders(s.code, -1);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        }
        ex.close();
    }

    private byte[] connect(String[] lines) throws Exception {
        Notebook nb = notebooks.get(line(lines, 0));
        if (nb == null || !nb.password.equals(line(lines, 1))) {
            throw new Status(403);
        }
        if (nb.account.version.equals(line(lines, 2))) {
            throw new Status(304);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        nb.account.writeTo(new DataOutputStream(bytes));
        return rc4(nb.password, bytes.toByteArray());
    }

    /** Every line must hold a good record, else nothing is kept. */
    private byte[] send(String[] lines) throws Exception {
        Vector<String> numbers = new Vector<>();
        Vector<byte[]> records = new Vector<>();
        for (String line : lines) {
            if (line.isEmpty()) {
                continue;
            }
            try {
                String[] f = line.split(" ");
                Notebook nb = notebooks.get(f[0]);
                byte[] raw = Base64.getDecoder().decode(f[2]);
                byte[] rec = Arrays.copyOf(raw, raw.length - 16);
                byte[] md5 = MessageDigest.getInstance("MD5").digest(rec);
                if (f.length != 3 || !Arrays.equals(md5, Arrays.copyOfRange(raw, rec.length, raw.length))
                        || !valid(nb, new DataInputStream(new ByteArrayInputStream(rc4(nb.password, rec))))) {
                    throw new Status(400);
                }
                numbers.add(f[0]);
                records.add(rec);
            } catch (Exception e) {
                throw new Status(400);
            }
        }
        for (int i = 0; i < records.size(); i++) {
            kept.computeIfAbsent(numbers.get(i), k -> new Vector<>()).add(records.get(i));
        }
        return new byte[8];
    }

    /** Reads the record as Item.serialize writes it. */
    private static boolean valid(Notebook nb, DataInputStream in) throws IOException {
        char recordType = in.readChar();
        DataSource account = nb.account.findAccount(in.readInt());
        int currency = in.readInt();
        int category = in.readInt();
        in.readFully(new byte[in.readByte()]);
        in.readLong();
        in.readByte();
        in.readInt();
        in.readUTF();
        int type = in.readInt();
        int accountCurrency = in.readInt();
        int statId = in.readInt();
        ResourceSource tree = type == 0 ? nb.account.expenseCategory : type == 1 ? nb.account.incomeCategory : null;
        return recordType == 1 && account != null && tree != null && category != tree.id && find(tree, category) != null
                && nb.rates.containsKey(currency) && nb.rates.containsKey(accountCurrency)
                && nb.openings.containsKey(statId) && in.available() == 0;
    }

    private byte[] balances(String[] lines) throws Exception {
        String number = line(lines, 0);
        Notebook nb = notebooks.get(number);
        if (nb == null) {
            throw new Status(403);
        }
        if (!nb.account.version.equals(line(lines, 1))) {
            throw new Status(204);
        }
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        nb.account.writeTo(h);
        h.writeInt(nb.account.items.size());
        for (Object o : nb.account.items) {
            DataSource d = (DataSource) o;
            h.writeInt(d.id);
            h.writeUTF(d.name);
            h.writeFloat(nb.openings.get(d.id));
            h.writeUTF(d.currency.name);
        }
        byte[] block = rc4(nb.password, head.toByteArray());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(block.length);
        out.write(block);
        out.writeLong(0);
        out.writeInt(nb.currencies.keySet().stream().mapToInt(Integer::intValue).max().orElse(0));
        out.writeInt(nb.currencies.size());
        for (Integer id : nb.currencies.keySet()) {
            out.writeInt(id);
            out.writeFloat(nb.rates.get(id));
        }
        Vector<byte[]> records = kept.getOrDefault(number, new Vector<>());
        out.writeInt(records.size());
        for (byte[] r : records) {
            out.writeInt(r.length);
            out.write(r);
        }
        return bytes.toByteArray();
    }

    private static String line(String[] lines, int i) {
        return i < lines.length ? lines[i] : "";
    }

    private static byte[] rc4(String password, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("ARCFOUR");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return c.doFinal(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }
}
