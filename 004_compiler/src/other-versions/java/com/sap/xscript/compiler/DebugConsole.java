/*
 * A process-wide logger. Each level method formats a line with a timestamp, padded level, thread
 * name and an optional cause, and then sends it one character at a time into a shared line buffer.
 * Each finished line goes to standard output, to an optional in-memory capture, and to an optional
 * DebugWriter file whose size can be capped. The public entry points lock on the class, and
 * traceIn/traceOut keep a per-thread indent so that nested calls are shown indented.
 */
package com.sap.xscript.compiler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

abstract class DebugConsole {
    /**
     * Pattern Z gives an offset such as +0530, which timePrefix rewrites into the +05:30 form.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");

    /**
     * Collects the characters of the line being built until a newline flushes it; all threads
     * share it.
     */
    private static CharBuffer buffer;
    private static CharBuffer capture;
    private static DebugWriter writer;
    /**
     * The file size cap applies only when logMaximumSize is above 0. It starts at 0 here, which
     * leaves the file unlimited.
     */
    private static long logCurrentSize;
    private static long logMaximumSize;
    /**
     * Each thread holds its own MutableInt trace depth.
     */
    private static ThreadLocal _indent;

    static
    {
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
        buffer = new CharBuffer();
        capture = null;
        logCurrentSize = 0L;
        logMaximumSize = 0L;
        _indent = new ThreadLocal();
    }

    /**
     * Does nothing unless startCapture has set up a buffer, and each captured line ends with '\n'.
     */
    private static void addCaptured(final String line)
    {
        final CharBuffer cb = capture;
        if (cb != null)
        {
            cb.append(line);
            cb.add('\n');
        }
    }

    /**
     * Any open file is closed first. DebugWriter.append logs through info while writer is still
     * null, so that message reaches only the console and capture. If opening fails,
     * DebugWriter.append returns null and no file logging is done.
     */
    public static void append(final String file)
    {
        synchronized (DebugConsole.class)
        {
            if (writer != null)
            {
                close();
            }
            writer = DebugWriter.append(file);
        }
    }

    public static void close()
    {
        synchronized (DebugConsole.class)
        {
            final DebugWriter w = writer;
            if (w != null)
            {
                // The field is cleared before close so that later writes skip the file being
                // closed.
                writer = null;
                w.close();
            }
        }
    }

    private static String considerSLF4J()
    {
        // Returns an empty string, so the call in writeLine adds no text.
        return "";
    }

    public static void debug(final String message)
    {
        debug(message, null, false);
    }

    public static void debug(final String message, final RuntimeException cause)
    {
        debug(message, cause, false);
    }

    public static void debug(final String message, final RuntimeException cause, final boolean dump)
    {
        formatAndLog("DEBUG", message, cause, dump);
    }

    public static void dumpStack()
    {
        dumpStack("Stack Dump");
    }

    public static void dumpStack(final String message)
    {
        // A StackDumpException is thrown and caught on purpose, to get a stack trace of the
        // current point. That trace is then logged at TRACE with a full dump.
        synchronized (DebugConsole.class)
        {
            try
            {
                throw new StackDumpException();
            }
            catch (RuntimeException ex)
            {
                trace(message, ex, true);
            }
        }
    }

    public static void error(final String message)
    {
        error(message, null, false);
    }

    public static void error(final String message, final RuntimeException cause)
    {
        error(message, cause, false);
    }

    public static void error(final String message, final RuntimeException cause, final boolean dump)
    {
        formatAndLog("ERROR", message, cause, dump);
    }

    public static void flush()
    {
        // Reads the field once, so a close or open running at the same time cannot null it between
        // the check and the call.
        final DebugWriter writer = DebugConsole.writer;
        if (writer != null)
        {
            writer.flush();
        }
    }

    private static void formatAndLog(final String level, final String message, final RuntimeException cause)
    {
        formatAndLog(level, message, cause, false);
    }

