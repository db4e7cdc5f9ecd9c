/*
 * Keeps a list of movie bookmarks and a log of view events, persisted together with a window size,
 * while each movie's Animation data lives separately in a RecordStorage keyed by bookmark name.
 * addMovie creates both the bookmark and the stored animation, removeMovie deletes both after a
 * case-insensitive name match, and loadMovie reads an animation back by key. addView appends to
 * the log and stamps the matching bookmark's lastViewed, which getPreferredMovie ranks on.
 * serializeViews exports only the log, in a layout separate from readFrom/writeTo.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class MveStore implements Persistable {

    /**
     * Persisted as the first two ints of the stream; setSize changes both together.
     */
    public int windowWidth = 200;
    public int windowHeight = 180;

    /**
     * movies holds Bookmark objects and views holds ViewEntry objects, each created with this
     * store as its owner.
     */
    private final Vector movies = new Vector();
    private final Vector views = new Vector();
    /**
     * Opened once in the constructor under the store name "movie"; every load, save and remove
     * goes through it.
     */
    private RecordStorage store;

    public MveStore() {
        try {
            store = new RecordStorage("movie");
        } catch (StorageException e) {
        }
    }

    /**
     * Layout is width, height, then count-prefixed bookmarks and count-prefixed view entries,
     * matching writeTo. Each list is cleared before refilling so a repeated read replaces it.
     */
    public void readFrom(DataInputStream in) throws IOException {
        windowWidth = in.readInt();
        windowHeight = in.readInt();

        int count = in.readInt();
        movies.removeAllElements();
        for (int i = 0; i < count; i++) {
            Bookmark bookmark = new Bookmark(this);
            bookmark.read(in);
            movies.addElement(bookmark);
        }

        count = in.readInt();
        views.removeAllElements();
        for (int i = 0; i < count; i++) {
            ViewEntry view = new ViewEntry(this);
            view.readFrom(in);
            views.addElement(view);
        }
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(windowWidth);
        out.writeInt(windowHeight);

        int count = movies.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            ((Bookmark) movies.elementAt(i)).write(out);
        }

        count = views.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            ((ViewEntry) views.elementAt(i)).writeTo(out);
        }
    }

    public boolean hasMovies() {
        boolean result = false;
        if (movies.size() > 0) {
            result = true;
        }
        return result;
    }

    /**
     * name is the storage key, which addMovie sets to the bookmark key; a new Animation is passed
     * to load and the result is cast to Animation.
     */
    public Animation loadMovie(String name) throws StorageException {
        return (Animation) store.load(name, new Animation());
    }

    /**
     * A kind-1 bookmark replaces a kind-0 one, never the reverse. Among equal kinds, the
     * smaller lastViewed wins. Since addView sets lastViewed to view time and new bookmarks start at
     * 0, the least recently viewed is chosen. Returns null with no bookmarks.
     */
    public String getPreferredMovie() {
        Bookmark bookmark = null;
        int count = movies.size();
        for (int i = 0; i < count; i++) {
            Bookmark b = (Bookmark) movies.elementAt(i);
            if (bookmark == null) {
                bookmark = b;
            } else if (bookmark.kind == 0 && b.kind == 1) {
                bookmark = b;
            } else if (bookmark.kind == b.kind && b.lastViewed < bookmark.lastViewed) {
                bookmark = b;
            }
        }
        if (bookmark != null) {
            return bookmark.name;
        } else {
            return null;
        }
    }

    /**
     * The bookmark and the storage record use key, while name goes only into the animation.
     * lastViewed 0 ranks the bookmark ahead of viewed ones with the same kind.
     */
    public void addMovie(String key, int kind, byte[] data, String name) throws StorageException {
        Bookmark bookmark = new Bookmark(this);
        bookmark.name = key;
        bookmark.kind = kind;
        bookmark.lastViewed = 0;
        movies.addElement(bookmark);

        Animation animation = new Animation(data);
        animation.name = name;
        store.save(key, animation);
    }

    public void removeMovie(String name) throws StorageException {
        String removedKey = null;
        int count = movies.size();
        for (int i = 0; i < count; i++) {
            Bookmark bookmark = (Bookmark) movies.elementAt(i);
            // Only the first case-insensitive match is removed, and storage is cleared under the
            // bookmark's own spelling, not the argument's.
            if (bookmark.name.equalsIgnoreCase(name)) {
                removedKey = bookmark.name;
                movies.removeElementAt(i);
                break;
            }
        }

        // When no bookmark matched, storage is left untouched.
        if (removedKey != null) {
            store.remove(removedKey);
        }
    }

    /**
     * Every view is logged, even for names with no bookmark. A matching bookmark gets lastViewed =
     * now, and the entry is flagged isSystem when the bookmark's kind is 0.
     */
    public void addView(String movieName) {
        long now = new Date().getTime();
        ViewEntry entry = new ViewEntry(this, movieName, now);
        views.addElement(entry);

        int count = movies.size();
        for (int i = 0; i < count; i++) {
            Bookmark bookmark = (Bookmark) movies.elementAt(i);
            if (bookmark.name.equalsIgnoreCase(movieName)) {
                bookmark.lastViewed = now;
                entry.isSystem = bookmark.kind == 0;
                break;
            }
        }
    }

    /**
     * Only the log is emptied; bookmark lastViewed times are kept.
     */
    public void clearViews() {
        views.removeAllElements();
    }

    /**
     * Only bookmarks with kind 1 are listed.
     */
    public Vector getListedNames() {
        Vector names = new Vector();
        int count = movies.size();
        for (int i = 0; i < count; i++) {
            Bookmark bookmark = (Bookmark) movies.elementAt(i);
            if (bookmark.kind == 1) {
                names.addElement(bookmark.name);
            }
        }

        return names;
    }

    /**
     * Format is an int count, then for each entry a UTF name, a long time and a boolean isSystem.
     * DataOutputStream has no buffer of its own, so toByteArray already holds every byte written.
     */
    public byte[] serializeViews() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);

        int count = views.size();
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            ViewEntry entry = (ViewEntry) views.elementAt(i);
            out.writeUTF(entry.name);
            out.writeLong(entry.time);
            out.writeBoolean(entry.isSystem);
        }

        return stream.toByteArray();
    }

    public void setSize(int width, int height) {
        this.windowWidth = width;
        this.windowHeight = height;
    }
}
