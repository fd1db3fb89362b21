/*
 * Turns a server error code string into a matching exception instance that carries this error.
 * ErrorCode maps each code to an exception class. Lookup is case-insensitive, and any unmatched
 * code falls back to UNKNOWN and its ServerErrorException.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.resource.exception.ClientInvalidTimeException;
import com.welsatra.camera.open.resource.exception.InMaintenanceException;
import com.welsatra.camera.open.resource.exception.SectionExpiredException;
import com.welsatra.camera.open.resource.exception.SectionNotAccessibleException;
import com.welsatra.camera.open.resource.exception.SectionNotFoundException;
import com.welsatra.camera.open.resource.exception.ServerErrorException;
import com.welsatra.camera.open.resource.exception.StoreNotFoundException;
import com.welsatra.common.android.utils.model.BaseModel;

public class ServerError extends BaseModel
{
	/**
	 * The default "unknown" matches no entry's code, so it resolves to UNKNOWN through the
	 * fallback.
	 */
	public String code = "unknown";
	public String message;

	public ServerErrorException buildException()
	{
		try
		{
			// newInstance needs a public no-argument constructor on the mapped class, and the cast
			// needs every mapped class to be a ServerErrorException.
			ServerErrorException exception = (ServerErrorException) ErrorCode.getErrorCode(code).exceptionClass.newInstance();
			exception.setServerError(this);
			return exception;
		}
		catch (Exception e)
		{
			// Reflection failures are rethrown unchecked, so callers get an exception from this
			// method instead of a built one.
			throw new RuntimeException(e);
		}
	}

	public static enum ErrorCode
	{
		SECTION_EXPIRED("SectionExpired", SectionExpiredException.class),
		SECTION_NOT_FOUND("SectionNotFound", SectionNotFoundException.class),
		SECTION_NOT_ACCESSIBLE("NotAccessibleSection", SectionNotAccessibleException.class),
		IN_MAINTENACE("InMaintenance", InMaintenanceException.class),
		CLIENT_INVALID_TIME("90412", ClientInvalidTimeException.class),
		STORE_NOT_FOUND("StoreNotFound", StoreNotFoundException.class),
		UNKNOWN("", ServerErrorException.class);

		private String code;
		public Class<? extends Exception> exceptionClass;

		private ErrorCode(String code, Class<? extends Exception> exceptionClass)
		{
			this.code = code;
			this.exceptionClass = exceptionClass;
		}

		public static ErrorCode getErrorCode(String code)
		{
			// Scans entries in declaration order and returns the first match; a null code matches
			// nothing, because equalsIgnoreCase(null) is false, so it yields UNKNOWN.
			for (ErrorCode errorCode : ErrorCode.values())
			{
				if (errorCode.code.equalsIgnoreCase(code))
				{
					return errorCode;
				}
			}
			return UNKNOWN;
		}
	}
}
