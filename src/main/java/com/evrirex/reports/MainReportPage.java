/*
 * Builds the HTML validation report: page entries are collected in memory as the run goes, and
 * `close` writes the whole page to disk. The constructor records the start page and start time.
 * For each page, `setPageDetails` stores that page's name, summary and issue count, and
 * `reportPage` then appends an entry built from them to the `pages` buffer, so the two calls must
 * come in that order. `close` joins the header, the summary, the optional display and sort
 * controls, the buffered entries and the footer, then writes them to `outputFile`. When issues
 * exist and an issue report is requested, it rebuilds the summary with a class prefix and hands it
 * to `MainIssueReport.close`. `getReport` reads the written file back.
 */
package com.evrirex.reports;

import com.evrirex.app.ToolBuildVersion;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Builds the main validation report page.
 */
public class MainReportPage
{
	/**
	 * The head is split into fragments that `buildReportHeader` joins in order. Each fragment ends
	 * inside an open `src="` or `href="` value that the next fragment finishes. Text is inserted
	 * between fragments only after `HEADER21B` (the port) and before `HEADER4A` and `HEADER4B`
	 * (the install folder).
	 */
	private static final String HEADER1 = "<!DOCTYPE html>\n"
		+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en-GB\" lang=\"en-GB\">\n<head>\n\t<meta charset=\"UTF-8\" />\n"
		+ "\t<link rel=\"shortcut icon\" href=\"https://www.acme-sitecheck.example/favicon.ico\" type=\"image/x-icon\" />\n"
		+ "\t<title>Acme Site Checker Results</title>\n\t<meta name=\"author\" content=\"Acme Site Checker\" />\n"
		+ "\t<script type=\"text/javascript\" src=\"";
	private static final String HEADER1A = "../images/jquery.js\"></script>\n"
		+ "\t<script type=\"text/javascript\" src=\"";
	private static final String HEADER1B = "../images/jquery-ui.min.js\"></script>\n"
		+ "\t<script type=\"text/javascript\" src=\"";
	private static final String HEADER1C = "../images/tv.js\"></script>\n"
		+ "\t<link rel=\"stylesheet\" href=\"";
	private static final String HEADER1D = "../images/jquery-ui.min.css\" />\n"
		+ "\t<link rel=\"stylesheet\" href=\"";
	private static final String HEADER1E = "../images/jquery-ui.theme.min.css\" />\n"
		+ "\t<link rel=\"stylesheet\" href=\"";
	private static final String HEADER21A = "../images/common.css\" />\n"
		+ "\t<link rel=\"stylesheet\" href=\"";
	private static final String HEADER21B = "../images/results.css\" />\n"
		+ "</head>\n<!--[if lt IE 9 ]> <body class=\"ie\"> <![endif]-->\n<!--[if IE 9 ]> <body class=\"ie\"> <![endif]-->\n"
		+ "<!--[if (gt IE 9)|!(IE)]><!--> <body> <!--<![endif]-->\n"
		+ "<div id=\"alert\"></div>\n"
		+ "<div class=\"main\" id=\"top\" data-port=\"";
	/**
	 * The leading quote closes the `data-port` attribute opened at the end of `HEADER21B`, so the
	 * port value sits inside that attribute.
	 */
	private static final String HEADER21C = "\"><header><div id=\"skip\"><a href=\"#content\">Skip navigation</a></div>\n"
		+ "<div class=\"pagehead\">\n<h1><a href=\"https://www.acme-sitecheck.example/index.html\">"
		+ "<img src=\"";

	/**
	 * Ends with an open `href="`. `HEADER5` completes it with an absolute address, or the install
	 * folder plus `HEADER4A` completes it with a local help path.
	 */
	private static final String HEADER32 = "../images/tvheader.svg\" alt=\"Acme Site Checker Home Page\"/></a></h1></div>"
		+ "<div class=\"topnavbar\"><nav id=\"navbar\" aria-label=\"Main navigation\">"
		+ "<h2 class=\"hidden\">Main site navigation</h2>"
		+ "<ul><li class=\"navitem\"><a href=\"";
	private static final String HEADER4A = "help/help.html\"><span class=\"navlink\">Documentation</span></a></li>"
		+ "<li class=\"navitem\"><a href=\"";
	private static final String HEADER4B = "help/reference/index.html\"><span class=\"navlink\">Reference</span></a></li>"
		+ "<li class=\"navitem\"><a href=\"https://www.acme-sitecheck.example/index.html\">"
		+ "<span class=\"navlink\">Website</span></a></li>"
		+ "<li class=\"navitem\"><a href=\"https://www.acme-sitecheck.example/validator/FeedbackForm\">"
		+ "<span class=\"navlink\">Feedback</span></a></li></ul></nav>"
		+ "</div></header><main>";

