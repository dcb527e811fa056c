/*
 * Process-wide leveled logger: static methods such as warn or debugWithCause compare their level
 * with the single instance's threshold. Calls that pass go through log, which builds a "LEVEL:
 * message" line, then through write, which stamps the time and hands the line to the MessageSink.
 * Nothing reaches the sink until initialize supplies one, and nothing passes the threshold until
 * setLevel lowers it. Writes are synchronized on the instance, so concurrent callers reach the
 * sink one at a time.
 */
package com.renmeno.data;

import com.renmeno.clientAPI.MessageSink;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class AppLogger
{
private static AppLogger instance = new AppLogger();
private MessageSink writer = null;
/**
 * A message passes when its level is at least this value, and 6 exceeds FATAL (5), so every
 * leveled call is dropped until setLevel runs. With level 2, for example, info, warn, error and
 * fatal pass while debug and trace do not.
 */
private int level = 6; // higher than all logging levels (OFF) to begin with

private AppLogger()
{
}

public static AppLogger getInstance()
{
	return instance;
}

public final void initialize(MessageSink writer, String appName)
{
	// The banner is written whatever the level, because it calls write directly instead of a
	// leveled method.
	this.writer = writer;
	write(" --------------- ");
	write(" LOG INITIALIZED - " + appName);
	write(" --------------- ");
}

public static void setLevel(int newLevel)
{
	instance.level = newLevel;
}

public static void fatal(String message)
{
	if (FATAL >= instance.level)
	{ log(FATAL, message, null); }
}
public static void fatalWithCause(String message, Throwable throwable)
{
	if (FATAL >= instance.level)
	{ log(FATAL, message, throwable); }
}

public static void error(String message)
{
	if (ERROR >= instance.level)
	{ log(ERROR, message, null); }
}
public static void errorWithCause(String message, Throwable throwable)
{
	if (ERROR >= instance.level)
	{ log(ERROR, message, throwable); }
}

public static void warn(String message)
{
	if (WARN >= instance.level)
	{ log(WARN, message, null); }
}
public static void warnWithCause(String message, Throwable throwable)
{
	if (WARN >= instance.level)
	{ log(WARN, message, throwable); }
}

public static void info(String message)
{
	if (INFO >= instance.level)
	{ log(INFO, message, null); }
}

public static void infoWithCause(String message, Throwable throwable)
{
	if (INFO >= instance.level)
	{ log(INFO, message, throwable); }
}

public static boolean isInfoEnabled()
{
	return INFO >= instance.level;
}

public static void debug(String message)
{
	if (DEBUG >= instance.level)
	{ log(DEBUG, message, null); }
}

public static void debugWithCause(String message, Throwable throwable)
{
	if (DEBUG >= instance.level)
	{ log(DEBUG, message, throwable); }
}

public static boolean isDebugEnabled()
{
	return DEBUG >= instance.level;
}

public static void trace(String message)
{
	if (TRACE >= instance.level)
	{ log(TRACE, message, null); }
}

public static boolean isTraceEnabled()
{
	return TRACE >= instance.level;
}


//-------------------------------------------------------------------------
private static void log(int level, String message, Throwable throwable)
{
	StringBuilder buf = new StringBuilder(levelName(level));
	buf.append(": ");
	buf.append(message);
	if (throwable != null)
	{
                buf.append(' ');

		// The full stack trace is appended only when the threshold is DEBUG or TRACE; otherwise
		// only the throwable's message is added.
		if (isDebugEnabled())
		{
			StringWriter sw = new StringWriter();
			throwable.printStackTrace(new PrintWriter(sw));
			buf.append(sw.toString());
		}
		else
		{ buf.append(throwable.getMessage()); }
	}
	instance.write(buf.toString());
}


private synchronized void write(String message)
{
	// Before initialize the writer is null, and messages are discarded without output.
	if (writer != null)
	{
		try
		{
			String time = new Date().toString();
			message = time + " " + message;
			writer.log(message);
		}
		catch (Exception e)
		{
                        // An exception from the sink is printed to standard output instead of
                        // being rethrown to the logging caller.
                        System.out.println("plog " + e.toString());
                        e.printStackTrace();
		}
	}
}


public static final int TRACE = 0;
public static final int DEBUG = 1;
public static final int INFO = 2;
public static final int WARN = 3;
public static final int ERROR = 4;
public static final int FATAL = 5;

private static String levelName(int level)
{
	// An unknown level maps to the empty string, so its line starts with ": ".
	String value = "";

	if (level == TRACE) { value = "TRACE"; }
	else if (level == DEBUG) { value = "DEBUG"; }
	else if (level == INFO) { value = "INFO"; }
	else if (level == WARN) { value = "WARNING"; }
	else if (level == ERROR) { value = "ERROR"; }
	else if (level == FATAL) { value = "FATAL"; }

	return value;
}
}
