/*
 * Logging facade in which each static level method builds a tag and hands the message to every
 * sink in a fixed array, which here holds only a Logcat writer. The overloads without a tag pass
 * null, which gives the bare base tag. The public enabled flag is checked inside the sink, so
 * turning it off silences output while tags are still built.
 */
package com.garnetix.utils;

import android.util.Log;

/**
 * Simplified Log.
 *
 */
public class Logger {

	/**
	 * This flag is read on every sink call, so changing it takes effect from the next message.
	 */
	public static boolean enabled = true;
	
	//其他日志记录器.
	private static LogSink[] sinks = new LogSink[]{ new LogcatSink()};
	
	public static void info(String message){
		info(null, message);
	}
	public static void info(String tag, String message){
		for(LogSink s:sinks){
			s.info(buildTag(tag), message);
		}
		
	}
	
	public static void debug(String message){
		debug(null, message);
	}
	public static void debug(String tag, String message){
		for(LogSink s:sinks){
			s.debug(buildTag(tag), message);
		}
		
	}

	public static void error(String message){
		error(null, message);
	}
	public static void error(String tag, String message){
		for(LogSink s:sinks){
			s.error(buildTag(tag), message);
		}
		
	}
	public static void warn(String message){
		warn(null, message);
	}
	public static void warn(String tag, String message){
		for(LogSink s:sinks){
			s.warn(buildTag(tag), message);
		}
	}

	public static void logException(Exception e){
		logException(null, e);
	}
	/**
	 * A null exception is logged as a warning and does not throw. Otherwise the cause's message,
	 * or a placeholder when there is no cause, is followed by the full stack trace.
	 */
	public static void logException(String tag, Exception e){

        if (e != null) {
			warn(tag, "Cause:" + (e.getCause() == null ? "Unknown Cause" : e.getCause().getLocalizedMessage())
					+ "\r\nStackInfo:" + Log.getStackTraceString(e));
        } else {
            warn(tag, "Null Exception");
        }
	}

    

    /**
     * For example, null or a blank tag gives the base tag alone, and "Net" gives the base tag
     * joined to "Net" with a hyphen.
     */
    private static String buildTag(String subTag){
        if(subTag == null || subTag.trim().equals("")){
            return "GarnetixSDK";
        }else{
		    return "GarnetixSDK" + "-" + subTag;
        }
	}
        
    private static class LogcatSink implements LogSink{

		@Override
        public void debug(String tag, String message) {
            if(Logger.enabled){
                Log.d(tag, message);
            }
        }

		@Override
        public void info(String tag, String message) {
            if(Logger.enabled){
                Log.i(tag, message);
            }
        }

		@Override
        public void warn(String tag, String message) {
            if(Logger.enabled){
                Log.w(tag, message);
            }
        }

		@Override
        public void error(String tag, String message) {
            if(Logger.enabled){
                Log.e(tag, message);
            }
        }
    }
    
    private static interface LogSink{
        void debug(String tag, String message);
        void info(String tag, String message);
        void warn(String tag, String message);
        void error(String tag, String message);
    }
}
