/*
 * Runs a shell command through NRuntime.exec with output and error files in a temporary directory,
 * then checks its output, its error text, exit value 3 and that it has ended.
 */
package com.Elbero.runtime;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

public class NRuntimeTest {

	@Test
	public void execWritesOutputFilesAndGivesExitValue() throws Exception {
		File dir = Files.createTempDirectory("nruntime").toFile();
		File out = new File(dir, "EXEC.out");
		File err = new File(dir, "EXEC.err");
		try {
			NProcess p = NRuntime.getRuntime().exec(new String[] {"sh", "-c", "echo out line; echo err line >&2; exit 3"},
					out.getPath(), err.getPath(), null);
			p.waitFor();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			assertEquals("out line", r.readLine());
			// readLine gives null only at end of stream, so exactly one output line came back.
			assertNull(r.readLine());
			r.close();
			assertEquals("err line", new String(Files.readAllBytes(err.toPath())).trim());
			assertEquals(3, p.exitValue());
			// A second call must give the same 3.
			assertEquals(3, p.exitValue());
			assertFalse(p.isRunning());
		} finally {
			out.delete();
			err.delete();
			dir.delete();
		}
	}
}