	/**
	 * Used in place of `HEADER4A` and `HEADER4B` when `extension` is set. It gives one external
	 * Documentation link instead of the local Documentation and Reference links.
	 */
	private static final String HEADER5 =
			"https://www.acme-sitecheck.example/support/extension.html\"><span class=\"navlink\">Documentation</span></a></li>"
			+ "<li class=\"navitem\"><a href=\"https://www.acme-sitecheck.example/index.html\">"
			+ "<span class=\"navlink\">Website</span></a></li>"
			+ "<li class=\"navitem\"><a href=\"https://www.acme-sitecheck.example/validator/FeedbackForm\">"
			+ "<span class=\"navlink\">Feedback</span></a></li></ul></nav>"
			+ "</div></header><main>";

	/**
	 * Closes `main` and the footer, then the `div.main` opened in `HEADER21B`. It is
	 * package-visible, so other report builders can end their pages the same way.
	 */
	static final String FOOTER_1 = "</main><footer>"
		+ "<div class=\"footer\">\n<p class=\"footer\">&copy; 2005-2020 Acme Site Checker</p>\n"
		+ "</div></footer>\n</div>\n";

	static final String FOOTER_2 = "</body>\n</html>";

	/**
	 * Prints year/month/day, 24-hour time and the zone's short name for the "Started at" row.
	 */
	private static final DateTimeFormatter START_FORMAT = DateTimeFormatter.ofPattern(
		"yyyy/MM/dd HH:mm:ss z");

	/**
	 * Uses the same `data-issues` attribute as page entries, but with -1 rather than a page's
	 * issue count.
	 */
	private static final String CANCELLED = "<p data-issues='-1'><span class=\"strong\">The validation was cancelled at this"
                                            + " point</span></p>\n";

	/**
	 * Closes the label cell of a summary row and opens its right-aligned value cell. `END_ROW`
	 * closes that cell and the row.
	 */
	private static final String PAD = "</div><div class=\"dtd rhs\">";
	
	private static final String END_ROW = "</div></div>";

	/**
	 * The radio fragments each stop inside an open `input` tag. `CHECKED` can therefore be spliced
	 * in before the next fragment closes the tag with `>`.
	 */
	private static final String DISPLAY_ISSUE = "<p>Display issue details:" +
			"<input type=\"radio\" name=\"globalmi\" id=\"hover\" value=\"hover\"";

	private static final String SHOW = "><label for=\"hover\">Hover</label>" +
			"<input type=\"radio\" name=\"globalmi\" id=\"show\" value=\"show\"";

	private static final String HIDE_1 = "><label for=\"show\">Show all</label>" +
			"<input type=\"radio\" name=\"globalmi\" id=\"hide\" value=\"hide\"";
	
	private static final String HIDE_2 = "><label for=\"hide\">Hide all</label>\n";
	private static final String CHECKED = " checked=\"checked\"";

	private static final String SORT_BY_LINKS = "<br/>Sort results by:" +
			"<input type=\"radio\" name=\"sortby\" id=\"srtlinks\" value=\"srtlinks\"";

	private static final String SORT_BY_PATH = "><label for=\"srtlinks\">Links</label>" +
			"<input type=\"radio\" name=\"sortby\" id=\"srtpath\" value=\"srtpath\"";

	private static final String SORT_BY_MOST = "><label for=\"srtpath\">Path</label>" +
			"<input type=\"radio\" name=\"sortby\" id=\"srtmost\" value=\"srtmost\"";

	private static final String SORT_BY_LEAST = "><label for=\"srtmost\">Most Issues</label>" +
			"<input type=\"radio\" name=\"sortby\" id=\"srtleast\" value=\"srtleast\"";

	/**
	 * Also opens `div#results`, which `close` closes with an extra `END_DIV` only when the sort
	 * controls were written.
	 */
	private static final String SORT_BY_REMAINDER = "><label for=\"srtleast\">Least Issues</label>\n<div id=\"results\">\n";

        /**
         * Shown instead of the controls and the page list when `reportPage` was never called.
         */
        private static final String NO_PROBLEMS = "<p><span class=\"success\"><img "+
            "src=\"../images/ln_validated.svg\" alt=\"Success: No issues found\"/></span></p>";

        private static final String END_TAG = "\">";

        private static final String END_A_TAG = "</a>";

