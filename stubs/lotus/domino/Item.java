// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

import java.util.Vector;

/**
 * An item: a name and its values (text, or numbers held as Double).
 */
public class Item {

	private String name;

	private Vector values = new Vector();

	Item(String name, Object value) {
		this.name = name;
		if (value instanceof Vector) values.addAll((Vector) value);
		else if (value instanceof Number) values.addElement(Double.valueOf(((Number) value).doubleValue()));
		else if (value != null) values.addElement(value);
	}

	public String getName() throws NotesException {
		return name;
	}

	/**
	 * @return the first value when it is text, otherwise ""
	 */
	public String getValueString() throws NotesException {
		if (values.size() > 0 && values.elementAt(0) instanceof String) return (String) values.elementAt(0);
		return "";
	}

	/**
	 * @return the first value rounded when it is a number, otherwise 0
	 */
	public int getValueInteger() throws NotesException {
		if (values.size() > 0 && values.elementAt(0) instanceof Number) return (int) Math.round(((Number) values.elementAt(0)).doubleValue());
		return 0;
	}

	public void setValueString(String value) throws NotesException {
		values.removeAllElements();
		values.addElement(value);
	}

	/**
	 * @return all values as text, separated by ";"
	 */
	public String getText() throws NotesException {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) sb.append(';');
			Object v = values.elementAt(i);
			if (v instanceof Double && ((Double) v).doubleValue() == Math.rint(((Double) v).doubleValue())) v = Long.valueOf(((Double) v).longValue());
			sb.append(v);
		}
		return sb.toString();
	}
}
