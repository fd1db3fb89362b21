/*
 * Converts the negative status codes returned by the native decoder into Java exceptions; zero and
 * positive values, such as decode ids, pass through silently.
 */
package com.welsatra.toybox.decoder;

import com.welsatra.toybox.decoder.exception.CancelDecodingException;
import com.welsatra.toybox.decoder.exception.HasNotDecoderException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;

public class NBitmapErrorChecker {
	
	static final int ERR_FILE_NOT_FOUND = -101;
	static final int ERR_FILE_CLOSE_FAIL = -102;
	static final int ERR_FILE_OPEN_FAIL = -103;
	static final int ERR_FILE_READ_FAIL = -104;
	static final int ERR_INVALID_FILE_FORMAT = -105;	

	static final int ERR_NOT_EXIST = -106;
	static final int ERR_OUT_OF_INDEX = -107;
	static final int ERR_OUT_OF_MEMORY = -108;
	static final int ERR_HAS_NOT_DECODER = -109;
	static final int ERR_DECODE_INCOMPLETE = -110;
	static final int ERR_DECODE_CANCELED = -111;
	
	static final int ERR_INVALID_PARAM = -112;
	
	/**
	 * Codes -101 to -112 each map to a fixed exception, e.g. -107 throws
	 * IndexOutOfBoundsException. Any other negative code, such as -200, throws a plain Exception
	 * whose message ends with that code.
	 */
	public static void throwIfError(int errorCode)
			throws Exception {
		if (errorCode < 0) {
			switch (errorCode) {
			case ERR_FILE_NOT_FOUND:
				throw new FileNotFoundException();
			case ERR_FILE_CLOSE_FAIL:
				throw new IOException("File close fail.");
			case ERR_FILE_OPEN_FAIL:
				throw new IOException("File open fail.");
			case ERR_FILE_READ_FAIL:
				throw new IOException("File read fail.");
			case ERR_INVALID_FILE_FORMAT:
				throw new IOException("File invalid file format.");
			case ERR_NOT_EXIST:
				throw new Exception("Not exist somting.");
			case ERR_OUT_OF_INDEX:
				throw new IndexOutOfBoundsException();
			// This is an Error, not an Exception, so catch (Exception) blocks do not stop it.
			// decodeFile catches Throwable and wraps it.
			case ERR_OUT_OF_MEMORY:
				throw new OutOfMemoryError();
			case ERR_HAS_NOT_DECODER:
				throw new HasNotDecoderException();
			case ERR_DECODE_INCOMPLETE:
				throw new Exception("Decode incomplete.");
			case ERR_DECODE_CANCELED:
				throw new CancelDecodingException();
			case ERR_INVALID_PARAM:
				throw new InvalidParameterException();
			default:
				throw new Exception("Undefined error. Error code : "
						+ errorCode);
			}
		}
	}
}