        private static final String START_PAGE = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Start page:</div><div class=\"dtd\">";

        private static final String STARTED_AT = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Started at:</div><div class=\"dtd\">";            

        private static final String TIME_TAKEN = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Time taken:</div><div class=\"dtd rhs\">";            

        private static final String VERSION = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Validator Version:</div><div class=\"dtd rhs\">";            

        private static final String PAGES_CHECKED = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Total pages checked:</div><div class=\"dtd rhs\">";            

        private static final String LINKS_CHECKED = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Total links checked:</div><div class=\"dtd rhs\">";            

        private static final String WORDS_CHECKED = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Total words spell checked:</div><div class=\"dtd rhs\">";        

        private static final String PROBLEM_PAGES = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">Total pages with issues:</div><div class=\"dtd rhs\">";            

        private static final String ERRORS_FOUND_1 = "\n<div class=\"dtr\"><div class=\"dtd nowrap\"><input type=\"image\" class=\"collToggle ";            

        private static final String ERRORS_FOUND_2A = "ColError\" src=\"";            

        private static final String ERRORS_FOUND_2B =
            "../images/expand.gif\" alt=\"Show Errors Breakdown\"/> Total errors found:</div><div class=\"dtd rhs\">";            

        private static final String WARNINGS_FOUND_1 = "\n<div class=\"dtr\"><div class=\"dtd nowrap\"><input type=\"image\" class=\"collToggle ";            

        private static final String WARNINGS_FOUND_2A = "ColWarn\" src=\"";            

        private static final String WARNINGS_FOUND_2B =
            "../images/expand.gif\" alt=\"Show Warnings Breakdown\"/> Total warnings found:</div><div class=\"dtd rhs\">";            

        private static final String DTD_USED = "\n<div class=\"dtr\"><div class=\"dtd nowrap\">HTML used for this page:</div><div class=\"dtd rhs\">";

        private static final String END_TABLE = "\n</div></div>\n</div>";

        private static final String OPTIONS_1 = "\n<h3><input type=\"image\" class=\"collToggle ";
        private static final String  OPTIONS_2A = "ColOptions\" src=\"";
        private static final String  OPTIONS_2B1 = "../images/contract.gif\" alt=\"Hide Options"+
            " Section\"/> Options</h3>\n<div class=\"collBlock ";
        private static final String  OPTIONS_2B2 = "ColOptions\">\n<ul>\n";
        private static final String  LIST_START = "<ul>\n";
        private static final String LIST_END = "</ul>\n";
        private static final String LIST_ITEM_START = "<li>";
        private static final String LIST_ITEM_END = "</li>\n";
        /**
         * The leading single quote closes the `data-issues='` value opened by `ISSUE_COUNT`, then
         * a bold span starts. `END_SPAN` later closes both the span and the paragraph.
         */
        private static final String STRONG = "'><span class=\"strong\">";
        private static final String BREAK_LINE = "<br/>\n";

        private static final String A_TAG = "<a title='validated page' href='";

        private static final String END = "'>";
        
        private static final String END_SPAN = "</span></p>\n";
        
        private static final String REPORT_BY_1 = "\n<p><span class=\"strong\"><a href=\"";

        private static final String REPORT_BY_2 = "\">";
        
        private static final String REPORT_BY_PAGE = "Page report";
        private static final String REPORT_BY_ISSUE = "Issue report";

        private static final String REPORT_BY_3 = "</a></span></p>";
        
        /**
         * Serves both as the link target in the page report and as the file name passed to
         * `MainIssueReport.close`, so the link and the written file match.
         */
        static final String ISSUE_REPORT = "ReportByIssue.html";
        
        /**
         * The summary, overview, options and results toggles have `classPrefix` inserted before
         * their class suffixes. The page report (empty prefix) and the issue report
         * (`MainIssueReport.CLASS_PREFIX`) therefore get distinct collapse classes.
         */
        private static final String SUMMARY_1A = "\n<h2><a id=\"content\"></a><input type=\"image\" class=\"collToggle ";
        private static final String SUMMARY_1B = "summary\" src=\"";
        private static final String SUMMARY_2A1 = "../images/contract.gif\" alt=\"Hide Summary Section\"/> "+
            "Summary</h2>\n<div class=\"collBlock ";
        private static final String SUMMARY_2A2 = "summary\">\n<h3><input type=\"image\" class=\"collToggle ";
        private static final String SUMMARY_2B = "overview\" src=\"";
        private static final String SUMMARY_3A =
            "../images/contract.gif\" alt=\"Hide Overview Section\"/> Overview</h3>\n<div class=\"collBlock ";
        private static final String SUMMARY_3B = "overview\">\n";
        private static final String SUMMARY_3C = "<div class=\"dtable\"><div class=\"dtbody\">";
        
