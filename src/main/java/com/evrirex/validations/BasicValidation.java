package com.evrirex.validations;

import com.evrirex.sgml.Piece;
import com.evrirex.sgml.RealAttribute;
import com.evrirex.sgml.Tag;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.util.List;
import java.util.Map;

/**
 * Basic HTML text checking, such as empty tags, and tags with no attribute name
 * 
 */
public class BasicValidation implements Runnable {

	/** List of pieces to be checked */
	private List<Piece>	pieces;

	/**
	 * Constructor for a new object to perform basic validation
	 * 
	 * @param pieces
	 *            The list of pieces
	 */
	public BasicValidation(List<Piece> pieces) {
		this.pieces = pieces;
	}

	/** Performs basic HTML text checking */
	public void run() {
		GeneralUtils.LOGGER.info("Basic Validation Started");

		String element;
		for (Piece tag : pieces) {
			if (tag instanceof Tag && !tag.isVirtual()) {
				element = tag.getStrippedElement();
				if (element == null || element.length() == 0) {
					tag.setProblem(ValidationProblem.EMPTY_TAG);
				}

				if (tag.isEndTag()) {
					if (tag.isSingleton()) {
						int len = tag.getText().length();
						// The range marks only the last character of the tag text; a text of
						// length 6 gives the range 5 to 6.
						tag.setProblem(ValidationProblem.ENDTAG_AND_SINGLETON, len - 1, len);
					}

					if (!tag.hasMatchingTag()) {
						tag.setProblemElement(ValidationProblem.MISSING_TAG);
					}

					// Any attribute map is reported, even an empty one; only null means the end
					// tag has no attributes.
					if (tag.getAttributes() != null) {
						tag.setProblem(ValidationProblem.END_WITH_ATTRIBUTES);
					}

				} else {
					badAttributes(tag);
				}

			}
		}

		GeneralUtils.LOGGER.info("Basic Validation Finished");

	}

	/**
	 * Checks the attributes of a tag for missing names and leading or trailing whitespace in values
	 * 
	 * @param tag
	 *            The tag in question
	 */
	private void badAttributes(Piece tag) {

		Map<String, RealAttribute> attributes = tag.getAttributes();
		if (attributes != null) {

			for (String name : attributes.keySet()) {

				RealAttribute attr = attributes.get(name);
				String value = attr.getValue();

				// Null, empty and NO_NAME-prefixed names all count as missing, except on !doctype.
				// When the name is null or empty the value is ignored, and a NO_VAL value counts
				// as no value.
				if ((name == null || name.equals("") || name.startsWith(Tag.NO_NAME)) && !tag.getStrippedElement().equals("!doctype")) {

					String val = (name != null && name.length() > 0) ? value : "";
					if (val.equals(Tag.NO_VAL)) {
						val = "";
					}
					if (val.length() == 0) {
						tag.setProblem(ValidationProblem.MISSING_ATTR_NAME);
					} else {
						tag.setProblemValue(ValidationProblem.MISSING_ATTR_NAME, name);
					}
				}

				// Blank values are skipped. Only the first and last characters are tested, and
				// whitespace at both ends is reported once.
				if (value != null && value.trim().length() > 0) {
					char ch = value.charAt(0);
					char ch2 = value.charAt(value.length() - 1);

					if (ch == ' ' || ch == '\n' || ch == '\t' || ch == '\r' || ch == '\f') {
						tag.setProblem(ValidationProblem.EXTRA_WHITESPACE);
					} else if (ch2 == ' ' || ch2 == '\n' || ch2 == '\t' || ch2 == '\r' || ch2 == '\f') {
						tag.setProblem(ValidationProblem.EXTRA_WHITESPACE);
					}
				}
			}
		}
	}

}
