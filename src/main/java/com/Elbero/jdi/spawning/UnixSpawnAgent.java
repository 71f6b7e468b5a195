package com.Elbero.jdi.spawning;

import com.Elbero.jdi.client.ConnectionInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import lotus.domino.Agent;
import lotus.domino.AgentBase;
import lotus.domino.AgentContext;
import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.RichTextItem;
import lotus.domino.Session;

public class UnixSpawnAgent extends AgentBase {

    public static final String VERSION = "1.0";
    private String formVersion = "unknown";
    public static final String crlf = "\n";

    private String report_str = "";
    private boolean full_integrity = true;
    private boolean batch_integrity = true;

    protected void agentInsertRuntimeReport(Database db, String form, String type, String text) { }

    public void agentLogMsg(String message) {
        agentLogMsg(message, true, false);
    }
    protected void agentLogMsg(String msg, boolean newline, boolean to_screen) {
        try {
            this.report_str += msg;
            if (newline)
                report_str += "\n";
            if (to_screen) {
                if (newline) {
                    this.report_str += "\n";
                    System.out.println(msg);
                } else {
                    System.out.print(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.full_integrity = false;
        }
    }

    public void NotesMain () {
        System.out.println ("Running Unix Process Spawner " + VERSION + "...");
        try {
        //+++ running through the web or through local Notes Client
            PrintWriter weboutput = null;
            Document doc = null;
            Session session = this.getSession();
        //+++ getting the context
            AgentContext agent_context = session.getAgentContext();
            Database db = agent_context.getCurrentDatabase();
            Agent agent = agent_context.getCurrentAgent();
        //+++ checking mode
            boolean on_web = true;
            String paramid = agent.getParameterDocID();
            if ((paramid != null) && (paramid.trim().length() > 0)) on_web = false;
        //+++ on the web === running through the web app: getting the document & the PrintWriter
            if (on_web) {
                this.agentLogMsg("Mode: BROWSER", true, false);
                doc = agent_context.getDocumentContext();
                weboutput = this.getAgentOutput();
            }
        //+++ not on the web === running through the local Notes client
            else {
                this.agentLogMsg("Mode: NOTES", true, false);                
                doc = db.getDocumentByID(paramid);
            }
            String doc_unid = doc.getUniversalID();
            String command = doc.getItemValueString("Command");
            String uid = doc.getItemValueString("CommandUid");
            String[] pcommand = {command};
            String remotehost = doc.getItemValueString("RemoteHost");
            int remoteport = doc.getItemValueInteger("RemotePort");
            String remoteusername = doc.getItemValueString("RemoteUsername");
            String remotepassword = doc.getItemValueString("RemotePassword");
            ConnectionInfo remote = new ConnectionInfo(remotehost, remoteport, remoteusername, remotepassword);
            String localhost = doc.getItemValueString("LocalHost");
            int localport = doc.getItemValueInteger("LocalPort");
            String localusername = doc.getItemValueString("LocalUsername");
            String localpassword = doc.getItemValueString("LocalPassword");
            ConnectionInfo local = new ConnectionInfo(localhost, localport, localusername, localpassword);
            String[] result = this.spawnUnixProcess(local, remote, pcommand, uid);
            writeCommandOutput(result[0], (RichTextItem) doc.getFirstItem("CommandOutput"));
            doc.getFirstItem("CommandExitCode").setValueString(result[1]);
            doc.getFirstItem("CommandResult").setValueString(result[2]);
            doc.save(true, true);

        //+++ on the web === print return to Domino URL
            if (on_web) {
                weboutput.println("[/" + db.getFilePath() + "/UNID/" + doc_unid +"]");
            }

            // last: recycling the session frees db too
            session.recycle();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    public String[] spawnUnixProcess (ConnectionInfo localjedi, ConnectionInfo remotejedi, String[] command) throws IOException, NumberFormatException {
        LightJediTextClient c = new LightJediTextClient(localjedi);
        if (!c.connect()) System.out.println("Connection failuire!");
        c.getSocket().setSoTimeout(20000);
        if (!c.login()) System.out.println("Login failuire!");
        if (localjedi.equals(remotejedi)) {
            c.executeShellCommand(command);
        } else {
            c.executeRemoteCommand(remotejedi, command);
        }
        String[] ret = c.getShellCommandResult();
        c.disconnect();
        return ret;
    }    
    public String[] spawnUnixProcess(ConnectionInfo localjedi, ConnectionInfo remotejedi, String[] command, String uid) throws IOException, NumberFormatException {
        LightJediTextClient c = new LightJediTextClient(localjedi);
        if (!c.connect()) System.out.println("Connection failuire!");
        c.getSocket().setSoTimeout(20000);
        if (!c.login()) System.out.println("Login failuire!");
        if (localjedi.equals(remotejedi)) {
            c.executeShellCommand(command, uid);
        } else {
            c.executeRemoteCommand(remotejedi, command, uid);
        }
        String[] ret = c.getShellCommandResult();
        c.disconnect();
        return ret;
    }    
    public void writeCommandOutput (String output, RichTextItem rti) throws NotesException {
        rti.setValueString("");
        StringTokenizer st = new StringTokenizer(output, "\n");
        while (st.hasMoreTokens()) {
            rti.appendText(st.nextToken());
            rti.addNewLine();
        }
    }
}