        private static final String RESULTS_1 = "\n<h2><input type=\"image\" class=\"collToggle ";
        private static final String RESULTS_2A = "results\" src=\"";
        private static final String RESULTS_2B1 =
            "../images/contract.gif\" alt=\"Hide Results Section\"/> Results</h2>\n<div class=\"collBlock ";
        private static final String RESULTS_2B2 = "results\">\n";

    	static final String END_DIV = "</div>\n";
    	
        private static final String COLLAPSIBLE_WARNS_1 = "<div class=\"dtr collBlock ";
        private static final String COLLAPSIBLE_WARNS_2 = "ColWarn\"><div class=\"dtd nowrap right\">";

        private static final String COLLAPSIBLE_ERRORS_1 = "<div class=\"dtr collBlock ";
        private static final String COLLAPSIBLE_ERRORS_2 = "ColError\"><div class=\"dtd nowrap right\">";
        
        private static final String P = "<p";
		private static final String ISSUE_COUNT = " data-issues='";
        /**
         * Opens a paragraph for the overall messages. `RESULT_SUBTITLE` closes it before the page
         * issues heading.
         */
        private static final String OVERALL_SUBTITLE = "<h3>Overall Issues</h3><p>";
        private static final String RESULT_SUBTITLE = "</p>\n<h3>Page Issues</h3>";
        
        /**
         * Set once in the constructor. It feeds both the "Started at" row and `getDuration`.
         */
        private ZonedDateTime startTime;
        /**
         * Holds the most recent `setPageDetails` values until `reportPage` uses them.
         */
        private String problemSummary;
        private int problemCount;
        private Path outputFile;
        /**
         * Accumulates one paragraph per `reportPage` call. It is written out only by `close`.
         */
        private StringBuilder pages = new StringBuilder();
        /**
         * Initially the start page as given. `getSummary` overwrites it with its ampersand-encoded
         * form.
         */
        private String page;
        private String subPage;
        private String summaryPage;
        /**
         * Counts `reportPage` calls. Zero selects `NO_PROBLEMS`, and the display and sort controls
         * need more than one.
         */
        private int displayPageCount = 0;
        private Path issuesFolder;
        /**
         * Set at the start of `close` so the first `getSummary` call knows whether to link to the
         * issue report.
         */
        private boolean issueReportRequested;
        
    public MainReportPage(final String page, Path issuesFolder, final Path outputFile) 
    {
        this.outputFile = outputFile;
        this.issuesFolder = issuesFolder;
        // Only the file name is kept. `getSummary` uses it as the link target from the issue
        // report back to this page.
        this.summaryPage = outputFile.getFileName().toString();
        this.page = page;
        startTime = ZonedDateTime.now();
    }

