package com.Elbero.jdi.server;

import java.util.Vector;

/**
 * Domino server (partition) manager. Call out methods for process
 * creation, monitoring, deletion.
 */

public interface DominoProcessManager {
    /** Attach method.
     * 
     * @param	config partition configuration' descriptor
     * @return	TRUE - the operation was successful, FALSE
     * otherwise
     */
    public boolean attach(DominoConfig config) throws JDIException;

    /** 
     * calculate the path where the notes.ini must be located.
     * @param config
     * @return a string containing the path to notes.ini
     */
    public String calculateNotesDataPath(DominoConfig config);

    /** Monitors JeDI's hosting server disk capacity.
     */
    public Vector diskSpace() throws JDIException;

    /** Exists method.
     * 
     * @param	config partition configuration' descriptor
     * @return	TRUE - the partition exists, FALSE
     * otherwise
     */
    public boolean exists(DominoConfig config) throws JDIException;

    /** Kills a domino partition.
     * 
     * @param	config partition configuration' descriptor
     * @return	TRUE - the operation was successful, FALSE
     * otherwise
     */
    public boolean killDomino(DominoConfig config) throws JDIException;

    /** Lists all the available OS processes for a certain user running on the domino
     * machine.
     * 
     * @param config
     */
    public Vector listProcesses(DominoConfig config) throws JDIException;

    /** Restarts method.
     * 
     * @param	config partition configuration' descriptor
     * @return	TRUE - the operation was successful, FALSE
     * otherwise
     */
    public boolean restartDomino(DominoConfig config) throws JDIException;

    /** Run console commands directly.
     * 
     * @param	config partition configuration' descriptor
     * @param	command command to be executed
     * @param   append append the keyword "load" to the command that is about to be run (TRUE, FALSE)
     * @return	the command result
     */

    public String runConsoleCommand(DominoConfig config, String command, boolean append) throws JDIException;

    /** StartUp method.
     * 
     * @param	config partition configuration' descriptor
     * @return	TRUE - the operation was successful, FALSE
     * otherwise
     */
    public boolean startDomino(DominoConfig config) throws JDIException;

    /** Stops method
     * 
     * @param	config partition configuration' descriptor
     * @return	TRUE - the operation was successful, FALSE
     * otherwise
     */
    public boolean stopDomino(DominoConfig config) throws JDIException;
}