    private static void formatAndLog(final String level, final String message, final RuntimeException cause,
            final boolean dump)
    {
        synchronized (DebugConsole.class)
        {
            // The padded level keeps the columns aligned, and it is compared with "ERROR" to set
            // the error flag passed to write.
            final String paddedLevel = StringFunction.padRight(level, 5);
            String fullMessage = message;

            if (cause != null)
            {
                // With dump set, the whole stack trace is added with tabs turned into four spaces.
                // Without it, only the ErrorFunction.toString summary is added.
                if (dump)
                {
                    final StringWriter stringWriter;
                    final PrintWriter printWriter;
                    final String text;

                    stringWriter = new StringWriter();
                    printWriter = new PrintWriter(stringWriter);

                    cause.printStackTrace(printWriter);

                    printWriter.flush();

                    // Replace tabs with four spaces.
                    text = stringWriter.toString().replace("\t", "    ");
                    fullMessage = fullMessage + "\n" + text;
                }
                else
                {
                    fullMessage = fullMessage + "\n" + ErrorFunction.toString(cause);
                }
            }

            // The line reads "time LEVEL [thread] message". The closing '\n' is what makes
            // writeChar send the buffered line out.
            write(timePrefix() + " " + paddedLevel + " " + threadInfo() + " " + fullMessage + "\n",
                    StringOperator.equal(paddedLevel, "ERROR"));
        }
    }

    public static String getCaptured()
    {
        synchronized (DebugConsole.class)
        {
            final CharBuffer capture = DebugConsole.capture;
            // Returns an empty string when no capture is running.
            return capture != null ? capture.toString() : "";
        }
    }

    /**
     * Creates the thread's counter on first use. Anything other than a MutableInt in the slot
     * raises UndefinedException.
     */
    private static int getIndent()
    {
        Object ic;

        ic = _indent.get();
        if (ic == null)
        {
            ic = new MutableInt();
            _indent.set(ic);
        }

        if (ic instanceof MutableInt)
        {
            MutableInt mutableIndent = (MutableInt) ic;
            return mutableIndent.getValue();
        }
        else
        {
            throw new UndefinedException();
        }
    }

    private static String getSpaces()
    {
        final String space = " ";

        return StringFunction.repeat(space, getIndent());
    }

    public static void info(final String message)
    {
        info(message, null, false);
    }

    public static void info(final String message, final RuntimeException cause)
    {
        info(message, cause, false);
    }

    public static void info(final String message, final RuntimeException cause, final boolean dump)
    {
        formatAndLog("INFO", message, cause, dump);
    }

    public static void log(final String message)
    {
        log(message, null, false);
    }

    public static void log(final String message, final RuntimeException cause)
    {
        log(message, cause, false);
    }

    public static void log(final String message, final RuntimeException cause, final boolean dump)
    {
        // log is another name for debug and logs at DEBUG.
        debug(message, cause, dump);
    }

    private static boolean mainConsole()
    {
        return true;
    }

    public static void mainException(final RuntimeException cause)
    {
        // Logs the full stack trace, flushes the file so the trace is kept, and exits with status
        // 1.
        error("Unhandled Exception", cause, true);
        flush();
        CurrentProcess.exit(1);
    }

    public static void open(final String file)
    {
        synchronized (DebugConsole.class)
        {
            if (writer != null)
            {
                close();
            }
            // Works like append but goes through DebugWriter.open, which also creates the parent
            // directory.
            writer = DebugWriter.open(file);
        }
    }

    private static void setIndent(final int value)
    {
        Object ic;

        ic = _indent.get();
        if (ic == null)
        {
            ic = new MutableInt();
            _indent.set(ic);
        }

        if (ic instanceof MutableInt)
        {
            MutableInt mutableIndent = (MutableInt) ic;
            mutableIndent.setValue(value);
        }
        else
        {
            throw new UndefinedException();
        }
    }

    public static void startCapture()
    {
        synchronized (DebugConsole.class)
        {
            // Each call starts a new buffer, so any text captured before is dropped.
            capture = new CharBuffer();
        }
    }

    public static void stopCapture()
    {
        synchronized (DebugConsole.class)
        {
            capture = null;
        }
    }

    private static String threadInfo()
    {
        return "[" + CurrentThread.getName() + "]";
    }

    private static String timePrefix()
    {
        String ts = "";

        // Turn a +hhmm offset into the XML form +hh:mm,
        // and +00:00 into Z.

        ts = DATE_FORMAT.format(new Date());
        // For an offset -0700 the last two characters are split off, giving -07:00. Then +00:00 is
        // replaced by Z.
        if (!StringFunction.endsWith(ts, "Z"))
        {
            ts = StringFunction.slice(ts, 0, -2) + ":" + StringFunction.slice(ts, -2);
        }
        if (StringFunction.endsWith(ts, "+00:00"))
        {
            ts = StringFunction.slice(ts, 0, -6) + "Z";
        }

        return ts;
    }

