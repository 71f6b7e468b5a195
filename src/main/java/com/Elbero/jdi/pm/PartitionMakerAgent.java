/*
 * Runs as a Domino agent that turns a request document into a new Domino server in a new domain.
 * NotesMain picks the document: by the agent's parameter ID when run from Notes, or from the
 * document context when run from a browser. createNewServerInNewDomain reads the document's items
 * into a DominoEasySetup, including any attached ID files, and checks that it is valid. It then
 * gets a command from JEDI on port 1710 and runs that command through a LightJediTextClient. The
 * output, exit code and result are written back into the document, which NotesMain then saves.
 */
package com.Elbero.jdi.pm;

import com.Elbero.jdi.client.ConnectionInfo;
import com.Elbero.jdi.client.DefaultJediClient;
import com.Elbero.jdi.client.DominoEasySetup;
import com.Elbero.jdi.client.JediClient;
import com.Elbero.jdi.spawning.LightJediTextClient;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import lotus.domino.Agent;
import lotus.domino.AgentBase;
import lotus.domino.AgentContext;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.EmbeddedObject;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;

public class PartitionMakerAgent extends AgentBase {
    public static final String VERSION="1.1";
    private String formVersion = "unknown";

    /**
     * The line terminator added by agentLogMsg is a single newline despite the field's name.
     */
    public static final String crlf = "\n";

    /**
     * Accumulates every message passed to agentLogMsg for this agent run.
     */
    private String report_str = "";

    /**
     * Cleared when appending a log message throws.
     */
    private boolean full_integrity = true;
    private boolean batch_integrity = true;

    protected void agentInsertRuntimeReport(Database agent_db, String basefilename,
        String desc, String status_desc) {


    }

    public void agentLogMsg(String msg)
    {
    agentLogMsg(msg, true, false);
    }

    /**
     * A message that is both terminated and displayed gets two newlines; for example, "A" with
     * both flags set adds "A\n\n" to report_str and prints "A".
     */
    protected void agentLogMsg(String msg, boolean terminate_line, boolean display_on_screen) {
        try {
            report_str += msg;
            if (terminate_line)
                report_str += crlf;
            if (display_on_screen) {
                if (terminate_line) {
                    report_str += crlf;
                    System.out.println(msg);
                }
                else
                    System.out.print(msg);
            }
        }
        catch (Exception e) {
            // Logging failures never propagate; they only clear full_integrity.
            e.printStackTrace();
            full_integrity = false;
        }
    }
    
