package com.Elbero.jdi.client;

import java.io.Serializable;

/**
 * Result of a command, tagged with the same type constants as CertificateManagementCommand;
 * defaults to CERTIFICATE_REQUEST with result 0.
 */
public class CommandResult implements Serializable
{
    private byte type = CertificateManagementCommand.CERTIFICATE_REQUEST;
    private int result = 0;
    
    public CommandResult(){
        this(CertificateManagementCommand.CERTIFICATE_REQUEST, 0);
    }

    /**
     * @param type the command type
     * @param result the result code
     */
    public CommandResult(byte type, int result){
        setType(type);
        setResult(result);
    }

    /**
     * Returns the result.
     * @return int
     */
    public int getResult() {
        return result;
    }

    /**
     * Returns the type.
     * @return byte
     */
    public byte getType() {
        return type;
    }

    /**
     * Sets the result.
     * @param result The result to set
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Sets the type.
     * @param type The type to set
     */
    public void setType(byte type) {
        this.type = type;
    }

}
