/*
 * Computes a file's MD5 digest as a 32-character uppercase hex string by reading the file through
 * MessageDigest in 8 KB blocks. The static helper creates a new instance for each call, so calls
 * share no digest state. It returns null for a directory or when opening or reading the file
 * fails.
 */
package com.nhn.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class MD5Util {
	//获取一个文件的md5值(可处理大文件)
	public static String getFileMD5Code(File file)
	{		
		String result = null;	
	    try 
	    {	    		
	    	MD5Util util = new MD5Util();
	    	result = util.getMD5CodeForFile(file);
		} 
	    catch (IOException e) 
		{			
			e.printStackTrace();
		}
		return result;
	}
	
		private MessageDigest msgDigest = null;
		private final char[] hexDigits =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
		'C', 'D', 'E', 'F' };
		public MD5Util()
		{
			try
			{
				msgDigest = MessageDigest.getInstance("MD5");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		private final int blockSize = 8192;
		public String getMD5CodeForFile(File file) throws IOException
		{
			String fileCheckCode = null;
			if (!file.isDirectory())
			{
				FileInputStream instream = null;
				try
				{
					instream = new FileInputStream(file);
					msgDigest.reset();
					byte[] buf = new byte[blockSize];
					int len = 0;
					// read returns -1 only at end of file; a zero-length read adds nothing to the
					// digest.
					while ((len = instream.read(buf)) > -1)
					{
						/**
						 * 更新位于指定 buffer 中长度为 len、 从偏移量 offset 处开始的字节数组
						 * 更新指定数组中 size 个从偏移量 offset 开始的字节
						 */
						msgDigest.update(buf, 0, len);
					}
				}
				finally
				{
					if (instream != null)
						instream.close();
				}
				// 完成哈希运算并重置摘要
				fileCheckCode = new String(byteArrayToHexString(msgDigest.digest()));
			}
			return fileCheckCode;
		}
		private String byteArrayToHexString(byte[] b)
		{
			StringBuffer resultSb = new StringBuffer();
			for (int i = 0; i < b.length; i++)
			{
				resultSb.append(byteToHexString(b[i]));
			}
			return resultSb.toString();
		}
		private String byteToHexString(byte bt)
		{
			// Masking before the shift keeps each index in 0 to 15 even for negative bytes; byte
			// 0xA7 gives indexes 10 and 7, producing "A7".
			int i = (bt & 0xf0) >> 4;
			char c0 = hexDigits[i];
			i = bt & 0x0f;
			char c1 = hexDigits[i];
			return Character.toString(c0) + Character.toString(c1);
		}
	
}
