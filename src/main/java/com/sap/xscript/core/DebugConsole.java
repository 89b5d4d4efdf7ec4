package com.sap.xscript.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class DebugConsole 
{
    /**
     * Only timePrefix reads this formatter, and only from inside formatAndLog's class lock.
     * SimpleDateFormat keeps mutable state, so calls must not overlap.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZ");

    static {
        // The zone is fixed when the class loads. Later changes to the JVM default zone do not
        // affect timestamps.
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    }
    
    /**
     * Holds the current partial line. All threads share it, and it is only touched from
     * formatAndLog under the class lock.
     */
    private static CharBuffer buffer = new CharBuffer();
    /**
     * Null means capturing is off. startCapture replaces it and stopCapture clears it.
     */
    private static CharBuffer capture = null;
    private static DebugSocket socket = null;

    private static DebugWriter writer = null;
    
    private static void addCaptured(String line) {
        // Read once into a local so the null check and the append use the same buffer.
        CharBuffer temp1 = capture;
        if (temp1 != null) {
            temp1.append(line);
            temp1.add('\n');
        }
    }
    
    /**
     * Starts logging to a file.
     */
    public static void append(String file) {
        synchronized (DebugConsole.class) {
            // Started before a writer exists so that any open writer gets flushed about once per
            // second.
            DebugConsole_FlushThread.startOnce();
            if (writer != null) {
                // Only one file writer is kept. If opening the new one throws, writer stays null
                // because close already cleared it.
                close();
            }

            try {
                writer = DebugWriter.append(file);
            }
            catch (RuntimeException ex) {
                // Class monitors are reentrant, so logging from inside this lock works. The
                // warning goes to every output except the failed file.
                warn("DebugConsole.append failed", ex);
            }
        }
    }

    /**
     * Stops logging to a file.
     */
    public static void close()
    {
        synchronized (DebugConsole.class) {
            DebugWriter w = writer;
            if (w != null) {
                // Cleared before closing so readers outside the lock stop using the old writer.
                writer = null;
                w.close();
            }
        }
    }

    /**
     * Starts logging to a host/port.
     */
    public static void connect(String host, int port)
    {
        synchronized (DebugConsole.class) {
            Ignore.valueOf_string(host);
            Ignore.valueOf_int(port);

            // If the new socket cannot be opened, socket stays null and the old one is already
            // closed.
            if (socket != null) { disconnect(); }
            try {
                DebugSocket newSocket = DebugSocket.open(host, port);
                socket = newSocket;
            } catch (RuntimeException ex) {
                warn("DebugConsole.connect failed", ex);
            }
        }
    }

    /**
     * Logs a debug message.
     */
    public static void debug(String message)
    {
        debug(message, null, false);
    }

    /**
     * Logs a debug message and an exception.
     */
    public static void debug(String message, RuntimeException cause)
    {
        debug(message, cause, false);
    }

    /**
     * If dump is false, an exception message is logged.
     * If dump is true, the full exception stack is logged. This includes
     * text from the exception object itself.
     */
    public static void debug(String message, RuntimeException cause, boolean dump)
    {
        formatAndLog("DEBUG", message, cause, dump);
    }

    /**
     * Stops logging to a host/port.
     */
    public static void disconnect()
    {
        synchronized (DebugConsole.class) {
            DebugSocket currentSocket = socket;
            if (currentSocket != null) {
                socket = null;
                currentSocket.close();
            }
        }
    }

    /**
     * Dumps the current stack trace to the log at trace level.
     */
    public static void dumpStack()
    {
        dumpStack("Stack Dump");
    }

    /**
     * Dumps the current stack trace to the log at trace level, under the given message.
     */
    public static void dumpStack(String message)
    {
        synchronized (DebugConsole.class) {
            try {
                // Throwing and catching captures the current call stack. dump is true, so the
                // whole trace is logged.
                throw new StackDumpException();
            } catch (RuntimeException ex) {
                trace(message, ex, true);
            }
        }
    }

    /**
     * Logs an error message.
     */
    public static void error(String message)
    {
        error(message, null, false);
    }

    /**
     * Logs an error message and an exception.
     */
    public static void error(String message, RuntimeException cause)
    {
        error(message, cause, false);
    }

    /**
     * If dump is false, an exception message is logged.
     * If dump is true, the full exception stack is logged. This includes
     * text from the exception object itself.
     */
    public static void error(String message, RuntimeException cause, boolean dump)
    {
        formatAndLog("ERROR", message, cause, dump);
    }

    /**
     * Internal function.
     */
    public static void flush()
    {
        // Not synchronized. The flush thread calls this every second, and reading the field once
        // guards against a concurrent close nulling it.
        DebugWriter currentWriter = writer;
        if (currentWriter != null) {
            currentWriter.flush();
        }
    }

    private static void formatAndLog(String level, String message, RuntimeException cause) {
        formatAndLog(level, message, cause, false);
    }

    private static void formatAndLog(String level, String message, RuntimeException cause, boolean dump) {
        synchronized (DebugConsole.class) {
            {
                // Pads the level to 5 characters so columns line up, e.g. "INFO" becomes "INFO "
                // and "WARN" becomes "WARN ".
                level = StringFunction.padRight(level, 5);
                
                if (cause != null) {
                    if (dump) {
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        cause.printStackTrace(pw);
                        pw.flush();
                        // writeChar escapes tab (code 9) like other non-printable characters, so
                        // tabs become spaces first to keep stack traces readable.
                        String text = sw.toString().replace("\t", "    "); // 4 spaces vs tab
                        message += "\n" + text;
                    }
                    else {
                        message = CharBuffer.join3(message, "\n", ObjectFunction.toString(cause));
                    }
                }
                
                // Produces "<timestamp> <LEVEL> [<thread>] <message>". A multi-line message yields
                // several output lines, and only the first has the prefix. The trailing "\n" means
                // buffer is always empty when the call ends.
                write(CharBuffer.join8(
                    timePrefix(), " ",
                    level, " ",
                    threadInfo(), " ",
                    message, "\n"));
            }
        }
    }

    /**
     * Returns all captured log messages.
     * Capturing is switched on with {@link #startCapture()} and off with
     * {@link #stopCapture()}.
     */
    public static String getCaptured()
    {
        synchronized (DebugConsole.class) {
            CharBuffer captured = capture;
            if (captured != null) {
                return captured.toString();
            }
            else {
                // With capturing off this returns "", not null. Captured lines each end with '\n'.
                return "";
            }
        }
    }

    /**
     * Per-thread trace depth for traceIn/traceOut. The ThreadLocal is untyped, so readers check
     * the stored value with instanceof.
     */
    private static ThreadLocal my_indent = new ThreadLocal();

    private static int getIndent() {
        Object ic = my_indent.get();
        if (ic == null) {
            ic = new IntCounter();
            my_indent.set(ic);
        }
        
        if (ic instanceof IntCounter) {
            IntCounter counter = (IntCounter)ic;
            return counter.getCount();
        }
        else {
            // Only reached if something other than an IntCounter was stored in my_indent.
            throw new UndefinedException();
        }
    }

    private static String getSpaces()
    {
        String space = " ";
        int indent = getIndent();
        return StringFunction.repeat(space, indent);
    }

    /**
     * Logs an info message.
     */
    public static void info(String message)
    {
        info(message, null, false);
    }

    /**
     * Logs an info message and an exception.
     */
    public static void info(String message, RuntimeException cause)
    {
        info(message, cause, false);
    }

    /**
     * If dump is false, an exception message is logged.
     * If dump is true, the full exception stack is logged. This includes
     * text from the exception object itself.
     */
    public static void info(String message, RuntimeException cause, boolean dump)
    {
        formatAndLog("INFO", message, cause, dump);
    }

    private static boolean isDuplicated()
    {
        synchronized (DebugConsole.class) {
            // True when any output besides System.err is active.
            return      (capture != null)
            || (socket != null)
            || (writer != null);
        }
    }

    public static void log(String message)
    {
        log(message, null, false);
    }
    
    /**
     * Logs the message to the log or the console.
     */
    public static void log(String message, RuntimeException cause)
    {
        log(message, cause, false);
    }

    /**
     * If dump is false, an exception message is logged.
     * If dump is true, the full exception stack is logged. This includes
     * text from the exception object itself.
     */
    public static void log(String message, RuntimeException cause, boolean dump)
    {
        debug(message, cause, dump);
    }

    private static boolean mainConsole() {
        // Always true, so every line is also printed to System.err.
        return true;
    }
    
    /**
     * Log an unhandled exception and exit.
     */
    public static void mainException(RuntimeException cause)
    {
        error("Unhandled Exception", cause, true);
        // Flushes before exiting so buffered file output is written.
        flush();
        SystemProcess.exit(1);
    }

    /**
     * Starts logging to a file.
     */
    public static void open(String file)
    {
        synchronized (DebugConsole.class) {
            DebugConsole_FlushThread.startOnce();
            if (writer != null) {
                close();
            }

            try {
                writer = DebugWriter.open(file);
            }
            catch (RuntimeException ex) {
                warn("DebugConsole.open failed", ex);
            }
        }
    }

    private static void setIndent(int value) {
        Object ic = my_indent.get();
        if (ic == null) {
            ic = new IntCounter();
            my_indent.set(ic);
        }
        
        if (ic instanceof IntCounter) {
            IntCounter counter = (IntCounter)ic;
            counter.setCount(value);
        }
        else {
            throw new UndefinedException();
        }
    }

    /**
     * Switches the message capturing on.
     * @see #stopCapture()
     * @see #getCaptured()
     */
    public static void startCapture()
    {
        synchronized (DebugConsole.class) {
            // Replaces any earlier buffer, which drops text captured before this call.
            capture = new CharBuffer();
        }
    }

    /**
     * Switches the message capturing off.
     * @see #startCapture()
     * @see #getCaptured()
     */
    public static void stopCapture()
    {
        synchronized (DebugConsole.class) {
            // Captured text is discarded here. Call getCaptured first to keep it.
            capture = null;
        }
    }

    private static String threadInfo() {
        return CharBuffer.join3("[", CurrentThread.getName(), "]");
    }

    private static String timePrefix() {
        String ts = "";
        {
            ts = DATE_FORMAT.format(new Date());
        }
        return ts;
    }

    public static void trace(String message)
    {
        trace(message, null, false);
    }

    public static void trace(String message, RuntimeException cause)
    {
        trace(message, cause, false);
    }

    public static void trace(String message, RuntimeException cause, boolean dump)
    {
        formatAndLog("TRACE", message, cause, dump);
    }

    public static void traceEx(RuntimeException cause)
    {
        synchronized (DebugConsole.class) {
            String spaces = getSpaces();
            // Newlines are collapsed so the "!!" marker stays on one line. The full stack follows
            // because dump is true.
            String message = StringFunction.trim(StringFunction.replaceAll(ObjectFunction.toString(cause), "\n", " "));
            trace(CharBuffer.join3(spaces, "!! ", message), cause, true);
        }
    }

    public static void traceIn(String method)
    {
        synchronized (DebugConsole.class) {
            // Spaces are taken before the increment, so ">>" prints at the caller's depth and
            // nested lines print 3 deeper.
            String spaces = getSpaces();
            int indent = getIndent();
            indent += 3;
            setIndent(indent);
            trace(CharBuffer.join3(spaces, ">> ", method));
        }
    }

    public static void traceOut(String method)
    {
        synchronized (DebugConsole.class) {
            int indent = getIndent();
            indent -= 3;
            // Decrements before computing spaces, so "<<" lines up with its matching ">>".
            setIndent(indent);
            String spaces = getSpaces();
            trace(CharBuffer.join3(spaces, "<< ", method));
        }
    }

    /**
     * Logs an warning message.
     */
    public static void warn(String message)
    {
        warn(message, null, false);
    }

    /**
     * Logs an warning message and an exception.
     */
    public static void warn(String message, RuntimeException cause)
    {
        warn(message, cause, false);
    }

    /**
     * If dump is false, an exception message is logged.
     * If dump is true, the full exception stack is logged. This includes
     * text from the exception object itself.
     */
    public static void warn(String message, RuntimeException cause, boolean dump)
    {
        formatAndLog("WARN", message, cause, dump);
    }

    private static void write(String text) {
        {
            int n = text.length();
            for (int i = 0; i < n; ++i) {
                char c = text.charAt(i);
                writeChar(c);
            }
        }
    }

    private static void writeChar(char c) {
        // Trash carriage returns, flush on line feeds (do not add to buffer).
        // Write every other character to buffer, write non ASCII chars as escapes.
        if (c == '\r') {
            return;
        }

        CharBuffer charBuffer = buffer;
        if (c == '\n') {
            // The line is emitted without its '\n', and the buffer is reset for the next line.
            writeLine(charBuffer.toString());
            charBuffer.setLength(0);
        }
        else {
            int d = (int)c;

            // Only printable ASCII (32 to 126) is stored as is. Tab, other control characters and
            // non-ASCII go through unicodePlus.
            if ((d >= 32) && (d < 127)) {
                charBuffer.add(c);
            }
            else {
                charBuffer.append(CharFunction.unicodePlus(c));
            }
        }
    }

    private static void writeLine(String text) {
        // Each line goes to capture, then stderr, then socket, then file. The socket and writer
        // fields are each read once into locals.
        addCaptured(text);

        if (mainConsole()) {
            System.err.println(text);
        }

        DebugSocket currentSocket = socket;
        if (currentSocket != null) {
            byte[] bytes = StringFunction.toBinary(text);
            // No line terminator is added to the bytes sent.
            currentSocket.send(bytes);
        }

        DebugWriter currentWriter = writer;
        if (currentWriter != null) {
            currentWriter.write(text);
        }
    }
}
