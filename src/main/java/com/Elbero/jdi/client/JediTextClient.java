/*
 * Drives a line-based text protocol over one TCP socket: each command is written as a single
 * newline-terminated line starting with "G", and the server answers with lines whose first three
 * characters are a numeric result code. A session runs connect, which reads the greeting, then
 * login, then any commands, then disconnect, which sends Glogout and closes the socket. The socket
 * is the only shared state, and the methods are synchronized so that one thread's command write
 * and its result read are not interleaved with another thread's. executeCommand and the shell
 * writers never read a reply, so the caller must consume each reply before sending the next
 * command. Otherwise a later getCommandResultCode would read an earlier answer.
 */
package com.Elbero.jdi.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * Title:        JDI
 * Description:  A simple java approach to domino server management
 */

public class JediTextClient {

  /**
   * These defaults are used when the no-argument constructor is used, because the no-argument
   * connect() and login() read these fields.
   */
  private String  host              = "localhost";
  private int     port              = 1910;
  private String  user              = "admin";
  private String  password          = null;
  private Socket  socket            = null;

  /**
   * The timeout is applied to the socket only inside connect. Zero means reads block without
   * limit, and changing it after connecting does not affect the open socket.
   */
  private int timeout = 0;

  public JediTextClient() {
  
  }

  /**
   * Only the four connection values are copied here. No socket is opened until connect is called.
   */
  public JediTextClient(ConnectionInfo server) {
    super();

    setHost(server.getHost());
    setPort(server.getPort());
    setUser(server.getUsername());
    setPassword(server.getPassword());

  }

  public boolean connect() {
    return connect(getHost(),getPort());
  }

  /**
   * This overload does not store host or port in the fields. An existing socket is logged out and
   * closed first, so only one connection is ever held.
   */
  public synchronized boolean connect(String host, int port) {

    if (socket != null)
      disconnect();

    try {

      setSocket(new Socket(host, port));
      getSocket().setSoTimeout(getTimeout());
      //
      // In order to signal that the connection is ready
      // let's check the command result code
      //
      if (getCommandResultCode().startsWith("250")) {
        return true;
      } else {
        return false;
      }

    } catch (SocketException e) {
      return false;
    } catch (IOException e) {
      return false;
    }

  }

  /**
   * This only tests whether a socket reference is held. It does not probe the connection, and it
   * returns true after a failed greeting or after the peer has closed.
   */
  public boolean connected() {
    if (getSocket() != null) {
      return true;
    }
    return false;
  }

  public synchronized boolean disableConsole() {
    // No reply is read and the result is always true, so the server's answer stays unread on the
    // stream.
    executeCommand("Gexit");
    return true;
  }

  public synchronized boolean disconnect() {
    // Glogout's reply is never read before closing. If close throws, the socket field stays set
    // and false is returned.
    if (socket == null)
      return true;
    try {

      executeCommand("Glogout");
      getSocket().close();
      setSocket(null);

      return true;

    } catch (SocketException e) {

    } catch (IOException e) {

    }
    return false;
  }

  public synchronized boolean enableConsole(String uid) {

    try {
      executeCommand("Gconsole " + uid);
      // Success means a result code starting with "21", such as "210".
      if (getCommandResultCode().startsWith("21"))
        return true;
      return false;
    } catch (IOException e) {
      return false;
    }

  }

   /**
    * A false result means either there is no socket or the write failed. The line is encoded with
    * the platform default charset.
    */
   public synchronized boolean executeCommand(String command) {
    if (!connected())
      return false;
    try {

      getSocket().getOutputStream().write((command + "\n").getBytes());
      getSocket().getOutputStream().flush();

      return true;

    } catch (SocketException e) {

    } catch (IOException e) {

    }

    return false;

  }

