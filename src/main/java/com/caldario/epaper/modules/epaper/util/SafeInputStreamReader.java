package com.caldario.epaper.modules.epaper.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * An InputStreamReader for the answer files, decoding with the given charset.
 */
public class SafeInputStreamReader extends InputStreamReader
{
	public SafeInputStreamReader(InputStream in, String charsetName) throws UnsupportedEncodingException
	{
		super(in, charsetName);
	}

	public SafeInputStreamReader(InputStream in)
	{
		super(in);
	}
}
