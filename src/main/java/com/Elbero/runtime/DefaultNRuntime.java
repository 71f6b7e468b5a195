/*
 * Every exec form funnels into the argv form. That form sets up redirects on a ProcessBuilder,
 * starts the process and wraps it in an NProcess that keeps the stdout file name for later
 * reading.
 */
package com.Elbero.runtime;

import com.Elbero.util.log;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The NRuntime over java.lang.ProcessBuilder.
 */
public class DefaultNRuntime extends NRuntime {

	public DefaultNRuntime() {
	}

	public NProcess exec(String cmdline) throws IOException {
		return exec(split(cmdline), null, null, null);
	}

	public NProcess exec(String[] argv) throws IOException {
		return exec(argv, null, null, null);
	}

	public NProcess exec(String cmdline, String stdoutFile, String stderrFile, String stdinFile) throws IOException {
		return exec(split(cmdline), stdoutFile, stderrFile, stdinFile);
	}

	public NProcess exec(String[] argv, String stdoutFile, String stderrFile, String stdinFile) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(argv);

		// Without files, stdout and stderr are discarded, so the child never blocks on an unread
		// pipe.
		pb.redirectOutput(stdoutFile != null ? ProcessBuilder.Redirect.to(new File(stdoutFile)) : ProcessBuilder.Redirect.DISCARD);
		pb.redirectError(stderrFile != null ? ProcessBuilder.Redirect.to(new File(stderrFile)) : ProcessBuilder.Redirect.DISCARD);
		if (stdinFile != null) {
			pb.redirectInput(new File(stdinFile));
		}
		log.dbg("DefaultNRuntime.exec(): " + String.join(" ", argv));
		Process p = pb.start();
		// Without a stdin file the child reads end of input at once instead of waiting on us.
		if (stdinFile == null) {
			p.getOutputStream().close();
		}
		return new NProcess(p, stdoutFile);
	}

	private static String[] split(String cmdline) {
		// Splits on spaces, tabs and newlines, with no quoting: run 'a b' gives the three
		// arguments run, 'a and b'.
		StringTokenizer st = new StringTokenizer(cmdline);
		String[] argv = new String[st.countTokens()];

		for (int i = 0; i < argv.length; i++) {
			argv[i] = st.nextToken();
		}
		return argv;
	}
}
