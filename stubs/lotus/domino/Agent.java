// Stand-in for the Notes Java API (lotus.domino), held in memory: see README.
package lotus.domino;

public class Agent {

	private String parameterDocID;

	/**
	 * @param parameterDocID note ID of the document the agent is run on; "" when run from a browser
	 */
	public Agent(String parameterDocID) {
		this.parameterDocID = parameterDocID;
	}

	public String getParameterDocID() throws NotesException {
		return parameterDocID;
	}
}
