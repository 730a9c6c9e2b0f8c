package org.renbenex.hapi.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.renbenex.hapi.MHHapiException;

public class MHIOUtil {

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 * 
	 * @throws MHHapiException
	 *             when the stream cannot be read
	 */
	public static String getInputStreamAsString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new MHHapiException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
