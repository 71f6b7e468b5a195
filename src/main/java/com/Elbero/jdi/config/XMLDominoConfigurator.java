package com.Elbero.jdi.config;

import com.Elbero.jdi.client.PartitionConfig;
import com.Elbero.jdi.ipconfig.IPAddress;
import com.Elbero.jdi.server.DominoConfig;
import com.Elbero.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and extends the partitions file (partitions.xml):
 * <pre>
 * &lt;partitions&gt;
 *   &lt;partition id="domino1" unid="1" priority="4"&gt;
 *     &lt;property name="DominoUid" value="jedinotes"/&gt;   (any main table key, see PartitionConfig.PROP_*)
 *     &lt;ip address="127.0.0.2" hostname="domino1.local"/&gt;
 *     &lt;monitoring&gt;&lt;property name="monitors.http.port" value="80"/&gt;&lt;/monitoring&gt;
 *     &lt;notesini&gt;&lt;property name="ServerTasks" value="Router"/&gt;&lt;/notesini&gt;
 *   &lt;/partition&gt;
 * &lt;/partitions&gt;
 * </pre>
 * The id is the key of the loaded table and the ACL name in acl.cfg. The priority is the notes.ini
 * PercentAvailSysResources entry.
 */
public class XMLDominoConfigurator extends DominoConfigurator {
	/**
	 * Main table keys that every partition gets, with the value used when the file leaves them out.
	 * The log and stdin files come from the DominoConfig() constructor. Equal key sets keep
	 * PartitionConfig.equals from seeing a change on every reload.
	 */
	private static final String[][] DEFAULTS = {
		{ PartitionConfig.PROP_DOMINOUID, "" },
		{ PartitionConfig.PROP_DOMINODATAPATH, "" },
		{ PartitionConfig.PROP_DOMINOSTARTUPCMD, "" },
		{ PartitionConfig.PROP_DOMINOSERVERPASSWD, "" },
		{ PartitionConfig.PROP_DOMINOPROCESSPREFIX, "" },
		{ PartitionConfig.PROP_DOMINOPARTITIONTYPE, PartitionConfig.TYPE_DEDICATED_STR },
		{ PartitionConfig.PROP_DOMINOSHAREDDIR, "" },
		{ PartitionConfig.PROP_DOMINOVERSION, "5" }
	};

	public XMLDominoConfigurator(String filename) {
		super(filename);
	}

	/**
	 * Adds one partition element to the file, which is created when missing.
	 */
	public void addConfig(String filename, PartitionConfig dominoConfig) throws IOException {
		// A null name is ignored silently: nothing is written and nothing is logged.
		if (filename == null)
			return;

		Document doc;
		// An existing file is parsed and extended. No id check is made, so adding an id that is
		// already present gives two elements with that id.
		if (new File(filename).exists())
			doc = parse(filename);
		else {
			doc = newBuilder().newDocument();
			doc.appendChild(doc.createElement("partitions"));
		}
		doc.getDocumentElement().appendChild(toElement(doc, dominoConfig));
		// The whole document is written back, so each call costs a full parse and a full rewrite
		// of the file.
		write(doc, filename);
		log.msg("XMLDominoConfigurator.addConfig(): " + dominoConfig.getId() + " config saved.");
	}

	public Hashtable loadConfig(String filename) throws IOException {
		Hashtable shash = new Hashtable();
		// getElementsByTagName finds partition elements at any depth, in document order, not only
		// direct children of the root.
		NodeList partitions = parse(filename).getDocumentElement().getElementsByTagName("partition");

		for (int i = 0; i < partitions.getLength(); i++) {
			Element p = (Element) partitions.item(i);
			String id = p.getAttribute("id");
			try {
				// Hashtable.put replaces, so when two elements share an id the later one in the
				// file is kept.
				shash.put(id, toDominoConfig(p));
			}
			catch (NumberFormatException e) {
				// Only NumberFormatException from the unid or priority attribute is caught here;
				// any other failure still ends the load.
				log.err("XMLDominoConfigurator.loadConfig(): " + filename + ": partition " + id + " skipped, bad number: " + e.getMessage());
			}
		}

		return shash;
	}

