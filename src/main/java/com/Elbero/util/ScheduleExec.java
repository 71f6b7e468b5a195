/*
 * Runs a shell command over and over from the command line. main needs exactly two arguments,
 * stores the command and the minutes to wait, lowers the thread priority and starts this thread.
 * run executes the command, drains its output and error streams on background threads so the child
 * is not blocked by a full pipe, waits for it to exit, then sleeps before repeating. An
 * IOException from exec ends the loop.
 */
package com.Elbero.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Commandline utility to schedule a shell command.
 * Specify a shell command-line on the command line.
 * Specify the minutes to wait between executions.
 */
class ScheduleExec extends Thread {
	private String command = null;
	/**
	 * Used when setMinutes is never called.
	 */
	private int minutes = 1;
	
	public ScheduleExec() {
		super();
	}
	
	public ScheduleExec(Runnable target) {
		super(target);
	}
	
	public ScheduleExec(Runnable target, String name) {
		super(target, name);
	}
	
	public ScheduleExec(String name) {
		super(name);
	}
	
	public ScheduleExec(ThreadGroup group, Runnable target) {
		super(group, target);
	}
	
	public ScheduleExec(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}
	
	public ScheduleExec(ThreadGroup group, String name) {
		super(group, name);
	}
	
	public String getCommand() {
		return command;
	}
	
	public int getMinutes() {
		return minutes;
	}

	public static void main(String args[]) {
		// Exit status 1 means a wrong argument count; status 2 below means the minutes were not an
		// int.
		if (2 != args.length) {
			System.out.println("Usage: ScheduleExec command minutes");
			System.exit(1);
		}
	
		ScheduleExec scheduler = new ScheduleExec();
		
		scheduler.setCommand(args[0]);
		
		try {
			scheduler.setMinutes(Integer.parseInt(args[1]));
		}
		catch (NumberFormatException e) {
			System.out.println("Don't know how to wait " + args[1] + " minutes :(");
			System.exit(2);
		}
		
		scheduler.setPriority(Thread.MIN_PRIORITY);
		
		/* Off she goes */
		scheduler.start();
	}

	public void run() {
		try {
			for (;;) {
				System.out.print("Executing command...");
				// exec splits the string on whitespace, so quoted arguments are not kept together.
				Process p = Runtime.getRuntime().exec(getCommand());
				drain(p.getInputStream());
				drain(p.getErrorStream());
				
				try {
					// An interrupt during waitFor or the sleep skips the rest of this pass, so the
					// command runs again at once; 5 minutes sleeps 5*60*1000 = 300000 ms.
					p.waitFor();
					System.out.println("done.");
					
					/* Time passes */
					Thread.sleep(getMinutes() * 60 * 1000);
				}
				catch (InterruptedException e) {
					/* Ignore the thread interruption */
				}
			}
		}
		catch (IOException e) {
			System.out.println(getCommand() + " failed.");
			e.printStackTrace();
		}
	}
	
	public void setCommand(String newCommand) {
		command = newCommand;
	}
	
	private static void drain(final InputStream in) {
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) != -1) {
					}
				}
				catch (IOException e) {
				}
				finally {
					try {
						in.close();
					}
					catch (IOException e) {
					}
				}
			}
		};
		// Daemon threads do not keep the JVM alive on their own.
		t.setDaemon(true);
		t.start();
	}
	
	public void setMinutes(int newMinutes) {
		minutes = newMinutes;
	}
}
