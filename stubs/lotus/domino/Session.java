// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

public class Session {

	private String serverName;

	private AgentContext context;

	public Session(String serverName, AgentContext context) {
		this.serverName = serverName;
		this.context = context;
	}

	public AgentContext getAgentContext() throws NotesException {
		return context;
	}

	public String getServerName() throws NotesException {
		return serverName;
	}

	/**
	 * Does nothing, while Domino's recycle frees the native session.
	 */
	public void recycle() throws NotesException {}
}
