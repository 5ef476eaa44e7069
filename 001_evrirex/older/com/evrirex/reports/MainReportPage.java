/*
 * Builds the main HTML results page for a validation run and writes it as UTF-8 to a chosen output
 * file. The constructor records the start time and the target file. Each reportPage call, fed by a
 * preceding setPageDetails call, appends one page's block to a shared buffer. close then wraps
 * that buffer in a header, a summary table, the options used and a footer, and writes it unless
 * results are suppressed. getReport reads the written file back as a string.
 */
package com.evrirex.reports;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.Option;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.utils.BuildVersion;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class MainReportPage
{
	/**
	 * The header is split across constants so that each one ends with an open src or href
	 * attribute; close joins them in order, so every script, stylesheet and image path starts with
	 * "images/" relative to the report's own location.
	 */
	static final String HEADER1 = "<!DOCTYPE html>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en-GB\" lang=\"en-GB\">\n<head>\n" +
    "\t<meta charset=\"UTF-8\" />\n\t<link rel=\"shortcut icon\" href=\"http://www.reportsite.example/favicon.ico\" type=\"image/x-icon\" />\n" +
    "\t<title>Total Validator Results</title>\n\t<meta name=\"author\" content=\"Total Validator\" />\n\t<script type=\"text/javascript\" src=\"";
		static final String HEADER1A = "images/jquery.js\"></script>\n\t<script type=\"text/javascript\" src=\"";
		static final String HEADER1B = "images/jquery-ui.min.js\"></script>\n\t<script type=\"text/javascript\" src=\"";
		static final String HEADER1C = "images/tv.js\"></script>\n\t<link rel=\"stylesheet\" href=\"";
		static final String HEADER1D = "images/jquery-ui.min.css\" />\n\t<link rel=\"stylesheet\" href=\"";
		static final String HEADER1E = "images/jquery-ui.theme.min.css\" />\n\t<link rel=\"stylesheet\" href=\"";
		static final String HEADER21 = "images/mainstyle.css\" />\n</head>\n<!--[if lt IE 9 ]> <body class=\"ie\"> <![endif]-->\n<!--[if IE 9 ]> <body class=\"ie\"> <![endif]-->\n<!--[if (gt IE 9)|!(IE)]><!--> <body> <!--<![endif]-->\n<div id=\"alert\"></div>\n<div class=\"main\"><div id=\"skip\"><a href=\"#content\">Skip navigation</a></div>\n" +
    "<div class=\"pagehead\">\n<h1><a href=\"http://www.reportsite.example/index.html\"><img src=\"";
		static final String HEADER32 = "images/tvheader2.gif\" alt=\"Total Validator\"/></a>\n<br/>HTML / XHTML / WCAG / Section 508 / CSS / Links / Spelling</h1></div>" +
    "<div class=\"topnavbar\"><map id=\"navbar\" name=\"navbar\" title=\"Navigation Bar\"><p><a href=\"";
		/**
		 * Used only outside extension mode, with TagReport.INSTALL_FOLDER placed in front, so the
		 * Help and Reference links point into the local install.
		 */
		static final String HEADER4A = "help/help.html\">Help</a> | <a href=\"";
		static final String HEADER4B = "help/reference/index.html\">Reference</a> | <a href=\"http://www.reportsite.example/index.html\">Website</a> | <a href=\"" +
    "http://www.reportsite.example/validator/FeedbackForm\">Feedback</a></p></map></div>";
		/**
		 * Used in extension mode in place of HEADER4A and HEADER4B, so Help points to an absolute
		 * web page instead of the install folder.
		 */
		static final String HEADER5 = "http://www.reportsite.example/support/extension.html\">Help</a> | <a href=\"http://www.reportsite.example/index.html\">" +
      "Website</a> | <a href=\"http://www.reportsite.example/validator/FeedbackForm\">Feedback</a></p></map></div>";
		static final String FOOTER_1 = "<div class=\"footer\">\n" +
    "<p class=\"footer\">Copyright 2005-2015 Total Validator.\nAll rights reserved.</p>\n</div>\n";
    static final String FOOTER_2 = "</body>\n</html>";
    static final String PRO_TOOL = "<p>Upgrade to <a href=\"http://www.reportsite.example/tools/protool.html\">Total Validator Pro</a> to validate an entire site " +
      "in one go</p>\n";
    static final String VALIDATE_HTML = "<p><span class=\"strong\">Note: Invalid HTML is an Accessibility failure, and no HTML validation was selected.</span></p>\n";

    /**
     * Shared by all instances; its output for the start time includes the time zone.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
    private static final String UP_LINK =  "<p><a href=\"#\"><img src=\"images/up.gif\" alt=\"\"/> top</a></p>\n</div>\n</div>\n";
  	private static final String CANCELLED = "<p><span class=\"strong\">The validation was cancelled at this point</span></p>\n";
    private static final String END_ROW = "</td></tr>";
    private static final String HOVER = "<p>Display issue details:<input type=\"radio\" name=\"globalmi\" id=\"hover\" value=\"hover\"";
    private static final String SHOW = "><label for=\"hover\">Hover</label><input type=\"radio\" name=\"globalmi\" id=\"show\" value=\"show\"";
    private static final String HIDE_1 = "><label for=\"show\">Show all</label><input type=\"radio\" name=\"globalmi\" id=\"hide\" value=\"hide\"";
    private static final String HIDE_2 = "><label for=\"hide\">Hide all</label></p>\n";
    private static final String CHECKED = " checked=\"checked\"";
    private static final String CLICK_ON_LINKS = "<p>Click on any image or links below to view the results.<br/>For pages that validate " +
      "you can <a href='http://www.reportsite.example/support/logos.html'>display a logo.</a></p>\n";
    private static final String SORT_BUTTON = "<button id=\"sortbutton\">Sort by Path</button>\n<div id=\"results\">\n";
  	private static final String NO_PROBLEMS = "<p><span class=\"success\"><img src=\"images/ln_validated.gif\" alt=\"Success: No problems found\"/>" +
      "</span></p><p>For websites that validate you can <a href='http://www.reportsite.example/support/logos.html'>display an appropriate logo.</a></p>";
    private static final String SUMMARY_TITLE = "<table title=\"Summary of results\"><tbody>";
    private static final String STARTING_PAGE_LINK = "<a title=\"The starting page\" href=\"";
    private static final String END_TAG = "\">";
    private static final String END_A_TAG = "</a>";
    private static final String START_PAGE = "\n<tr><td class=\"nowrapl\">Starting page:</td><td colspan=\"3\">";
    private static final String STARTED_AT = "\n<tr><td class=\"nowrapl\">Started at:</td><td colspan=\"3\">";
    private static final String TIME_TAKEN = "\n<tr><td class=\"nowrapl\">Time taken:</td><td class=\"rhs\">";
    private static final String VERSION = "\n<tr><td class=\"nowrapl\">Validator Version:</td><td class=\"rhs\">v";
    private static final String PAGES_CHECKED = "\n<tr><td class=\"nowrapl\">Total pages checked:</td><td class=\"rhs\">";
    private static final String LINKS_CHECKED = "\n<tr><td class=\"nowrapl\">Total links checked:</td><td class=\"rhs\">";
    private static final String WORDS_CHECKED = "\n<tr><td class=\"nowrapl\">Total words spell checked:</td><td class=\"rhs\">";
    private static final String PROBLEM_PAGES = "\n<tr><td class=\"nowrapl\">Total pages with problems:</td><td class=\"rhs\">";
    private static final String ERRORS_FOUND = "\n<tr><td class=\"nowrapl\"><img class=\"collToggle ColError\" src=\"images/expand.gif\" alt=\"Show/Hide Errors\"/>" +
    " Total errors found:</td><td class=\"rhs\">";
    private static final String WARNINGS_FOUND = "\n<tr><td class=\"nowrapl\"><img class=\"collToggle ColWarn\" src=\"images/expand.gif\" alt=\"Show/Hide Warnings\"/>" +
      " Total warnings found:</td><td class=\"rhs\">";
    private static final String DTD_USED = "\n<tr><td class=\"nowrapl\">(X)HTML used for this page:</td><td class=\"rhs\">";
    private static final String END_TABLE = "\n</tbody></table>\n</div>";
    private static final String OPTIONS = "\n<h3><img class=\"collToggle options\" src=\"images/contract.gif\" style=\"position:relative; top:+2px;\" " +
    	"alt=\"Show/Hide Options\"/> Options</h3>\n<div class=\"collBlock options\">\n<ul>\n";
    private static final String LIST_ITEM_START = "<li>";
    private static final String LIST_ITEM_END = "</li>\n";
    private static final String LIST_END = "</ul>\n";
    private static final String STRONG = "<p><span class=\"strong\">";
    private static final String BREAK_LINE = "<br/>\n";
    private static final String A_TAG = "<a title='validated page' href='";
    private static final String SLASH = "/";
    private static final String END = "'>";
    private static final String END_SPAN = "</span></p>\n";
    private static final String SUMMARY = "\n<a id=\"content\"></a><h2><img class=\"collToggle summary\" src=\"images/contract.gif\" alt=\"Show/Hide Summary\"/> Summary</h2>\n<div class=\"collBlock summary\">\n<h3><img class=\"collToggle overview\" src=\"images/contract.gif\" style=\"position:relative; top:+2px;\" alt=\"Show/Hide Overview\"/> Overview</h3>\n<div class=\"collBlock overview\">\n";
    private static final String RESULTS = "\n<h2><img class=\"collToggle results\" src=\"images/contract.gif\" alt=\"Show/Hide Results\"/> Results</h2>\n<div class=\"collBlock results\">\n";
    private static final String END_DIV = "</div>";
    private static final String COLLAPSIBLE_WARNS = "<tr class=\"collBlock ColWarn\"><td class=\"nowrap\">";
    private static final String COLLAPSIBLE_ERRORS = "<tr class=\"collBlock ColError\"><td class=\"nowrap\">";

    /**
     * Set once in the constructor; both the "Started at" row and the "Time taken" row measure from
     * it.
     */
    private long startTime;
    private String problemSummary;
    private String folder;
    private String outputFile;
    /**
     * Gathers one HTML block per reportPage call; close inserts it whole into the Results section.
     */
    private StringBuilder pages = new StringBuilder();
    /**
     * Replaced by its escaped form during getSummary, so later reads see the markup-safe text.
     */
    private String page;
    /**
     * subPage and problemSummary hold the details for the next reportPage call and are overwritten
     * by each setPageDetails call.
     */
    private String subPage;
    private String summaryPage;
    private boolean noHtmlValidation;
    /**
     * Counts reportPage calls: zero shows the success message, and more than one adds the sort
     * button and its results div.
     */
    private int displayPageCount = 0;

    public MainReportPage(String page, String folder, String outputFile, Map<String, List<String>> optionValues)
    {
    	this.outputFile = outputFile;
    	summaryPage = "../";
    	// Backslash is checked before forward slash, so a path with a backslash always uses the
    	// part after its last backslash. For example "out\\r.html" and "out/r.html" both give
    	// "../r.html", and a bare "r.html" also gives "../r.html".
    	int index = outputFile.lastIndexOf('\\');
			if (index == -1)
				if ((index = outputFile.lastIndexOf('/')) == -1)
					summaryPage += outputFile;
				else
					summaryPage += outputFile.substring(index + 1);
			else
				summaryPage += outputFile.substring(index + 1);
    	this.folder = folder;
    	this.page = page;
    	// An option counts as selected when its key is present in the map, whatever its values.
    	// HTML is flagged as missing only when "-accessibility" is present without "-dtd".
    	boolean htmlValidation = optionValues.get("-dtd") != null;
			boolean waiValidation = optionValues.get("-accessibility") != null;
			if (waiValidation && !htmlValidation)
				noHtmlValidation = true;
    	startTime = System.currentTimeMillis();
    }

    /**
     * Builds the full page in one buffer and writes it at the end, so all reportPage calls must
     * come before it. The header, summary, results and footer are appended in page order.
     */
    public void close(int linksTested, int pageCount, long totalErrors, long totalWarnings, List<String> optionNames,
    		Map<String, List<String>> optionValues, boolean cancelled, boolean extension, Option option, String realDocType,
    		long problemPagesCount, long wordsTested, String spellPort, String detailsDefault,
    		Map<String, Map<String, Integer>> errors, Map<String, Integer> errorTotals,
    		Map<String, Map<String, Integer>> warnings, Map<String, Integer> warningTotals) throws ValidationException
    {
    	StringBuilder output = new StringBuilder();
    	output.append(HEADER1).append(HEADER1A).append(HEADER1B).append(HEADER1C).append(HEADER1D).append(HEADER1E);
    	output.append(HEADER21).append(HEADER32);
    	if (extension)
    		output.append(HEADER5);
    	else
    		output.append(TagReport.INSTALL_FOLDER).append(HEADER4A).append(TagReport.INSTALL_FOLDER).append(HEADER4B);
    	output.append(SUMMARY);
    	// The document type is dropped unless option.isFree() is true, so the "(X)HTML used" row
    	// appears only in that mode.
    	realDocType = option.isFree()?realDocType:null;
    	output.append(getSummary(linksTested, pageCount, totalErrors, totalWarnings, optionNames, optionValues, realDocType, problemPagesCount,
    		wordsTested, errors, errorTotals, warnings, warningTotals));
    	output.append(UP_LINK);
    	output.append(RESULTS);
    	if (option.isFree())
    		output.append(PRO_TOOL);
    	String moreInfoText = "";
    	// The radio buttons for issue details appear only when at least one error or warning
    	// exists. The first three entries of CommandLineParser.getDetailsOptions() map to Hover,
    	// Show all and Hide all in that order. If detailsDefault matches none of them,
    	// moreInfoText stays empty.
    	if ((totalErrors + totalWarnings) > 0)
    	{
	  		if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[0]))
	  			moreInfoText += HOVER + CHECKED + SHOW + HIDE_1 + HIDE_2;
	  		else if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[1]))
	  			moreInfoText += HOVER + SHOW + CHECKED + HIDE_1 + HIDE_2;
				else if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[2]))
					moreInfoText += HOVER + SHOW + HIDE_1 + CHECKED + HIDE_2;
    	}
    	// With no reported pages only the success block is shown; otherwise the radios, the click
    	// hint and the page blocks follow. The sort button is added only for more than one page.
    	output.append(
    		  displayPageCount == 0
    		  	?NO_PROBLEMS
    		  	:moreInfoText + CLICK_ON_LINKS + ((displayPageCount > 1)?SORT_BUTTON:"") + pages.toString()).append("\n");
    	if (cancelled)
    		output.append(CANCELLED);
    	// Closes the div id="results" that SORT_BUTTON opened, so this must use the same
    	// displayPageCount > 1 test as the sort button above.
    	if (displayPageCount > 1)
    		output.append(END_DIV);
  		output.append(UP_LINK);
  		output.append(FOOTER_1);
  		output.append(FOOTER_2);
  		// When results are suppressed nothing is written, and getReport will then read whatever
  		// the file already holds.
  		if (!option.isSuppressResults())
  		{
  			PrintWriter pw = null;
        pw = FileUtils.getUTF8PrintWriter(outputFile);
				pw.print(output.toString());
				pw.flush();
				pw.close();
        pw = null;
  		}
    }

    /**
     * Returns the Overview table and the Options list as one HTML string. Rows for counts of zero
     * or less are left out, and each error or warning type with a positive total gets its own row
     * of links.
     */
    private String getSummary(int linksTested, int pageCount, long totalErrors, long totalWarnings, List<String> optionNames,
    		Map<String, List<String>> optionValues, String docType, long problemPagesCount,
    		long wordsTested, Map<String, Map<String, Integer>> errors, Map<String, Integer> errorTotals,
    		Map<String, Map<String, Integer>> warnings, Map<String, Integer> warningTotals)
    {
      StringBuilder summary = new StringBuilder();
      summary.append(SUMMARY_TITLE);
      // escapeMarkup leaves '&' untouched, so matches of EntityEncoder.AMP_PATTERN are first
      // turned into "&amp;" here before the other characters are escaped.
      page = escapeMarkup(EntityEncoder.AMP_PATTERN.matcher(page).replaceAll("&amp;"));
      // The literal "Uploaded Page" is shown as plain text; any other page becomes a link whose
      // target and text are both the escaped page.
      String pageLink = "Uploaded Page".equals(page)?page:(STARTING_PAGE_LINK + page + END_TAG + page + END_A_TAG);
      summary.append(START_PAGE).append(pageLink).append(END_ROW);
      summary.append(STARTED_AT);
      synchronized (this)
      {
      	summary.append(sdf.format(new Date(startTime)));
      }
      summary.append(END_ROW);
      String timeTaken = getDuration();
      summary.append(TIME_TAKEN).append(timeTaken).append(END_ROW);
      summary.append(VERSION + BuildVersion.getBuildVersion() + END_ROW);
      if (pageCount > 0)
      	summary.append(PAGES_CHECKED).append(pageCount).append(END_ROW);
      if (linksTested > 0)
      	summary.append(LINKS_CHECKED).append(linksTested).append(END_ROW);
      if (wordsTested > 0)
      	summary.append(WORDS_CHECKED).append(wordsTested).append(END_ROW);
      if (problemPagesCount > 0)
      	summary.append(PROBLEM_PAGES).append(problemPagesCount).append(END_ROW);
      if (totalErrors > 0)
      {
      	summary.append(ERRORS_FOUND).append(totalErrors).append(END_ROW);
      	// Each row carries the ColError class that the "Total errors found" toggle image also
      	// uses, which ties the rows to that toggle.
      	StringBuilder errorsRows = new StringBuilder();
      	for (String errorType : errors.keySet())
      	{
      		// Only types listed as keys of errors are visited, and each needs a matching entry in
      		// errorTotals.
      		if (errorTotals.get(errorType) > 0)
      		{
      			errorsRows.append(COLLAPSIBLE_ERRORS).append(errorType).append(" (");
      			errorsRows.append(errorTotals.get(errorType)).append("):</td><td class=\"rhs\">");
      			Map<String, Integer> countMap = errors.get(errorType);
	      		String referencePage = TagReport.reference.get(errorType);
      			// Each problem number links to TagReport.REFERENCE_SITE plus the type's reference
      			// page, with the number as the anchor, followed by its count. For a map holding
      			// E1=3 and E2=1 this gives "E1 (3), E2 (1), ".
      			for (String probNumber : countMap.keySet())
      			{
      				errorsRows.append("<a href=\"").append(TagReport.REFERENCE_SITE).append(referencePage).append('#').append(probNumber);
							errorsRows.append("\" target=\"ref\">").append(probNumber);
							errorsRows.append("</a>").append(" (").append(countMap.get(probNumber)).append("), ");
      			}
      			// Drops the final ", " that the loop leaves after the last link.
      			errorsRows.setLength(errorsRows.length() - 2);
      			errorsRows.append(END_ROW);
      		}
      	}
      	summary.append(errorsRows);
      }
      // Mirrors the error block, but uses warning totals, the ColWarn class and the warning
      // reference pages.
      if (totalWarnings > 0)
      {
      	summary.append(WARNINGS_FOUND).append(totalWarnings).append(END_ROW);
      	StringBuilder warningsRows = new StringBuilder();
      	for (String warningType : warnings.keySet())
      	{
      		if (warningTotals.get(warningType) > 0)
      		{
      			warningsRows.append(COLLAPSIBLE_WARNS).append(warningType).append(" (");
      			warningsRows.append(warningTotals.get(warningType)).append("):</td><td class=\"rhs\">");
      			String referencePage = TagReport.reference.get(warningType);
      			Map<String, Integer> countMap = warnings.get(warningType);
            for (String probNumber : countMap.keySet())
      			{
      				warningsRows.append("<a href=\"").append(TagReport.REFERENCE_SITE).append(referencePage).append('#').append(probNumber);
							warningsRows.append("\" target=\"ref\">").append(probNumber);
							warningsRows.append("</a>").append(" (").append(countMap.get(probNumber)).append("), ");
      			}
      			warningsRows.setLength(warningsRows.length() - 2);
      			warningsRows.append(END_ROW);
      		}
      	}
      	summary.append(warningsRows);
      }
      if (docType != null)
      	summary.append(DTD_USED).append(docType).append(END_ROW);
      summary.append(END_TABLE);
      summary.append(OPTIONS);
      // Options appear in the order of optionNames, with one list item per value. Names with no
      // entry in optionValues add nothing.
      for (String optionName : optionNames)
      {
      	List<String> optionValueList = optionValues.get(optionName);
      	if (optionValueList != null)
      	{
	      	for (String optionValue : optionValueList)
	      	{
	      		summary.append(LIST_ITEM_START).append(optionValue).append(LIST_ITEM_END);
	      	}
      	}
      }
      summary.append(LIST_END);
      if (isNoHtmlValidation())
        summary.append(VALIDATE_HTML);
      return summary.toString();
    }

    /**
     * Integer division truncates at each step. For example, 119999 ms gives "119 seconds", while
     * 179 seconds gives "2 minutes" because the switch to minutes happens at 120 seconds.
     */
    private String getDuration()
    {
      long duration = (System.currentTimeMillis() - startTime)/1000L;
      String timeTaken = duration + " seconds";
      if (duration >= 120L)
        timeTaken = (duration / 60) + " minutes";
      return timeTaken;
    }

    /**
     * Must be called before each reportPage, since reportPage reads these two fields rather than
     * taking them as arguments.
     */
    public void setPageDetails(String subPage, String problemSummary)
    {
    	this.problemSummary = problemSummary;
    	this.subPage = subPage;
    }

    /**
     * A null outputPage means the page has no result file, so its name is shown without a link.
     * Either way the block opens a strong paragraph that END_SPAN closes after the problem
     * summary. The problem summary is appended as given, without escaping.
     */
    public void reportPage(String outputPage)
    {
    	displayPageCount++;
    	if (outputPage != null)
    	{
    		// We have a file to link to
    		pages.append(STRONG + A_TAG).append(folder).append(SLASH).append(outputPage).append(END);
	    	pages.append(escapeMarkup(subPage)).append(END_A_TAG).append(BREAK_LINE);
    	}
    	else // No links here
    	{
    		pages.append(STRONG).append(escapeMarkup(subPage)).append(BREAK_LINE);
    	}
    	pages.append(problemSummary).append(END_SPAN);
    }

    /**
     * Replaces only <, >, double and single quotes with entities and keeps all other characters,
     * including '&'. A null input returns null.
     */
    private static String escapeMarkup(String text)
    {
    	if (text == null)
    		return null;
    	StringBuilder sb = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++)
    	{
    		char c = text.charAt(i);
    		switch (c)
    		{
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

    /**
     * Returns the file's full text, or null if any exception occurs while locating or reading it,
     * and logs that failure.
     */
    public String getReport()
    {
    	String report = null;
    	BufferedReader br = null;
    	try
    	{
    		File results = FileUtils.getFile(outputFile);
    		br = FileUtils.getLocalUTF8Reader(results);
    		// The buffer is sized to the file length, with a minimum of 1 so an empty file still
    		// gets a usable array. The loop keeps reading until end of stream, because one read
    		// may return fewer characters than requested.
    		char[] chars = new char[Math.max(1, (int)results.length())];
    		StringBuilder sb = new StringBuilder();
    		int n;
    		while ((n = br.read(chars)) != -1)
    			sb.append(chars, 0, n);
    		report = sb.toString();
    	}
    	catch (Exception e)
    	{
    		GeneralUtils.LOGGER.log(Level.SEVERE, "Couldn't get main report", e);
    	}
    	finally
    	{
    		if (br != null)
    		{
    			try
          {
    				br.close();
    				br = null;
          }
    			catch (IOException e) {}
    		}
    	}
    	return report;
    }

		/**
		 * Gives the output file name with any directory removed and "../" in front, as computed in
		 * the constructor.
		 */
		public String getSummaryPage()
		{
			return summaryPage;
		}

		/**
		 * True only when accessibility was selected without HTML validation; getSummary then
		 * appends the note about invalid HTML.
		 */
		public boolean isNoHtmlValidation()
		{
			return noHtmlValidation;
		}
}