    /**
     * Reads the setup fields from the document, runs Domino Easy Setup through JEDI,
     * spawns the returned command and writes its output, exit code and result
     * back into the document.
     * @param doc - Document containing received command information.
     * @throws NotesException, IOException
     */
    public void createNewServerInNewDomain(Document doc)
    throws NotesException, IOException
    {
      // Items are read by exact name, so renaming a field on the form breaks the mapping.
      String remotehost = doc.getItemValueString("RemoteHost");
      int remoteport = doc.getItemValueInteger("RemotePort");
      String remoteusername = doc.getItemValueString("RemoteUsername");
      String remotepassword = doc.getItemValueString("RemotePassword");
      
      // Describes the host that should run the command; spawnUnixProcess compares it with local to
      // choose local or remote execution.
      ConnectionInfo remote = new ConnectionInfo(remotehost,remoteport,remoteusername,remotepassword);
      
      String localhost = doc.getItemValueString("LocalHost");
      int localport = doc.getItemValueInteger("LocalPort");
      String localusername = doc.getItemValueString("LocalUsername");
      String localpassword = doc.getItemValueString("LocalPassword");
      
      // local is used both for the JEDI setup call and as the client that spawns the command.
      ConnectionInfo local = new ConnectionInfo(localhost,localport,localusername,localpassword);
      
      String OSUserID = doc.getItemValueString("OSUserID");
      String UserHomeDirectory = doc.getItemValueString("UserHomeDirectory");
      String DominoDataDirectory = doc.getItemValueString("DominoDataDirectory");
      String TechnicalContactEmail = doc.getItemValueString("TechnicalContactEmail");
      String InternetDomainName = doc.getItemValueString("InternetDomainName"); 
      String ServerCustomerID = doc.getItemValueString("ServerCustomerID");
      String PartitionUNID = doc.getItemValueString("PartitionUNID");
      String ServerIPAlias = doc.getItemValueString("ServerIPAlias");
      String ServerSMTPRelay = doc.getItemValueString("ServerSMTPRelay");
      String PartitionType = doc.getItemValueString("PartitionType");
      
      String DomainName = doc.getItemValueString("DomainName");
      
      String CertifierName = doc.getItemValueString("CertifierName");
      String CertifierCountryCode = doc.getItemValueString("CertifierCountryCode");
      RichTextItem CertifierIDFilename = (RichTextItem)doc.getFirstItem("CertifierIDFilename");
      String CertifierPassword = doc.getItemValueString("CertifierPassword"); 
      
      String ServerName = doc.getItemValueString("ServerName");
      String ServerHostname = doc.getItemValueString("ServerHostname");
      RichTextItem ServerIDFilename = (RichTextItem)doc.getFirstItem("ServerIDFilename");
      String ServerPassword = doc.getItemValueString("ServerPassword"); 
      
      String AdministratorFirstName = doc.getItemValueString("AdministratorFirstName");
      String AdministratorMiddleName = doc.getItemValueString("AdministratorMiddleName");
      String AdministratorLastName = doc.getItemValueString("AdministratorLastName");
      RichTextItem AdministratorIDFilename = (RichTextItem)doc.getFirstItem("AdministratorIDFilename");
      String AdministratorPassword = doc.getItemValueString("AdministratorPassword");

      // Every setup field is filled from the document before isValid() is checked below.
      DominoEasySetup setup = new DominoEasySetup();
      
      // setup fields

      setup.setOSUserID(OSUserID);
      setup.setUserHomeDirectory(UserHomeDirectory);
      setup.setDominoDataDirectory(DominoDataDirectory);

      setup.setTechContactEmail(TechnicalContactEmail);

      setup.setInternetDomainName(InternetDomainName);

      setup.setServerCustomerID(ServerCustomerID);
      setup.setPartitionUNID(PartitionUNID);	
      setup.setServerIP(ServerIPAlias);
      setup.setServerSMTPRelay(ServerSMTPRelay);
      
      // Only the exact lower-case value "shared" marks a shared server; any other value, including
      // an empty one, gives a dedicated server.
      if(PartitionType.equals("shared"))
      {
        setup.setSharedServer(true);
      }
      else
      {
        setup.setSharedServer(false);
      }
      
      // An attachment sets the flag to false and supplies its name and bytes; with no attachment,
      // the flag is true and no file data is set.
      Object[] ret = getIDFile(AdministratorIDFilename);
      if(ret != null)
      {
        setup.setAdministratorID(false);
        setup.setAdministratorIDFile((byte[])ret[1]);
        setup.setAdministratorIDFilename((String)ret[0]);
      }
      else
      {
        setup.setAdministratorID(true);
      }

      setup.setAdministratorNameFirst(AdministratorFirstName);
      setup.setAdministratorNameLast(AdministratorLastName);
      setup.setAdministratorNameMI(AdministratorMiddleName);
      setup.setAdministratorPassword(AdministratorPassword);

      setup.setDomainName(DomainName);

      setup.setCertifierName(CertifierName);
      setup.setCertifierCountryCode(CertifierCountryCode);

      // The certifier ID follows the same flag rule as the administrator ID.
      ret = getIDFile(CertifierIDFilename);
      if(ret != null)
      {
        setup.setCertifierID(false);
        setup.setCertifierIDFile((byte[])ret[1]);
        setup.setCertifierIDFilename((String)ret[0]);
      }
      else
      {
        setup.setCertifierID(true);
      }
      
      setup.setCertifierPassword(CertifierPassword);

      setup.setServerName(ServerName);
      setup.setServerHostName(ServerHostname);
      // The server ID follows the same flag rule.
      ret = getIDFile(ServerIDFilename);
      if(ret != null)
      {
        setup.setServerID(false);
        setup.setServerIDFile((byte[])ret[1]);
        setup.setServerIDFilename((String)ret[0]);
      }
      else
      {
        setup.setServerID(true);
      }
      
      setup.setServerPassword(ServerPassword);
      // An invalid setup writes the reason and setup.debug() into CommandOutput and returns before
      // any JEDI call; NotesMain still saves the document.
      if(!setup.isValid())
      {
        System.out.println("Invalid setup!");
        RichTextItem ItemCommandOutput = (RichTextItem)(doc.getFirstItem("CommandOutput"));
        ItemCommandOutput.setValueString("Invalid setup; check if all necessary fields are filled in." + setup.debug());
        return;
      }
      
      // A null command stops here with a message in CommandOutput, so nothing is spawned.
      String[] command = doDominoEasySetup(local,remote,setup);
      if(command == null) {
          System.out.println("Null command. Setup failed.");
          RichTextItem ItemCommandOutput = (RichTextItem)(doc.getFirstItem("CommandOutput"));
          ItemCommandOutput.setValueString("Null command. Setup failed. " );
          return;
      }
      
      // Entries 0, 1 and 2 of the result are read as output, exit code and result, so it must have
      // at least three elements.
      String[] result = spawnUnixProcess(local, remote, command);
      
      if(result != null)
      {
          // writeCommandOutput clears the item and rewrites it line by line, replacing the plain
          // value set just before.
          if(result[0] != null) {
              System.out.println(result[0] + "\n\n" + result[1] + "\n\n" + result[2]);
              RichTextItem ItemCommandOutput = (RichTextItem)(doc.getFirstItem("CommandOutput"));
              ItemCommandOutput.setValueString(result[0]);
              writeCommandOutput(result[0], (RichTextItem)(doc.getFirstItem("CommandOutput")));
          }
          // A missing exit code or result is stored as the literal text "null", so the item is
          // never left empty.
          if(result[1] != null)
            doc.getFirstItem("CommandExitCode").setValueString(result[1]);
          else
            doc.getFirstItem("CommandExitCode").setValueString("null");
          
          if(result[2] != null)
              doc.getFirstItem("CommandResult").setValueString(result[2]);
          else
              doc.getFirstItem("CommandResult").setValueString("null");
      }
    }

