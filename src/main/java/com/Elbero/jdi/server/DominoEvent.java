/*
 * Carries a partition event: the source object from EventObject, an integer ID drawn from the
 * constants below, and an optional message. The IDs from SERVER_STATUS_REQUEST downward are status
 * results. The rest are requests and notifications counted upward, with gaps.
 */
package com.Elbero.jdi.server;

import java.util.EventObject;

/**
 * An event from a Lotus Domino partition.
 */

public class DominoEvent extends EventObject {
    /*
     *  event IDs
     */
    public static final int SERVER_STATUS_REQUEST = 1;
    /**
     * Status values count down from the request: OK 0, FROZEN -1, KILLED -2, UNKNOWN -3, DEAD -4,
     * NOMEMORY -5.
     */
    public static final int SERVER_STATUS_OK = SERVER_STATUS_REQUEST - 1;
    public static final int SERVER_STATUS_FROZEN = SERVER_STATUS_OK - 1;
    public static final int SERVER_STATUS_KILLED = SERVER_STATUS_FROZEN - 1;
    public static final int SERVER_STATUS_UNKNOWN = SERVER_STATUS_KILLED - 1;
    public static final int SERVER_STATUS_DEAD = SERVER_STATUS_UNKNOWN - 1;
    public static final int SERVER_STATUS_NOMEMORY = SERVER_STATUS_DEAD - 1;
    /**
     * Upward values are SHUTDOWN_REQUEST 3, SHUTDOWN_COMPLETE 4, RESTART_REQUEST 5,
     * RESTART_COMPLETE 6, STARTUP_REQUEST 7, STARTUP_COMPLETE 8, JEDI_SHUTDOWN 10,
     * JEDI_CODE_UPDATE 11, FORCED_RESTART_REQUEST 12 and TOO_MANY_TASKS_RUNNING 14. The values 2,
     * 9 and 13 are not assigned here, and a new constant must not reuse a value already taken.
     */
    public static final int SHUTDOWN_REQUEST = SERVER_STATUS_REQUEST + 2;
    public static final int SHUTDOWN_COMPLETE = SHUTDOWN_REQUEST + 1;
    public static final int RESTART_REQUEST = SHUTDOWN_COMPLETE + 1;
    public static final int RESTART_COMPLETE = RESTART_REQUEST + 1;
    public static final int STARTUP_REQUEST = RESTART_COMPLETE + 1;
    public static final int STARTUP_COMPLETE = STARTUP_REQUEST + 1;
    public static final int JEDI_SHUTDOWN = STARTUP_COMPLETE + 2;
    public static final int JEDI_CODE_UPDATE = JEDI_SHUTDOWN + 1;
    public static final int FORCED_RESTART_REQUEST = JEDI_CODE_UPDATE + 1;
    public static final int TOO_MANY_TASKS_RUNNING = FORCED_RESTART_REQUEST + 2;
    /*
     *  class data
     */
    private int ID;
    /**
     * Null whenever the event is built without a message.
     */
    private String message;

    /** Default constructor.
     * 
     * @param source
     */

    public DominoEvent(Object source) {
        // ID stays 0, the same value as SERVER_STATUS_OK, until setID is called.
        super(source);
    }

    /** Constructor.
     * 
     * @param source
     * @param eventID
     */

    public DominoEvent(Object source, int eventID) {
        super(source);
        setID(eventID);
    }

    /** Constructor.
     * 
     * @param source
     * @param eventID
     * @param message
     */

    public DominoEvent(Object source, int eventID, String message) {
        super(source);
        setID(eventID);
        setMessage(message);
    }

    /** Returns the event ID. 
     * 
     * @see #setID
     * @return the event ID.
     */

    public int getID() {
        return ID;
    }

    /** Returns event's optional message.
     * 
     * @see #setMessage
     * @return the message.
     */

    public String getMessage() {
        return message;
    }

    /** Sets the event ID.
     * 
     * @param newID
     */

    public void setID(int newID) {
        ID = newID;
    }

    /** Sets event's optional message.
     * 
     * @param newMessage
     */

    public void setMessage(String newMessage) {
        message = newMessage;
    }
}
