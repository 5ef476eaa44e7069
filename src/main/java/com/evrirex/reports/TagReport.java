package com.evrirex.reports;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.CData;
import com.evrirex.sgml.Data;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.SupportedDTDs;
import com.evrirex.sgml.Tag;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.SpellingValidation;
import com.evrirex.validations.problem.CoreProblem;
import com.evrirex.validations.problem.ValidationError;
import com.evrirex.validations.problem.ValidationProblem;
import com.evrirex.validations.problem.ValidationWarning;
import com.evrirex.validations.problem.types.Section508Type;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class TagReport
{
	/**
	 * Visible columns per line before wrapping.
	 */
	private static final int WRAP_AMT = 110;

	private static final String PADDING = "     ";

	private static final String PADDING2 = "     ";

	private static final String PADDING3 = "         ";

	private static final String UP_LINK = "</div>\n";

	private static final String NULL_IMAGE = "<span><img class=\"updown\" src=\"../images/null.gif\" alt=\"\"/></span>";

	private static final String DOUBLE_SPACE = "&nbsp;&nbsp;";

	private static final String WARNING_1 = " Warning: ";

	private static final String ERROR_1 = " Error: ";

	private static final String WARNINGS = " Warnings: ";

	private static final String ERRORS = " Errors: ";

	private static final String NO_PROBLEMS = "<p><span class=\"success\"><img src=\"../images/ln_validated.svg\" alt=\"Success: No issues found\"/></span></p>\n";

	private static final String SUCCESS = "<span class=\"success\"><img src=\"../images/sn_validated.svg\" alt=\"Success: No issues found\"/></span>";

	private static final String BREAK_LINE = "<br/>\n";

	private static final Pattern SPAN_PATTERN = Pattern.compile("<span>");

	private static final String END_SPAN_P = "</span></p></div>\n";

	private static final String END_SPAN = "</span>";

	private static final String FIRST_PROBLEM = "<p><span class=\"strong\"><a href=\"#p1\"><img src=\"../images/down.gif\" alt=\"\"/> Go to first issue</a></span></p>";

	private static final String PAGE = "page";

	private static final String TWO_SPACES = "  ";

	private static final String SPACE = " ";

	private static final char AMP = '&';

	private static final char SEMI = ';';

	private static final char SPC = ' ';

	private static final char LT = '<';

	private static final char GT = '>';

	private static final String SPAN_ERROR = "<span class='error'>";

	private static final String ENC_LT = "&lt;";

	private static final String PAGE_LAYOUT = "<h2><a id=\"layout\"></a><input type=\"image\" class=\"collToggle subPagelayout\" src=\"../images/contract.gif\" alt=\"Hide Page Layout\"/> Page Layout</h2>\n<div class=\"collBlock subPagelayout\">\n";

	private static final String HOVER = "<p>Display issue details:<input type=\"radio\" name=\"moreinfo\" id=\"hover\" value=\"hover\"";

	private static final String SHOW = "><label for=\"hover\">Hover</label><input type=\"radio\" name=\"moreinfo\" id=\"show\" value=\"show\"";

	private static final String HIDE_1 = "><label for=\"show\">Show all</label><input type=\"radio\" name=\"moreinfo\" id=\"hide\" value=\"hide\"";

	private static final String HIDE_2A = "><label for=\"hide\">Hide all</label>";

	private static final String HIDE_2B = "\n<br/><label><input type=\"checkbox\" class=\"collToggle sub";

	private static final String HIDE_2C = "Short\"> Short report</label> <span class=\"collBlock sub";

	private static final String HIDE_2D = "Short\" id=\"initial\"><label><input type=\"checkbox\" class=\"collToggle sub";

	private static final String HIDE_2D1 = "Short\" id=\"initial\"></span>";

	private static final String HIDE_2E = "Content\"> Hide content</label></span>";

	private static final String HIDE_2F = "</p>";

	private static final String CHECKED = " checked=\"checked\"";

	private static final String LINE_NUMBERS = "<p>The line numbers refer to lines in the original source. Any with a line number of '0' are implicit tags added by Total Validator:</p>\n";

	private static final String NOTHING_TO_PROCESS = "<span class=\"strong\">Nothing to process</span>";

	private static final String PRE = "<pre><code class='-tv-ignore:W860'>";

	private static final String P_1 = "<span><a id=\"p";

	private static final String P_3 = "\"></a><a href=\"#p";

	private static final String NEXT_P = "\"><img class=\"updown\" src=\"../images/down.gif\" alt=\"next issue\"/></a>";

	private static final String HP_1 = "<a href=\"#p";

	private static final String PREV_P = "\"><img class=\"updown\" src=\"../images/up.gif\" alt=\"previous issue\"/></a>";

	private static final String SPAN_STRONG = "<span class=\"strong\">";

	private static final String END_TAG = "\">";

	private static final String A_END = "</a>";

	private static final String END_SPAN_N = "</span>\n";

	private static final String SPAN_CLASS = "<span class=\"";

	private static final String PROBLEM = "problem";

	private static final String POSSIBLE = "possible";

	private static final String WARNING = "warning";

	private static final String INFO = "info";

	private static final String P0_LINK = "<p><span class=\"strong\"><a id=\"p0\"></a><a id=\"p";

	private static final String P_STRONG = "\n<p><span class=\"strong\">";

	private static final String BACK_TO_SUMMARY = "\"><img src=\"../images/left.gif\" alt=\"\"/> Page report</a></span></p>";

	private static final String BACK_TO_ISSUE = "\"><img src=\"../images/left.gif\" alt=\"\"/> Issue report</a></span></p>\n";

	private static final String END_TABLE = "<div class=\"dtr\"><div class=\"dtd nowrap\"></div></div></div></div>\n";

	private static final String XHTML_USED = "<div class=\"dtr\"><div class=\"dtd nowrap\">HTML used for this page:</div><div class=\"dtd rhs\">";

	private static final String END_ROW = "</div></div>\n";

	private static final String TOTAL_WARNINGS = "<div class=\"dtr\"><div class=\"dtd nowrap\"><input type=\"image\" class=\"collToggle subColWarn\" src=\"../images/expand.gif\" alt=\"Show Warnings Breakdown\"/> Total warnings found:</div><div class=\"dtd rhs\">";

	private static final String TOTAL_ERRORS = "<div class=\"dtr\"><div class=\"dtd nowrap\"><input type=\"image\" class=\"collToggle subColError\" src=\"../images/expand.gif\" alt=\"Show Errors Breakdown\"/> Total errors found:</div><div class=\"dtd rhs\">";

	private static final String PAGE_CHECKED = "<div class=\"dtr\"><div class=\"dtd nowrap\">Page checked:</div><div class=\"dtd rhs\">";

	private static final String TABLE_TITLE = "<div class=\"dtable\"><div class=\"dtbody\">";

	private static final String SUMMARY_HEADER = "<h2><a id=\"content\"></a><a id=\"summary\"></a><input type=\"image\" class=\"collToggle subSummary\" src=\"../images/contract.gif\" alt=\"Hide Summary Section\"/> Summary</h2>\n<div class=\"collBlock subSummary\">\n";

	private static final String EMPTY_STRING = "";

	private static final String ENC_GT = "&gt;";

	private static final String GT_N = "&gt;\n";

	private static final String PRE_END = "</code></pre>\n";

	private static final String END_ANCHOR = "\"></a>";

	private static final String OVERALL_END = "<br/>";

	private static final String END_SPAN_SPAN = "</span></span>";

	private static final String HOVER_PARENT = "<span class=\"hoverparent\">";

	private static final String HOVER_BLOCK = "<span class=\"hoverblock\">";

	private static final String COLLAPSIBLE_WARNS = "<div class=\"dtr collBlock subColWarn\"><div class=\"dtd nowrap right\">";

	private static final String COLLAPSIBLE_ERRORS = "<div class=\"dtr collBlock subColError\"><div class=\"dtd nowrap right\">";

	private static final String START_NO_DATA_ISSUE_1 = "<span class=\"collBlock sub";

	private static final String START_NO_DATA_ISSUE_2 = "Short\"><span class=\"collBlock sub";

	private static final String START_NO_DATA_ISSUE_3 = "Content\">";

	private static final String START_NO_ISSUE_1 = "<span class=\"collBlock sub";

	private static final String START_NO_ISSUE_2 = "Short\">";

	private static final String COLLAPSED = "Col";

	private static List<String> issueTexts = new ArrayList<>();

	static final String LINK = "<a href=\"";

	static final String CLOSE_BRACKET = "], "; // ] followed by ,

	static final String CLOSE_BRACKET_TAG = "]:</div><div class=\"dtd rhs\">"; // ] followed by :

	static final String OPEN_BRACKET = " ["; // space followed by [

	static final String END_REF_TAG = "\">";

	static String INSTALL_FOLDER;

	static String REFERENCE_SITE;

	static Map<String, String> reference;

	static
	{
		// Each text must match a key in reference exactly, leading space included, because the
		// summary looks up reference pages by it.
		issueTexts.add(" Parsing");
		issueTexts.add(" Spell Check");
		issueTexts.add(" CSS");
		issueTexts.add(" Link");
		issueTexts.add(" HTML");
		issueTexts.add(" Section 508");
		issueTexts.add(" WCAG1 A");
		issueTexts.add(" WCAG1 AA");
		issueTexts.add(" WCAG1 AAA");
		issueTexts.add(" WCAG21 A");
		issueTexts.add(" WCAG21 AA");
		issueTexts.add(" WCAG21 AAA");

		reference = new HashMap<>();
		reference.put(" Parsing", "parsing.html");
		reference.put(" HTML", "xhtml.html");
		reference.put(" CSS", "css.html");
		reference.put(" Spell Check", "spelling.html");
		reference.put(" Link", "links.html");
		reference.put(" Section 508", "section508.html");
		reference.put(" WCAG1 A", "wai1.html");
		reference.put(" WCAG1 AA", "wai1.html");
		reference.put(" WCAG1 AAA", "wai1.html");
		reference.put(" WCAG21 A", "wai2.html");
		reference.put(" WCAG21 AA", "wai2.html");
		reference.put(" WCAG21 AAA", "wai2.html");
		try
		{
			INSTALL_FOLDER = FileUtils.getInstallationFolder().toUri().toURL().toString();
		}
		catch (MalformedURLException e)
		{
			// ignore
		}

		REFERENCE_SITE = INSTALL_FOLDER + "help/reference/";
	}

	private Map<String, Map<String, List<IssueCount>>> errors = new LinkedHashMap<>(); // Key is the issue texts, maps problem number against list of issue counts

	private Map<String, Integer> errorTotals = new HashMap<>(); // Key is the issue texts, value is count

	private Map<String, Map<String, List<IssueCount>>> warnings = new LinkedHashMap<>(); // Key is the issue texts, maps problem number against list of issue counts

	private Map<String, Integer> warningTotals = new HashMap<>(); // Key is the issue texts, value is count

	private int errorTotal = 0;

	private int warningsTotal = 0;

	private int infoTotal = 0;

	private int problemNumber = 1;

	private String formatted;

	private Path saveFile;

	private String realDocType;

	private String page;

	public String getPage()
	{
		return page;
	}

	public String format(List<Piece> pieces, String page, MainReportPage mainReportPage,
	                     CommandLineParser cl, int linksTested, String docType, boolean isXml,
	                     long stopAfterCount, long problemPagesCount) throws ValidationException
	{
		// Ampersands are encoded first because page is written into HTML attributes and text.
		page = EntityEncoder.AMP_PATTERN.matcher(page).replaceAll("&amp;");
		// A space would make the URI constructor throw, so such pages skip the rebuild. The
		// multi-argument constructor quotes characters that are not legal in a URI. On a parse
		// failure page keeps its encoded form.
		if (!page.contains(" "))
		{
			try
			{
				URI uri = new URI(page);
				page = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), uri.getFragment()).toString();
			}
			catch (URISyntaxException e)
			{
				// ignore
			}
		}
		this.page = page;

		// realDocType is cleared once a report is built, so getRealDocType returns null after
		// that. When no report is built it keeps the name.
		if (docType != null) realDocType = SupportedDTDs.getDTDNameFromDocType(docType,
		                                                                       isXml);

		// A report is built only if some piece has a count above zero, info included, or success
		// reports are asked for. Otherwise formatted keeps its previous value, which is null on
		// first use.
		if (somethingToDo(pieces) || cl.isShowSuccess())
		{
			// Any problems
			StringBuilder output = MainReportPage.buildReportHeader(cl.isExtension(),
			                                                        cl.getPageLoadedPort());

			final int headerLength = output.length();

			boolean isContent = formatPieces(output, pieces, cl, cl.isShortReport(), !cl.isShortestReport(),
			                                 cl.isUS508Old(), stopAfterCount);

			addSummary(mainReportPage, output, headerLength, mainReportPage.getSummaryPage(), cl, isContent);

			realDocType = null;
			output.append("</main><footer><div class=\"footer\">\n<p class=\"footer\">&copy; 2005-2020 Total Validator</p>\n</div></footer>\n</div>\n").append(
			                                                                                                                                                    "</body>\n</html>");
			formatted = output.toString();
		}

		// The main report gets a line for this page even when no report is built here.
		updateMainReport(mainReportPage);

		return formatted;

	}

	/**
	 * Update the main report with the issue counts for this particular page. Contains information about the page and a link off to
	 * the page summary
	 * 
	 * @param mainReportPage
	 */
	private void updateMainReport(MainReportPage mainReportPage)
	{
		StringBuilder summary = new StringBuilder();
		if (errorTotal != 0)
		{
			summary.append(buildTotalErrorsString());

			if (warningsTotal != 0)
			{
				summary.append(BREAK_LINE).append(buildTotalWarningsString());
			}
		}
		else if (warningsTotal != 0)
		{
			summary.append(buildTotalWarningsString());
		}
		else
		{
			summary.append(SUCCESS);
		}

		mainReportPage.setPageDetails(page, summary.toString(), errorTotal + warningsTotal);
	}

	private void addSummary(MainReportPage mainReportPage, StringBuilder output, final int headerLength,
	                        String summary, CommandLineParser cl, boolean isContent)
	{
		// Every insert below goes at headerLength, in front of all that was inserted before it.
		// The page therefore shows these blocks in reverse insert order: the page report link
		// comes out first and the first-issue link lands just above the layout body. Keep this in
		// mind when adding or moving a block.
		if (errorTotal + warningsTotal + infoTotal > 0)
		{
			// Link to first issue
			output.insert(headerLength, FIRST_PROBLEM);
		}

		// Line numbers may be zero
		output.insert(headerLength, LINE_NUMBERS);

		// Display options for the issues
		if (errorTotal + warningsTotal + infoTotal > 0)
		{
			// A status of "Col" renders the block collapsed at first.
			String shortReportStatus = cl.isShortReport() ? COLLAPSED : "";
			String showContentStatus = cl.isShowContent() ? "" : COLLAPSED;

			String hide = HIDE_2A;
			if (!cl.isShortestReport())
			{
				hide += HIDE_2B + shortReportStatus + HIDE_2C + shortReportStatus +
					(isContent ?
						HIDE_2D + showContentStatus + HIDE_2E :
						HIDE_2D1);
			}
			hide += HIDE_2F;

			String moreInfoText = EMPTY_STRING;
			String detailsDefault = cl.getDetailsDefault();
			// Each CHECKED goes straight after its own option's fragment, because the next
			// fragment starts with the '>' that closes that input tag. A details default matching
			// none of the three options emits no display controls.
			if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[0]))
			{
				moreInfoText += HOVER + CHECKED + SHOW + HIDE_1 + hide;
			}
			else if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[1]))
			{
				moreInfoText += HOVER + SHOW + CHECKED + HIDE_1 + hide;
			}
			else if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[2]))
			{
				moreInfoText += HOVER + SHOW + HIDE_1 + CHECKED + hide;
			}

			output.insert(headerLength, moreInfoText);
		}

		output.insert(headerLength, PAGE_LAYOUT);
		output.insert(headerLength, END_SPAN_P);

		// Anchor p0 is the target of the first issue's "previous" link. Anchor p<problemNumber>,
		// one past the last number used, is the target of the last issue's "next" link. Both ends
		// of the issue chain therefore land here.
		output.insert(headerLength, P0_LINK + problemNumber + END_ANCHOR);
		if (errorTotal + warningsTotal + infoTotal == 0) output.insert(headerLength, NO_PROBLEMS);

		// Update HTML used
		output.insert(headerLength, END_TABLE);
		if (realDocType != null) output.insert(headerLength, XHTML_USED + realDocType + END_ROW);

		if (warningsTotal != 0)
		{
			StringBuilder warningsRows = new StringBuilder();
			for (String warningType : warnings.keySet())
			{
				if (warningTotals.get(warningType) > 0)
				{
					warningsRows.append(COLLAPSIBLE_WARNS).append(warningType).append(OPEN_BRACKET);
					warningsRows.append(warningTotals.get(warningType)).append(CLOSE_BRACKET_TAG);
					Map<String, List<IssueCount>> countMap = warnings.get(warningType);
					String referencePage = reference.get(warningType);
					for (String probNumber : countMap.keySet())
					{
						warningsRows.append(LINK).append(REFERENCE_SITE).append(referencePage).append('#').append(
						                                                                                        probNumber).append(
						                                                                                                           END_REF_TAG);
						warningsRows.append(probNumber).append(A_END).append(OPEN_BRACKET).append(
						                                                                          MainReportPage.getCountOfIssues(
						                                                                                                          countMap.get(
						                                                                                                                           probNumber))).append(
						                                                                                                                                                CLOSE_BRACKET);
					}
					// remove the ", " after the final ]
					warningsRows.setLength(warningsRows.length() - CLOSE_BRACKET.length() + 1);
					warningsRows.append(END_ROW);
				}
			}

			output.insert(headerLength, warningsRows);
			output.insert(headerLength,
			              TOTAL_WARNINGS + warningsTotal + END_ROW);
		}

		if (errorTotal != 0)
		{
			StringBuilder errorsRows = new StringBuilder();
			// View the breakdown of errors by issue type
			for (String errorType : errors.keySet())
			{
				if (errorTotals.get(errorType) > 0)
				{
					errorsRows.append(COLLAPSIBLE_ERRORS).append(errorType).append(OPEN_BRACKET);
					errorsRows.append(errorTotals.get(errorType)).append(CLOSE_BRACKET_TAG);

					String referencePage = reference.get(errorType);
					Map<String, List<IssueCount>> countMap = errors.get(errorType);
					for (String probNumber : countMap.keySet())
					{
						errorsRows.append(LINK).append(REFERENCE_SITE).append(referencePage).append('#').append(
						                                                                                       probNumber).append(
						                                                                                                          END_REF_TAG);
						errorsRows.append(probNumber).append(A_END).append(OPEN_BRACKET).append(MainReportPage.getCountOfIssues(
						                                                                                                        countMap.get(
						                                                                                                                         probNumber))).append(
						                                                                                                                                              CLOSE_BRACKET);
					}
					// remove the ", " after the final ]
					errorsRows.setLength(errorsRows.length() - CLOSE_BRACKET.length() + 1);
					errorsRows.append(END_ROW);
				}
			}

			output.insert(headerLength, errorsRows);
			output.insert(headerLength,
			              TOTAL_ERRORS + errorTotal + END_ROW);
		}

		output.insert(headerLength, END_ROW);

		// Make a link out of the page name if it's not the uploaded page content
		String pageUrl = page;
		String pageStr = page;
		// Names not starting with "http" are treated as file paths and linked by file URL; if that
		// fails the raw name is the link. http pages are shown in Unicode form in both the link
		// and its text.
		if (!pageUrl.startsWith("http"))
		{
			try
			{
				pageUrl = Paths.get(page).toUri().toURL().toString();
			}
			catch (MalformedURLException e)
			{
				pageUrl = pageStr;
			}
		}
		else
		{
			pageUrl = FileUtils.urlToUnicode(page);
			pageStr = pageUrl;
		}

		// "Uploaded Page" is shown as plain text with no link.
		String pageLink = "Uploaded Page".equals(page) ? page : LINK + pageUrl + END_REF_TAG + pageStr + A_END;
		output.insert(headerLength, pageLink);

		output.insert(headerLength, PAGE_CHECKED);
		output.insert(headerLength, TABLE_TITLE);

		String updateMessage = cl.getOption().reportUpdateMessage(errorTotal + warningsTotal > 0);
		if (updateMessage.length() > 0) output.insert(headerLength, updateMessage);

		output.insert(headerLength, SUMMARY_HEADER);

		// The by-issue report is linked only when there are errors or warnings, the page limit
		// is not 1 and the issue report is written.
		if (errorTotal + warningsTotal > 0 && cl.getMaxPages() != 1 && cl.getOption().createIssueReport())
		{
			output.insert(headerLength, P_STRONG + LINK + "ReportByIssue.html" + BACK_TO_ISSUE);
		}
		output.insert(headerLength, P_STRONG + LINK + summary + BACK_TO_SUMMARY);
	}

	private String buildTotalWarningsString()
	{
		// Create warnings total message to appear on the referring pages
		StringBuilder totalWarningsMessage = new StringBuilder();
		// Example: 1 CSS and 2 HTML warnings give "&nbsp;&nbsp;3 Warnings:  CSS [1],  HTML [2]",
		// in issueTexts order. Only called with a nonzero total.
		totalWarningsMessage.append(DOUBLE_SPACE).append(warningsTotal).append(
		                                                                       warningsTotal == 1 ? WARNING_1 :
			                                                                       WARNINGS);
		for (String warningType : warnings.keySet())
		{
			if (warningTotals.get(warningType) > 0)
			{
				totalWarningsMessage.append(warningType).append(OPEN_BRACKET);
				totalWarningsMessage.append(warningTotals.get(warningType)).append(CLOSE_BRACKET);
			}
		}
		// remove the ", " after the final ]
		totalWarningsMessage.setLength(totalWarningsMessage.length() - CLOSE_BRACKET.length() + 1);
		return totalWarningsMessage.toString();
	}

	private String buildTotalErrorsString()
	{
		StringBuilder totalErrorsMessage = new StringBuilder();
		totalErrorsMessage.append(DOUBLE_SPACE).append(errorTotal).append(errorTotal == 1 ? ERROR_1 : ERRORS);
		for (String errorType : errors.keySet())
		{
			if (errorTotals.get(errorType) > 0)
			{
				totalErrorsMessage.append(errorType).append(OPEN_BRACKET);
				totalErrorsMessage.append(errorTotals.get(errorType)).append(CLOSE_BRACKET);
			}
		}
		// remove the ", " after the final ]
		totalErrorsMessage.setLength(totalErrorsMessage.length() - CLOSE_BRACKET.length() + 1);
		return totalErrorsMessage.toString();
	}

	private boolean somethingToDo(List<Piece> pieces)
	{
		// Has any piece got a problem?
		for (Piece piece : pieces)
		{
			Map<Character, Integer> counts = piece.getProblemCounts();
			for (Character character : counts.keySet())
			{
				if (counts.get(character) > 0) return true;
			}
		}
		return false;
	}

	private boolean formatPieces(StringBuilder output, List<Piece> pieces, CommandLineParser cl, boolean shortReport,
	                             boolean longReport, boolean section508, long stopAfterCount) throws ValidationException
	{
		boolean isContent = false;
		if (pieces.size() == 0)
		{
			output.append(NOTHING_TO_PROCESS);
		}
		else
		{
			// Build up a list of output
			EntityEncoder ee = EntityEncoder.getBasic();

			// The count maps are set up only when there are pieces. With none, the totals stay
			// zero and the summary never reads the maps.
			initialiseCountMaps(errors, errorTotals, warnings, warningTotals);

			output.append(PRE);

			int indentLevel = 0;
			final String shortReportStatus = shortReport ? COLLAPSED : "";
			final String showContentStatus = cl.isShowContent() ? "" : COLLAPSED;
			boolean noIssue = false;
			for (Piece piece : pieces)
			{
				Map<Character, Integer> problemCounts = piece.getProblemCounts();
				// Assumes the counts map holds 'E', 'P', 'W' and 'I'; a missing key fails on
				// unboxing. Possible problems count as errors.
				int errorCount = problemCounts.get('E')
					+ problemCounts.get('P');
				int warningCount = problemCounts.get('W');
				int infoCount = problemCounts.get('I');

				// Ignore problems once the stop count has been reached
				if (stopAfterCount > 0 && errorTotal + warningsTotal >= stopAfterCount) errorCount = warningCount = 0;

				errorTotal += errorCount;
				warningsTotal += warningCount;
				infoTotal += infoCount;

				// Skip virtual pieces with no issues unless fine logging is on
				if (errorCount == 0 && warningCount == 0 && infoCount == 0
					&& !GeneralUtils.LOGGER.isLoggable(Level.FINE) && piece.isVirtual())
				{
					// The matching start tag was shown and raised the indent. The skipped end tag
					// must still lower it, or every later line would sit one level too deep.
					if (piece instanceof Tag && longReport && piece.isEndTag() && piece.hasMatchingTag() &&
						!piece.getMatchingTag().isVirtual())
					{
						// Reduce the indent because we have skipped the end tag of a matching pair
						// and we still want to report on this
						indentLevel--;
						if (indentLevel < 0) indentLevel = 0;
					}
					continue;
				}

				boolean endTag = piece.isEndTag();
				boolean matchingTag = piece.hasMatchingTag();
				if (longReport)
				{
					if (endTag && matchingTag)
					{
						// Reduce the indent before we do anything else
						indentLevel--;
						if (indentLevel < 0) indentLevel = 0;
					}
				}

				if (errorCount > 0 || warningCount > 0 || infoCount > 0)
				{
					if (noIssue)
					{
						// We have already output a section with no issues
						// so close it off before proceeding
						output.append(END_SPAN);
						noIssue = false;
					}

					output.append(formatNumber(piece.getLineNumber()));

					ValidationProblem[] messages = piece.getMessages();
					boolean firstError = true;
					for (ValidationProblem message : messages)
					{
						if (firstError)
						{
							firstError = false;
							// Each piece with issues takes one number, however many messages it
							// has. With problemNumber at 1 this writes anchor p1, a next link to
							// p2 and a previous link to p0, and leaves problemNumber at 2. Later
							// messages on the same piece get blank images in the same two columns
							// so the text stays aligned.
							output.append(P_1).append(problemNumber++).append(P_3).append(problemNumber).append(
							                                                                                   NEXT_P);
							output.append(HP_1).append(problemNumber - 2).append(PREV_P);
						}
						else
						{
							output.append(PADDING);
							// Dummy problem number and up images
							output.append(NULL_IMAGE);
							output.append(NULL_IMAGE);
						}

						// Update the counts of errors and warnings
						CoreProblem coreProblem = message.getCoreProblem();
						String problem = coreProblem.getProblemNumber();

						String issueType = getIssueType(coreProblem, section508);
						String probNumber = coreProblem.getProblemNumber();
						// Problems without a long message are counted under " Link" by the first
						// letter of their number. 'E' and 'P' count as errors and 'W' as warnings;
						// any other letter is not counted.
						if (!coreProblem.hasLongMessage()) // Counted as a Link problem
						{
							if (problem.charAt(0) == 'E' || problem.charAt(0) == 'P')
								incrementErrorCounts(" Link", probNumber);
							else if (problem.charAt(0) == 'W') incrementWarnCounts(" Link", probNumber);
						}
						else if (coreProblem instanceof ValidationError)
						{
							incrementErrorCounts(issueType, probNumber);
						}
						else if (coreProblem instanceof ValidationWarning)
						{
							incrementWarnCounts(issueType, probNumber);
						}

						formatProblem(output, message, false, section508);
					}

					String indent = indent(indentLevel);
					if (piece instanceof Tag || piece instanceof CData)
					{
						// Padding for the problem links
						indent += PADDING;
						int malformed = piece.getMalformed();
						// Malformed values 3 and 5 leave out the leading "&lt;". Values 2 and 4
						// leave out the trailing "&gt;" below.
						boolean addStartTag = (malformed != 3 && malformed != 5);
						output.append(wrapLines(SpellingValidation.format(ee.encode(piece.getMarkedText())), indent,
						                        indent, WRAP_AMT, addStartTag, EMPTY_STRING));

						output.append(malformed == 2 || malformed == 4 ? EMPTY_STRING :
							ENC_GT);
					}
					else if (piece instanceof Data)
					{
						// Text data gets a fixed indent regardless of nesting, and one column less
						// to wrap in.
						indent = "      ";
						// Spell check
						output.append(wrapLines(SpellingValidation.format(ee.encode(piece.getMarkedText())), indent,
						                        indent, WRAP_AMT - 1, false, EMPTY_STRING));
					}
					else
					{
						// Text tag
						// Padding for the problem links
						indent += PADDING;
						output.append(wrapLines(ee.encode(piece.getMarkedText()), indent, indent, WRAP_AMT,
						                        false, EMPTY_STRING));
					}
					output.append(END_SPAN_N);

					if (!longReport) output.append('\n');
				}
				else if (longReport)
				{
					if (piece instanceof Data)
					{
						// Create HTML here rather than below so output can be made collapsible by selecting
						// "Hide Content" or "Shortest"
						output.append(START_NO_DATA_ISSUE_1).append(shortReportStatus).append(START_NO_DATA_ISSUE_2);
						output.append(showContentStatus).append(START_NO_DATA_ISSUE_3);
						isContent = true;
					}
					else
					{
						// Output the span section once then turn on javascript to remove (collapse) if the user selects
						// the option
						if (!noIssue)
						{
							// A run of consecutive issue-free pieces shares one collapsible span.
							// It is closed when the next piece with issues arrives, or after the
							// loop.
							output.append(START_NO_ISSUE_1).append(shortReportStatus).append(START_NO_ISSUE_2);
							noIssue = true;
						}
					}

					output.append(formatNumber(piece.getLineNumber()));
					// Information only in a long report
					// OK to encode whole page
					String indent = indent(indentLevel);
					if (!(piece instanceof Tag || piece instanceof CData))
					{
						output.append(wrapLines(ee.encode(piece.getText()), indent, indent + PADDING,
						                        WRAP_AMT - indent.length(), false, EMPTY_STRING));
						output.append('\n');

						if (piece instanceof Data)
						{
							// Close the output section since no problems were found with this section
							output.append(END_SPAN_SPAN);
						}
					}
					else
					{
						output.append(wrapLines(ee.encode(piece.getText()), indent, indent + PADDING,
						                        WRAP_AMT - indent.length(), true, EMPTY_STRING));
						output.append(GT_N); // '&gt;\n';

						if (piece instanceof CData)
						{
							// Close the output section since no problems were found with this section
							output.append('\n');
							output.append(END_SPAN_SPAN);
						}
					}
				}

				if (longReport)
				{
					if (!endTag && matchingTag)
					{
						// Increase the indent for the next piece
						indentLevel++;
					}
				}
			}

			if (noIssue)
			{
				output.append(END_SPAN);
			}

			// Tidy page footer
			output.append(PRE_END);
			output.append(UP_LINK);
		}

		return isContent;
	}

	private static String getIssueType(CoreProblem coreProblem, boolean section508)
	{
		String issueType = coreProblem.getIssueText();
		// Section508Type problems get their own " Section 508" bucket only when the flag is set;
		// otherwise they keep their own issue text.
		if (section508 && coreProblem instanceof Section508Type) issueType = Section508Type.issueTxt;
		return issueType;
	}

	/**
	 * Format a problem, either as an issue within the page layout or as an overall issue with a link to its reference page.
	 * This code also handles the long explanatory messages.
	 * 
	 * @param output
	 * @param message The problem to format.
	 * @param overallIssue Indicates if this is an overall issue rather than one within the page layout
	 * @param section508
	 */
	public static void formatProblem(StringBuilder output, ValidationProblem message, boolean overallIssue,
	                                 boolean section508)
	{
		CoreProblem coreProblem = message.getCoreProblem();
		String problem = coreProblem.getProblemNumber();
		output.append(HOVER_PARENT);
		if (overallIssue)
		{
			output.append(LINK).append(REFERENCE_SITE).append(reference.get(getIssueType(coreProblem, section508))).append(
			                                                                                                               '#').append(
			                                                                                                                           problem).append(
			                                                                                                                                               END_REF_TAG);
			output.append(problem).append(A_END).append(SPACE);
		}
		else
		{
			output.append(SPAN_STRONG);
			output.append(problem).append(SPACE);
		}

		String startIssueSpan = INFO;
		switch (coreProblem.getProblemLevel())
		{
		case 'E':
			startIssueSpan = PROBLEM;
			break;
		case 'P':
			startIssueSpan = POSSIBLE;
			break;
		case 'W':
			startIssueSpan = WARNING;
			break;
		default:
			break;
		}
		// Overall issues get no level class.
		if (overallIssue) startIssueSpan = EMPTY_STRING;

		String shortMessage = message.getShortMessage();
		// Spell-check lists longer than the bare prefix are not wrapped.
		if (ValidationProblem.SPELL_CHECK.equals(coreProblem) &&
			shortMessage.length() > ValidationProblem.SPELL_MESSAGE.length())
			// Allow for long lines
			output.append(wrapLines(shortMessage, EMPTY_STRING, PADDING + PADDING3, 0,
			                        false, startIssueSpan)).append(
			                                                           END_SPAN_N);
		else
			output.append(wrapLines(shortMessage, EMPTY_STRING, PADDING + PADDING3, WRAP_AMT - PADDING3.length(),
			                        false, startIssueSpan)).append(
			                                                           END_SPAN_N);

		if (!overallIssue)
		{
			if (coreProblem.hasLongMessage())
			{
				// Long explanations go in a hover block only for issues in the page layout;
				// overall issues link to their reference page instead.
				output.append(HOVER_BLOCK).append(coreProblem.getLongMessage()).append(END_SPAN);
			}
		}
		output.append(overallIssue ? OVERALL_END : END_SPAN_SPAN);
	}

	/**
	 * Create the Maps needed for storing the issue counts. The key is one of:
	 * <ul>
	 * <li>" Parsing"</li>
	 * <li>" Spell Check"</li>
	 * <li>" CSS"</li>
	 * <li>" Link"</li>
	 * <li>" HTML"</li>
	 * <li>" Section 508"</li>
	 * <li>" WCAG1 A"</li>
	 * <li>" WCAG1 AA"</li>
	 * <li>" WCAG1 AAA"</li>
	 * <li>" WCAG21 A"</li>
	 * <li>" WCAG21 AA"</li>
	 * <li>" WCAG21 AAA"</li>
	 * </ul>
	 * 
	 * The value is a map of the problem numbers against a list of the number of times this issue appears at different line/column
	 * permutations.
	 * 
	 * @param errors A map to hold errors.
	 * @param errorTotals A map to hold error totals for each type.
	 * @param warnings A map to hold warnings.
	 * @param warningTotals A map to hold warning totals.
	 */
	public static void initialiseCountMaps(Map<String, Map<String, List<IssueCount>>> errors,
	                                       Map<String, Integer> errorTotals,
	                                       Map<String, Map<String, List<IssueCount>>> warnings,
	                                       Map<String, Integer> warningTotals)
	{
		for (String issueText : issueTexts)
		{
			// The LinkedHashMaps keep types in issueTexts order for the summaries. The TreeMaps
			// keep problem numbers in string order, so "E100" sorts before "E20".
			errors.put(issueText, new TreeMap<String, List<IssueCount>>());
			errorTotals.put(issueText, 0);
			warnings.put(issueText, new TreeMap<String, List<IssueCount>>());
			warningTotals.put(issueText, 0);
		}
	}

	/**
	 * Increment the count of the number of times the current type of issue has occurred.
	 * 
	 * @param type The type of issue, Link, HTML, CSS, etc.
	 * @param probNumber The problem number.
	 */
	private void incrementErrorCounts(String type, String probNumber)
	{
		// type must be a key set up by initialiseCountMaps, or unboxing the missing total fails.
		// Each problem number keeps a single IssueCount at index 0 holding its running count.
		Integer count = errorTotals.get(type);
		errorTotals.put(type, ++count);
		Map<String, List<IssueCount>> countMap = errors.get(type);
		List<IssueCount> countList = countMap.get(probNumber);
		if (countList == null)
		{
			countList = new ArrayList<>();
			countList.add(new IssueCount(1, null, null));
		}
		else
		{
			countList.get(0).increment();
		}
		countMap.put(probNumber, countList);
	}

	/**
	 * Increment the count of the number of times the current type of issue has occurred.
	 * 
	 * @param type The type of issue, Link, HTML, CSS, etc.
	 * @param probNumber The problem number.
	 */
	private void incrementWarnCounts(String type, String probNumber)
	{
		Integer count = warningTotals.get(type);
		warningTotals.put(type, ++count);
		Map<String, List<IssueCount>> countMap = warnings.get(type);
		List<IssueCount> countList = countMap.get(probNumber);
		if (countList == null)
		{
			countList = new ArrayList<>();
			countList.add(new IssueCount(1, null, null));
		}
		else
		{
			countList.get(0).increment();
		}
		countMap.put(probNumber, countList);
	}

	private static String wrapLines(String source, String indent1, String indent2, int wrapAmount, boolean addStartTag,
	                                String startIssueSpan)
	{
		// Newlines are flattened so the only line breaks are the ones added below.
		source = source.replace('\n', SPC);
		// A wrap amount under 10 turns wrapping off; callers pass 0 for spell-check lists.
		if (wrapAmount < 10) wrapAmount = source.length();

		String indent = indent1;
		// The limit is widened so that entities and markup are measured by visible width, not raw
		// length.
		int wrap = encodedExtra(source, wrapAmount);

		final StringBuilder result = new StringBuilder();
		// Might need to wrap this section
		while (source.length() > wrap)
		{
			int index = findWrapPoint(source, wrap);

			result.append(indent);
			// Span for the issue level, then the start of the tag
			if (startIssueSpan.length() > 0)
			{
				result.append(SPAN_CLASS).append(startIssueSpan).append(END_TAG);
			}
			// The encoded "<" is written once, ahead of the first line only.
			if (addStartTag)
			{
				result.append(ENC_LT);
				addStartTag = false;
			}
			// Bare "<span>" markers in the text become error-class spans.
			result.append(SPAN_PATTERN.matcher(source.substring(0, index)).replaceAll(SPAN_ERROR));

			if (startIssueSpan.length() > 0)
			{
				result.append(END_SPAN);
			}

			result.append('\n');
			// The remainder is trimmed so a continuation line starts right after indent2, without
			// the space it broke on.
			source = source.substring(index).trim();
			wrap = encodedExtra(source, wrapAmount);
			indent = indent2;
		}

		result.append(indent);
		// Span for the issue level, then the start of the tag
		if (startIssueSpan.length() > 0)
		{
			result.append(SPAN_CLASS).append(startIssueSpan).append(END_TAG);
		}
		if (addStartTag)
		{
			result.append(ENC_LT);
			addStartTag = false;
		}
		result.append(SPAN_PATTERN.matcher(source).replaceAll(SPAN_ERROR));
		return result.toString();
	}

	/**
	 * If we are within an entity or a tag, try to put it on a separate line
	 * 
	 * @param source
	 * @param wrapPoint
	 * @return Revised wrap point
	 */
	private static int findWrapPoint(String source, int wrapPoint)
	{
		// Prefers the last space at or before the limit. If a tag opened before that space closes
		// at or after it, the break moves to the tag's start so the tag goes whole onto the next
		// line. A tag starting at index 0 instead breaks just after its '>', but only when at
		// least two characters follow.
		int newWrapPoint = source.lastIndexOf(SPC, wrapPoint);
		if (newWrapPoint != -1)
		{
			// Wrap on space in preference to inside encoded text
			int wrap = source.lastIndexOf(LT, newWrapPoint - 1);
			if (wrap != -1)
			{
				int end = source.indexOf(GT, wrap);
				if (end != -1 && end >= newWrapPoint)
				{
					// Try to put the whole encoded item on the new line
					if (wrap != 0) newWrapPoint = wrap;
					else if (end + 2 < source.length()) newWrapPoint = end + 1;
					// else don't bother
				}
			}
		}
		else
		{
			// See if we can wrap on the next space to keep the encoded text intact
			newWrapPoint = source.indexOf(SPC, wrapPoint);
			// With no earlier space, the limit itself is used. It is pulled back to the start of
			// an entity crossing it when that entity is under 10 characters, then to the start of
			// a crossing tag.
			if (newWrapPoint == -1 || newWrapPoint > wrapPoint)
			{
				newWrapPoint = wrapPoint;
				// Otherwise wrap within the encoded text if possible
				int wrap = source.lastIndexOf(AMP, newWrapPoint - 1);
				if (wrap != -1)
				{
					int end = source.indexOf(SEMI, wrap);
					if (end != -1 && end >= newWrapPoint && end - wrap < 10)
					{
						// We don't need a >10 character entity
						// Try to put the whole encoded item on the new line
						newWrapPoint = wrap;
					}
					// else don't bother
				}

				wrap = source.lastIndexOf(LT, newWrapPoint - 1);
				if (wrap != -1)
				{
					int end = source.indexOf(GT, wrap);
					if (end != -1 && end >= newWrapPoint)
					{
						// Try to put the whole encoded item on the new line
						if (wrap != 0) newWrapPoint = wrap;
						else if (end + 2 < source.length()) newWrapPoint = end + 1;
						// else don't bother
					}
				}
			}
		}
		return newWrapPoint;
	}

	/**
	 * Returns wrap extended so that encoded items before it take only the width they show. An
	 * entity counts as one column, so "&lt;" adds 3. A tag such as "<span>" counts as none and
	 * adds 6. An entity that crosses the limit adds nothing, and each scan stops at the first item
	 * starting at or past the limit.
	 */
	private static int encodedExtra(String source, int wrap)
	{
		// Work out if we are in an encoded item
		int newWrap = wrap;
		int end = 0;
		while (source.length() > newWrap)
		{
			// We need to take into account the length of any encoded items that lie on the end
			final int start = source.indexOf(AMP, end);
			if (start == -1 || start >= newWrap) break;
			end = source.indexOf(SEMI, start);
			if (end == -1 || end > newWrap) break;
			newWrap += (end - start);
		}
		end = 0;
		while (source.length() > newWrap)
		{
			final int start = source.indexOf(LT, end);
			if (start == -1 || start >= newWrap) break;
			end = source.indexOf(GT, start);
			if (end == -1) break;
			newWrap += (end - start + 1);
		}
		return newWrap;
	}

	private String formatNumber(int number)
	{
		// Right-align the number in four columns
		StringBuilder sb = new StringBuilder();
		// Right-aligns in four columns and always adds a trailing space: 7 becomes "   7 " and
		// 1234 becomes "1234 ". Numbers of 10000 or more widen the column.
		if (number < 1000) sb.append(SPACE);
		if (number < 100) sb.append(SPACE);
		if (number < 10) sb.append(SPACE);
		sb.append(number).append(SPACE); // Always end with a space
		return sb.toString();
	}

	private String indent(int indentLevel)
	{
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < indentLevel; i++)
			indent.append(TWO_SPACES);
		return indent.toString();
	}

	public int getErrorTotal()
	{
		return errorTotal;
	}

	public int getWarningsTotal()
	{
		return warningsTotal;
	}

	public Map<String, Map<String, List<IssueCount>>> getErrors()
	{
		return errors;
	}

	public Map<String, Integer> getErrorTotals()
	{
		return errorTotals;
	}

	public Map<String, Map<String, List<IssueCount>>> getWarnings()
	{
		return warnings;
	}

	public Map<String, Integer> getWarningTotals()
	{
		return warningTotals;
	}

	public String saveResults(Path outputDir) throws ValidationException
	{
		// Save the results to a file named after the page so they can be read later
		try
		{
			saveFile = createTempFile(outputDir);

			try (PrintWriter pw = FileUtils.getUTF8PrintWriter(saveFile))
			{
				pw.print(formatted);
				// The report text is dropped once written, so from here on only the file holds it.
				formatted = null;
				pw.flush();
			}

			return saveFile.getFileName().toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new ValidationException("Couldn't create results file", e);
		}
	}

	private Path createTempFile(Path outputDir) throws NoSuchAlgorithmException
	{
		MessageDigest md = MessageDigest.getInstance("MD5");

		// The MD5 digest gives every page a name of 32 hex digits. If that file exists, a counter
		// from 0 is appended: page<hex>.html, then page<hex>0.html, then page<hex>1.html. getBytes
		// uses the platform charset.
		String uniqueName = bytesToHex(md.digest(page.getBytes()));
		Path outputFile = outputDir.resolve(PAGE + uniqueName + ".html");

		long antiCollision = 0;
		while (Files.exists(outputFile))
		{
			outputFile = outputDir.resolve(PAGE + uniqueName + antiCollision + ".html");
			antiCollision++;
		}

		return outputFile;
	}

	private final static char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

	private static String bytesToHex(byte[] bytes)
	{
		char[] hexChars = new char[bytes.length * 2];

		for (int j = 0; j < bytes.length; j++)
		{
			// Masking with 0xFF stops sign extension: byte -93 becomes 163 and is written "a3".
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = HEX_ARRAY[v >>> 4];
			hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
		}
		return new String(hexChars);
	}

	public String getRealDocType()
	{
		return realDocType;
	}

}
