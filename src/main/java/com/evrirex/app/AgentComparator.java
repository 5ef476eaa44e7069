package com.evrirex.app;

import java.util.Comparator;

/**
 * Orders user agents by identity, so one identity is held once.
 */
public class AgentComparator implements Comparator<Agent>
{
	@Override
	public int compare(Agent agent1, Agent agent2)
	{
		return agent1.getIdentity().compareTo(agent2.getIdentity());
	}
}
