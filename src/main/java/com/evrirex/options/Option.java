/*
 * Declares the edition-specific behaviour that the rest of the application calls through one
 * shared object: command-line recursion, property and workspace handling, menu items, proxy and
 * update settings, CSS and link validation tasks, activation and report options. Most methods have
 * default bodies that do nothing or return false, null, an empty value or an argument unchanged,
 * so an implementation overrides only what its edition supports and must supply the abstract ones.
 * The constants are shared by all implementations, and getUniqueOutputDir is the only default with
 * real logic, serialising callers on the Option class lock.
 */
package com.evrirex.options;

import com.evrirex.Cancellor;
import com.evrirex.EvriRex;
import com.evrirex.Validator;
import com.evrirex.app.BasicTab;
import com.evrirex.exceptions.CancelledException;
import com.evrirex.exceptions.CommandLineException;
import com.evrirex.exceptions.ValidationException;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.parser.DTDParser;
import com.evrirex.parser.CSSRuleParser;
import com.evrirex.reports.MainReportPage;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.spelling.SpellCheck;
import com.evrirex.utils.PageReference;
import com.evrirex.utils.ProblemCounts;
import com.evrirex.utils.ProxyDetails;
import com.evrirex.validations.http.Link;
import com.evrirex.validations.problem.ValidationProblem;

