/*
 * Builds an HTML page that lists validation errors and warnings grouped by issue type and then by
 * problem number, with per-page counts and links, and writes it to disk. close starts from the
 * shared report header and appends the caller's summary. It then adds an errors section and a
 * warnings section, each only when its total is above zero, and fills each through displayIssues
 * with a prefix character ('E' or 'W') that keeps the CSS class names of the two sections apart.
 * Finally it closes the markup with a footer and writes the page in UTF-8.
 */
package com.evrirex.reports;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.utils.FileUtils;

import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public class MainIssueReport {

    public static final String CLASS_PREFIX = "issue";
    private static final String UL_ISSUE = "<ul>\n";
    /**
     * Fragments ending in _1 and _2 are written on either side of a class-name suffix, so each
     * toggle input and the list it controls share one class name.
     */
    private static final String UL_TYPE_1 = "<ul class=\"collBlock issueType";
    private static final String UL_TYPE_2 = "\">\n";
    private static final String UL_PROBLEM_1 = "<ul class=\"collBlock issueProblem";
    private static final String UL_PROBLEM_2 = "\">\n";
    private static final String END_UL = "</ul>\n";
    private static final String END_LI = "</li>\n";
    private static final String OPEN_BRACKET = " [";
    private static final String CLOSE_BRACKET = "]\n";
    /**
     * ERROR_BLOCK closes the bracketed count and opens the collapsible div that the END_BLOCK
     * after displayIssues closes.
     */
    private static final String ERROR_BLOCK = "]</p>\n<div class=\"collBlock issueErrors\">\n";
    private static final String WARN_BLOCK = "]\n<div class=\"collBlock issueWarnings\">\n";
    private static final String LI_TYPE_1 = "<li class=\"issue\"><input type=\"image\" class=\"collToggle issueType";
    private static final String LI_TYPE_2A = "\" src=\"../images/contract.gif\" alt=\"Hide";
    private static final String LI_TYPE_2BE = " errors\"/>";
    private static final String LI_TYPE_2BW = " warnings\"/>";
    private static final String LI_PROBLEM_1 = "<li class=\"issue\"><input type=\"image\" class=\"collToggle issueProblem";
    private static final String LI_PROBLEM_2A = "\" src=\"../images/contract.gif\" alt=\"Hide ";
    private static final String LI_PROBLEM_2B = " list of links\"/> ";
    private static final String LI_PAGE = "<li class=\"issue\">";
    private static final String ERRORS = "<p><input type=\"image\" class=\"collToggle issueErrors\" "
            + "src=\"../images/contract.gif\" alt=\"Hide Errors Breakdown\"/> Errors";
    private static final String WARNINGS = "<p><input type=\"image\" class=\"collToggle issueWarnings\" "
            + "src=\"../images/contract.gif\" alt=\"Hide Warnings Breakdown\"/> Warnings";
    private static final String LINK_START = "] <a href=\"";
    private static final String HREF_END = "\">";
    private static final String LINK_END = "</a></li>\n";
    private static final String END_BLOCK = "</div>\n";
    private static final String BR = "<br/>";

    /**
     * totalErrors and totalWarnings decide which sections appear. errorTotals and warningTotals
     * give the per-type counts shown next to each type. extension and port are only passed on to
     * the header builder.
     */
    public static void close(Path issuesFolder,
                             String mainIssuePage,
                             boolean extension,
                             long totalErrors,
                             long totalWarnings,
                             Map<String, Map<String, List<IssueCount>>> errors,
                             Map<String, Integer> errorTotals,
                             Map<String, Map<String, List<IssueCount>>> warnings,
                             Map<String, Integer> warningTotals,
                             String summary,
                             String port) throws ValidationException {

        StringBuilder output = MainReportPage.buildReportHeader(extension, port);

        output.append(summary);

        if (totalErrors > 0) {
            output.append(ERRORS).append(OPEN_BRACKET).append(totalErrors).append(ERROR_BLOCK);
            displayIssues(errors, errorTotals, output, 'E');
            // The line break goes between the two sections only when a warnings section follows.
            if (totalWarnings > 0)
                output.append(BR);
            output.append(END_BLOCK);
        }
        if (totalWarnings > 0) {
            output.append(WARNINGS).append(OPEN_BRACKET).append(totalWarnings).append(WARN_BLOCK);
            displayIssues(warnings, warningTotals, output, 'W');
            output.append(END_BLOCK);
        }
        // This END_BLOCK has no matching div opened in this method, so it relies on the header or
        // summary markup leaving one open.
        output.append(END_BLOCK);

        output.append("</main><footer><div class=\"footer\">\n"
                + "<p class=\"footer\">&copy; 2005-2020 Total Validator</p>\n</div></footer>\n</div>\n").append("</body>\n</html>");

        // write the output file
        try (PrintWriter pw = FileUtils.getUTF8PrintWriter(FileUtils.getFolder(issuesFolder, true, true).resolve(mainIssuePage))) {
            pw.print(output.toString());
            pw.flush();
        }
    }

    /**
     * Emits one three-level nested list per issue type: the type, its problem numbers, and the
     * pages with their counts. Types and problems appear in the key order of the maps passed in.
     */
    private static void displayIssues(Map<String, Map<String, List<IssueCount>>> issues, Map<String, Integer> issueTotals,
                                      StringBuilder output, char typePrefix) {
        for (String issueType : issues.keySet()) {
            // issueTotals must hold an entry for every key of issues, otherwise unboxing the null
            // result throws NullPointerException. Types with a zero total are skipped entirely.
            if (issueTotals.get(issueType) > 0) {
                output.append(UL_ISSUE);
                // Whitespace and dots are removed so the type becomes one class token, e.g. "Rule
                // 1.2" with prefix 'E' gives class "issueTypeERule12".
                String collapsedIssueType = issueType.replaceAll("\\s", "").replaceAll("\\.", "");
                output.append(LI_TYPE_1).append(typePrefix).append(collapsedIssueType).append(LI_TYPE_2A).append(issueType);
                output.append(typePrefix == 'E' ? LI_TYPE_2BE : LI_TYPE_2BW);
                output.append(issueType).append(OPEN_BRACKET).append(issueTotals.get(issueType)).append(CLOSE_BRACKET);
                output.append(UL_TYPE_1).append(typePrefix).append(collapsedIssueType).append(UL_TYPE_2);

                Map<String, List<IssueCount>> countMap = issues.get(issueType);

                for (String probNumber : countMap.keySet()) {
                    // The problem number goes into the class name unchanged, so it must not
                    // contain whitespace if it is to stay a single class token.
                    output.append(LI_PROBLEM_1).append(probNumber).append(LI_PROBLEM_2A).append(probNumber).
                            append(LI_PROBLEM_2B).append(probNumber);
                    output.append(OPEN_BRACKET).append(MainReportPage.getCountOfIssues(countMap.get(probNumber))).append(CLOSE_BRACKET);
                    output.append(UL_PROBLEM_1).append(probNumber).append(UL_PROBLEM_2);
                    for (IssueCount issueCount : countMap.get(probNumber)) {
                        // Each page row reads "[count] " followed by a link whose target is
                        // getHref and whose text is getUrl.
                        output.append(LI_PAGE).append(OPEN_BRACKET).append(issueCount.getCount());
                        output.append(LINK_START).append(issueCount.getHref());
                        output.append(HREF_END).append(issueCount.getUrl()).append(LINK_END);
                    }
                    // Closes the page list and the problem's item. The following lines close the
                    // type list and item, and then the outer list opened for this type.
                    output.append(END_UL).append(END_LI);
                }
                output.append(END_UL).append(END_LI);
                output.append(END_UL);
            }

        }
    }

}
