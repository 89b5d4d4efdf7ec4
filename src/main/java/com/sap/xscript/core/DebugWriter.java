/*
 * Wraps a TextFileWriter for DebugConsole log files. The static append and open methods report the
 * resolved file name and return null when opening fails. write, flush and close drop any
 * RuntimeException through Ignore, so file logging errors do not reach the caller.
 */
package com.sap.xscript.core;

import com.sap.xscript.file.FileManager;
import com.sap.xscript.file.TextFileWriter;

public class DebugWriter {
    private TextFileWriter writer;

    public static DebugWriter append(final String file)
    {
        try
        {
            final DebugWriter debug = new DebugWriter();

            // The message is logged before the file opens, so a failure log follows the name that
            // was tried.
            DebugConsole.info("DebugConsole.append: " + FileManager.resolveName(file));
            debug.writer = TextFileWriter.append(file);
            return debug;
        }
        catch (RuntimeException error)
        {
            DebugConsole.error("DebugConsole.append failed: " + file, error);
            // A null result makes DebugConsole keep writing to the console only.
            return null;
        }
    }

    public void close()
    {
        try
        {
            writer.close();
        }
        catch (RuntimeException error)
        {
            Ignore.valueOf_error(error);
        }
    }

    public void flush()
    {
        try
        {
            writer.flush();
        }
        catch (RuntimeException error)
        {
            Ignore.valueOf_error(error);
        }
    }

    public static DebugWriter open(final String file)
    {
        try
        {
            final DebugWriter debug = new DebugWriter();

            DebugConsole.info("DebugConsole.open: " + FileManager.resolveName(file));
            // The parent directory is created first, so opening a file in a new directory works.
            FileManager.createParent(file);
            debug.writer = TextFileWriter.open(file);
            return debug;
        }
        catch (RuntimeException error)
        {
            DebugConsole.error("DebugConsole.open failed: " + file, error);
            return null;
        }
    }

    public void write(final String line)
    {
        try
        {
            // Each call writes one line through writeLine, and DebugConsole passes text without
            // its newline.
            writer.writeLine(line);
        }
        catch (RuntimeException error)
        {
            Ignore.valueOf_error(error);
        }
    }
}
