/*
 * Reads and writes small text files in a per-package folder on external storage, at the storage
 * root plus baseDirName plus XJPlatform.packageName. Both operations first check that storage is
 * mounted. Writing creates the folder and file and replaces any old content, returning true on
 * success. Reading returns the whole content, or null if the storage, folder or file is missing or
 * an error occurs.
 */
package com.zenverex.pay.util;

import android.os.Environment;
import android.util.Log;

import com.zenverex.pay.XJPlatform;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class XJFileUtils {
	private static String logTag="SDK";
	private static String baseDirName="/xiaojipay";
		
	public static boolean verifyMountedSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static boolean writeSdCard(String fileName,String content) {
		boolean result=false;
		// When storage is not mounted, this returns false without touching any files.
		if(verifyMountedSDCard()) {
			File mwriterdir=new File(Environment.getExternalStorageDirectory().getPath()+baseDirName+"/"+XJPlatform.packageName);
			if(!mwriterdir.exists()) {
				// The mkdirs result is not checked. If the folder is missing, the FileWriter below
				// throws, and the catch turns that into false.
				mwriterdir.mkdirs();
			}
			
			File mwriterfile=new File(mwriterdir.getPath()+"/"+fileName);
			Log.d(logTag, "write to :"+mwriterdir.getPath()+"/"+fileName);
			BufferedWriter writer = null;
			try {
				if(!mwriterfile.exists()){
					mwriterfile.createNewFile();
				}
				// FileWriter without the append flag truncates the file, so it holds only the
				// latest content, written in the platform default charset.
				writer = new BufferedWriter(new FileWriter(mwriterfile));
				writer.write(content);
				writer.flush();
				// Set only after flush succeeds, so a failed write or flush leaves false.
				result=true;
			} catch (Exception e) {
				e.printStackTrace();
				result=false;
			}finally {
				if(writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
	
	public static String readSdCard(String fileName) {
		char[] buffer=null;
		if(verifyMountedSDCard()) {
			File mreaddir=new File(Environment.getExternalStorageDirectory().getPath()+baseDirName+"/"+XJPlatform.packageName);
			// A missing folder or file leaves buffer null, the same result as unmounted storage.
			if(mreaddir.exists()) {
				File mreadfile=new File(mreaddir.getPath()+"/"+fileName);
				if(mreadfile.exists()){
					BufferedReader reader = null;
					try {
						reader=new BufferedReader(new  InputStreamReader(new FileInputStream(mreadfile)));
						// the length is in bytes, at least the count of chars: read to the end, keep what was read
						char[] data = new char[(int) mreadfile.length()];
						int count = 0, read;
						while(count < data.length && (read = reader.read(data, count, data.length - count)) > 0) count += read;
						// The finally block closes the reader again, which has no effect on an
						// already closed BufferedReader.
						reader.close();
						buffer = Arrays.copyOf(data, count);
					}  catch (Exception e) {
						e.printStackTrace();
					} finally {
						if(reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return buffer == null ? null : String.valueOf(buffer);
	}
}
