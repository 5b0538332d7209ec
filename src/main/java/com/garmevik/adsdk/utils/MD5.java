/*
 * Computes MD5 digests of files or streams as 32-character lowercase hex and checks a file against
 * an expected digest. Both public calculateMD5 overloads obtain a digest object and hand off to
 * the private worker, which reads the stream to its end and closes it. checkMD5 builds on the File
 * overload.
 */
package com.garmevik.adsdk.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Returns false for an empty expected digest, a null file or a file that cannot be opened; the
	 * comparison ignores case, so uppercase hex still matches.
	 */
	public static boolean checkMD5(String md5, File updateFile) {
		boolean match=false;
		if (TextUtils.isEmpty(md5) || (updateFile == null)) {
			AdLog.e(MD5.class,"MD5 string empty or updateFile null");
			return false;
		}

		String calculatedDigest = calculateMD5(updateFile);
		if (calculatedDigest == null) {
			AdLog.e(MD5.class,"calculatedDigest null");
			return false;
			
		}else{
			AdLog.e(MD5.class,"Calculated digest: " + calculatedDigest +
                    "   Provided digest: " + md5);
			 match=calculatedDigest.equalsIgnoreCase(md5);
		}

	return match;	
		
	}

	/**
	 * The worker closes the caller's stream before this returns.
	 */
	public static String calculateMD5(InputStream is) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			AdLog.e(MD5.class, "Exception while getting digest" + e.toString());
			return null;
		}
		return calculateMD5(digest, is);
	}

	public static String calculateMD5(File updateFile) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			AdLog.e(MD5.class, "Exception while getting digest" + e.toString());
			return null;
		}
		InputStream is;
		try {
			is = new FileInputStream(updateFile);
		} catch (FileNotFoundException e) {
			AdLog.e(MD5.class, "Exception while getting FileInputStream" + e.toString());
			return null;
		}
		return calculateMD5(digest, is);
	}

	private static String calculateMD5(MessageDigest digest, InputStream is) {
		byte[] buffer = new byte[8192];
		int read;
		try {
			// Reading stops at the end of the stream, where read returns -1.
			while ((read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] md5sum = digest.digest();
			BigInteger bigInt = new BigInteger(1, md5sum);
			String output = bigInt.toString(16);
			// Fill to 32 chars
			output = String.format("%32s", output).replace(' ', '0');
			return output;
		} catch (IOException e) {
			// Read failures escape as unchecked exceptions rather than as null, unlike the setup
			// failures in the public overloads.
			throw new RuntimeException("Unable to process file for MD5", e);
		} finally {
			try {
				if(is!=null) {
					is.close();
				}			
			} catch (IOException e) {
				AdLog.e(MD5.class, "Exception on closing MD5 input stream" + e.toString());
			}
		}
	}
}
