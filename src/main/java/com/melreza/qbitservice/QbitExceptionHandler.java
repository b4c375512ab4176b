package com.melreza.qbitservice;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to Config.qbitStackTraceFilePath, where the dashboard
 * finds it at the next start, then hands the exception on to the handler that was the default
 * before.
 */
public class QbitExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler previousHandler;

    public QbitExceptionHandler()
    {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // initLogging may run more than once: keep the handler from before the first
        if (handler instanceof QbitExceptionHandler)
            handler = ((QbitExceptionHandler) handler).previousHandler;
        previousHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        if (Config.qbitStackTraceFilePath != null)
        {
            try (PrintWriter writer = new PrintWriter(new FileWriter(FileOps.createFile(Config.qbitStackTraceFilePath))))
            {
                throwable.printStackTrace(writer);
            }
            catch (Exception ignored)
            {
            }
        }
        if (previousHandler != null)
            previousHandler.uncaughtException(thread, throwable);
    }
}
