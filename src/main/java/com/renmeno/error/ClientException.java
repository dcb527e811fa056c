package com.renmeno.error;

public class ClientException extends Exception
{
	String detail2 = "Default";
	public ClientException()
	{
	}
	/**
	 * Passes nothing to super, so getMessage() starts with "null : ". detail2 is e.toString(),
	 * plus " | " and e's message when there is one.
	 */
	public ClientException(Exception e)
	{
		if (e.toString()!=null)
		{
			detail2 = e.toString();
		}
		if (e.getMessage()!=null)
		{
			if (detail2 == null)
			{
				detail2 = e.getMessage();
			} else {
				detail2 += " | " + e.getMessage();
			}
		}
	}

	public ClientException(String message)
	{
		super(message);
		detail2 = message;
	}

	@Override
	public String toString()
	{
		return detail2;
	}

	@Override
	public String getMessage() 
	{
		return super.getMessage() + " : " + detail2;
	}
}
