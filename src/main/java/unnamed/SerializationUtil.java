/*
 * Reads and writes a tagged binary encoding of values over Data streams. writeObject emits a
 * marker byte 1 and a null flag, then for non-null values a type code from 0 to 30 and its
 * payload, recursing into object arrays, Hashtable and Vector contents; readObject consumes the
 * same layout and rebuilds the value. Persistable types travel by class name, are resolved through
 * persistableClass and rebuilt with their no-argument constructor before readFrom fills them. Both
 * directions rethrow any failure unchecked through rethrow, so callers can get an IOException
 * without a throws clause.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class SerializationUtil {
	
	private SerializationUtil() {
		
	}
	
	/**
	 * Branch order decides the code: Persistable is tested before Persistable[], which precedes
	 * the general Object[] case, and String[] is excluded there so that it reaches code 30.
	 * Reference arrays of other element types take code 2 and write each element as a full nested
	 * value.
	 */
	public static void writeObject(Object obj, DataOutputStream dos) {
		try {
			dos.writeByte(1);
			boolean isNull=obj==null;
			dos.writeBoolean(isNull);
			if (isNull) {
				return;
			}
			if (obj instanceof Persistable) {
				// Code 0 stores the runtime class name before the object's own writeTo data;
				// readObject instantiates that class reflectively, so it needs an accessible
				// no-argument constructor.
				dos.writeByte(0);
				dos.writeUTF(obj.getClass().getName());
				((Persistable)obj).writeTo(dos);
			} else 
				if (obj instanceof Persistable[]) {
					// Code 1 records the element class name taken from the array class name: for
					// [Lunnamed.Item; the last [ is at 0, and substring(2, length-1) drops the [L
					// and the ; to give unnamed.Item. The reader skips this name.
					dos.writeByte(1);
					String fqname=obj.getClass().getName();
					int bracket=fqname.lastIndexOf('[');
					dos.writeUTF(fqname.substring(bracket+2, fqname.length()-1));
					Persistable a[]=(Persistable[])obj;
					int len=a.length;
					dos.writeInt(len);
					// Each element is preceded by a class code: -1 for null, 0 followed by the
					// class name the first time a class appears (it then takes the next code,
					// counting from 1), or that earlier code afterwards. Elements A, A, B, A write
					// 0 "A", 1, 0 "B", 1, and each non-null one is followed by its writeTo data.
					Hashtable cmap=new Hashtable();
					byte last_code=0;
					Class last=null;
					byte ccounter=0;
					for (int i=0;i<len;i++) {
						Persistable x=a[i];
						if (x==null) {
							dos.writeByte(-1);
							continue;
						}
						Class t=x.getClass();
						// last skips the table lookup for runs of the most recently registered
						// class.
						if (t==last) {
							dos.writeByte(last_code);
						} else {
							Byte code=(Byte)cmap.get(t);
							if (code!=null) {
								dos.writeByte(code.byteValue());
							} else {
								dos.writeByte(0);
								ccounter++;
								dos.writeUTF(t.getName());
								last=t;
								last_code=ccounter;
								cmap.put(t, new Byte(last_code));
							}
						}
						x.writeTo(dos);
					}
				} else
					if (obj instanceof Object[] && !(obj instanceof String[])) {
						// Code 2 writes the length and then each element through writeObject, so
						// every element carries its own marker, null flag and type.
						dos.writeByte(2);
						Object a[]=(Object[])obj;
						dos.writeInt(a.length);
						for (int i=0;i<a.length;i++) {
							SerializationUtil.writeObject(a[i], dos);
						}
					} else
						if (obj instanceof Byte) {
							dos.writeByte(3);
							dos.writeByte(((Byte)obj).byteValue());
						} else
							if (obj instanceof Short) {
								dos.writeByte(4);
								dos.writeShort(((Short)obj).shortValue());
							} else
								if (obj instanceof Integer) {
									dos.writeByte(5);
									dos.writeInt(((Integer)obj).intValue());
								} else
									if (obj instanceof Long) {
										dos.writeByte(6);
										dos.writeLong(((Long)obj).longValue());
									} else
										if (obj instanceof Float) {
											dos.writeByte(7);
											dos.writeFloat(((Float)obj).floatValue());
										} else
											if (obj instanceof Double) {
												dos.writeByte(8);
												dos.writeDouble(((Double)obj).doubleValue());
											} else
												if (obj instanceof String) {
													dos.writeByte(9);
													dos.writeUTF((String)obj);
												} else
													if (obj instanceof StringBuffer) {
														dos.writeByte(10);
														dos.writeUTF(((StringBuffer)obj).toString());
													} else
														if (obj instanceof Character) {
															dos.writeByte(11);
															dos.writeChar(((Character)obj).charValue());
														} else
															if (obj instanceof Boolean) {
																dos.writeByte(12);
																dos.writeBoolean(((Boolean)obj).booleanValue());
															} else
																if (obj instanceof Date) {
																	dos.writeByte(13);
																	dos.writeLong(((Date)obj).getTime());
																} else
																	if (obj instanceof Calendar) {
																		// Calendar keeps only its instant in milliseconds;
																		// the reader places it in Calendar.getInstance(), so
																		// other calendar settings come from there.
																		dos.writeByte(14);
																		dos.writeLong(((Calendar)obj).getTime().getTime());
																	} else
																		if (obj instanceof Random) {
																			// Only the tag is written; the reader returns a
																			// fresh Random, so neither seed nor state is kept.
																			dos.writeByte(15);
																		} else
																			if (obj instanceof Hashtable) {
																				// Entries are written as key then value, each a full
																				// nested value, in the order keys() returns them.
																				dos.writeByte(16);
																				Hashtable h=(Hashtable)obj;
																				dos.writeInt(h.size());
																				Enumeration e=h.keys();
																				while (e.hasMoreElements()) {
																					Object k=e.nextElement();
																					SerializationUtil.writeObject(k, dos);
																					SerializationUtil.writeObject(h.get(k), dos);
																				}
																			} else
																				if (obj instanceof Vector) {
																					// Stack extends Vector, so it is singled out here to
																					// keep code 17 distinct from a plain Vector's 18;
																					// both share the same payload.
																					if (obj instanceof Stack) {
																						dos.writeByte(17);
																					} else {
																						dos.writeByte(18);
																					}
																					Vector v=(Vector)obj;
																					int vs=v.size();
																					dos.writeInt(vs);
																					for (int i=0;i<vs;i++) {
																						SerializationUtil.writeObject(v.elementAt(i), dos);
																					}
																				} else
																					if (obj instanceof Image) {
																						dos.writeByte(19);
																						
																						Image image=(Image)obj;
																						
																						// Sub-mode 0 stores raw pixels: width, height, then
																						// width*height ints from getRGB in row order, so a
																						// 3x2 image writes 6 ints.
																						dos.writeByte(0);
																						//store as raw image
																						int w=image.getWidth();
																						int h=image.getHeight();
																						dos.writeInt(w);
																						dos.writeInt(h);
																						int buf[]=new int[w*h];
																						image.getRGB(buf, 0, w, 0, 0, w, h);
																						for (int pixel=0;pixel<buf.length;pixel++) {
																							dos.writeInt(buf[pixel]);
																						}
																					} else
																						if (obj instanceof Font) {
																							dos.writeByte(20);
																							Font f=(Font)obj;
																							dos.writeInt(f.getFace());
																							dos.writeInt(f.getStyle());
																							dos.writeInt(f.getSize());
																						} else
																							if (obj instanceof Command) {
																								dos.writeByte(21);
																								Command c=(Command)obj;
																								dos.writeInt(c.getCommandType());
																								dos.writeInt(c.getPriority());
																								dos.writeUTF(c.getLabel());
																							} else
																								if (obj instanceof byte[]) {
																									// Primitive and String arrays write an int length
																									// and then each element with the matching Data
																									// method; byte arrays go out in one write.
																									dos.writeByte(22);
																									byte ba[]=(byte[])obj;
																									dos.writeInt(ba.length);
																									dos.write(ba, 0, ba.length);
																								} else
																									if (obj instanceof short[]) {
																										dos.writeByte(23);
																										short sa[]=(short[])obj;
																										dos.writeInt(sa.length);
																										for (int i=0;i<sa.length;i++) {
																											dos.writeShort(sa[i]);
																										}
																									} else
																										if (obj instanceof int[]) {
																											dos.writeByte(24);
																											int ia[]=(int[])obj;
																											dos.writeInt(ia.length);
																											for (int i=0;i<ia.length;i++) {
																												dos.writeInt(ia[i]);
																											}
																										} else
																											if (obj instanceof long[]) {
																												dos.writeByte(25);
																												long la[]=(long[])obj;
																												dos.writeInt(la.length);
																												for (int i=0;i<la.length;i++) {
																													dos.writeLong(la[i]);
																												}
																											} else
																												if (obj instanceof float[]) {
																													dos.writeByte(26);
																													float fa[]=(float[])obj;
																													dos.writeInt(fa.length);
																													for (int i=0;i<fa.length;i++) {
																														dos.writeFloat(fa[i]);
																													}
																												} else
																													if (obj instanceof double[]) {
																														dos.writeByte(27);
																														double da[]=(double[])obj;
																														dos.writeInt(da.length);
																														for (int i=0;i<da.length;i++) {
																															dos.writeDouble(da[i]);
																														}
																													} else
																														if (obj instanceof char[]) {
																															dos.writeByte(28);
																															char ca[]=(char[])obj;
																															dos.writeInt(ca.length);
																															for (int i=0;i<ca.length;i++) {
																																dos.writeChar(ca[i]);
																															}
																														} else
																															if (obj instanceof boolean[]) {
																																dos.writeByte(29);
																																boolean ba[]=(boolean[])obj;
																																dos.writeInt(ba.length);
																																for (int i=0;i<ba.length;i++) {
																																	dos.writeBoolean(ba[i]);
																																}
																															} else
																																if (obj instanceof String[]) {
																																	dos.writeByte(30);
																																	String sa[]=(String[])obj;
																																	dos.writeInt(sa.length);
																																	for (int i=0;i<sa.length;i++) {
																																		dos.writeUTF(sa[i]);
																																	}
																																} else
																																	throw new IOException("Cannot serialize "+obj.getClass().getName());
		} catch(Throwable th) {
			throw rethrow(th);
		}
	}
	
	public static Object readObject(DataInputStream dis) {
		try {
			// The marker byte is read and ignored.
			dis.readByte();
			boolean isNull=dis.readBoolean();
			if (isNull) {
				return null;
			}
			// readByte is signed, which still covers codes 0 to 30.
			int type=dis.readByte();
			switch (type) {
				
				case 0: {
					String className=dis.readUTF();
					Persistable p=null;
					try {
						p=(Persistable)persistableClass(className).newInstance();
					} catch (Exception e) {
						throw new IOException(e.toString());
					}
					p.readFrom(dis);
					return p;
				}
				case 1: {
					// The element class name is discarded, because each element's own class code
					// selects its class.
					dis.readUTF();
					int len = dis.readInt();
					Persistable o[] = new Persistable[len];
					Persistable p = null;
					// Classes met so far: code c reads cmap[c-1]. The table starts with min(len,
					// 7) slots and grows by 7 when full, so a new class arriving with last_code 7
					// in a 7-slot table expands it to 14.
					Class[] cmap=new Class[Math.min(len, 7)];
					byte last_code = 0;
					for (int i = 0; i < o.length; i++) {
						byte classCode = dis.readByte();
						// A -1 code leaves the slot null and reads no data.
						if (classCode == -1) {
							continue;
						}
						Class t = null;
						if (classCode == 0) {
							t = persistableClass(dis.readUTF());
							if (last_code >= cmap.length) {
								Class[] m=new Class[cmap.length+7];
								System.arraycopy(cmap, 0, m, 0, cmap.length);
								cmap=m;
							}
							cmap[last_code] = t;
							last_code++;
						} else {
							t = cmap[classCode - 1];
						}
						try {
							p = (Persistable) t.newInstance();
							p.readFrom(dis);
							o[i] = p;
						} catch (Exception e) {
							throw new IOException(e.toString());
						}
					}
					return o;
				}
				
				case 2: {
					Object o[]=new Object[dis.readInt()];
					for (int i=0;i<o.length;i++) {
						o[i]=SerializationUtil.readObject(dis);
					}
					return o;
				}
				case 3:
					return new Byte(dis.readByte());
				case 4:
					return new Short(dis.readShort());
				case 5:
					return new Integer(dis.readInt());
				case 6:
					return new Long(dis.readLong());
				case 7:
					return new Float(dis.readFloat());
				case 8:
					return new Double(dis.readDouble());
				case 9:
					return dis.readUTF();
				case 10:
					return new StringBuffer(dis.readUTF());
				case 11:
					return new Character(dis.readChar());
				case 12:
					return new Boolean(dis.readBoolean());
				case 13:
					return new Date(dis.readLong());
				case 14: {
					Calendar c=Calendar.getInstance();
					c.setTime(new Date(dis.readLong()));
					return c;
				}
				case 15:
					return new Random();
				case 16: {
					int size=dis.readInt();
					// Keys and values are read in pairs in the order written; a duplicate key
					// keeps the later value, since put replaces it.
					Hashtable h=new Hashtable(size);
					for (int i=0;i<size;i++) {
						Object k=SerializationUtil.readObject(dis);
						Object d=SerializationUtil.readObject(dis);
						h.put(k, d);
					}
					return h;
				}
				case 17:
				case 18: {
					int vs=dis.readInt();
					Vector v = null;
					// Codes 17 and 18 share a payload and differ only in whether a Stack or a
					// presized Vector is built.
					if (type == 17) {
						v = new Stack();
					} else {
						v = new Vector(vs);
					}
					for (int i=0;i<vs;i++) {
						v.addElement(SerializationUtil.readObject(dis));
					}
					return v;
				}
				case 19: {
					byte m=dis.readByte();
					// Mode 0 is the raw ARGB form that writeObject produces; any other mode reads
					// a length-prefixed encoded image for createImage.
					if (m==0) {
						int w=dis.readInt();
						int h=dis.readInt();
						int ab[]=new int[w*h];
						for (int i=0;i<ab.length;i++) {
							ab[i]=dis.readInt();
				        }
						// Passing true keeps the alpha byte of each stored pixel.
						return Image.createRGBImage(ab, w, h, true);
					} else {
						int len=dis.readInt();
						byte ab[]=new byte[len];
						dis.readFully(ab);
						return Image.createImage(ab, 0, ab.length);
					}
				}
				case 20:
					// Arguments are evaluated left to right, so the three ints are read as face,
					// style and size, matching the write order.
					return Font.getFont(dis.readInt(), dis.readInt(), dis.readInt());
				case 21: {
					int commandType=dis.readInt();
					int priority=dis.readInt();
					String s=dis.readUTF();
					// The stream holds type, priority and label, while the constructor takes the
					// label first, hence the locals.
					return new Command(s, commandType, priority);
				}
				case 22: {
					byte a[] = new byte[dis.readInt()];
					dis.readFully(a);
					return a;
				}
				case 23: {
					short a[] = new short[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readShort();
					}
					return a;
				}
				case 24: {
					int a[] = new int[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readInt();
					}
					return a;
				}
				case 25: {
					long a[] = new long[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readLong();
					}
					return a;
				}
				case 26: {
					float a[] = new float[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readFloat();
					}
					return a;
				}
				case 27: {
					double a[] = new double[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readDouble();
					}
					return a;
				}
				case 28: {
					char a[] = new char[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readChar();
					}
					return a;
				}
				case 29: {
					boolean a[] = new boolean[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readBoolean();
					}
					return a;
				}
				case 30: {
					String a[] = new String[dis.readInt()];
					for (int i=0;i<a.length;i++) {
						a[i]=dis.readUTF();
					}
					return a;
				}
				default:
					throw new IOException("Unknown type: "+type);
			}
		} catch(Throwable th) {
			throw rethrow(th);
		}
	}

	// Looks up a class by name and ensures it implements Persistable.
	private static Class persistableClass(String name) throws IOException {
		Class c;
		try {
			c = Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
		// Names that resolve to a class outside Persistable are rejected here, so the casts in
		// readObject only ever get Persistable classes.
		if (!Persistable.class.isAssignableFrom(c)) {
			throw new IOException("Not persistable: "+name);
		}
		return c;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
