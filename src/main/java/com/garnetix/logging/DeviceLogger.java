/*
 * Appends encrypted, timestamped lines to garnetix_device.log at the root of external storage when
 * the static loggingEnabled flag allows it. Each write encrypts the message with the static
 * secretKey via DesUtil, then opens the file, seeks to the end, writes and closes it.
 */
package com.garnetix.logging;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceLogger {
	
	public static String secretKey = "CHANGEME";
	public static boolean loggingEnabled = false;
	private File storageDir;
	private File logFile;
	
	public DeviceLogger() {
		// The flag is read at construction: if it is false then, logFile stays null and every
		// later write is dropped, even after logging is enabled.
		if (loggingEnabled) {
			storageDir = Environment.getExternalStorageDirectory();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				logFile = new File(storageDir.getAbsolutePath(), "garnetix_device.log");
				if (!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void write(String msg) {
		if (!loggingEnabled)return;
		if (logFile == null)return;
		msg = encrypt(msg);
		msg += "\r\n";
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(logFile, "rw");
			try {
				raf.seek(logFile.length());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				raf.write(msg.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String encrypt(String msg) {
		String encryptedMsg = null;
		try {
			// The timestamp is appended before encryption, so it can only be read after
			// decrypting.
			String time_msg = msg + "---------------" + DateUtil.formatNow();
			encryptedMsg = DesUtil.encrypt(time_msg, secretKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedMsg;
	}
}