    public static void trace(final String message)
    {
        trace(message, null, false);
    }

    public static void trace(final String message, final RuntimeException cause)
    {
        trace(message, cause, false);
    }

    public static void trace(final String message, final RuntimeException cause, final boolean dump)
    {
        formatAndLog("TRACE", message, cause, dump);
    }

    public static void traceEx(final RuntimeException cause)
    {
        synchronized (DebugConsole.class)
        {
            final String spaces = getSpaces();
            String message = ErrorFunction.toString(cause);

            // Newlines are flattened so that the "!!" summary stays on one line, with the full
            // trace added after it.
            message = StringFunction.replaceAll(message, "\n", " ");
            message = StringFunction.trim(message);

            trace(spaces + "!! " + message, cause, true);
        }
    }

    public static void traceIn(final String method)
    {
        synchronized (DebugConsole.class)
        {
            // The spaces are taken before the depth goes up by 3. From depth 0, ">> m" is printed
            // at column 0, and traceOut then drops back to 0 before printing "<< m", so each pair
            // lines up.
            final String spaces = getSpaces();

            setIndent(getIndent() + 3);
            trace(spaces + ">> " + method);
        }
    }

    public static void traceOut(final String method)
    {
        synchronized (DebugConsole.class)
        {
            setIndent(getIndent() - 3);
            final String spaces = getSpaces();
            trace(spaces + "<< " + method);
        }
    }

    public static void warn(final String message)
    {
        warn(message, null, false);
    }

    public static void warn(final String message, final RuntimeException cause)
    {
        warn(message, cause, false);
    }

    public static void warn(final String message, final RuntimeException cause, final boolean dump)
    {
        formatAndLog("WARN", message, cause, dump);
    }

    private static void write(final String text, final boolean isError)
    {
        int i;
        char c;
        int n;

        n = text.length();
        for (i = 0; i < n; i++)
        {
            c = text.charAt(i);
            writeChar(c, isError);
        }
    }

    /**
     * '\r' is dropped and '\n' sends out the buffered line. Printable ASCII from 32 to 126 is kept
     * as is, and any other character is replaced by its CharFunction.unicodePlus text. This shared
     * buffer relies on the caller holding the class lock.
     */
    private static void writeChar(final char c, final boolean isError)
    {
        final CharBuffer buffer = DebugConsole.buffer;
        int d;

        if (c == '\r')
        {
            // ignored
        }
        else if (c == '\n')
        {
            writeLine(buffer.toString(), isError);
            buffer.setLength(0);
        }
        else
        {
            d = c;
            if (d >= 32 && d < 127)
            {
                buffer.add(c);
            }
            else
            {
                buffer.append(CharFunction.unicodePlus(c));
            }
        }
    }

    private static void writeLine(final String text, final boolean isError)
    {
        addCaptured(text);

        if (mainConsole())
        {
            // mainConsole always returns true, so every line also reaches standard output.
            System.out.println(text);
        }

        final DebugWriter writer = DebugConsole.writer;
        if (writer != null)
        {
            final long maximumSize = logMaximumSize;

            // Only the UTF-8 bytes of each line are counted. With a maximum of 100 and a current
            // size of 90, a 20-byte line is still written, the notice is added, and the size
            // becomes 110, so all later lines are skipped.
            if (maximumSize > 0)
            {
                final long currentSize = logCurrentSize;

                if (currentSize > maximumSize)
                {
                    // ignored
                }
                else
                {
                    String message;

                    writer.write(text);

                    final byte[] textAsBytes = UTF8.toBinary(text);
                    final long newCurrentSize = currentSize + textAsBytes.length;

                    if (currentSize <= maximumSize && newCurrentSize > maximumSize)
                    {
                        message = "Console log maximum file size (" + maximumSize + ") has been exceeded.";

                        // Adds hints about the cf logs command when SAP_XS_SERVER is "sap.cf".
                        String serverType = SystemEnvironment.getString("SAP_XS_SERVER");
                        if (StringOperator.equal(serverType, "sap.cf"))
                        {
                            message += "\nUse cf logs --recent <app-name> to monitor recent log output.";
                            message += "\nUse cf logs <app-name> to monitor subsequent log output.";
                        }

                        if (serverType.length() > 0)
                        {
                            message += considerSLF4J();
                        }

                        writer.write(message);
                    }

                    logCurrentSize = newCurrentSize;
                }
            }
            else
            {
                writer.write(text);
            }
        }
    }
}
