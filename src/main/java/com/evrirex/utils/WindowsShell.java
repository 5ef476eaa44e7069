/*
 * Runs an external command through Runtime.exec and can drain the child's stderr and stdout on two
 * background threads, each echoing lines to standard output or discarding bytes. Both runCommand
 * overloads create the Process and pass it to execProcess, which starts the drainers first and
 * then, if asked, blocks for the exit code.
 */
package com.evrirex.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

/**
 * Each instance reads one stream to its end, so the child cannot stall on a full pipe.
 */
public class WindowsShell extends Thread
{
    private final InputStream is;

    private final boolean printOutput;

    public WindowsShell(InputStream is, boolean printOutput)
    {
        this.is = is;
        this.printOutput = printOutput;
    }

    @Override public void run()
    {
        try
        {
            if (printOutput)
            {
                try (BufferedReader br = new BufferedReader(new InputStreamReader(this.is)))
                {
                    String line = null;
                    while ( (line = br.readLine()) != null)
                    {
                        System.out.println(line);
                    }
                }
            }
            else
            {
                try (BufferedInputStream bis = new BufferedInputStream(is))
                {
                    // Reading until -1 consumes everything the child writes and keeps none of it.
                    while (bis.read() != -1)
                    {
                    }
                }
            }
        }
        catch (IOException e)
        {
            // The error is logged and the thread ends; the caller is not told.
            GeneralUtils.LOGGER.log(Level.SEVERE, "WindowsShell", e);
        }
    }

    public static int runCommand(String cmd, boolean wait, boolean expectOutput,
                                 boolean printOutput) throws Exception
    {
        Process p = Runtime.getRuntime().exec(cmd);
        return execProcess(p, wait, expectOutput, printOutput);
    }

    public static int runCommand(String[] cmds, boolean wait, boolean expectOutput,
                                 boolean printOutput) throws Exception
    {
        Process p = Runtime.getRuntime().exec(cmds);
        return execProcess(p, wait, expectOutput, printOutput);
    }

    private static int execProcess(Process p, boolean wait, boolean expectOutput,
                                   boolean printOutput) throws Exception
    {
        int result = 0;
        if (expectOutput || wait)
        {
            // Drain the process output streams on separate threads
            WindowsShell stderr = new WindowsShell(p.getErrorStream(), printOutput);
            WindowsShell stdout = new WindowsShell(p.getInputStream(), printOutput);
            stderr.start();
            stdout.start();
        }
        // waitFor does not join the drainer threads, so printed output may still arrive after this
        // returns.
        if (wait)
        {
            result = p.waitFor();
        }
        // When wait is false this is 0, whatever the process later does.
        return result;
    }
}
