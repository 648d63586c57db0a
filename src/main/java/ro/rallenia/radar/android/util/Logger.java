/*
 * Thin wrapper over android.util.Log that tags every message with a fixed name chosen at creation,
 * so callers write logger.debug(msg) without passing a tag each time.
 */
package ro.rallenia.radar.android.util;

import android.util.Log;

public class Logger {

    private String loggerName;

    /**
     * Uses the fully qualified class name as the tag; each call returns a new instance.
     */
    public static Logger getLogger(Class<? extends Object> clazz) {
        return new Logger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    /**
     * Private so that instances come only from the two getLogger factories.
     */
    private Logger(String loggerName) {
        this.loggerName = loggerName;
    }

    public void debug(String msg) {
        Log.d(loggerName, msg);
    }
    
    public void debug(String msg,  Throwable t) {
        Log.d(loggerName, msg, t);
    }
    
    public void info(String msg) {
        Log.i(loggerName, msg);
    }
    
    public void info(String msg,  Throwable t) {
        Log.i(loggerName, msg, t);
    }
    
    public void warn(String msg) {
        Log.w(loggerName, msg);
    }
    
    public void warn(String msg, Throwable t) {
        Log.w(loggerName, msg, t);
    }
    
    public void error(String msg) {
        Log.e(loggerName, msg);
    }
    
    public void error(String msg, Throwable t) {
        Log.e(loggerName, msg, t);
    }
}
