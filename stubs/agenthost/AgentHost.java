// Stand-in for the Domino server's part in running an agent (the host), on the in-memory
// stand-in of the Notes Java API (stubs/lotus/domino).
package agenthost;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

import lotus.domino.Agent;
import lotus.domino.AgentBase;
import lotus.domino.AgentContext;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.Item;
import lotus.domino.RichTextItem;
import lotus.domino.Session;
import lotus.domino.View;

/**
 * Builds a session whose current database holds the parameter document, runs one agent's
 * NotesMain() and prints every document the database then holds, with its items.
 * <pre>
 * java agenthost.AgentHost [-server CN=localhost/O=Jedi] [-browser] [-f items.properties] AgentClass [item...]
 * </pre>
 * An item is <code>Name=text</code>, <code>Name#=number</code>, or <code>Name@=file</code> (rich text with the
 * file attached; <code>Name@=</code> makes an empty one). With -browser the document is handed as the
 * document context instead of the parameter document, and the agent's output goes to stdout.
 */
public class AgentHost {

	public static Database run(AgentBase agent, String server, boolean browser, Properties items, PrintWriter out)
			throws Exception {
		Database db = new Database("jedi.nsf");
		db.createView("All");
		Document doc = db.createDocument();
		for (Enumeration e = items.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = items.getProperty(name);
			String item = name.substring(0, name.length() - 1);
			if (name.endsWith("#")) {
				doc.replaceItemValue(item, Double.valueOf(value));
			} else if (name.endsWith("@")) {
				RichTextItem rti = doc.createRichTextItem(item);
				if (value.length() > 0) rti.embedObject(EmbeddedObject.EMBED_ATTACHMENT, null, value, null);
			} else {
				doc.replaceItemValue(name, value);
			}
		}
		doc.save(true, false);
		Agent current = new Agent(browser ? "" : doc.getNoteID());
		agent.setSession(new Session(server, new AgentContext(db, current, browser ? doc : null)));
		agent.setAgentOutput(out);
		agent.NotesMain();
		out.flush();
		return db;
	}

	public static void main(String[] args) throws Exception {
		String server = "CN=localhost/O=Jedi";
		boolean browser = false;
		Properties items = new Properties();
		int i = 0;
		for (; i < args.length && args[i].startsWith("-"); i++) {
			if (args[i].equals("-browser")) browser = true;
			else if (args[i].equals("-server")) server = args[++i];
			else if (args[i].equals("-f")) {
				FileInputStream in = new FileInputStream(args[++i]);
				items.load(in);
				in.close();
			}
		}
		if (i >= args.length) {
			System.err.println("usage: AgentHost [-server NAME] [-browser] [-f items.properties] AgentClass [Name=text|Name#=number|Name@=file ...]");
			System.exit(1);
		}
		AgentBase agent = (AgentBase) Class.forName(args[i++]).getDeclaredConstructor().newInstance();
		for (; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			items.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		View all = run(agent, server, browser, items, new PrintWriter(System.out)).getView("All");
		for (Document doc = all.getFirstDocument(); doc != null; doc = all.getNextDocument(doc)) {
			System.out.println("Document " + doc.getNoteID() + " " + doc.getUniversalID());
			for (Enumeration e = doc.getItems().elements(); e.hasMoreElements();) {
				Item item = (Item) e.nextElement();
				System.out.println("  " + item.getName() + "=" + item.getText().replace("\n", "\n    "));
				if (item instanceof RichTextItem) {
					for (Enumeration o = ((RichTextItem) item).getEmbeddedObjects().elements(); o.hasMoreElements();)
						System.out.println("  " + item.getName() + "@=" + ((EmbeddedObject) o.nextElement()).getName());
				}
			}
		}
	}
}