    public void close(final int linksTested, final int pageCount, final long totalErrors,
                        final long totalWarnings, final Map<String, List<String>> tabOptions,
                        final Map<String, List<String>> optionValues, final boolean cancelled,
                        final boolean extension, final String realDocType, final long problemPagesCount,
			final long wordsTested, String detailsDefault, String sortByDefault, 
							Map<String, Map<String, List<IssueCount>>> errors, 
							Map<String, Integer> errorTotals, 
							Map<String, Map<String, List<IssueCount>>> warnings, 
							Map<String, Integer> warningTotals, Piece overallPiece, boolean section508,
							boolean createIssueReport, String port, String updateMessage) 
	  throws ValidationException
    {
    	// Must be stored before `getSummary` runs, because its cross-report link test reads
    	// `issueReportRequested`.
    	issueReportRequested = createIssueReport;
    	StringBuilder output = buildReportHeader(extension,port);

		// Built with an empty class prefix and `issueReport` false, so the link, if any, points to
		// `ISSUE_REPORT`.
		String summaryPageText = getSummary(linksTested, pageCount, totalErrors, 
				totalWarnings, tabOptions, optionValues, realDocType, problemPagesCount,wordsTested, 
				errors, errorTotals, warnings, warningTotals, "", overallPiece, 
				section508, false, updateMessage);
		
		output.append(summaryPageText);
		
		String moreInfoText = "";
		
		// The display controls appear only when there are issues and more than one page entry. For
		// example, one reported page with three errors gives no controls, just its entry.
		if (totalErrors + totalWarnings > 0 && displayPageCount > 1)
		{
			moreInfoText = DISPLAY_ISSUE;

			// The details options are matched in order hover, show, hide. `CHECKED` lands in
			// whichever input tag is still open, and if nothing matches no radio is checked.
			// `detailsDefault` must be non-null here, since `equals` is called on it.
			if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[0]))
			{
				moreInfoText += CHECKED + SHOW + HIDE_1;
			}
			else if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[1]))
			{
				moreInfoText += SHOW + CHECKED + HIDE_1;
			}
			else if (detailsDefault.equals(CommandLineParser.getDetailsOptions()[2]))
			{
				moreInfoText += SHOW + HIDE_1 + CHECKED;
			}
			moreInfoText += HIDE_2;
		}

		String sortByText = "";
		
		if (totalErrors + totalWarnings > 0 && displayPageCount > 1)
		{
			sortByText = SORT_BY_LINKS;

			// Sort options are matched in order links, path, most, least, with `CHECKED` placed
			// the same way. No match leaves every sort radio unchecked. `sortByDefault` must be
			// non-null here.
			if (sortByDefault.equals(CommandLineParser.getSortByOptions()[0]))
			{
				sortByText += CHECKED + SORT_BY_PATH + SORT_BY_MOST + SORT_BY_LEAST;
			}
			else if (sortByDefault.equals(CommandLineParser.getSortByOptions()[1]))
			{
				sortByText += SORT_BY_PATH + CHECKED + SORT_BY_MOST + SORT_BY_LEAST;
			}
			else if (sortByDefault.equals(CommandLineParser.getSortByOptions()[2]))
			{
				sortByText += SORT_BY_PATH + SORT_BY_MOST + CHECKED + SORT_BY_LEAST;
			}
			else if (sortByDefault.equals(CommandLineParser.getSortByOptions()[3]))
			{
				sortByText += SORT_BY_PATH + SORT_BY_MOST + SORT_BY_LEAST + CHECKED;
			}
			// `SORT_BY_REMAINDER` opens `div#results`, which is closed below.
			sortByText += SORT_BY_REMAINDER;
		}

        // With no page entries, the success image replaces both the controls and the list.
        // Otherwise the controls, which may be empty, come before the buffered entries.
        output.append((displayPageCount==0 ? NO_PROBLEMS : (moreInfoText + sortByText)) + pages.toString())
				.append("\n");

		if (cancelled)
		{
			output.append(CANCELLED);
		}

		// `sortByText` is non-empty only when the sort controls, and so `div#results`, were
		// written. The following `END_DIV` closes the results block that `getSummary` left open.
		if (sortByText.length() > 1)
		{
			output.append(END_DIV);
		}
		output.append(END_DIV);		
		output.append(FOOTER_1).append(FOOTER_2);

		// The file name is resolved against the folder that holds outputFile.
		try (PrintWriter pw = FileUtils.getUTF8PrintWriter(
                FileUtils.getFolder(outputFile.getParent(), true, true).resolve(outputFile.getFileName())))
		{
			// try-with-resources closes the writer after the single `print`.
			pw.print(output.toString());
			pw.flush();
		}
		// Rebuilds the summary with `MainIssueReport.CLASS_PREFIX` and `issueReport` true. Its
		// cross-report link then reads "Page report" and points back to `summaryPage`.
		if (totalErrors + totalWarnings > 0 && createIssueReport)
		{
			MainIssueReport.close(issuesFolder, ISSUE_REPORT, extension, totalErrors, totalWarnings,
					errors, errorTotals, warnings, warningTotals,
					getSummary(linksTested, pageCount, totalErrors, totalWarnings, tabOptions, optionValues,
							realDocType, problemPagesCount,wordsTested, errors, errorTotals, warnings,
							warningTotals, MainIssueReport.CLASS_PREFIX, overallPiece, section508, true, updateMessage), port);
		}
    }

	/**
	 * Returns the builder rather than a string so callers, including other report classes, keep
	 * appending the body. The port is appended as given inside the `data-port` attribute.
	 */
	static StringBuilder buildReportHeader(final boolean extension, final String port)
	{
    	
		StringBuilder header = new StringBuilder();
    	header.append(HEADER1);
    	header.append(HEADER1A);
    	header.append(HEADER1B);
    	header.append(HEADER1C);
    	header.append(HEADER1D);
    	header.append(HEADER1E);
    	header.append(HEADER21A);
    	header.append(HEADER21B).append(port);
    	header.append(HEADER21C);
    	header.append(HEADER32);
		if (extension)
		{
			header.append(HEADER5);
		}
		else
		{
			// For a local install, the help pages are addressed through the install folder, once
			// for each link.
			header.append(TagReport.INSTALL_FOLDER);
			header.append(HEADER4A);
			header.append(TagReport.INSTALL_FOLDER);
			header.append(HEADER4B);
		}

		return header;	
	}

    /**
     * Produces everything from the optional cross-report link through the opening of the results
     * block. The results block stays open for the caller to fill and close.
     */
    private String getSummary(int linksTested, int pageCount, long totalErrors, long totalWarnings,
    		Map<String, List<String>> tabOptions, Map<String, List<String>> optionValues,
    		String realDocType, long problemPagesCount, long wordsTested, 
    		Map<String, Map<String, List<IssueCount>>> errors, 
    		Map<String, Integer> errorTotals, Map<String, Map<String, List<IssueCount>>> warnings,
    		Map<String, Integer> warningTotals, String classPrefix, Piece overallPiece, boolean section508,
			boolean issueReport, String updateMessage)
    {
        StringBuilder summary = new StringBuilder();
        
		// The cross-report link appears only when there are issues, more than one page was
		// checked and the issue report is written.
		if (totalErrors + totalWarnings > 0 && pageCount > 1 && (issueReport || issueReportRequested))
		{
			summary.append(REPORT_BY_1);
			summary.append(issueReport ? summaryPage : ISSUE_REPORT);
			summary.append(REPORT_BY_2);
			summary.append(issueReport ? REPORT_BY_PAGE : REPORT_BY_ISSUE);
			summary.append(REPORT_BY_3);
		}

		summary.append(SUMMARY_1A).append(classPrefix).append(SUMMARY_1B);
		summary.append(SUMMARY_2A1).append(classPrefix)
		.append(SUMMARY_2A2).append(classPrefix).append(SUMMARY_2B);
		summary.append(SUMMARY_3A).append(classPrefix).append(SUMMARY_3B).append(updateMessage)
		.append(SUMMARY_3C);
                
		// Overwrites the `page` field itself, so later uses see the encoded form.
		page = EntityEncoder.AMP_PATTERN.matcher(page).replaceAll(EntityEncoder.AMP_ENTITY);

		String pageUrl = page;
		String pageStr = page;

		if (pageUrl.startsWith("http"))
		{
			pageUrl = FileUtils.urlToUnicode(page);
			pageStr = pageUrl;
		}
		else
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

		// "Uploaded Page" has no address, so it is shown as plain text with no link.
		String pageLink = "Uploaded Page".equals(page) ? page 
				: "<a title=\"The starting page\" href=\"" + escapeMarkup(pageUrl) + END_TAG
					+ escapeMarkup(pageStr) + END_A_TAG;
		
		summary.append(START_PAGE).append(pageLink).append(PAD)
		.append(END_ROW);

		summary.append(STARTED_AT).append(startTime.format(START_FORMAT))
		.append(END_ROW);

		summary.append(TIME_TAKEN).append(getDuration())
		.append(END_ROW);

		// If the version lookup throws for any reason, the version row is omitted rather than
		// failing the report.
		try
		{
			Object version = ToolBuildVersion.getBuildVersion(OptionFactory.getInstance());
			summary.append(VERSION).append(version)
			.append(END_ROW);
		}
		catch (Exception e)
		{
			// NOP
		}
		// Count rows are written only for positive values, so a zero count leaves its row out
		// entirely.
		if (pageCount > 0)
		{
			summary.append(PAGES_CHECKED).append(pageCount)
			.append(END_ROW);
		}

		if (linksTested > 0)
		{
			summary.append(LINKS_CHECKED).append(linksTested)
			.append(END_ROW);
		}

		if (wordsTested > 0)
		{
			summary.append(WORDS_CHECKED).append(wordsTested)
			.append(END_ROW);
		}

		if (problemPagesCount > 0)
		{
			summary.append(PROBLEM_PAGES).append(problemPagesCount)
			.append(END_ROW);
		}

		// The totals row carries a toggle. Each error type with a positive total then gets a
		// hidden row in the `classPrefix + "ColError"` block. That row lists each problem number
		// linked to its anchor on the type's reference page, with the summed count. `errorTotals`
		// needs an entry for every key in `errors`, since the `get` result is unboxed.
		if (totalErrors > 0)
		{
			summary.append(ERRORS_FOUND_1).append(classPrefix)
			.append(ERRORS_FOUND_2A).append(ERRORS_FOUND_2B).append(totalErrors)
			.append(END_ROW);
			
			StringBuilder errorsRows = new StringBuilder();
			
			for (String errorType : errors.keySet())
			{
				if (errorTotals.get(errorType) > 0)
				{
					errorsRows.append(COLLAPSIBLE_ERRORS_1).append(classPrefix).append(COLLAPSIBLE_ERRORS_2)
							.append(errorType).append(" [");

					errorsRows.append(errorTotals.get(errorType)).append("]:")
							.append(PAD);
                                
					Map<String, List<IssueCount>> countMap = errors.get(errorType);
					String referencePage = TagReport.reference.get(errorType);

					for (String probNumber : countMap.keySet())
					{
						// Example: problem 12 whose `IssueCount` entries hold 2 and 1 gives a link
						// labelled 12, followed by ` [3], `.
						errorsRows.append("<a href=\"").append(TagReport.REFERENCE_SITE).append(referencePage).append('#').append(probNumber);
						errorsRows.append(END_TAG).append(probNumber);
						errorsRows.append(END_A_TAG).append(" [")
								.append(getCountOfIssues(countMap.get(probNumber))).append("], ");
					}

					// Drops the ", " after the last link. This expects at least one problem number
					// per listed type.
					errorsRows.setLength(errorsRows.length() - 2);
	                                        
					errorsRows.append(END_ROW);
				}
			}

			summary.append(errorsRows);
		}

		// Mirrors the error rows, using `warningTotals` and the `ColWarn` collapse class.
		if (totalWarnings > 0)
		{
			summary.append(WARNINGS_FOUND_1).append(classPrefix)
					.append(WARNINGS_FOUND_2A).append(WARNINGS_FOUND_2B).append(totalWarnings)
					.append(END_ROW);
			
			StringBuilder warningsRows = new StringBuilder();
			
			for (String warningType : warnings.keySet())
			{
				if (warningTotals.get(warningType) > 0)
				{
					warningsRows.append(COLLAPSIBLE_WARNS_1).append(classPrefix).append(COLLAPSIBLE_WARNS_2)
							.append(warningType).append(" [");

					warningsRows.append(warningTotals.get(warningType)).append("]:")
							.append(PAD);
					
					String referencePage = TagReport.reference.get(warningType);

					Map<String, List<IssueCount>> countMap = warnings.get(warningType);

					for (String probNumber : countMap.keySet())
					{
						warningsRows.append("<a href=\"").append(TagReport.REFERENCE_SITE).append(referencePage).append('#').append(probNumber);
						warningsRows.append(END_TAG).append(probNumber);
						warningsRows.append(END_A_TAG).append(" [")
								.append(getCountOfIssues(countMap.get(probNumber))).append("], ");
					}

					warningsRows.setLength(warningsRows.length() - 2);
					warningsRows.append(END_ROW);
				}
			}
			
			summary.append(warningsRows);
		}

		// A null doc type leaves out the "HTML used" row.
		if (realDocType != null)
		{
			summary.append(DTD_USED).append(realDocType)
			.append(END_ROW);
		}
		
		// Closes `dtbody`, `dtable` and the overview block opened by `SUMMARY_3C` and
		// `SUMMARY_3B`.
		summary.append(END_TABLE);

		summary.append(OPTIONS_1).append(classPrefix).append(OPTIONS_2A)
		.append(OPTIONS_2B1).append(classPrefix).append(OPTIONS_2B2);

		// Options are nested as one item per tab holding a list of its values. A tab's item is
		// opened only when its first option with values is found. The previous tab's list and item
		// are closed at that point, and the last ones at the end of the loop.
		boolean firstTab = true;

		for (String tabName : tabOptions.keySet())
		{
			final List<String> optionNames = tabOptions.get(tabName);

			boolean newTab = true;

			for (String optionName : optionNames)
			{
				List<String> optionValueList = optionValues.get(optionName);
				// Options with no entry in `optionValues` are skipped. A tab whose options all
				// lack values adds nothing.
				if (optionValueList != null)
				{
					if (newTab)
					{
						if (firstTab)
						{
							firstTab = false;
						}
						else
						{
							summary.append(LIST_END).append(LIST_ITEM_END);
						}
						summary.append(LIST_ITEM_START).append(tabName).append(LIST_START);
						newTab = false;
					}

					// Each value is written as its own list item, with the value text appended as
					// given.
					optionValueList.forEach(optionValue
						-> summary.append(LIST_ITEM_START).append(optionValue).append(LIST_ITEM_END));
				}
			}
		}

		summary.append(LIST_END).append(LIST_ITEM_END).append(LIST_END);
		// Closes the options block and the summary block opened by `SUMMARY_2A1`.
		summary.append(END_DIV).append(END_DIV);

		summary.append(RESULTS_1).append(classPrefix).append(RESULTS_2A);
		summary.append(RESULTS_2B1).append(classPrefix).append(RESULTS_2B2);        	
        	
    	// Messages that belong to the whole run rather than one page are listed first. The
    	// "Overall Issues" heading is written before the first such message only. When there are
    	// none, neither heading is written.
    	ValidationProblem[] messages = overallPiece.getMessages();
    	
    	if (messages.length > 0)
    	{
    		boolean firstError = true;
    		
			for (ValidationProblem message : messages)
			{
				if (firstError)
				{
					summary.append(OVERALL_SUBTITLE);
					firstError = false;
				}
				TagReport.formatProblem(summary, message, true, section508);
			}
			
			if (!firstError)
			{
				summary.append(RESULT_SUBTITLE);
			}
    	}
        
        return summary.toString();
    }

	/**
	 * Sums every `IssueCount` in the list, so an empty list gives 0 and counts 2, 1 and 4 give 7.
	 */
	static int getCountOfIssues(List<IssueCount> issueCounts)
	{
		int count = 0;
		for (IssueCount icount : issueCounts)
		{
			count += icount.getCount();
		}
		return count;
	}

    private String getDuration()
    {
        // Counts whole seconds between construction and now, dropping any fraction.
        long duration = ChronoUnit.SECONDS.between(startTime, ZonedDateTime.now());

        String timeTaken = duration + " seconds";

        // Below 120 seconds the time shows in seconds. From 120 up it shows whole minutes by
        // integer division: 119 gives "119 seconds", while 150 and 179 both give "2 minutes".
        if (duration >= 120)
        {
            timeTaken = (duration / 60) + " minutes";
        }
        return timeTaken;
    }

    /**
     * Called when a page is validated.
     *
     * @param subPage the page validated.
     * @param problemSummary the problems found in the page.
     * @param problemCount the sum of all the counts of the problems in the page.
     */
    public void setPageDetails(String subPage, String problemSummary, int problemCount)
    {
        // These values are only stored here. `reportPage` must follow to turn them into an entry,
        // and calling `setPageDetails` twice without it discards the first page.
        this.problemSummary = problemSummary;
        this.problemCount = problemCount;
        // The address is converted to Unicode, ampersands are encoded, and then markup is escaped.
        // Encoding ampersands first means the entities `escapeMarkup` adds are not themselves
        // re-encoded.
        this.subPage = escapeMarkup(EntityEncoder.AMP_PATTERN.matcher(FileUtils.urlToUnicode(subPage))
                .replaceAll(EntityEncoder.AMP_ENTITY));
    }

    /**
     * Escapes the characters that would end an attribute or open a tag, for example a<"b becomes
     * a&lt;&quot;b. Ampersands are left unchanged.
     */
    private static String escapeMarkup(String text)
    {
        // Ampersand handling is left to callers, which run `EntityEncoder.AMP_PATTERN` before
        // calling this.
        return text.replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    public void reportPage(String outputPage)
    {
        // Incremented for every call, including entries with no output page. This count drives the
        // `NO_PROBLEMS` and controls choices in `close`.
        ++displayPageCount;

        // With an output page, the entry links to it and records `problemCount` in `data-issues`.
        // Without one, the page name is plain text and the count is written as 0.
        if (outputPage != null)
        {
            pages.append(P)
					.append(ISSUE_COUNT).append(problemCount)
					.append(STRONG).append(A_TAG).append(outputPage);
            pages.append(END).append(subPage).append(END_A_TAG).append(BREAK_LINE);
        }
        else
        {

        	pages.append(P).append(ISSUE_COUNT).append('0').append(STRONG).append(subPage).append(BREAK_LINE);
        }

        // The page's summary follows its name inside the same span, and `END_SPAN` closes both the
        // span and the paragraph.
        pages.append(problemSummary).append(END_SPAN);
    }
    
    public String getReport()
    {
    	String report = null;
    	
    	try
        {
            // Reads back the file written by `close`. If that fails, for example because `close`
            // has not run yet, the error is logged and null is returned.
            report = new String(Files.readAllBytes(outputFile), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            GeneralUtils.LOGGER.log(Level.SEVERE, "Couldn't read main report", e);
        } 	
    	
    	return report;
    }

	/**
	 * Returns only the file name, without the folder from `outputFile`.
	 */
	public String getSummaryPage()
	{
		return summaryPage;
	}
}
