/*
 * Static logging front end that sends each message to Android logcat, appends it to a log file on
 * external storage, or both, as chosen per level by paired print and write flags. The flags start
 * as console on and file off, and logSwitcher may replace them with values that LogSettingParser
 * reads from an XML setting file as LogSetting entries. Every file write goes through storeLog,
 * which finds the file with getLogFile and stamps the line with timeFormat. The flags and paths
 * are shared static state with no locking; only dateFormat access is synchronized.
 */
package com.dormetia.odm.kissfit.common.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 工具类， 主要包括异常日志、运行日志、调式日志三部分的记录
 */

public abstract class AppLogger {
    /**
     * Appended to the external storage root to form the log folder; being public and mutable, a
     * change takes effect on the next write.
     */
    public static String logDir = "/fenvatia/Log";

    /**
     * Also resolved under the external storage root; logSwitcher does nothing unless a file exists
     * at this path.
     */
    public static String settingFilePath = "/fenvatia/setting.xml";
    // MM 月份与 mm 分钟，HH 为24小时制
    private static SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.CHINESE );
    // 各级别日志是否输出到控制台、是否写入文件
    private static boolean verbosePrint = true;
    /**
     * These defaults hold until logSwitcher reads a setting entry for the level, and each pair is
     * only changed there.
     */
    private static boolean verboseWrite = false;
    private static boolean infoPrint = true;
    private static boolean infoWrite = false;
    private static boolean warnPrint = true;
    private static boolean warnWrite = false;
    private static boolean errorPrint = true;
    private static boolean errorWrite = false;
    private static boolean debugPrint = true;
    private static boolean debugWrite = false;

    /**
     * Returns the named file inside logDir, or null when external storage is not mounted or the
     * folder is missing and mkdirs fails; the file itself is not created here, the caller's
     * FileOutputStream does that.
     */
    private static File getLogFile(String log_file_path) {
        String fileDirStr = null;

        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
        if (sdCardExist) {
            fileDirStr = Environment.getExternalStorageDirectory() + logDir;
        }

        if (fileDirStr != null) {
            File fileDir = new File( fileDirStr );
            if (fileDir != null && !fileDir.exists()) {
                Log.i( "Log", "fileDir is no exists!" );
                if (fileDir != null) {
                    if (!fileDir.mkdirs()) {
                        return null;
                    }
                }
            }

            File logFile = new File( fileDirStr, log_file_path );
            return logFile;
        }

        return null;
    }

    /**
     * Debug is the only level that runs logFilter, and only before the file write, so filtered
     * tags still reach logcat.
     */
    public static void debug(String klass, String msg) {
        if (debugPrint) {
            Log.d( klass, " " + msg );
        }

        if (debugWrite) {
            if (!logFilter( klass )) {
                return;
            }
            storeLog( "d", klass, msg );
        }
    }

    /**
     * With no arguments the text is used as is, so a stray % in a plain message is not parsed;
     * with arguments it goes through String.format first, for example ("%d kg", 60) gives "60 kg".
     */
    public static void debug(String klass, String format, Object... args) {
        debug( klass, (args.length > 0 ? String.format( format, args ) : format) );
    }

    public static void error(String klass, String msg) {
        if (errorPrint) {
            Log.e( klass, " " + msg );
        }

        if (errorWrite) {
            storeLog( "e", klass, msg );
        }
    }

    /**
     * The Throwable reaches logcat only; the file line holds just msg.
     */
    public static void error(String klass, String msg, Throwable tr) {
        if (errorPrint) {
            Log.e( klass, " " + msg, tr );
        }

        if (errorWrite) {
            storeLog( "e", klass, msg );
        }
    }

    /**
     * A call with a Throwable as third argument binds to the Throwable overload, not to this
     * varargs one.
     */
    public static void error(String klass, String format, Object... args) {
        error( klass, (args.length > 0 ? String.format( format, args ) : format) );
    }

    public static void info(String klass, String msg) {
        if (infoPrint) {
            Log.i( klass, " " + msg );
        }

        if (infoWrite) {
            storeLog( "i", klass, msg );
        }
    }

    public static void info(String klass, String format, Object... args) {
        info( klass, (args.length > 0 ? String.format( format, args ) : format) );
    }

    /**
     * Returns false for null, for the exact tags HttpManager and HttpConnectorForApache, and for
     * any tag containing NetMsg or NetManager, so "MyNetManager" is dropped while "HttpManagerX"
     * passes.
     */
    public static boolean logFilter(String klass) {
        return klass != null && !klass.equals( "HttpManager" ) && !klass.equals( "HttpConnectorForApache" ) &&
                !klass.contains( "NetMsg" ) && !klass.contains( "NetManager" );
    }

    /**
     * Loads per-level flags only when the setting file exists on external storage; with is_debug
     * set it then parses the bundled setting.xml asset instead of that file, though the existence
     * check still uses the external path. Types other than the five known ones are ignored, a
     * later entry for the same type wins, and levels with no entry keep their current flags. A
     * parse or I/O failure is reported through printStackTrace and leaves every flag unchanged,
     * since the loop runs only after a full parse.
     */
    public static void logSwitcher(Context context, boolean is_debug) {
        String fileDirStr = null;
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
        if (sdCardExist) {
            fileDirStr = Environment.getExternalStorageDirectory() + settingFilePath;
        }

        try {
            if (fileDirStr != null) {
                File logSettingFile = new File( fileDirStr );

                if (logSettingFile.exists()) {
                    InputStream inputStream = is_debug ? context.getAssets().open( "setting.xml" ) :
                            new FileInputStream( fileDirStr );
                    if (inputStream != null) {
                        SAXParserFactory saxfactory = SAXParserFactory.newInstance();
                        SAXParser parser = saxfactory.newSAXParser();
                        LogSettingParser loggerprintParserHandler = new LogSettingParser();
                        try {
                            parser.parse( inputStream, loggerprintParserHandler );
                        } finally {
                            inputStream.close();
                        }
                        List<LogSetting> loggerprints = loggerprintParserHandler.getSettingLists();
                        // Each entry sets both flags of its level together, so an entry without an
                        // iswrite child turns file output off, because LogSetting starts both
                        // flags as false.
                        for (LogSetting logp : loggerprints) {
                            if (logp.getType().equals( "debug" )) {
                                debugPrint = logp.isIsprint();
                                debugWrite = logp.isIswrite();
                            } else if (logp.getType().equals( "info" )) {
                                infoPrint = logp.isIsprint();
                                infoWrite = logp.isIswrite();
                            } else if (logp.getType().equals( "warn" )) {
                                warnPrint = logp.isIsprint();
                                warnWrite = logp.isIswrite();
                            } else if (logp.getType().equals( "error" )) {
                                errorPrint = logp.isIsprint();
                                errorWrite = logp.isIswrite();
                            } else if (logp.getType().equals( "verbose" )) {
                                verbosePrint = logp.isIsprint();
                                verboseWrite = logp.isIswrite();
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            printStackTrace( "Log", e );
        } catch (ParserConfigurationException e) {
            printStackTrace( "Log", e );
        } catch (SAXException e) {
            printStackTrace( "Log", e );
        } catch (IOException e) {
            printStackTrace( "Log", e );
        }
    }

    /**
     * Uses the error level's flags and "e" file tag, giving the same output as error(klass, msg).
     */
    public static void msgLst(String klass, String msg) {
        if (errorPrint) {
            Log.e( klass, " " + msg );
        }

        if (errorWrite) {
            storeLog( "e", klass, msg );
        }
    }

    /**
     * Logcat gets only the throwable's toString, its class name and message, at info priority,
     * while the file gets the full stack trace; both are gated by the error flags.
     */
    public static void printStackTrace(String klass, Throwable e) {
        if (errorPrint) {
            Log.i( klass, " " + e );
        }

        if (errorWrite) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            e.printStackTrace( pw );
            storeLog( "e", klass, sw.toString() );
        }
    }

    /**
     * Opens the log file in append mode on each call, writes one labelled line and closes it, so
     * no handle is kept between calls. An unknown tag writes nothing, though the file is still
     * opened and thus created. Each line ends in "\r" plus the line separator from println.
     * Exceptions are printed to standard error and not rethrown, so a failed write does not reach
     * the caller.
     */
    public static void storeLog(String tag, String klass, String msg) {
        File file = null;
        FileOutputStream filestream = null;
        PrintWriter writer = null;
        try {
            file = getLogFile( "android.log" );
            if (file == null)
                return;

            filestream = new FileOutputStream( file, true );
            if (filestream == null) {
                return;
            }

            writer = new PrintWriter( filestream );
            if (writer != null) {
                String ctime = timeFormat( 0 );

                if (tag.equals( "e" )) {
                    // Error and Debug lines put two spaces after "<<", the other labels three.
                    writer.println( ctime + " Error:>>" + klass + "<<  " + msg + "\r" );
                } else if (tag.equals( "d" )) {
                    writer.println( ctime + " Debug:>>" + klass + "<<  " + msg + "\r" );
                } else if (tag.equals( "i" )) {
                    // 写i的时候，给个Info显示，避免和verbose搞混乱
                    writer.println( ctime + " Info:>>" + klass + "<<   " + msg + "\r" );
                } else if (tag.equals( "w" )) {
                    writer.println( ctime + " Warning:>>" + klass + "<<   " + msg + "\r" );
                } else if (tag.equals( "v" )) {
                    // 写v的时候，给个Verbose显示，避免和info搞混乱
                    writer.println( ctime + " Verbose:>>" + klass + "<<   " + msg + "\r" );
                } else if (tag.equals( "f" )) {
                    // 写文件流量的时候，给一个File的显示
                    writer.println( ctime + " File:>>" + klass + "<<   " + msg + "\r" );
                }
            }

            writer.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (filestream != null) {
                    filestream.close();
                }

                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An msec of zero or below means now; a positive value is taken as epoch milliseconds. The
     * lock is needed because SimpleDateFormat keeps internal state and is not thread-safe.
     */
    public static String timeFormat(long msec) {
        Date date = new Date();

        if (msec > 0) {
            date = new Date( msec );
        }
        synchronized (dateFormat) {
            return dateFormat.format( date );
        }
    }

    /**
     * Same shape as info, with the verbose flags and the "v" file tag.
     */
    public static void verbose(String klass, String msg) {
        if (verbosePrint) {
            Log.v( klass, " " + msg );
        }

        if (verboseWrite) {
            storeLog( "v", klass, msg );
        }
    }

    public static void verbose(String klass, String format, Object... args) {
        verbose( klass, (args.length > 0 ? String.format( format, args ) : format) );
    }

    public static void warn(String klass, String msg) {
        if (warnPrint) {
            Log.w( klass, " " + msg );
        }

        if (warnWrite) {
            storeLog( "w", klass, msg );
        }
    }

    /**
     * As with error, the Throwable goes to logcat only.
     */
    public static void warn(String klass, String msg, Throwable tr) {
        if (warnPrint) {
            Log.w( klass, " " + msg, tr );
        }

        if (warnWrite) {
            storeLog( "w", klass, msg );
        }
    }

    public static void warn(String klass, String format, Object... args) {
        warn( klass, (args.length > 0 ? String.format( format, args ) : format) );
    }
}
