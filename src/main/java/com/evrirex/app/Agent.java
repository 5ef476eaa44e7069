package com.evrirex.app;

/**
 * A user agent: the identity it is known by and the User-Agent string it sends.
 */
public class Agent
{
	private String identity;
	private String details;

	public Agent(String identity, String details)
	{
		this.identity = identity;
		this.details = details;
	}

	public String getIdentity()
	{
		return identity;
	}

	public String getDetails()
	{
		return details;
	}
}
