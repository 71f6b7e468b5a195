/*
 * Sends one email over a plain SMTP session and reports the outcome as an integer status.
 * sendMessage drives the whole exchange. open connects the socket and builds the shared output
 * stream and line reader. Each protocol step then goes through sendCommand, which writes one
 * CRLF-terminated line and, when asked, reads the final reply line via getAnswer; getCode turns
 * that line's three-digit prefix into a number. The replies are checked in a fixed order
 * (greeting, helo, mail from, rcpt to, data, end of text, quit), and the first mismatch returns
 * one of the status constants at the end of the class.
 */
package com.Elbero.util.smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 *
 * <p>Clasa care permite trimiterea de mesaje email.
 *
 * <p>Suporta urmatoarele comenzi SMTP: helo, mail from,
 * rcpt to, data, quit.
 *
 * <p>Pentru ca SMTPClient sa trimita un mesaj este nevoie sa
 * se furnizeze urmatoarele informatii:
 * <ul><li>numele smtp server-ului sau adresa IP sub forma
 *         de text
 * 	   <li>de la cine si cuim se trimite
 *	   <li>destinatarul
 *         <li>subiectul
 *         <li>mesajul
 * </ul>
 */


public class SMTPClient {
	/**
	 * Stays null until open runs; getAnswer returns null while it is unset.
	 */
	private Socket smtp = null;
	/**
	 * The stream and the reader are rebuilt by every open; sendCommand writes to the stream and
	 * getAnswer reads from the reader.
	 */
	private OutputStream output;
    private BufferedReader input;
	static int SENDMAIL_PORT =25; // default port for SMTP
	// SMTP return/status codes
	static int COMMAND_OK=250;
	/**
	 * Reply codes sendMessage expects: 220 for the greeting, 221 after quit and 354 after data.
	 */
	static int SERVER_READY=220;
	static int SERVER_QUIT=221;
	static int HELP=214;
	static int WAIT_DATA=354;
	/**
	 * Also the code for a missing or unparsable reply and for a null command, so those cases count
	 * as a rejection.
	 */
	static int FAILUIRE=500;
	//
	static String CRLF="\r\n"; // end-of-line

    /**
     * Numele serverului smtp care va fi utilizat la trimitere
     * @see getHost
     * @see SMTPClient
     */
    private String host = "localhost";
    /**
     * Portul  serverului smtp care va fi utilizat la trimitere
     * @see getPort
     * @see SMTPClient
     */
    private int port = 25;

    /**
     * Constructor implicit care seteaza <code>host=localhost</code>
     * si <code>port = 25</code>
     * @see #SMTPClient(String)
     * @see #SMTPClient(String, int)
     */
    public SMTPClient(){ this( "localhost", 25);}

    /**
     * Constructor care seteaza <code>host=hostname</code>
     * si <code>port = 25</code>
     * @see #SMTPClient()
     * @see #SMTPClient(String, int)
     */
    public SMTPClient( String hostName){ this( hostName,25);}

    /**
     * Constructor care seteaza <code>host=hostname</code>
     * si <code>port = portNumber</code>
     * @see #SMTPClient()
     * @see #SMTPClient(String)
     */
    public SMTPClient( String hostName,int portNumber){
        // Host and port are read only when open creates the socket, so setter changes apply from
        // the next open.
        host=hostName;
        port = portNumber;
    }

    /**
     * Opreste sesiunea SMTP
     * @throws IOException
     * @throws SocketException
     * @see #open
     */
    public void close() throws IOException, SocketException{
            // The field keeps the closed socket, so a later open calls close on it again before it
            // reconnects.
            smtp.close();
    }

    /**
     * Returneaza un obiect String conservand raspunsul serverului de tip
     * <code>
     * NNN[SPACE]Mesajul raspuns
     * </code>
     */
	private String getAnswer() throws Exception {
		if( getSocket() == null) return null;
		// Any IOException, including a read that exceeds the 90-second timeout, is swallowed and
		// yields null. getCode maps null to 500, so a read timeout shows up as a plain command
		// failure, not as CONNECTION_TIMEOUT.
		try {
			// Reads until the last line of a reply: for "250-first" followed by "250 OK" it
			// returns "250 OK".
			String answer=input.readLine();
			// liniile de continuare ale unui raspuns multi-linie au '-' dupa cod
			while( answer != null && answer.length() > 3 && answer.substring(3,4).compareTo("-") == 0) answer=input.readLine();
			return answer;
		} catch (IOException e) {return null;}
	}

