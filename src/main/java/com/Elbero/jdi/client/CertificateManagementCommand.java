package com.Elbero.jdi.client;

import java.io.Serializable;

/**
 * Serializable request whose type is CERTIFICATE_REQUEST or KEYPAIR_REQUEST; the no-arg form
 * defaults to KEYPAIR_REQUEST with null args.
 */
public class CertificateManagementCommand implements Serializable
{
    private byte type = CertificateManagementCommand.KEYPAIR_REQUEST;
    private Object[] args;
    public static final byte CERTIFICATE_REQUEST = 0;
    public static final byte KEYPAIR_REQUEST = 1;

    public CertificateManagementCommand() {
        super();
    }
    
    /**
     * @param type the request type
     * @param args the command arguments
     */
    public CertificateManagementCommand(byte type, Object[] args) {
        setType(type);
        setArgs(args);
    }

    /**
     * Get the arguments for the command.
    */
    public Object[] getArgs(){
        return args;
    }
    
    /**
     * Get the type (request) for this command.
    */
    public byte getType(){
        return type;
    }
    
    /**
     * Sets the arguments for the command.
    */
    protected void setArgs(Object[] newArgs){
        args = newArgs;
    }
    
    /**
     * Sets the type (request) for this command.
    */
    protected void setType(byte newType){
        type = newType;
    }
    
}