    /**
     * Performs Lotus Domino Easy Setup through the JEDI server on the local host
     * (port 1710, using the local credentials).
     * @param localjedi - Local host Jedi connection information
     * @param remotejedi - Remote host Jedi connection information
     * @param config - Setup configuration.
     * @return The command returned by the setup, or <code>null</code> if it failed.
     * @throws IOException
     * @throws NumberFormatException
     */
    public String[] doDominoEasySetup (ConnectionInfo localjedi, ConnectionInfo remotejedi, DominoEasySetup config)
    throws IOException, NumberFormatException
    {
      // Keeps the local host and credentials but always uses port 1710, whatever port the document
      // gave.
      ConnectionInfo datac = new ConnectionInfo(localjedi.getHost(),1710,localjedi.getUsername(),localjedi.getPassword());

      JediClient c = new DefaultJediClient(datac);
      // Connect and login failures are only printed; the setup call is still attempted.
      if(!c.connect()) {
        System.out.println("JOES Connection failuire!");
      }
      // Sets the client's timeout to 20000 before logging in.
      c.setTimeout(20000);
     
      if(!c.login()) {
        System.out.println("JOES Login failuire!");
      }

      // The client is disconnected after this call whether or not a command came back.
      String ret[] = c.doDominoEasySetup2(config);
      
      c.disconnect();
      return ret;
    }
  
  
    /**
     * Returns {name, bytes} for the first embedded object of type 1454, or null when there are no
     * embedded objects or none of that type.
     */
    public Object[] getIDFile(RichTextItem rti) throws NotesException, IOException
    {
      if(rti.getEmbeddedObjects() == null)
        return null;
  
        Vector objects = rti.getEmbeddedObjects();
        Enumeration e = objects.elements();
  
        while(e.hasMoreElements()) {
            EmbeddedObject eo = (EmbeddedObject) e.nextElement();
  
            if(eo.getType() == 1454) { // file attachment
  
              DataInputStream file = new DataInputStream(eo.getInputStream());
              // readFully reads exactly getFileSize() bytes and throws EOFException if the stream
              // ends early.
              byte[] data = new byte[eo.getFileSize()];
              file.readFully(data);
              file.close();
              
              Object[] ret = new Object[2];
              ret[0] = eo.getName();
              ret[1] = data;
              // Later attachments are ignored once one is returned.
              return ret;

            }
        }
        return null;
    }
  