    /**
     * Parses the first three characters, so "250 OK" gives 250. A null answer or a non-numeric
     * prefix gives 500. A reply shorter than three characters throws from substring, and
     * sendMessage reports that as UNKNOWN_ERROR.
     */
    private int getCode( String answer) {
		try {
			if( answer == null ) return (int)FAILUIRE;
                	return Integer.parseInt(answer.substring(0,3));
		} catch (NumberFormatException e) {return (int)FAILUIRE;}
	}

    /**
     * Getter pentru host
     * @see #setHost
     * @return host
     */
    public String getHost(){return this.host;}

    /**
     * Getter pentru port
     * @see #host
     * @return port
     */
    public int getPort(){return this.port;}

    private Socket getSocket(){ return smtp; }

    /**
     * Deschide sesiunea
     * @throws IOException
     * @throws SocketException
     * @throws UnknownHostException
     * @see #SMTPClient
     */
    public void open() throws IOException, SocketException, UnknownHostException{
        // Each sendMessage calls open, so this releases a connection left open by an earlier send
        // that returned before reaching close.
        if(smtp != null) close();
	smtp = new Socket( getHost(),getPort());
	// 1000 * 90 ms = 90000 ms; a read that blocks longer than that throws.
	smtp.setSoTimeout(1000 * 90); // timeout la 90 de sec
	output = smtp.getOutputStream();
	// The reader decodes with the platform default charset, and sendCommand's getBytes encodes
	// with it too.
	input = new BufferedReader( new InputStreamReader(smtp.getInputStream()));
    }


    /**
     * Comanda care trimite o linie de comanda la server
     * @param command comanda de trimis
     * @param wait daca se asteapta raspunsul serverului
     * @return codul de status returnat
     * @throws Exception
     */
    public int sendCommand(String command, boolean wait ) throws Exception{
    	// A null command writes nothing.
    	if( command == null ) return (int)FAILUIRE;
	// CRLF is appended to every command, so sending CRLF + "." puts "\r\n.\r\n" on the wire, which
	// ends the message text.
	output.write(new String(command+CRLF).getBytes());
	output.flush();
	// Without wait no reply is read and OK (0) is returned, which is why the message-text step is
	// checked against OK.
	if( wait ) return getCode(getAnswer());
        else return SMTPClient.OK;
    }

