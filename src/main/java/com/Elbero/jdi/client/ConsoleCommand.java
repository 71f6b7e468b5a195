package com.Elbero.jdi.client;

import java.io.Serializable;

/**
 * Serializable pairing of a console command with the UID of the issuing client; neither value is
 * checked for null.
 */
public class ConsoleCommand implements Serializable
{
    private String command = null;
    private String uid = null;
    
    /**
     * @param command String
     * @param uid String
     */
    public ConsoleCommand(String command, String uid){
        setCommand(command);
        setUid(uid);
    }

    /**
     * Return the command to issue.
     * @return String
     */
    public String getCommand(){
        return command;
    }
    
    /**
     * Return the UID for the client.
     * @return String
     */
    public String getUid(){
        return uid;
    }
    
    /**
     * Sets the command.
     * @param newCommand The command to set
     */
    public void setCommand(String newCommand) {
        this.command = newCommand;
    }

    /**
     * Sets the uid.
     * @param newUid The uid to set
     */
    public void setUid(String newUid) {
        this.uid = newUid;
    }

}