import java.awt.Frame;
import java.awt.Image;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public interface Option {
    static final String PRO_CODE = "ProCode";
    static final String TV = "TV";
    /**
     * Formats a moment as 14 digits with no separators: year, month, day, then 24-hour hour,
     * minute and second, so a time of 14:05:09 supplies the last six digits 140509. Locale.UK
     * fixes the locale instead of using the JVM default.
     */
    static final DateTimeFormatter REPORT_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.UK);
    /**
     * A ready-made HTML paragraph ending in a newline; TestOption.reportUpdateMessage returns it
     * when there are no issues.
     */
    static final String UPGRADE_TO_PRO = "<p>Upgrade to <a href=\"https://www.product-site.example/products/pro.html\">Total Validator Pro</a> to validate an entire site in one go</p>\n";
    /**
     * Message carried by the CommandLineException that the default commandLineCheck throws.
     */
    static final String NOT_SUPPORTED = "Command line operation not supported.";

    /**
     * By default no pages are added to pagesToCheck, so an edition that does not override this
     * checks only the pages it was given. CancelledException is declared so that overrides can
     * abort when the cancellor asks them to.
     */
    default void recurse(CommandLineParser cl, LinkedList<PageReference> pagesToCheck, Cancellor cancellor,
            String docType,
            DTDParser parser, Validator validator, boolean bestFit, String urlOrigin, String idpOrigin,
            boolean checkLinks,
            MainReportPage mainReportPage, ProblemCounts problemCounts, Map<String, SpellCheck> spellcheckers)
            throws CancelledException {
    }

    void saveProperties(Properties props);

    /**
     * Each call returns a new empty Properties, so a caller may fill it without affecting any
     * other caller.
     */
    default Properties getDefaults() {
        return new Properties();
    }

    void resetToDefaults(Properties props, JTabbedPane tabbedPane);

    default void updateTab(Properties props) {
    }

    default void updateTabs(Properties props) {
    }

    void getFields(List<String> args, JTabbedPane tabbedPane) throws CommandLineException;

    void extraTabs(JTabbedPane tabbedPane, Properties props, List<Image> images, Option option,
            BasicTab basicTab);

    String getDownloadMessage();

    ProxyDetails getProxyDetails();

    default boolean isProxyInteractive() {
        return false;
    }

    String getUpdateSite();

    default void resetTab(Properties defaults) {
    }

    default void disableVerifiers() {
    }

    default void enableVerifiers() {
    }

    default boolean isDisableVerifier() {
        return false;
    }

    default void setLinksEnabled(boolean enable) {
    }

    default void setLinksEnabled() {
    }

    default void setSpellCheckEnabled(boolean enable) {
    }

    default void addFileMenuItems1(JMenu fileMenu) {
    }

    default void addFileMenuItems2() {
    }

    default void addFileMenuItems3() {
    }

    void addOptionsMenuItems1(JMenu optionsMenu, Properties commonProps);

    void addHelpMenuItems(JMenu helpMenu);

    default void loadCommon(EvriRex tv, Properties commonProps) {
    }

    default void openWorkspace(String currentProps) {
    }

    /**
     * By default the answer depends only on firstTimeUse; props and currentProps are not read.
     */
    default boolean missingSettings(Properties props, String currentProps, boolean firstTimeUse) {
        return firstTimeUse;
    }

    String saveCommonProperties(Properties commonProps);

    /**
     * By default nothing is saved and the incoming save flag is returned unchanged; saveAs and
     * rupsList are ignored.
     */
    default boolean saveAs(boolean saveAs, String rupsList, boolean save) throws Exception {
        return save;
    }

    String getWorkspaceName();

    boolean checkToolVersion(String[] args, Frame frame);

    default boolean showReminders() {
        return false;
    }

    /**
     * Returns null rather than a no-op Runnable, so code that receives this from an edition that
     * does not override it gets no CSS task at all.
     */
    default Runnable getCSSValidation(CSSRuleParser cssParser, String reportOn, boolean ignoreVendor,
            Set<String> ignoreMessages, Set<String> includeMessages,
            EntityEncoder ee, List<Piece> pieces, String accessibilityLevel) {
        return null;
    }

    /**
     * Abstract, so every edition must answer it; TestOption returns null.
     */
    Runnable getLinkValidation(CommandLineParser cl, String theUrl, String urlOrigin, String idpOrigin,
            boolean cachePages, LinkedList<PageReference> pagesToCheck, ConcurrentMap<String, List<ValidationProblem>> linksTested,
            EntityEncoder ee, Validator validator, List<Piece> pieces, boolean blockAllMixedContent);

    default CSSRuleParser getRuleParser(CommandLineParser cl) throws ValidationException {
        return null;
    }

    boolean isHideResults();

    void setHideResults(boolean hide);

    boolean isInteract();

    void setInteract(boolean interact);

    default boolean isSuppressResults() {
        return false;
    }

    default void setSuppressResults(boolean hideResults) {
    }

    /**
     * The result is TV followed by the 14-digit REPORT_FORMAT timestamp, so it depends only on the
     * local clock to the second. The passed outputDir does not affect it. The lock is held on the
     * Option class until the second has moved on, so no two calls in one process share a name.
     */
    default String getUniqueOutputDir(String outputDir) {
        synchronized (Option.class) {
            outputDir = TV + LocalDateTime.now().format(REPORT_FORMAT);
            try {
                // Polls every 10 ms until the formatted second differs from the one captured
                // above. A call made at 14:05:09.990 therefore waits about 10 to 20 ms, and a call
                // made just after a second starts waits nearly a full second while still holding
                // the lock.
                while (outputDir.equals(TV + LocalDateTime.now().format(REPORT_FORMAT))) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // Re-sets the interrupt flag so code further up can still see the interrupt; the
                // wait stops and the name already built is returned.
                Thread.currentThread().interrupt();
            }
        }
        return outputDir;
    }

    default void addCookies(CommandLineParser cl, List<String> cookies) {
    }

    default String getUsage() {
        return "";
    }

    default boolean isTest() {
        return false;
    }

    default boolean isProOrEmb() {
        return false;
    }

    default boolean saveCookies() {
        return false;
    }

    default List<Piece> parseCSS(String styleDataStr, int lineNumber, Set<String> ignoreMessages,
            Set<String> includeMessages, String reportOn, String cssLevel, boolean cssPage, Piece parent) {
        return null;
    }

    default void setResultsToStdout(boolean resultsToStdout) {
    }

    default boolean resultsToStdout() {
        return false;
    }

    default void setShowResultsPath(boolean showResultsPath) {
    }

    default boolean isShowResultsPath() {
        return false;
    }

    default boolean isExtendedStatus() {
        return false;
    }

    default void setExtendedStatus(boolean extendedStatus) {
    }

    default boolean isShortestReport() {
        return false;
    }

    default void setShortestReport(boolean shortestReport) {
    }

    default boolean checkCSSLevel(String level) {
        return false;
    }

    default String getCSSDisplayName(String level) {
        return null;
    }

    default List<Link> checkCSSLinks(Piece piece, boolean reportBroken, EntityEncoder ee) {
        return null;
    }

    default List<String> getCSSLinks(StringBuilder sb, String cssLevel) {
        return null;
    }

    String getTitle();

    default String getCorrectionsFolder() {
        return null;
    }

    default void addWorkspaceName(Frame frame) {
    }

    default boolean isScreenMedia(String media) {
        return false;
    }

    default void incrementCacheCount() {
    }

    String checkActivated(Properties commonProps, boolean log, String message, String message2, long isTrial,
            long pageCount, Frame frame);

    void checkStillActivated(Properties commonProps, String message, long isTrial, boolean reloading);

    void deactivate(EvriRex validator, Properties commonProps, String message);

    /**
     * Defaults to true, so an edition that does not override this is treated as activated.
     */
    default boolean isActivated() {
        return true;
    }

    default boolean isOldInstall() {
        return false;
    }

    default void addCSS(JPanel validationsPanel, JComboBox<String> css, JCheckBox ignoreVendor) {
    }

    String getBuildDateProperty();

    String getUserIdPropertyName();

    /**
     * The default refuses command-line operation: a true argument throws with NOT_SUPPORTED, and a
     * false argument returns quietly.
     */
    default void commandLineCheck(boolean commandLine) throws CommandLineException {
        if (commandLine) {
            throw new CommandLineException(NOT_SUPPORTED);
        }
    }

    default String reportUpdateMessage(boolean hasIssues) {
        return "";
    }

    /**
     * By default the given corrections folder is returned as is; resultsFolder is not used.
     */
    default Path getRealCorrectionsFolder(Path correctionsFolder, Path resultsFolder) throws ValidationException {
        return correctionsFolder;
    }

    /**
     * Returns null whatever port is passed in, unless an edition overrides it.
     */
    default String getListenPort(String listenPort) {
        return null;
    }

    /**
     * Identity by default: the last document type passed in is the one returned.
     */
    default String getLastRealDocType(String lastRealDocType) {
        return lastRealDocType;
    }

    default boolean createIssueReport() {
        return false;
    }

    String getCommonPropsName();

}
