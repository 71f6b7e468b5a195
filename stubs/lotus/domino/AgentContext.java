// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

public class AgentContext {

	private Database db;

	private Agent agent;

	private Document context;

	public AgentContext(Database db, Agent agent, Document context) {
		this.db = db;
		this.agent = agent;
		this.context = context;
	}

	public Database getCurrentDatabase() throws NotesException {
		return db;
	}

	public Agent getCurrentAgent() throws NotesException {
		return agent;
	}

	public Document getDocumentContext() throws NotesException {
		return context;
	}
}
