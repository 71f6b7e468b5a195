package com.Elbero.jdi.client;

import java.util.StringTokenizer;

/**
 * Connection settings for one host; the label starts out equal to the host and is used by
 * toString.
 */
public class ConnectionInfo
{
    private String label;
    private String host = null;
    private int port = -1;
    private String username = null;
    private String password = null;
    private boolean encrypted = false;
    private int auxPort = -1;

    /**
     * Every field starts unset: null strings, port and auxPort -1, encrypted false.
     */
    public ConnectionInfo() {
        this(null, -1, null, null);
    }

    /**
     * @param host String
     * @param port int
     * @param auxPort int
     * @param username String
     * @param password String
     * @param encrypted boolean
     */
    public ConnectionInfo(String host, int port, int auxPort, String username,
                          String password, boolean encrypted) {       
        setHost(host); setLabel(host);
        setPort(port); setAuxPort(auxPort);
        setUsername(username);
        setPassword(password);
        setEncrypted(encrypted);
    }   
    
    /**
     * @param host String
     * @param port int
     * @param username String
     * @param password String
     */
    public ConnectionInfo(String host, int port, String username, String password) {
        setHost(host); setLabel(host);
        setPort(port);
        setUsername(username);
        setPassword(password);        
    }

    /**
     * Compares and decides if the instance variables are equal.
     * @param other Object
     * @return boolean
     */
    public boolean equals(Object other){
        if(!(other instanceof ConnectionInfo)){
            return false;
        }
        ConnectionInfo _other = (ConnectionInfo)other;
        if(host == null ? _other.getHost() != null : !host.equalsIgnoreCase(_other.getHost())){
            return false;
        }
        if(port != _other.getPort()){
            return false;
        }
        if(auxPort != _other.getAuxPort()){
            return false;
        }
        if(username == null ? _other.getUsername() != null : !username.equals(_other.getUsername())){
            return false;
        }
        if(password == null ? _other.getPassword() != null : !password.equals(_other.getPassword())){
            return false;
        }
        if(isEncrypted() != _other.isEncrypted()){
            return false;
        }
        return true;
    }
    
    /**
     * Gets the aux port.
     * @return int
     */
    public int getAuxPort() {
        return auxPort;
    }

    /**
     * Returns the host.
     * @return String
     */
    public String getHost(){
        return host;
    }
    
    /**
     * Returns the password.
     * @return String
     */
    public String getPassword(){
        return password;
    }
    
    /**
     * Returns the port.
     * @return int
     */
    public int getPort(){
        return port;
    }
    
    /**
     * Returns the username.
     * @return String
     */
    public String getUsername(){
        return username;
    }
    
    /**
     * Returns the encrypted.
     * @return boolean
     */
    public boolean isEncrypted(){
        return encrypted;
    }
    
    /**
     * Parse a String for a ConnectionInfo object.
     * username/password/host/port/auxport/encrypted
     * @param config String
     * @return ConnectionInfo
     */
    public static ConnectionInfo parseString(String config){
        // StringTokenizer skips empty tokens, so "a//b" yields two fields; no field can be empty
        // or contain "/", and tokens after the sixth are ignored.
        StringTokenizer st = new StringTokenizer(config, "/");
        if(!st.hasMoreTokens()){
            return null;
        }
        String user = st.nextToken().trim();
        
        if(!st.hasMoreTokens()){
            return null;
        }
        String pass = st.nextToken().trim();
        
        if(!st.hasMoreTokens()){
            return null;
        }
        String host = st.nextToken().trim();
        
        if(!st.hasMoreTokens()){
            return null;
        }
        String port = st.nextToken().trim();
        
        if(!st.hasMoreTokens()){
            return null;
        }
        String auxPort = st.nextToken().trim();
        
        if(!st.hasMoreTokens()){
            return null;
        }
        String encrypted = st.nextToken().trim();
        
        // Only "true" in any case sets encrypted; a non-numeric port or auxPort returns null.
        try{
            boolean _encrypted = false;
            if(encrypted.equalsIgnoreCase("true"))
                _encrypted = true;
            return new ConnectionInfo(host, Integer.parseInt(port), Integer.parseInt(auxPort), user, pass, _encrypted);           
        } catch(NumberFormatException e){
            return null;
        }
    }
    
    /**
     * Sets the aux port.
     * @param auxport The aux port to set
     */
    public void setAuxPort(int auxport) {
        this.auxPort = auxport;
    }    
    
    /**
     * Sets the encrypted.
     * @param encrypted The encrypted to set
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Sets the host.
     * @param host The host to set
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Sets the password.
     * @param password The password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Sets the port.
     * @param port The port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the username.
     * @param username The username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String toString(){
        // The ternary covers the whole concatenation: a null label gives just the host, otherwise
        // label "srv1", user "adm", port 1352, auxPort -1 gives "srv1(adm):1352:-1".
        return this.label == null ? this.host : this.label + "(" + this.username  + "):" + this.port+":"+this.auxPort;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }
}
