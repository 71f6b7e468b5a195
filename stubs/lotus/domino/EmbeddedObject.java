// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A file attachment held in memory.
 */
public class EmbeddedObject {

	public static final int EMBED_ATTACHMENT = 1454;

	private String name;

	private byte[] data;

	EmbeddedObject(String name, byte[] data) {
		this.name = name;
		this.data = data;
	}

	public int getType() throws NotesException {
		return EMBED_ATTACHMENT;
	}

	public String getName() throws NotesException {
		return name;
	}

	public int getFileSize() throws NotesException {
		return data.length;
	}

	public InputStream getInputStream() throws NotesException {
		return new ByteArrayInputStream(data);
	}
}
