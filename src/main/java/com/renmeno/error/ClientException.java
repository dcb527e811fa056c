package com.renmeno.error;

public class ClientException extends Exception
{
	String detail = "Default";
	public ClientException()
	{
	}
	/**
	 * Passes nothing to super, so getMessage() starts with "null : ". detail is e.toString(),
	 * plus " | " and e's message when there is one.
	 */
	public ClientException(Exception e)
	{
		if (e.toString()!=null)
		{
			detail = e.toString();
		}
		if (e.getMessage()!=null)
		{
			if (detail == null)
			{
				detail = e.getMessage();
			} else {
				detail += " | " + e.getMessage();
			}
		}
	}

	public ClientException(String message)
	{
		super(message);
		detail = message;
	}

	@Override
	public String toString()
	{
		return detail;
	}

	@Override
	public String getMessage() 
	{
		return super.getMessage() + " : " + detail;
	}
}
