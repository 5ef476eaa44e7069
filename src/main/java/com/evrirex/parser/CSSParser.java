package com.evrirex.parser;

import com.evrirex.sgml.CSSPiece;
import com.evrirex.sgml.Piece;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Parses chunks of inline CSS in chunks of rules
 */
public class CSSParser {
	private static final char DASH = '-';
	private static final char TAG_END = '>';
	private static final char SLASH = '/';
	private static final char STAR = '*';
	private static final char BANG = '!';
	private static final char TAG_START = '<';
	private static final char QUOTE = '\'';
	private static final char DBL_QUOTE = '"';
	private static final char BACK_SLASH = '\\';
	private static final char AT = '@';
	private static final char BLOCK_START = '{';
	private static final char BLOCK_END = '}';
	private static final char AT_END = ';';
	private static final char SPACE = ' ';
	private static final char NL = '\n';


	/**
	 * Splits CSS text into pieces. An @-rule becomes a piece when it reaches ';', and a top-level
	 * block when its braces balance. Any text left over at the end becomes a final piece. Each
	 * piece carries the line count at the point where it closed. An unclosed comment, quote or
	 * block at the end yields one malformed piece with its problem set.
	 */
	List<Piece> parseCSS(String cssData, int lineNumber, Set<String> ignoreMessages, Set<String> includeMessages, String reportOn) {		
		List<Piece> pieces = new ArrayList<Piece>();
		
		// In a comment /* */
		boolean inComment = false;
		
		// In a quote
		boolean inSingleQuotes = false;
		boolean inDoubleQuotes = false;
		// Declaring @ statement
		boolean inAtRule = false;
		// In a curly block { }
		boolean inBlock = false;
		
		// Have we got a @ or { }
		boolean inStatement = false;
		// The nested level of blocks {}
		int blockCount = 0;
		
		// Contains the current Rule
		StringBuilder newPiece = new StringBuilder();
		// Temporary buffer
		StringBuilder buffer = new StringBuilder();

		// Remove bad spaces at the end of the code before we parse it.
		cssData = trimEnd(cssData);

		char[] chars = cssData.toCharArray();
		int dataLength = chars.length;
		for (int i = 0; i < dataLength; i++) {

			// Increment the line count
			if (chars[i] == NL) {
				// lineNumber is a local copy; the caller's value is not changed.
				lineNumber++;
				// Newlines are handled before comments and quotes, so lines are still counted
				// inside them. Within a statement a newline becomes a space.
				if (inStatement) {
					// keep inline CSS on one line
					newPiece.append(SPACE);	
				}
				continue;
			} else if (inComment) {
				if ((chars[i] == STAR) && (i+1 < dataLength) && (chars[i+1] == SLASH)) {
					// balanced comment
					buffer = new StringBuilder();
					newPiece.append(SPACE);
					inComment = false;
					i++;
				} else {
					// append comment to current buffer
					buffer.append(chars[i]);
				}
				continue;
			} else if (Character.isWhitespace(chars[i])) {
				if (inStatement) {
					// keep inline CSS on one line
					newPiece.append(SPACE);	
				}
				continue;
				
			} else if ((inStatement == false) && 
					(chars[i] == DASH) && (i+2 < dataLength) && (chars[i+1] == DASH) && (chars[i+2] == TAG_END)) {
				// End of inline HTML comment
				i = i+2;
			} else if ((inStatement == false) && 
					(chars[i] == TAG_START) && (i+3 < dataLength) && (chars[i+1] == BANG) && (chars[i+2]) == DASH && (chars[i+3] == DASH)) {			
				// In inline HTML comment <!-- 
				i = i+3;
			} else if (inSingleQuotes) {
				newPiece.append(chars[i]);
				// i is at least 1 here because the opening quote came earlier, so chars[i-1] is in
				// range.
				if ((chars[i] == QUOTE) && (chars[i-1] != BACK_SLASH)) {
					inSingleQuotes = false;
				}
				continue;
			} else if (inDoubleQuotes) {
				newPiece.append(chars[i]);
				if ((chars[i] == DBL_QUOTE) && (chars[i-1] != BACK_SLASH)) {
					inDoubleQuotes = false;
				}
				continue;
			} else if ((chars[i] == SLASH) && (i+1 < dataLength) && (chars[i+1] == STAR)) {
				// Start of CSS comment /*
				buffer = new StringBuilder();
				buffer.append(SLASH).append(STAR);
				inComment = true;
				i++;
				continue;
			} else if (inBlock) {
				newPiece.append(chars[i]);
				if ((chars[i] == QUOTE) && (chars[i-1] != BACK_SLASH)) {
					inSingleQuotes = true;
				} else if ((chars[i] == DBL_QUOTE) && (chars[i-1] != BACK_SLASH)) {
					inDoubleQuotes = true;
				} else if (chars[i] == BLOCK_END) {
					// The statement is balanced
					blockCount--;
					if (blockCount == 0) {
						// reached top level
						Piece cssPiece = new CSSPiece(newPiece.toString().trim(), 
								lineNumber, ignoreMessages, includeMessages, reportOn);						
						pieces.add(cssPiece);
						// Reset
						newPiece = new StringBuilder();
						inBlock = false;
						inAtRule = false;
						inStatement = false;
					}
				} else if (chars[i] == BLOCK_START) {
					blockCount++;
				} 				
				continue;		
			} else if (inAtRule) {
				newPiece.append(chars[i]);
				
				// i is at least 1 here because '@' opened the rule.
				if ((chars[i] == QUOTE) && (chars[i-1] != BACK_SLASH)) {
					inSingleQuotes = true;
				} else if ((chars[i] == DBL_QUOTE) && (chars[i-1] != BACK_SLASH)) {
					inDoubleQuotes = true;
				} else if (chars[i] == AT_END) {
					// The at statement is balanced
					Piece cssPiece = new CSSPiece(newPiece.toString().trim(), 
							lineNumber, ignoreMessages, includeMessages, reportOn);						
					pieces.add(cssPiece);
					// Reset
					newPiece = new StringBuilder();
					inAtRule = false;
					inStatement = false;
				} else if (chars[i] == BLOCK_START) {
					inBlock = true;
					inStatement = true;
					blockCount = 1;
				} 			
				continue;
			} else if (chars[i] == BLOCK_START) {
				newPiece.append(chars[i]);
				inBlock = true;
				inStatement = true;
				blockCount = 1;
				continue;
			} else if (inStatement) {
				newPiece.append(chars[i]);
				continue;
			} else {
				// First char of a new Rule
				newPiece.append(chars[i]);
				inStatement = true;
				if (chars[i] == AT) {
					// At rule
					inAtRule = true;
				}
				continue;
			}
		}
		
		// At end of script
		String remainder = newPiece.toString() + buffer.toString();
		remainder = remainder.trim();
		// Only one problem is reported, checked in this order: comment, quote, block.
		if (inComment) {
			// mal formed comment
			Piece cssPiece = new CSSPiece(remainder, lineNumber, ignoreMessages, includeMessages, reportOn);
			cssPiece.setProblem(ValidationProblem.BAD_CSS_COMMENT_ERROR);
			cssPiece.setMalformed(1);
			pieces.add(cssPiece);
		} else if (inSingleQuotes || inDoubleQuotes) {
			// mal formed element (missing end quote)
			Piece cssPiece = new CSSPiece(remainder, lineNumber, ignoreMessages, includeMessages, reportOn);
			cssPiece.setProblem(ValidationProblem.MISSING_CSS_QUOTE);
			cssPiece.setMalformed(1);
			pieces.add(cssPiece);			
		} else if (inBlock) {
			// mal formed block (missing end tag)
			Piece cssPiece = new CSSPiece(remainder, lineNumber, ignoreMessages, includeMessages, reportOn);
			cssPiece.setProblem(ValidationProblem.MISSING_BLOCK_END);
			cssPiece.setMalformed(1);
			pieces.add(cssPiece);
		} else if (remainder.length() > 0) {
			// balanced element
			Piece cssPiece = new CSSPiece(remainder, lineNumber, ignoreMessages, includeMessages, reportOn);
			pieces.add(cssPiece);
		}
		
		return pieces;
	}

	/**
	 * Removes trailing whitespace only; leading whitespace is kept. For example, "a b \n" becomes
	 * "a b", and all-whitespace input becomes "".
	 */
	private String trimEnd(String cssData) {
		StringBuilder sb = new StringBuilder();
		boolean foundEnd = false;
		
		char[] chars = cssData.toCharArray();
		for (int i = chars.length-1; i >= 0; i--) {
		    if (foundEnd || !Character.isWhitespace(chars[i])) {
		        foundEnd = true;
		        sb.insert(0, chars[i]);
		    }
		}
		
		return sb.toString();
	}
	
}
