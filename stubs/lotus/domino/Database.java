// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A database in memory: its saved documents in note ID order, and its views.
 */
public class Database {

	private String filePath;

	private Vector docs = new Vector();

	private Hashtable views = new Hashtable();

	private int lastNoteID = 0;

	/**
	 * Domino has no such constructor: there lotus.domino.Database is an interface, and databases
	 * are opened through a Session.
	 */
	public Database(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() throws NotesException {
		return filePath;
	}

	public Document createDocument() throws NotesException {
		return new Document(this);
	}

	public Document getDocumentByID(String noteid) throws NotesException {
		for (Enumeration e = docs.elements(); e.hasMoreElements();) {
			Document doc = (Document) e.nextElement();
			if (doc.getNoteID().equalsIgnoreCase(noteid)) return doc;
		}
		throw new NotesException(4091, "Invalid or nonexistent document");
	}

	/**
	 * A view that shows every document of the database.
	 */
	public View createView(String name) throws NotesException {
		View view = new View(this);
		views.put(name.toLowerCase(), view);
		return view;
	}

	public View getView(String name) throws NotesException {
		return (View) views.get(name.toLowerCase());
	}

	synchronized void store(Document doc) {
		if (doc.noteNumber == 0) {
			doc.noteNumber = ++lastNoteID;
			docs.addElement(doc);
		}
	}

	synchronized void delete(Document doc) {
		docs.removeElement(doc);
	}

	/**
	 * The first document after the one given (which may have been removed meanwhile), or the first
	 * of all when it is null.
	 */
	synchronized Document next(Document after) {
		for (Enumeration e = docs.elements(); e.hasMoreElements();) {
			Document doc = (Document) e.nextElement();
			if (after == null || doc.noteNumber > after.noteNumber) return doc;
		}
		return null;
	}
}
