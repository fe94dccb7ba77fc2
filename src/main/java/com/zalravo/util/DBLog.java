/*
 * Prints debug lines to standard output, and can also append them with a timestamp to a file in
 * the temporary folder. The two methods share one output, so file lines are printed too.
 */
package com.zalravo.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug output: sysout prints a line, writeLoseMesage also appends it to iot_log.txt in the
 * temporary folder (the app's cache folder on Android).
 */
public class DBLog {
	public static final String LOG_FILE = "iot_log.txt";

	public static void sysout(String msg) {
		System.out.println(msg);
	}

	/**
	 * Synchronized so lines from different threads are never mixed in the file.
	 */
	public static synchronized void writeLoseMesage(String msg) {
		sysout(msg);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			// true opens the file in append mode, so earlier lines are kept; the file is opened
			// and closed again for every line.
			FileWriter writer = new FileWriter(new File(System.getProperty("java.io.tmpdir"), LOG_FILE), true);
			try {
				writer.write(time + " " + msg + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A failed write is printed and not thrown, so logging never stops the caller.
			e.printStackTrace();
		}
	}
}