    /**
     * Trimite mesajul email dat ca parametru
     * @param email mesajul care va fi trimis
     * @see EmailMessage
     * @return codul de eroare
     */
	public int sendMessage( EmailMessage email ){
            // The catch order matters: UnknownHostException, SocketException and
            // InterruptedIOException all extend IOException, so they must come before the
            // IOException clause to get their own status. Anything else, including runtime
            // exceptions, is printed and becomes UNKNOWN_ERROR.
            try {
                // Stays empty unless isDominoRelay is true, in which case every recipient address
                // is wrapped in double quotes.
                String QUOTE = "";
                open();
                if( email.isDominoRelay() ) QUOTE = "\"";
                // The first reply is the server greeting, read before any command is sent.
                if(this.getCode(getAnswer()) != SERVER_READY) return SERVER_NOT_READY;
                if(this.sendCommand("helo "+email.getDomain(),true) != COMMAND_OK) return HELO_FAILED;
                if(this.sendCommand("mail from: "+email.getFrom(),true) != COMMAND_OK) return MAILFROM_FAILED;
                int r = COMMAND_OK;
                // To addresses are sent first, then Bcc, then Cc. Each must get 250: a 550 reply
                // is returned as RELAYING_DENIED, and any other code gives the list-specific
                // failure.
                for(int i=0; i< email.getTo().size(); i++){
                    r=this.sendCommand("rcpt to: "+ QUOTE + (String)email.getTo().elementAt(i) + QUOTE,true);
                    // RELAYING_DENIED equals 550, so the server's code is passed straight through.
                    if(r == RELAYING_DENIED) return RELAYING_DENIED;
                    if(r != COMMAND_OK) return RCPTTO_FAILED;
                }
                if( email.getBcc() != null){
                    for(int i=0; i< email.getBcc().size(); i++){
                        r=this.sendCommand("rcpt to: "+ QUOTE +  (String)email.getBcc().elementAt(i)+QUOTE,true);
                        if(r == RELAYING_DENIED) return RELAYING_DENIED;
                        if(r != COMMAND_OK) return BCC_FAILED;
                    }
                }
                if( email.getCc() != null){
                    for(int i=0; i< email.getCc().size(); i++){
                        r=this.sendCommand("rcpt to: "+ QUOTE + (String)email.getCc().elementAt(i)+QUOTE,true);
                        if(r == RELAYING_DENIED) return RELAYING_DENIED;
                        if(r != COMMAND_OK) return CC_FAILED;
                    }
                }
                // The server must answer 354 before the message text may be sent.
                if(this.sendCommand("data",true) != WAIT_DATA) return DATA_FAILED;
                // The text is written without waiting, because the server replies only after the
                // terminating dot line.
                if(this.sendCommand(email.toString(),false) != SMTPClient.OK) return DATA_FAILED;
                // Sends the end-of-text line and expects 250 acceptance of the message.
                if(this.sendCommand(CRLF+".",true) != COMMAND_OK) return DATA_FAILED;

                // close runs only after a 221 reply; every earlier return leaves the socket for
                // the next open to close.
                if( this.sendCommand("quit",true) != SERVER_QUIT) return QUIT_FAILED;
                this.close();
                return SMTPClient.OK;
            } catch ( java.net.UnknownHostException e) {
                return SMTPClient.HOST_NOT_FOUND;
            } catch ( java.net.SocketException e) {
                return SMTPClient.CONNECTION_FAILED;
            } catch (java.io.InterruptedIOException e) {
                return SMTPClient.CONNECTION_TIMEOUT;
            } catch (java.io.IOException e) {
                return SMTPClient.CONNECTION_FAILED;
            } catch ( Exception e) {
		e.printStackTrace();
                return SMTPClient.UNKNOWN_ERROR;
            }
	}


    /**
     * Setter pentru host
     * @param newHost hostName
     * @see #getHost()
     */
    public void setHost( String newHost){this.host = newHost;}

    /**
     * Setter pentru port
     * @param newPort portNumber
     * @see #getPort()
     */
    public void setPort( int newPort){this.port = newPort;}

    /**
     *  erori returnate de sendMessage()
     */
    public static final int SERVER_NOT_READY = 10; /* starea initiala de eroare = abandonare
                                                    */
    public static final int HOST_NOT_FOUND = 11; /* numele hostului nu este corect
                                                    */
    public static final int CONNECTION_FAILED = 12; /* tentativa de a stabilii conexiunea cu serverul
                                                    * a esuat
                                                    */
    public static final int CONNECTION_TIMEOUT = 13; /* tentativa de a stabilii conexiunea cu serverul
                                                    * a expirat
                                                    */
    public static final int UNKNOWN_ERROR = 14; /* eroare necunoscuta
                                                    */
    public static final int HELO_FAILED  = 15; /* tentativa de a se identifica cu serverul generat
                                                    * o eroare
                                                    */
    public static final int MAILFROM_FAILED = 16; /* continutul campului FROM nu este acceptat
                                                    * de server
                                                    */
    public static final int RCPTTO_FAILED = 17; /* continutul campului TO nu este acceptat
                                                    * de server
                                                    */
    public static final int CC_FAILED  = 18; /* continutul campului CC nu este acceptat
                                                    * de server
                                                    */
    public static final int BCC_FAILED  = 19; /* continutul campului BCC nu este acceptat
                                                    * de server
                                                    */
    public static final int DATA_FAILED  = 20; /* tentativa de a furniza continutul mesajului
                                                    * a esuat sau server-ul refuza mesajul
                                                    */
    public static final int QUIT_FAILED = 21; /* tentativa de a furniza comanda QUIT serverului
                                                    * a esuat
                                                    */
    public static final int RELAYING_DENIED = 550; /* trimiterea mesajului nu este permisa la acest server.
                                                    */
    public static final int OK = 0; /* trimiterea reusiata
                                                    */

}