	/**
	 * Builds a DominoConfig from one partition element. Direct property children fill the main
	 * table and defaults fill the gaps. Then the id, unid, ip, monitoring, notesini and priority
	 * values are applied.
	 */
	private static DominoConfig toDominoConfig(Element p) {
		DominoConfig dc = new DominoConfig();

		// File values go in first so the defaults loop only fills keys the file left out. An empty
		// value in the file counts as present and is kept.
		setProperties(dc, p);
		for (int i = 0; i < DEFAULTS.length; i++) {
			if (dc.getProperty(DEFAULTS[i][0]) == null)
				dc.setProperty(DEFAULTS[i][0], DEFAULTS[i][1]);
		}
		dc.setId(p.getAttribute("id"));
		// An absent attribute reads as the empty string, so the unid is set only when written;
		// spaces are trimmed, e.g. " 12 " gives 12.
		if (p.getAttribute("unid").length() > 0)
			dc.setPartitionUNID(Long.parseLong(p.getAttribute("unid").trim()));

		Properties monitoring = new Properties();
		Properties notesIni = new Properties();
		NodeList children = p.getChildNodes();
		// Only direct child elements are looked at; the text and comment nodes between them are
		// skipped.
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element))
				continue;
			Element e = (Element) children.item(i);
			if (e.getTagName().equals("monitoring"))
				setProperties(monitoring, e);
			else if (e.getTagName().equals("notesini"))
				setProperties(notesIni, e);
			else if (e.getTagName().equals("ip")) {
				IPAddress address = new IPAddress();
				address.setIP(e.getAttribute("address"));
				// The hostname array holds the IP at index 0 and the hostname at index 1;
				// toElement writes index 1 back.
				address.setHostname(new String[] { address.getIP(), e.getAttribute("hostname") });
				dc.setIPAlias(address);
			}
		}
		// The monitoring and notes.ini tables are always set, and are empty when their elements
		// are missing.
		dc.setMonitoringProps(monitoring);
		dc.setNotesIniProps(notesIni);
		// As with unid, an absent or empty attribute leaves the priority unset, and a non-numeric
		// value throws NumberFormatException, which loadConfig catches.
		if (p.getAttribute("priority").length() > 0)
			dc.setPriority(Integer.parseInt(p.getAttribute("priority").trim()));

		return dc;
	}

	/**
	 * Copies the property elements directly under parent into props.
	 */
	private static void setProperties(Properties props, Element parent) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element && ((Element) children.item(i)).getTagName().equals("property")) {
				Element e = (Element) children.item(i);
				props.setProperty(e.getAttribute("name"), e.getAttribute("value"));
			}
		}
	}

	private static Element toElement(Document doc, PartitionConfig config) {
		Element p = doc.createElement("partition");
		p.setAttribute("id", config.getId());
		p.setAttribute("unid", "" + config.getPartitionUNID());
		// The priority attribute is written only when PercentAvailSysResources is in the notes.ini
		// table, and that key is left out of notesini below, so the value is stored once.
		if (config.getNotesIniProps().getProperty("PercentAvailSysResources") != null)
			p.setAttribute("priority", "" + config.getPriority());

		// Every main table entry except the id key becomes a property element, because the id is
		// already held in the id attribute.
		addProperties(doc, p, config, PartitionConfig.PROP_DOMINOID);

		Element ip = doc.createElement("ip");
		ip.setAttribute("address", config.getIPAlias().getIP());
		ip.setAttribute("hostname", config.getIPAlias().getHostname()[1]);
		p.appendChild(ip);

		Element monitoring = doc.createElement("monitoring");
		// A null skip keeps every monitoring entry.
		addProperties(doc, monitoring, config.getMonitoringProps(), null);
		p.appendChild(monitoring);

		Element notesIni = doc.createElement("notesini");
		addProperties(doc, notesIni, config.getNotesIniProps(), "PercentAvailSysResources");
		p.appendChild(notesIni);

		return p;
	}

	/**
	 * Adds a property element for each entry of props but the one named skip, sorted by name.
	 */
	private static void addProperties(Document doc, Element parent, Properties props, String skip) {
		// Keys are sorted in String order so the output is stable; upper case sorts before lower
		// case, e.g. "Zeta" comes before "alpha".
		Iterator keys = new TreeSet(props.keySet()).iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// key.equals(null) is false, so a null skip removes nothing.
			if (key.equals(skip))
				continue;
			Element e = doc.createElement("property");
			e.setAttribute("name", key);
			e.setAttribute("value", props.getProperty(key));
			parent.appendChild(e);
		}
	}

	/**
	 * Makes a new factory and builder on every call. A parser configuration failure is reported as
	 * an IOException, so callers handle one exception type.
	 */
	private static javax.xml.parsers.DocumentBuilder newBuilder() throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (Exception e) {
			throw new IOException("XMLDominoConfigurator: no XML parser: " + e.getMessage());
		}
	}

	private static Document parse(String filename) throws IOException {
		try {
			return newBuilder().parse(new File(filename));
		}
		catch (org.xml.sax.SAXException e) {
			// SAX parse errors become an IOException that carries the file name in its message.
			throw new IOException("XMLDominoConfigurator: " + filename + ": " + e.getMessage());
		}
	}

	private static void write(Document doc, String filename) throws IOException {
		// Blank text left over from the parsed file's indentation is removed first, so the file
		// ends up indented once, by the transformer.
		removeBlankText(doc.getDocumentElement());
		// Encoded as UTF-8 to match the declaration written by hand below.
		Writer out = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// The transformer writes no declaration of its own because one is written straight to
			// the stream before the nodes.
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			// Indents by two spaces per nesting level.
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// the declaration and each top level node on lines of their own (indenting ends each node's line)
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			NodeList top = doc.getChildNodes();
			for (int i = 0; i < top.getLength(); i++) {
				t.transform(new DOMSource(top.item(i)), new StreamResult(out));
			}
		}
		catch (javax.xml.transform.TransformerException e) {
			throw new IOException("XMLDominoConfigurator: can not write " + filename + ": " + e.getMessage());
		}
		finally {
			// The stream is closed on every path. The FileOutputStream emptied the file when it
			// was opened, so a failed transform leaves the file incomplete.
			out.close();
		}
	}

	/**
	 * Drops the indentation of a parsed file, which the writer indents anew.
	 */
	private static void removeBlankText(Node node) {
		NodeList children = node.getChildNodes();
		// Iterates backwards because the NodeList is live: removing a child must not shift the
		// children not yet visited.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// Only text made entirely of whitespace is dropped. Other children are recursed into,
			// so indentation at every depth goes.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else
				removeBlankText(child);
		}
	}
}