    /**
     * All exceptions are caught and printed, so the agent never fails loudly. When that happens,
     * the document is not saved and the session is not recycled.
     */
    public void NotesMain() {
      System.out.println("Running partition maker agent " + VERSION + "...");

      try {
        PrintWriter weboutput = null;
        Document doc = null;
          Session session = getSession();
          AgentContext agent_context = session.getAgentContext();
          Database db = agent_context.getCurrentDatabase();
          Agent agent = agent_context.getCurrentAgent();

          boolean on_web = true;
          // A non-blank parameter document ID means the agent was started from Notes with that
          // document; otherwise it is treated as a browser request.
          String paramid = agent.getParameterDocID();

          // Whitespace-only IDs count as absent, because the value is trimmed first.
          if (paramid != null && paramid.trim().length() > 0)
          on_web = false;

          if (on_web) {
          agentLogMsg("Mode: BROWSER", true, false);
          doc = agent_context.getDocumentContext();
          weboutput = getAgentOutput();
          }
          else {
          agentLogMsg("Mode: NOTES", true, false);
          // In Notes mode, the document is looked up by its note ID in the current database.
          doc = db.getDocumentByID(paramid);
          }

          String doc_unid = doc.getUniversalID();

          createNewServerInNewDomain(doc);

          // Saved after createNewServerInNewDomain so the output, exit code and result items are
          // stored, including the invalid-setup and null-command messages.
          doc.save(true, true);



          System.out.println("PM Agent execution ended.");

          if (on_web) {
          // Domino treats agent output in square brackets as a URL, so the browser is sent to the
          // saved document by its UNID.
          weboutput.println("[/" + db.getFilePath() + "/UNID/" + doc_unid + "]");
          }

          session.recycle();

      }
      catch(Exception e) {
              e.printStackTrace();
      }
  }
  
    /**
     * Spawns new JEDI Unix process.
     * 
     * @param localjedi - Local host Jedi connection information
     * @param remotejedi - Remote host Jedi connection information
     * @param command - Command to spawn.
     * @return The shell command result
     * @throws IOException
     * @throws NumberFormatException
     */
    public String[] spawnUnixProcess(ConnectionInfo localjedi, ConnectionInfo remotejedi, String[] command)
    throws IOException, NumberFormatException {
  
      // Uses the local connection; a remote target is reached through it, not directly.
      LightJediTextClient c = new LightJediTextClient(localjedi);
      
      // Reads command[0] to command[2], so command must have at least three elements.
      System.out.println("Spawning Unix PM Process:" + command[0] + " " + command[1] + " " + command[2]);
      
      if(!c.connect()) {
        System.out.println("Connection failuire!");
      }
      // The socket read timeout is 60000 milliseconds, applied before login.
      c.getSocket().setSoTimeout(60000);
      if(!c.login()) {
        System.out.println("Login failuire!");
      }


      // Equality is decided by ConnectionInfo.equals; only an equal remote runs the command on the
      // local connection.
      if(localjedi.equals(remotejedi))
      {
          if(!c.executeShellCommand(command)) {
            System.out.println("Command Execution Failed!");
          }
      }
      else
      {
          // Unlike the local branch, the outcome of this call is not checked here.
          c.executeRemoteCommand(remotejedi, command);
      }

      // The result is read after either branch and before disconnecting.
      String ret[] = c.getShellCommandResult();
      
      c.disconnect();
      
      return ret;
    }
    
    public  void writeCommandOutput(String output, RichTextItem rti) throws NotesException {
        rti.setValueString("");
        // StringTokenizer skips empty tokens, so blank lines are dropped; for example, "a\n\nb"
        // becomes "a" and "b", each followed by a new line.
        StringTokenizer st = new StringTokenizer(output, "\n");
        while(st.hasMoreTokens()) {
            rti.appendText(st.nextToken());
            rti.addNewLine();
        }
    }
}
