// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

public class NotesException extends Exception {

	public int id;

	public String text;

	public NotesException(int id, String text) {
		super(text);
		this.id = id;
		this.text = text;
	}
}
