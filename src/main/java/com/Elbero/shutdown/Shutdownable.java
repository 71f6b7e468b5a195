package com.Elbero.shutdown;

/** 
 * The Shutdownable constant and interface.
 * 
 * <p>
 * <code>SIG_<em>xx</em></code> constants are used to parametrize 
 * <code>shutdown</code> method.
 *
 * @see <code>shutdown</code>
 */
 
/**
  * Constant SIG_HUP is used to parameterize shutdown([<code>SIG_HUP</code>],
  * for example, reload of the configuration
  */

public interface Shutdownable
{
	/**
	 * SIG_HUP asks for a configuration reload; SIG_KILL asks the application to exit and also
	 * stops the ShutdownManager listener.
	 */
	public static final int SIG_HUP = 1;
	public static final int SIG_KILL = 9;
	
	/**
	 * The interface shutdown method. Objects that implement shutdown when
	 * called can assume the system is exiting. Remember that this is a local
	 * interface. If you do not use Threads in your local code YOU DO NOT
	 * NEED to use this interface
	 *
	 * @param    signal is the signal received.
	 */
	public void shutdown(int signal);
}
