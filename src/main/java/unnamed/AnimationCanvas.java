/*
 * Plays a stored sprite animation on a game canvas from a background thread. The constructor opens
 * record storage, loads the persisted MveStore or saves a new one, seeds it from the bundled
 * /anim.st resource when it holds no movies, sizes it to the canvas and starts the drawing thread.
 * That thread blocks on lock until resume() sets animating, then loads the preferred movie and
 * draws its keyframes until stop() clears the flag or the movie is not animated. restoreState and
 * saveState exchange byte blobs with callers and change the store's movies and views.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class AnimationCanvas extends GameCanvas implements Runnable {
	
	private MveStore store=null;
	private final Object lock=new Object();
    public Boolean started=new Boolean(false);
    private boolean finished=false;
    /**
     * The drawing thread reads this in its inner loop without holding lock, so volatile makes a
     * change from stop() or resume() on another thread visible there.
     */
    private volatile boolean animating=false;
    
    private RecordStorage storage;
	
	private static final String MVE_KEY="mainMveDB";

	public AnimationCanvas() {
		super(true);
		
		try {
			this.storage = new RecordStorage("mMvDB");
			this.store=new MveStore();
			// On first run the new empty store is saved under MVE_KEY; otherwise the persisted
			// copy replaces it.
			if (!this.storage.contains(MVE_KEY)) {
				this.storage.save(MVE_KEY, this.store);
			} else {
				this.store = (MveStore)this.storage.load(MVE_KEY, this.store);
			}
			// An empty store is seeded with the whole /anim.st resource, read in 4096-byte chunks,
			// as a movie named sysMve.
			if (!this.store.hasMovies()) {
				InputStream is=getClass().getResourceAsStream("/anim.st");
				byte buf[]=new byte[4096];
				ByteArrayOutputStream resourceBytes=new ByteArrayOutputStream();
				int count;
				while ((count=is.read(buf))>0) {
					resourceBytes.write(buf, 0, count);
				}
				resourceBytes.flush();
				this.store.addMovie("sysMve", 0, resourceBytes.toByteArray(), "");
				resourceBytes.close();
				is.close();
			}
            this.store.setSize(getWidth(), getHeight());
            startAnimation();
		} catch (StorageException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Reads an int count of movie names to remove, each as UTF, then an int length and, if
	 * positive, that many movie bytes followed by the UTF name to add with 1 as its second
	 * argument. Views are then cleared and the store is saved under MVE_KEY; any failure is
	 * rethrown unchecked.
	 */
	public void restoreState(byte data[]) {
		try {
			DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
			int depend_len=dis.readInt();
			for (int i=0;i<depend_len;i++) {
				String name=dis.readUTF();
				this.store.removeMovie(name);
			}
			int len=dis.readInt();
			if (len>0) {
				// A length larger than what the stream still buffers is rejected before the array
				// is allocated.
				if (len>dis.available()) {
					throw new IOException("Invalid length: "+len);
				}
				byte movieData[]=new byte[len];
				dis.readFully(movieData);
				String name=dis.readUTF();
				this.store.addMovie(name, 1, movieData, "");
			}
			this.store.clearViews();
			this.storage.save(MVE_KEY, this.store);
		} catch (Throwable th) {
			throw rethrow(th);
		}
	}
	
	/**
	 * Writes the UTF name, the store's window width and height, the serialized views prefixed by
	 * their length, then an int count and each listed name as UTF.
	 */
	public byte[] saveState(String name) {
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(bos);
			
			dos.writeUTF(name);
			
			dos.writeInt(this.store.windowWidth);
			dos.writeInt(this.store.windowHeight);
			
			byte[] views=this.store.serializeViews();
			dos.writeInt(views.length);
			dos.write(views);
			
			Vector names=this.store.getListedNames();
			int size=names.size();
			dos.writeInt(size);
			for (int i=0;i<size;i++) {
				dos.writeUTF((String)names.elementAt(i));
			}
			
			return bos.toByteArray();
		} catch(Throwable th) {
			throw rethrow(th);
		}
	}
	
	public void run() {
		Graphics gFront = this.getGraphics();
        Animation animation=null;
        int w=this.getWidth();
        int h=this.getHeight();
    	int index=0;
        int xOff = 0, yOff = 0;
        
        while (!finished) {
            synchronized (this.lock) {
                try {
					while (!this.animating) {
						this.lock.wait();
					}
				} catch (InterruptedException e) {}
				// Each wake-up starts the preferred movie from frame 0 and records a view of it;
				// if loading fails, animating is cleared so the outer loop waits again.
				animation=null;
	    		index=0;
				try {
					String s=this.store.getPreferredMovie();
					animation=this.store.loadMovie(s);
					this.store.addView(s);
				} catch (StorageException e1) {
					this.animating=false;
					continue;
				}
	    		int frameCount=animation.keyframes.size();
	    		Sprite firstSprite=(Sprite)animation.sprites.get(new Integer(0));
	        	// Every sprite is shifted by these offsets to center the first sprite's image; on
	        	// a 240-pixel-wide canvas with a 100-pixel-wide image the argument is (240-100)/2
	        	// = 70.
	        	xOff=Geometry.round((w-firstSprite.image.getWidth())/2);
	        	yOff=Geometry.round((h-firstSprite.image.getHeight())/2);
                while (this.animating) {
                    if (animation==null) continue;
                    // Keyframes are keyed by Integer frame index; the listed sprite ids are drawn
                    // in order, so later ids paint over earlier ones.
                    FrameEntry fe=(FrameEntry)animation.keyframes.get(new Integer(index));
                    for (int i=0;i<fe.ids.length;i++) {
                    	Sprite sprite=(Sprite)animation.sprites.get(new Integer(fe.ids[i]));
                    	gFront.drawImage(sprite.image, sprite.x+xOff, sprite.y+yOff, Graphics.TOP|Graphics.LEFT);
                    }
                    flushGraphics();
                    // The index wraps by frameCount so animated movies loop; a movie not marked
                    // animated shows its first frame once and then clears animating.
                    index++;
	    			index%=frameCount;
	    			if (!animation.animated) {
	    				this.animating=false;
	    				break;
	    			}
                    try {
                    	Thread.sleep((int)fe.delay);
                    } catch (InterruptedException ee) {
                        ee.printStackTrace();
                    }
                }
            }
        }
	}

	/**
	 * Only clears the flag; the drawing thread leaves its inner loop after the current frame and
	 * then blocks on lock until resume().
	 */
	public synchronized void stop() {
        this.animating = false;
    }
	
    public void resume() {
        synchronized (this.lock) {
            this.animating = true;
            this.lock.notify();
        }
    }
    
    /**
     * started turns true once the thread is launched, and later calls then do nothing.
     */
    public void startAnimation() {
        synchronized (this.started) {
            if (!this.started) {
                this.started=new Boolean(true);
                new Thread(this).start();
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
