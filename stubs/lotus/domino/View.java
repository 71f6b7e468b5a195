// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

/**
 * A view of every document of its database, in note ID order.
 */
public class View {

	private Database db;

	View(Database db) {
		this.db = db;
	}

	public Document getFirstDocument() throws NotesException {
		return db.next(null);
	}

	public Document getNextDocument(Document doc) throws NotesException {
		return db.next(doc);
	}
}