  public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command) {
    // Uses the defaults uid "-" and timeout 1800.
    return executeRemoteCommand(remote, command, "-", 1800);
  }

  public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command, int timeout) {
    return executeRemoteCommand(remote, command, "-", timeout);
  }

  public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command, String uid) {
    return executeRemoteCommand(remote, command, uid, 1800);
  }

  public synchronized boolean executeRemoteCommand(ConnectionInfo remote, String[] command, String uid, int timeout) {

    if (!connected())
      return false;

    // The command is built as one line of fields separated by "%" with no escaping, so a "%"
    // inside any field cannot be told apart from a separator. For example, host "h", port 1910,
    // user "u", password "p", uid "-", timeout 1800 and command {"ls","-l"} give
    // "Grshell%h%1910%u%p%-%1800%ls%-l".
    String ecmd = "Grshell";
    final String SEP = "%";
    ecmd += SEP + remote.getHost();
    ecmd += SEP + remote.getPort();
    ecmd += SEP + remote.getUsername();
    ecmd += SEP + remote.getPassword();
    ecmd += SEP + uid;
    ecmd += SEP + timeout;

    for (int i = 0; i < command.length; i++)
      ecmd += SEP + command[i];

    try {
      getSocket().getOutputStream().write((ecmd + "\n").getBytes());
      getSocket().getOutputStream().flush();

      return true;

    } catch (SocketException e) {

    } catch (IOException e) {

    }

    return false;

  }

  public synchronized boolean executeShellCommand(String[] command) {
    // This chains through the (command, uid) overload, which adds timeout 1800, so the defaults
    // are uid "-" and timeout 1800.
    return executeShellCommand(command, "-");
  }

  public synchronized boolean executeShellCommand(String[] command, int timeout) {
    return executeShellCommand(command, "-", timeout);
  }

  public synchronized boolean executeShellCommand(String[] command, String uid) {
    return executeShellCommand(command, uid, 1800);
  }

  public synchronized boolean executeShellCommand(String[] command, String uid, int timeout) {

    if (!connected())
      return false;

    // For example, uid "-", timeout 1800 and command {"dir"} give "Gshell%-%1800%dir". As with
    // Grshell, nothing is escaped and the reply is left unread.
    String ecmd = "Gshell%" + uid + "%" + timeout;
    final String SEP = "%";

    for (int i = 0; i < command.length; i++)
      ecmd += SEP + command[i];

    try {

      getSocket().getOutputStream().write((ecmd + "\n").getBytes());
      getSocket().getOutputStream().flush();

      return true;

    } catch (SocketException e) {

    } catch (IOException e) {

    }

    return false;

  }

  /**
   * Blank lines are skipped, and only the first non-blank line is consumed, so any further lines
   * of a multi-line reply stay on the stream. For example, "250 ok" yields "250". End of stream
   * yields "", and so does a line of three or fewer characters such as "250", because of the
   * length < 4 check.
   */
  public synchronized String getCommandResultCode() throws IOException {

    String line = readLine();
    while (line != null && line.length() == 0)
      line = readLine();

    if (line == null) {
      return "";
    }

    if (line.length() < 4) {
      return "";
    }

    return line.substring(0, 3);

  }

  /**
   * Reads one line of the server's output a byte at a time, so nothing after it is taken from
   * the socket; CR is dropped. Returns null at the end of the stream.
   */
  public synchronized String readLine() throws IOException {
    // If no socket is held, this call throws NullPointerException, because getInputStream
    // dereferences the null socket.
    InputStream in = getInputStream();
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c = in.read();
    // Null is returned only when the stream ends before any byte arrives. A last line with no
    // newline is still returned, and a blank line gives "".
    if (c == -1)
      return null;
    while (c != -1 && c != '\n') {
      if (c != '\r')
        line.write(c);
      c = in.read();
    }
    // The bytes are decoded with the platform default charset.
    return line.toString();
  }

  public String getHost() {
    return host;
  }

  public InputStream getInputStream() throws IOException {
    return getSocket().getInputStream();
  }

  protected String getPassword() {
    return password;
  }

  public int getPort() {
    return port;
  }

  protected Socket getSocket() {
    return socket;
  }

  public int getTimeout() {
    return timeout;
  }

  public String getUser() {
    return user;
  }

  public synchronized boolean killAll() {
    try {
      if (!executeCommand("Gkillall"))
        return false;
      // Unlike login, any code starting with "2" counts as success here.
      if (getCommandResultCode().startsWith("2"))
        return true;

      return false;

    } catch (IOException e) {
      return false;
    }

  }

  /**
   * The id is appended after a single space with no quoting, so an id containing spaces is sent as
   * several words.
   */
  public synchronized boolean killDomino(String id) {

    try {
      if (!executeCommand("Gkill " + id))
        return false;
      if (getCommandResultCode().startsWith("2"))
        return true;

      return false;

    } catch (IOException e) {
      return false;
    }

  }

  public boolean login() {
    return login(getUser(), getPassword());
  }

  public synchronized boolean login(String user, String password) {

    // Failures are reported on standard output in addition to the false result.
    if (!connected()) {
      System.out.println("Not connected");
      return false;
    }
    if (!executeCommand("Glogin " + user + " " + password)) {
      System.out.println("Failed to log in as: " + user);
      return false;
    }

    try {
      String res = getCommandResultCode();
      // Only codes starting with "20" count as a successful login, so for example "250" is
      // rejected here.
      if (res.startsWith("20"))
        return true;
      else
        return false;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return false;

  }

  /**
   * The arguments are host, port, user, password, an action and, for start, stop and kill, an id.
   * Every recognized action ends with disconnect and System.exit(0), so the exit status is 0
   * whether the action succeeded or not.
   */
  public static void main(String[] args) {

    if (args.length < 5) {
      System.out.println("Usage: JediTextClient host port user password start id | stop id | kill id | startall | stopall | killall | status");
      System.exit(0);
    }

    try {

      JediTextClient jtc = null;
      // A non-numeric port makes parseInt throw. That is caught below, which prints "Invalid port
      // number!" and then the usage line.
      jtc = new JediTextClient(new ConnectionInfo(args[0], Integer.parseInt(args[1]), args[2], args[3]));

      if (!jtc.connect()) {
        System.out.println("Failed to connect to the specified jedi server.");
        jtc.disconnect();
        System.exit(0);
      }

      if (!jtc.login()) {
        System.out.println("Invalid password or user name.");
        jtc.disconnect();
        System.exit(0);
      }

      if (args[4].equalsIgnoreCase("startall")) {
        if (!jtc.startAll()) {
          System.out.println("Failed to start domino servers.");
          jtc.disconnect();
          System.exit(0);
        } else {
          System.out.println("Domino servers started.");
          jtc.disconnect();
          System.exit(0);
        }
      }

      if (args[4].equalsIgnoreCase("stopall")) {
        if (!jtc.stopAll()) {
          System.out.println("Failed to stop domino servers.");
          jtc.disconnect();
          System.exit(0);
        } else {
          System.out.println("Domino servers stopped.");
          jtc.disconnect();
          System.exit(0);
        }
      }

      if (args[4].equalsIgnoreCase("killall")) {
        if (!jtc.killAll()) {
          System.out.println("Failed to kill domino servers.");
          jtc.disconnect();
          System.exit(0);
        } else {
          System.out.println("Domino servers murdered.");
          jtc.disconnect();
          System.exit(0);
        }
      }

      if (args[4].equalsIgnoreCase("status")) {

        if (!jtc.executeCommand("Gstatus")) {
          System.out.println("Failed to get status for domino servers.");
          jtc.disconnect();
          System.exit(0);
        } else {

          // The status listing is printed line by line until a line exactly equal to "240- ", and
          // that terminating line is not printed.
          String line = jtc.readLine();

          while (line.equals("240- ") == false) {
            System.out.println(line);
            line = jtc.readLine();
          }

          jtc.disconnect();
          System.exit(0);

        }
      }

      // With only five arguments, start, stop and kill fall through to the usage message without
      // being sent.
      if (args.length == 6) {

        if (args[4].equalsIgnoreCase("start")) {
          if (!jtc.startDomino(args[5])) {
            System.out.println("Failed to start " + args[5] + " domino server.");
            jtc.disconnect();
            System.exit(0);
          } else {
            System.out.println("Domino server started.");
            jtc.disconnect();
            System.exit(0);
          }
        }

        if (args[4].equalsIgnoreCase("stop")) {
          if (!jtc.stopDomino(args[5])) {
            System.out.println("Failed to stop " + args[5] + " domino server.");
            jtc.disconnect();
            System.exit(0);
          } else {
            System.out.println("Domino server stopped.");
            jtc.disconnect();
            System.exit(0);
          }
        }

        if (args[4].equalsIgnoreCase("kill")) {
          if (!jtc.killDomino(args[5])) {
            System.out.println("Failed to kill " + args[5] + " domino server.");
            jtc.disconnect();
            System.exit(0);
          } else {
            System.out.println("Domino server killed.");
            jtc.disconnect();
            System.exit(0);
          }
        }

      }

      // This is reached only for an unrecognized action, which then falls through to the usage
      // line below. Any other exception is swallowed and also ends at the usage line.
      jtc.disconnect();

    } catch (NumberFormatException e) {
      System.out.println("Invalid port number!");

    } catch (Exception e) {

    }

    System.out.println("Usage: JediTextClient host port user password start id | stop id | kill id | startall | stopall | killall");

  }

  public void setHost(String newHost) {
    host = newHost;
  }

  public void setPassword(String newPassword) {
    password = newPassword;
  }

  public void setPort(int newPort) {
    port = newPort;
  }

  protected void setSocket(Socket newSocket) {
    socket = newSocket;
  }

  public void setTimeout(int newTimeout) {
    timeout = newTimeout;
  }

  public void setUser(String newUser) {
    user = newUser;
  }

  /**
   * Sends Gstartall and reads one result line, treating any code starting with "2" as success.
   */
  public synchronized boolean startAll() {
    try {
      if (!executeCommand("Gstartall"))
        return false;
      if (getCommandResultCode().startsWith("2"))
        return true;

      return false;

    } catch (IOException e) {
      return false;
    }

  }

  /**
   * Sends "Gstart " plus the id and reads one result line. A code starting with "2" means success.
   */
  public synchronized boolean startDomino(String id) {

    try {
      if (!executeCommand("Gstart " + id))
        return false;
      if (getCommandResultCode().startsWith("2"))
        return true;

      return false;

    } catch (IOException e) {
      return false;
    }

  }

  /**
   * Like startAll, but sends Gstopall.
   */
  public synchronized boolean stopAll() {
    try {
      if (!executeCommand("Gstopall"))
        return false;
      if (getCommandResultCode().startsWith("2"))
        return true;

      return false;

    } catch (IOException e) {
      return false;
    }

  }

  /**
   * Like startDomino, but sends "Gstop " plus the id.
   */
  public synchronized boolean stopDomino(String id) {

    try {
      if (!executeCommand("Gstop " + id))
        return false;
      if (getCommandResultCode().startsWith("2"))
        return true;

      return false;

    } catch (IOException e) {
      return false;
    }

  }

}
