// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Rich text held as plain text with lines ending in "\n", plus its file attachments.
 */
public class RichTextItem extends Item {

	private StringBuffer text = new StringBuffer();

	private Vector objects = new Vector();

	RichTextItem(String name) {
		super(name, null);
	}

	public void appendText(String s) throws NotesException {
		text.append(s);
	}

	public void addNewLine() throws NotesException {
		text.append('\n');
	}

	public void setValueString(String value) throws NotesException {
		text.setLength(0);
		text.append(value);
	}

	public String getValueString() throws NotesException {
		return text.toString();
	}

	public String getText() throws NotesException {
		return text.toString();
	}

	public Vector getEmbeddedObjects() throws NotesException {
		return (Vector) objects.clone();
	}

	/**
	 * Attaches the file named by source (only type EMBED_ATTACHMENT); the file is read at once.
	 */
	public EmbeddedObject embedObject(int type, String cls, String source, String name) throws NotesException {
		// Domino's embedObject also takes EMBED_OBJECT and EMBED_OBJECTLINK for OLE objects; this
		// stub throws for them.
		if (type != EmbeddedObject.EMBED_ATTACHMENT) throw new NotesException(4000, "Only file attachments are held");
		try {
			File file = new File(source);
			EmbeddedObject eo = new EmbeddedObject(file.getName(), Files.readAllBytes(file.toPath()));
			objects.addElement(eo);
			return eo;
		} catch (IOException e) {
			throw new NotesException(4000, "Cannot read " + source + ": " + e.getMessage());
		}
	}
}
