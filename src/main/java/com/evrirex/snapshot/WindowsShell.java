/*
 * Runs external commands and drains the standard output and error of the child process on separate
 * threads. Each WindowsShell thread either echoes its stream to the console line by line or reads
 * and discards it. In both cases it closes the stream when done. runCommand starts both drainers
 * whenever output is expected or the caller waits.
 */
package com.evrirex.snapshot;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WindowsShell extends Thread {
	
	private final InputStream is;
	private final boolean printOutput;


    public WindowsShell(InputStream is, boolean printOutput) {
		this.is = is;
		this.printOutput = printOutput;
	}


    public void run() {
		try {
			if (printOutput) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = br.readLine()) != null) {
					System.out.println(line);
				}
			} else {
				BufferedInputStream bis = new BufferedInputStream(is);
				while (bis.read() != -1);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * exec(String) splits the command on whitespace and does not honour quotes. When expectOutput
	 * and wait are both false, nothing reads the child's output. The method returns 0 unless wait
	 * is true.
	 */
	public static int runCommand(String cmd, boolean wait, boolean expectOutput, boolean printOutput) throws Exception {
		Process p = Runtime.getRuntime().exec(cmd);
        int result = 0;
		// Both streams are drained before waitFor, so a child that writes a lot cannot block while
		// the caller waits for it to finish.
		if (expectOutput || wait){
			WindowsShell stderr = new WindowsShell(p.getErrorStream(), printOutput);
			WindowsShell stdout = new WindowsShell(p.getInputStream(), printOutput);
			stderr.start();
			stdout.start();
		}
		if(wait){
			result = p.waitFor();
			if (!expectOutput) {
				p.getOutputStream().close();
			}
		}
		return result;
	}
}
