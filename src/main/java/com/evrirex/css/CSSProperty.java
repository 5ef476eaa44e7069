/*
 * Holds one CSS property definition taken from a tab-separated rules line: its name, its
 * angle-bracketed value types, and raw text for the initial value, applicability, inheritance,
 * percentages and media group. The constructor filters the values column through parseValues,
 * toString renders every field for logging, and Serializable lets these objects be written out
 * inside a serialised CSSRuleParser.
 */
package com.evrirex.css;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CSSProperty implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private List<String> values = new ArrayList<String>();
	private String initialVal;
	private String appliesTo;
	private String inherited;
	private String percentages;
	private String mediaGroup;
	
	/**
	 * Placeholder value types; the static block below fills it with ANGLE.
	 */
	private static final List<String> specials = new ArrayList<String>();
	// Special values
	private static final String ANGLE = "<angle>"; 
		
	static {
		specials.add(ANGLE);
	}
	
	public CSSProperty(String name, String values, String initialVal, String appliesTo, String inherited, 
			String percentages, String mediaGroup) {
		this.name = name;
		
		// Parse Values
		parseValues(values);
		
		this.initialVal = initialVal;
		this.appliesTo = appliesTo;
		this.inherited = inherited;
		this.percentages = percentages;
		this.mediaGroup = mediaGroup;
	}
	
	/**
	 * Splits on single spaces, and StringTokenizer never yields empty tokens, so charAt(0) is
	 * always in range. Only tokens starting with '<' are kept, in input order: "<length> | thin"
	 * stores just "<length>".
	 */
	private void parseValues(String valuesString) {
		StringTokenizer st = new StringTokenizer(valuesString, " ");
		while (st.hasMoreTokens()) {
			String value = st.nextToken();
			if (value.charAt(0) == '<') {
				values.add(value);
			} else if (value.equals("|")) {
				
			}
		}
	}
	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Name: ").append(name);
		sb.append("\nValues: ").append(values);
		sb.append("\nInitialVal: ").append(initialVal);
		sb.append("\tAppliesTo: ").append(appliesTo);
		sb.append("\tInherited: ").append(inherited);
		sb.append("\tPercentages: ").append(percentages);
		sb.append("\tMediaGroup: ").append(mediaGroup);
		return sb.toString();
	}
}
