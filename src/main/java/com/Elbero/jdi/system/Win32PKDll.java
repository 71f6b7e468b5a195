/*
 * Declares the JNI entry points of a native library for Windows process and service control, and
 * adds killService, which chains them to end a service's process tree. killService looks up the
 * service's PID, turns on the debug privilege if it is off, kills the tree rooted at that PID,
 * then turns the privilege back off if it was off at the start. Each failing stage is rethrown as
 * an IOException whose message gets a suffix naming that stage, so callers can tell which step
 * failed from the message text.
 */
package com.Elbero.jdi.system;

import java.io.IOException;

/**
 * The static initializer loads the library named "jpkdlld" when the class is initialized; if it
 * cannot be found, loadLibrary throws UnsatisfiedLinkError and no instance can be created.
 */
public class Win32PKDll 
{
    // Load the native library providing the entrypoints.
    static { System.loadLibrary("jpkdlld"); }


    //--------------------------------------------------------------------------------
    public native int	app2pid( String exeName )
		throws IOException;


    //--------------------------------------------------------------------------------
    public native String[]	applications(  )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native String displayName2ServiceName( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	// Will enable or disable DEBUG privilege to this process.
	public native void enableDebugPrivilege( boolean bEnableDisable )
		throws IOException;


    //--------------------------------------------------------------------------------
	public native boolean	exist_pid(  int iPID  )
		throws IOException;


    //--------------------------------------------------------------------------------
	public native int[]	get_tree( int iPID )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native int getServiceControls( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native int getServiceState( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native boolean	isConfiguredService( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native boolean	isDebugPrivilegeEnabled()
		throws IOException;


	//--------------------------------------------------------------------------------
	public native boolean	isRunningService( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native boolean	isServiceDBLocked()
		throws IOException;


    //--------------------------------------------------------------------------------
	public native boolean	kill(  int iPID  )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native int[]	kill_tree( int iPID )
		throws IOException;


	//--------------------------------------------------------------------------------
	public int[] killService( String servicename )
		throws IOException
	{
		// Holds what kill_tree returns, or a two-element array of zeros when the service has no
		// PID.
		int[] ret = null;

		// The native calls below are made on a new instance rather than on this one.
		Win32PKDll jnidll = new Win32PKDll();
		int nPID = -1;

		// Obtain the pid of this specified service name.
		try
		{
			nPID = jnidll.service2pid( servicename );
		}
		catch (IOException ioe)
		{
			// The "|scm" suffix marks a failure in the PID lookup stage.
			throw new IOException( ioe.getMessage() + "|scm");
		}

		// A PID below 1 is treated as "service not running": the method returns {0, 0} without
		// touching privileges or killing anything.
		if ( nPID < 1 )
		{
			ret = new int[2];
			ret[0] = 0;
			ret[1] = 0;
			return (ret);
		}

		// Enable DEBUG privilege if not enabled.
		boolean bEnabled = false;
		try
		{
			// The initial privilege state is recorded so that only a privilege this method turned
			// on is turned off again.
			bEnabled = jnidll.isDebugPrivilegeEnabled();
			if (!bEnabled)
			{
				jnidll.enableDebugPrivilege(true);
			}
		}
		catch (IOException ioe)
		{
			// The "|acm" suffix marks a failure while checking or enabling the debug privilege.
			throw new IOException( ioe.getMessage() + "|acm");
		}

		// Kill the tree of this service.		
		try
		{
			// The returned array comes straight from the native tree kill.
			ret =  jnidll.kill_tree(nPID);
		}
		catch (IOException ioe)
		{
			// The "|tm" suffix marks a failure in the tree kill stage.
			throw new IOException( ioe.getMessage() + "|tm");
		}

		// Disable DEBUG privilege if it was disabled initially.
		if ( !bEnabled )
		{
			try
			{
				// Runs only when the privilege was off at the start, restoring that state; a
				// failure here also uses "|acm".
				jnidll.enableDebugPrivilege(false);
			}
			catch (IOException ioe)
			{
				throw new IOException( ioe.getMessage() + "|acm");
			}
		}

		return ret;
	}


	//--------------------------------------------------------------------------------
	public native String[] listServices( )
		throws IOException;


	//--------------------------------------------------------------------------------
    public native String	pid2exename( int iPID )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native String[] processes()
		throws IOException;


	//--------------------------------------------------------------------------------
	public native int	service2pid( String serviceName )
		throws IOException;


	//--------------------------------------------------------------------------------
	public native String serviceName2DisplayName( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	// Will start this service.
	public native boolean startService( String svcName )
		throws IOException;


	//--------------------------------------------------------------------------------
	// Will stop running this service.
	public native boolean stopService( String svcName )
		throws IOException;
}
