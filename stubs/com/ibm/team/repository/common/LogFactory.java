package com.ibm.team.repository.common;

import org.apache.commons.logging.Log;

/**
 * Stand-in for the repository server's log factory, handing on to Commons Logging.
 */
public class LogFactory {
	
	public static Log getLog(String name) {
		return org.apache.commons.logging.LogFactory.getLog(name);
	}
}
