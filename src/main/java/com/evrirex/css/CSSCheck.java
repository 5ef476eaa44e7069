package com.evrirex.css;

import java.util.HashMap;
import java.util.Map;

public class CSSCheck {

	private String cssLevel;
	
	/**
	 * The level string is stored as given; no check is made on it.
	 */
	public CSSCheck(String cssLevel) {
		this.cssLevel = cssLevel;
	}
	
	
	public void checkStyleAttribute(String styleAttr) {
		Map<String, String>[] propertiesMap = getDeclarations(styleAttr);
	}
	
	private Map<String, String>[] getDeclarations(String styleAttr) {
		
		
		Map<String, String> cp = new HashMap<String, String>();
		
		return null;
	}

}
