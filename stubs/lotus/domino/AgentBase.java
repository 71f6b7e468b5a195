// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

import java.io.PrintWriter;

/**
 * An agent: the host sets its session and its output (the browser page), then calls NotesMain().
 */
public abstract class AgentBase {

	private Session session;

	private PrintWriter output;

	public abstract void NotesMain();

	public Session getSession() {
		return session;
	}

	public PrintWriter getAgentOutput() {
		return output;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public void setAgentOutput(PrintWriter output) {
		this.output = output;
	}
}
