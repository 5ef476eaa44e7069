package com.evrirex.app;

import com.evrirex.EvriRex;

/**
 * Both the constructor and run are empty, so running this thread does nothing.
 */
public class ShutdownInterceptor extends Thread
{
	public ShutdownInterceptor(EvriRex tv)
	{
	}

	@Override
	public void run()
	{
	}
}
