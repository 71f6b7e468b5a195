// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

import java.util.Enumeration;
import java.util.UUID;
import java.util.Vector;

/**
 * A document: its items in order (item names are case-insensitive; a name may repeat). It is in its
 * database from its first save until it is removed.
 */
public class Document {

	private Database db;

	private String unid = UUID.randomUUID().toString().replace("-", "").toUpperCase();

	private Vector items = new Vector();

	int noteNumber = 0;

	Document(Database db) {
		this.db = db;
	}

	public String getUniversalID() throws NotesException {
		return unid;
	}

	public String getNoteID() throws NotesException {
		return noteNumber == 0 ? "" : Integer.toHexString(noteNumber).toUpperCase();
	}

	public Vector getItems() throws NotesException {
		return (Vector) items.clone();
	}

	public Item getFirstItem(String name) throws NotesException {
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			Item item = (Item) e.nextElement();
			if (item.getName().equalsIgnoreCase(name)) return item;
		}
		return null;
	}

	public boolean hasItem(String name) throws NotesException {
		return getFirstItem(name) != null;
	}

	/**
	 * @return the text of the item, or null when the document has no such item
	 */
	public String getItemValueString(String name) throws NotesException {
		Item item = getFirstItem(name);
		return item == null ? null : item.getValueString();
	}

	public int getItemValueInteger(String name) throws NotesException {
		Item item = getFirstItem(name);
		return item == null ? 0 : item.getValueInteger();
	}

	public Item replaceItemValue(String name, Object value) throws NotesException {
		for (Item item; (item = getFirstItem(name)) != null;)
			items.removeElement(item);
		return appendItemValue(name, value);
	}

	public Item appendItemValue(String name, Object value) throws NotesException {
		Item item = new Item(name, value);
		items.addElement(item);
		return item;
	}

	public RichTextItem createRichTextItem(String name) throws NotesException {
		RichTextItem item = new RichTextItem(name);
		items.addElement(item);
		return item;
	}

	public boolean save() throws NotesException {
		return save(false, false);
	}

	/**
	 * Both flags are ignored and true is always returned. In Domino, force overwrites a copy
	 * another user saved meanwhile, and makeresponse turns this document into a response to it.
	 */
	public boolean save(boolean force, boolean makeresponse) throws NotesException {
		db.store(this);
		return true;
	}

	public boolean remove(boolean force) throws NotesException {
		db.delete(this);
		return true;
	}

	public void recycle() throws NotesException {}
}
