package com.selrilia.dabao.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility class to read raw resources.
 */
public final class RawResourceReader {
	/**
	 * Reads in a text file from raw resources.
	 */
	public static String readRawResource(Context context, int resId) {

		// Stays null when reading throws an IOException.
		String body = null;
		try {
			InputStream inputStream = context.getResources().openRawResource(resId);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

			StringBuilder builder = new StringBuilder();

			String line;
			// readLine drops line terminators, so a newline is re-added after each line
			// to keep a multi-line resource intact.
			while ((line = bufferedReader.readLine()) != null)
			{
				builder.append(line).append('\n');
			}
			inputStream.close();
			bufferedReader.close();
			body = builder.toString();

		} catch (IOException p_Exception)
		{
			p_Exception.printStackTrace();
		}


		return body;
	}	
}
