/*
 * Writes log messages to standard output and appends timestamped lines to a log file whose path
 * comes from Configs. The console methods end in log(String), which prints the text and then a
 * line break. Each file write opens the file in append mode, formats one line as date, tag, the
 * SPE separator and text through the private logToFile overload, flushes, and closes the streams.
 * saveDeviceProperties appends a Properties dump between two marker lines, and delete removes the
 * file at the configured path.
 */
package cn.jpush.example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**

 * 打印相关的log
 *
 */

public class LogTools{

	public static String TAG="LogTools";
	public static String SPE=" : ";
	public static void log(Object log){
		// Concatenating with "" turns a null argument into the text "null", so the chain below
		// never receives a null message.
		log(TAG, ""+log);
	}
	
	/**
	 * Only the throwable is printed, as a stack trace and then its toString; the log argument is
	 * not written anywhere.
	 */
	public static void log(String log, Throwable e) {
		
		e.printStackTrace();
		System.out.println(e);
		
	}
	public static void log(Throwable e) {
        e.printStackTrace();
        System.out.println(e);
        // With Configs.DEBUG set, the throwable's text is printed a second time, prefixed with TAG
        // and a colon.
        if(Configs.DEBUG){
            log(TAG, e.toString());
        }
    }
	public static void log(String tag, String msg) {
		log(tag + ":" + msg);
	}

	
	/**
	 * The message and its line break are printed separately: print, then an empty println.
	 */
	public static void log(String msg) {
		System.out.print(msg);
		System.out.println("");
	}

	/**
	 * Only e.toString() goes to the file, not the stack trace, and each of the three calls reopens
	 * and closes the file.
	 */
	public static void logToFile(String tag, Throwable e){
		logToFile(tag, "------------------error--begin----------------------");
        String error = e.toString();
        logToFile(tag, error);
        logToFile(tag, "------------------error--end------------------------");
	}
	
	/**
	 * 把property保存到文件
	 * @param pro
	 */
	public static void saveDeviceProperties(Properties pro){
		//本地处理
		File f = new File(Configs.getLogFilePath());
		// The second check repeats the same path, so a missing file is never created here; the
		// method returns and nothing is written.
		if(!f.exists()){
			LogTools.log("file not exist");
			f = new File(Configs.getLogFilePath());
			if(!f.exists()){
				return;
			}
		}
		FileOutputStream fs=null;
		PrintWriter pw=null;
		try {
			fs = new FileOutputStream(f,true);
			pw = new PrintWriter(fs);
			// The private overload flushes the PrintWriter at once, so this marker is already in
			// the file before pro.store writes directly to fs, and the closing marker lands after
			// the properties.
			logToFile("", "-----------------info-------------------",pw);;
			pro.store(fs, "");
			logToFile("", "-----------------info-------------------",pw);
			pw.flush();;
		} catch (Exception e) {
			LogTools.log("error",e);
		}finally{
			try {
				if(fs!=null)
					fs.close();
				if(pw!=null)
					pw.close();
			} catch (IOException e) {
			}
		}
	}
	public static void logToFile(String str){
		logToFile("",str);
	}
	public static void logToFile(String tag,String str){
		//本地处理
		File f = Configs.initLogFile();
		// When Configs.initLogFile yields null, the message is dropped and only a notice goes to
		// the console.
		if(f == null){
			LogTools.log("log file is null");
			return;
		}
		FileOutputStream fs=null;
		PrintWriter pw=null;
		try {
			fs = new FileOutputStream(f,true);
			// Text is encoded with Configs.encodeSet; saveDeviceProperties instead wraps fs
			// without naming an encoding.
			pw = new PrintWriter(new OutputStreamWriter(fs,Configs.encodeSet));

			logToFile(tag, str,pw);;
			pw.flush();;
		} catch (Exception e) {
			LogTools.log("error",e);
		}finally{
			try {
				if(fs!=null)
					fs.close();
				if(pw!=null)
					pw.close();
			} catch (IOException e) {
			}
		}
	}
	private static void logToFile(String tag,String str, PrintWriter pw)
			throws UnsupportedEncodingException, IOException {
		// With tag "service" and text "ok" the line reads like "yyyy-MM-dd HH:mm:ss service : ok",
		// the date being the current time.
		String temp = new StringBuilder().append(getCurrentDate()).append(" ").append(tag).append(SPE).append(str).toString();
		pw.println(temp);
		pw.flush();
	}
	/**
	 * 删除操作
	 */
	public static boolean delete(){
		File f = new File(Configs.getLogFilePath());
		if(f.exists()){
			// The result is true when the file did not exist, so true means no file is left at
			// that path.
			return f.delete();
		}
		return true;
	}
	public static String getCurrentDate() {
		String ly_time = "";
		try {
			// A new formatter on each call means no SimpleDateFormat instance is shared between
			// threads; any exception falls back to the epoch milliseconds as text.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ly_time = sdf.format(new Date());
		} catch (Exception e) {
			ly_time = System.currentTimeMillis() + "";
		}
		return ly_time;
	}
}
