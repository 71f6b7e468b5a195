/*
 * Logging and integrity-flag callbacks that ExceptionHandler drives while reporting an exception.
 */
package com.Elbero.util;

public interface ExceptionHandlerInterface
{

    public void agentLogMsg(String msg, boolean timestamp, boolean to_screen);

    public void setFullIntegrity(boolean flag);

}
