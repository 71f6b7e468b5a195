/*
 * Client for a line-based text protocol over one TCP socket. connect reads a greeting and accepts
 * it only when its status starts with 250, login sends a Glogin line and expects a status starting
 * with 20, and Gshell or Grshell lines then ask the server to run a command on its own host or on
 * another one. Commands go out as single newline-terminated lines and replies are read line by
 * line from the same socket, which is the only shared state. The expected order is connect, login,
 * one execute call, getShellCommandResult, then disconnect, which sends Glogout before closing.
 */
package com.Elbero.jdi.spawning;

import com.Elbero.jdi.client.ConnectionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;

public class LightJediTextClient {

    /**
     * Defaults used by the no-arg constructor and by connect() and login() when no setter was
     * called; password starts null, so login() without setPassword sends the text null.
     */
    private String host = "localhost";
    private int port = 1910;
    private String user = "admin";
    private String password = null;
    /**
     * Null means not connected; connect sets it and only a successful disconnect clears it, and
     * connected() only tests for null, not whether the socket is still open.
     */
    private Socket socket = null;

    public LightJediTextClient ()
    {
    }
    /**
     * Copies host, port, user and password once; later setter calls override them.
     */
    public LightJediTextClient (ConnectionInfo server)
    {
        this.setHost(server.getHost());
        this.setPort(server.getPort());
        this.setUser(server.getUsername());
        this.setPassword(server.getPassword());
    }
    public boolean connect ()
    {
        return this.connect(this.getHost(), this.getPort());
    }
    /**
     * Any open socket is first closed through disconnect, so reconnecting also logs out. Returns
     * true only if the greeting's first three characters are 250; a refused connection, an I/O
     * error or a missing greeting gives false, and a socket that opened with another greeting
     * stays set.
     */
    public synchronized boolean connect (String host, int port)
    {
        if (this.socket != null) this.disconnect();
        try {
            this.setSocket(new Socket(host, port));
            String result = this.getCommandResultCode();
            if (!result.startsWith("250")) return false;
            return true;
        } catch (SocketException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }
    public boolean connected ()
    {
        if (this.getSocket() != null) return true;
        return false;
    }
    /**
     * Being already disconnected counts as success. Glogout is written before closing and its
     * result is ignored; if close throws, false is returned and the socket field is kept.
     */
    public synchronized boolean disconnect()
    {
        if (this.socket == null) return true;
        try {
            this.executeCommand("Glogout");
            this.getSocket().close();
            this.setSocket(null);
            return true;
        } catch (SocketException e) {
        } catch (IOException e) {
        }
        return false;
    }
    /**
     * Writes one newline-terminated line and reads no reply; false when not connected or when the
     * write throws.
     */
    private synchronized boolean executeCommand(String command)
    {
        if (!this.connected()) return false;
        try {
            this.getSocket().getOutputStream().write((command + "\n").getBytes());
            this.getSocket().getOutputStream().flush();
            return true;
        } catch (SocketException e) {
        } catch (IOException e) {
        }
        return false;
    }
    /**
     * The overloads fill in uid - and timeout 1800, and all end in the four-argument form, which
     * sends them as text.
     */
    public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command) {
        return executeRemoteCommand(remote, command, "-");
    }
    public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command, int timeout) {
        return executeRemoteCommand(remote, command, "-", timeout);
    }
    public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command, String uid){
        return executeRemoteCommand(remote, command, uid, 1800);
    }
    public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command, String uid, int timeout)
    {
        if (!this.connected()) return false;
        // Fields are joined with %, e.g. host h, port 1910, user u, password p, uid -, timeout
        // 1800 and command {ls, -l} give Grshell%h%1910%u%p%-%1800%ls%-l.
        String SEP = "%";
        String ecmd = "Grshell";
        ecmd += (SEP + remote.getHost());
        ecmd += (SEP + remote.getPort());
        ecmd += (SEP + remote.getUsername());
        ecmd += (SEP + remote.getPassword());
        ecmd += (SEP + uid);
        ecmd += (SEP + timeout);
        for (int i=0; i<command.length; i++) {
            ecmd += (SEP + command[i]);            
        }
        // Only the request is sent here; the caller must follow with getShellCommandResult to read
        // the reply.
        try {
            this.getSocket().getOutputStream().write((ecmd + "\n").getBytes());
            this.getSocket().getOutputStream().flush();
            return true;
        } catch (SocketException e) {
        } catch (IOException e) {
        }
        return false;
    }
    public synchronized boolean executeShellCommand(String[] command) {
        return executeShellCommand(command, "-");
    }
    public synchronized boolean executeShellCommand(String[] command, int timeout) {
        return executeShellCommand(command, "-", timeout);
    }
    public synchronized boolean executeShellCommand(String[] command, String uid){
        return executeShellCommand(command, uid, 1800);
    }
    public synchronized boolean executeShellCommand(String[] command, String uid, int timeout)
    {
        if (!this.connected()) return false;
        String SEP = "%";
        // E.g. uid -, timeout 1800 and command {domino, /bin/ls} give
        // Gshell%-%1800%domino%/bin/ls.
        String ecmd = "Gshell" + SEP + uid + SEP + timeout;
        for (int i=0; i<command.length; i++) {
            ecmd += (SEP + command[i]);            
        }        
        try {
            this.getSocket().getOutputStream().write((ecmd + "\n").getBytes());
            this.getSocket().getOutputStream().flush();
            return true;
        } catch (SocketException e) {
        } catch (IOException e) {
        }
        return false;
    }
    protected synchronized String getCommandResultCode() throws IOException
    {
        // Wraps the socket stream in a fresh reader on each call and returns the first three
        // characters of the first non-empty line, e.g. 250 from 250 ready. End of stream or a line
        // under four characters gives an empty string, which fails the startsWith checks in
        // connect and login.
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.getSocket().getInputStream()));
        String line = reader.readLine();
        // greeting and login lines end with "\n\r": the "\r" may come as a line of its own
        while (line != null && line.length() == 0) line = reader.readLine();
        if (line == null) return "";
        if (line.length() < 4) return "";
        return line.substring(0, 3);
    }
    public String getHost ()
    {
        return this.host;
    }
    private InputStream getInputStream() throws IOException
    {
        return this.getSocket().getInputStream();
    }
    protected String getPassword ()
    {
        return this.password;
    }
    public int getPort ()
    {
        return this.port;
    }
    /**
     * Collects output lines into ret[0] until a status line ends the reply; ret[2] then holds its
     * three-digit prefix and ret[1] the exit code when the line carries one. ret[1] and ret[2]
     * stay null if the stream ends first or 5000 lines pass, and with a socket timeout set a
     * silent server makes readLine throw instead.
     */
    public synchronized String[] getShellCommandResult() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.getSocket().getInputStream()));
        String[] ret = new String[3];
        ret[0] = "";
        for (int i=0; i<5000; i++)
        {
            String line = reader.readLine();
            if (line == null) return ret;
            // Lines under 15 characters always count as output, even if they look like a status
            // line.
            if (line.length() < 15) {
                ret[0] += (line + "\n");
            } else if ((line.charAt(3) == '-') && (line.charAt(4) == ' ')) {
                // A status line is three characters, then '-', then a space, e.g. 200- Exit code:
                // 0.
                String retcode = line.substring(0, 3);
                // only a numeric status prefix ends the output
                try {
                    Integer.parseInt(retcode);
                } catch (NumberFormatException e) {
                    // A non-numeric prefix drops the line entirely: it is neither added to the
                    // output nor taken as a status.
                    continue;
                }
                // Exit code: must start at index 5, right after the prefix; substring(16) then
                // skips it and one space, so 200- Exit code: 0 gives ret[1] = 0 and ret[2] = 200.
                if (line.indexOf("Exit code:") == 5) {
                    ret[1] = line.substring(16).trim();
                }
                ret[2] = line.substring(0, 3).trim();
                return ret;
            } else {
                ret[0] += (line + "\n");
            }            
        }
        return ret;
    }
    public Socket getSocket ()
    {
        return this.socket;
    }
    public String getUser ()
    {
        return this.user;
    }
    public boolean login ()
    {
        return this.login(this.getUser(), this.getPassword());
    }
    /**
     * Sends Glogin, user and password on one line and succeeds only for a status starting with 20;
     * it needs a prior successful connect because it reads the reply from that socket.
     */
    public synchronized boolean login (String user, String password)
    {
        if (!this.connected()) return false;
        if (!this.executeCommand("Glogin " + user + " " + password)) return false;
        try {
            String result = this.getCommandResultCode();
            if (!result.startsWith("20")) return false;
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Demo run: connect, login, run /bin/ls through a Gshell line with the default uid and
     * timeout, print the three result slots (the last two may print null), then disconnect.
     */
    public static void main (String[] args)
    {
        LightJediTextClient c = new LightJediTextClient(new ConnectionInfo("10.17.1.10", 1910, "admin", "pass"));
        System.out.println(c.connect());
        System.out.println(c.login());
        String[] command = {"domino", "/bin/ls"};
        c.executeShellCommand(command);
        try {
            String[] result = c.getShellCommandResult();
            System.out.println(result[0]);
            System.out.println(result[1]);
            System.out.println(result[2]);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        c.disconnect();
    }
    public void setHost (String newHost)
    {
        this.host = newHost;
    }
    public void setPassword (String newPassword)
    {
        this.password = newPassword;
    }
    public void setPort (int newPort)
    {
        this.port = newPort;
    }
    /**
     * Protected so subclasses can supply their own socket; connected() and every send follow
     * whatever is set here.
     */
    protected void setSocket (Socket newSocket)
    {
        this.socket = newSocket;
    }
    public void setUser (String newUser)
    {
        this.user = newUser;
    }
}
