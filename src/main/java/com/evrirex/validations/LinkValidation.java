/*
 * Finds the URLs on one parsed page and tests them. The URLs come from tag attributes, style
 * attributes, CSS pieces and form submissions. Each URL is resolved against the page's current
 * base URL and claimed in the shared linksTested map. A newly claimed link either becomes a page
 * reference in pagesToCheck (configured form submissions, and SSO refreshes) or is submitted as a
 * file or HTTP test to an executor. run first walks every piece, then matches forms that have no
 * action, then drains the futures, adding followable results as new pages. Pieces whose URL was
 * already claimed are kept in notTested and receive that URL's problems at the end. Build an
 * instance, then call run once; every exit from run shuts both executors down.
 */
package com.evrirex.validations;

import com.evrirex.Validator;
import com.evrirex.options.Option;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.sgml.Piece;
import com.evrirex.sgml.Tag;
import com.evrirex.utils.FileUtils;
import com.evrirex.utils.Form;
import com.evrirex.utils.GeneralUtils;
import com.evrirex.utils.PageReference;
import com.evrirex.validations.http.Link;
import com.evrirex.validations.http.LinkResult;
import com.evrirex.validations.http.TestFileLink;
import com.evrirex.validations.http.TestHttpLink;
import com.evrirex.validations.http.TestLink;
import com.evrirex.validations.problem.ValidationProblem;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.regex.Pattern;

public class LinkValidation implements Runnable {

	/**
	 * Runs TestHttpLink tasks; its kind and size are chosen in the constructor from the
	 * concurrency settings.
	 */
	private ExecutorService httpExecutor;
	/**
	 * Runs TestFileLink tasks for file:/ links, one at a time.
	 */
	private ExecutorService fileExecutor;
	/**
	 * Pending tests, keyed by their future; the LinkedHashMap keeps submission order, so the drain
	 * loop in run visits tests in the order they were queued and removes each before waiting on
	 * it.
	 */
	private Map<Future<LinkResult>, TestLink> testLinksMap = new LinkedHashMap<Future<LinkResult>, TestLink>();
	/**
	 * Origin that scope checks and new page references use; the constructor swaps in the
	 * identity-provider origin in SSO mode.
	 */
	private String urlOrigin;
	private List<PageReference> pagesToCheck;
	/**
	 * Shared map from resolved URL to its problems; whoever wins putIfAbsent for a URL owns its
	 * test, and every other piece reuses the stored list.
	 */
	private ConcurrentMap<String, List<ValidationProblem>> linksTested;
	/**
	 * Pieces whose URL had already been claimed when they were processed; putIfAbsent keeps only
	 * the first such URL per piece, and run copies that URL's problems onto the piece at the end.
	 */
	private ConcurrentMap<Piece, String> notTested = new ConcurrentHashMap<Piece, String>();
	/**
	 * Wait budget for each test in milliseconds, as passed to Future.get; doubled for the
	 * "Default" link method.
	 */
	private int timeOut;
	/**
	 * Base for resolving relative links; a base tag changes it, and it only affects the links
	 * processed after that tag in piece order.
	 */
	private String baseUrl;
	private boolean reportBroken;
	private EntityEncoder ee;
	private Validator validator;
	private CommandLineParser cl;
	/**
	 * Stays null when the page is a file:/ URL, so tests and new page references get no referer.
	 */
	private String referer;
	private boolean noQuery;
	private boolean noSession;
	private int concurrencyLimit;
	private String cssLevel;
	private int maxPages;
	/**
	 * Once true, processLink queues nothing and the drain loop drops tests that have not started;
	 * it is also pushed back into cl so later instances start stopped.
	 */
	private boolean stopLinkCheck;
	/**
	 * Delay handed to every TestHttpLink; it is non-zero only when the constructor picks the
	 * single-thread HTTP executor.
	 */
	private long pause = 0;
	private List<Piece> pieces;
	private Option option;
	private boolean skipIdpLinks;
	/**
	 * Form tags with no action attribute; a form is removed when an input or button inside it
	 * carries formaction, and the rest are matched in run after all pieces are seen.
	 */
	private Set<Piece> formsWithoutActions = new HashSet<Piece>();
	/**
	 * Configured form numbers already matched on this page, so each configured form is submitted
	 * at most once per instance.
	 */
	private Set<Integer> formsFound = new HashSet<Integer>();
	/**
	 * Counts queued links for the fine log in processLink only; run declares its own local of the
	 * same name for the progress message.
	 */
	private static int linkCount = 0;

	/**
	 * URL schemes that get an unsupported-protocol problem and are never tested.
	 */
	private static Set<String> protocols = new HashSet<String>();
	/**
	 * URL schemes that are accepted silently and never tested.
	 */
	private static Set<String> okProtocols;
	private static final String LINK_COUNT = "Link Count: ";
	/**
	 * Links containing these markup-validator or checker addresses are recorded in linksTested but
	 * never fetched, which keeps the checker from submitting pages to validation services.
	 */
	private static final String W3C_CSS_VALIDATOR = "jigsaw.w3.org/css-validator";
	private static final String W3C_VALIDATOR = "validator.w3.org/check";
	private static final String TV_REVALIDATE = "sitecheck.example/checker/revalidate";
	private static final String TV_VALIDATE_1 = "sitecheck.example/checker/validate&";
	private static final String TV_VALIDATE_2 = "sitecheck.example/checker/validate";
	private static final String TV_FEEDBACK_1 = "sitecheck.example/checker/feedback&";
	private static final String TV_FEEDBACK_2 = "sitecheck.example/checker/feedback";
	private static final String HASH = "#";
	private static final String ID = "id";
	private static final String JAVASCRIPT = "javascript:";
	private static final String FILE = "file:/";
	private static final String QUOTE_COLON = "':";
	private static final String AMP = "&";
	private static final String LINK_TO_FOLLOW = "Found link to follow: ";
	private static final String LINK_CONTENT_TYPE = " with content type: ";
	private static final String URL_ORIGIN = " and urlOrigin: ";
	private static final String TESTING_LINK = "Testing link ";
	private static final String OF = " of ";
	/**
	 * Matches an entity-encoded ampersand so tidyUpLink can turn "&amp;" inside a URL back into
	 * "&".
	 */
	private static final Pattern AMP_PATTERN = Pattern.compile("&amp;");

	private static final String BACKGROUND = "background";
	private static final String DATA = "data";
	private static final String LONGDESC = "longdesc";
	private static final String PROFILE = "profile";
	private static final String SRC = "src";
	private static final String HREF = "href";
	private static final String CITE = "cite";
	private static final String ITEMTYPE = "itemtype";
	private static final String USEMAP = "usemap";
	private static final String MANIFEST = "manifest";
	private static final String ALTIMG = "altimg";
	private static final String ICON = "icon";
	private static final String POSTER = "poster";
	private static final String FORMACTION = "formaction";
	private static final String VOCAB = "vocab";
	private static final String ARIA_DESCRIBEDAT = "aria-describedat";
	private static final String DISABLED = "disabled";
	private static final String PING = "ping";
	private static final String A = "a";
	private static final String FRAME = "frame";
	private static final String IFRAME = "iframe";
	private static final String IMG = "img";
	private static final String BLOCKQUOTE = "blockquote";
	private static final String Q = "q";
	private static final String SCRIPT = "script";
	private static final String BASE = "base";
	private static final String BODY = "body";
	private static final String OBJECT = "object";
	private static final String INPUT = "input";
	private static final String AREA = "area";
	private static final String DEL = "del";
	private static final String INS = "ins";
	private static final String EMBED = "embed";
	private static final String AUDIO = "audio";
	private static final String SOURCE = "source";
    private static final String HTML = "html";
    private static final String MATH = "math";
    private static final String COMMAND = "command";
    private static final String MENUITEM = "menuitem";
    private static final String VIDEO = "video";
	private static final String META = "meta";
	private static final String HTTP_EQUIV = "http-equiv";
	private static final String CONTENT = "content";
	private static final String REFRESH = "refresh";
	private static final String URLEQ = "url=";

	private static final String FORM = "form";
	private static final String ACTION = "action";
	private static final String METHOD = "method";
	private static final String FORM_METHOD = "formmethod";
	private static final String GET = "get";
	private static final String POST = "post";

	private static final String BUTTON = "button";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String SUBMIT = "submit";
	private static final String VALUE = "value";
	private static final String TEXTAREA = "textarea";
	private static final String PASSWORD = "password";
	private static final String TEXT = "text";
	private static final String HIDDEN = "hidden";
	private static final String CHECKBOX = "checkbox";
	private static final String CHECKED = "checked";
	private static final String RADIO = "radio";
	private static final String SELECT = "select";
	private static final String MULTIPLE = "multiple";
	private static final String OPTGROUP = "optgroup";
	private static final String OPTION = "option";
	private static final String SELECTED = "selected";

	private static final String STYLE = "style";
	private static final String TRACK = "track";
	private static final String REL = "rel";
	private static final String LINK = "link";
	private static final String DNS_PREFETCH = "dns-prefetch";
	private static final String MEDIA = "media";
	static {
		// validType checks okProtocols before protocols, and the two sets share no entry, so each
		// scheme has exactly one outcome.
		protocols.add("news:");
		protocols.add("snews:");
		protocols.add("dav:");
		protocols.add("h323:");
		protocols.add("imap:");
		protocols.add("ldap:");
		protocols.add("sftp:");
		protocols.add("ftps:");
		protocols.add("nntp:");
		protocols.add("pop:");
		protocols.add("rtsp:");
		protocols.add("sip:");
		protocols.add("sips:");
		protocols.add("snmp:");
		protocols.add("telnet:");
		protocols.add("ws:");
		protocols.add("wss:");
		okProtocols = new HashSet<String>();
		okProtocols.add("mailto:");
		okProtocols.add("data:");
		okProtocols.add("sms:");
		okProtocols.add("urn:");
		okProtocols.add("icon:");
		okProtocols.add("tel:");
		okProtocols.add("fax:");
	}

	/**
	 * Initialise Link Validator.
	 */
	public LinkValidation(CommandLineParser cl, String thisPage, String urlOrigin, String idpOrigin, List<PageReference> pagesToCheck,
			ConcurrentMap<String, List<ValidationProblem>> linksTested, EntityEncoder ee, Validator validator, List<Piece> pieces) {
		// Starts as the page address; a later base tag may replace it.
		this.baseUrl = thisPage;
		// Case-insensitive test for the file:/ prefix.
		if (!thisPage.toLowerCase(Locale.ENGLISH).startsWith(FILE))
			referer = thisPage;
		this.urlOrigin = urlOrigin;
		this.pagesToCheck = pagesToCheck;
		this.linksTested = linksTested;
		// When the link method is "Default" the configured timeout is doubled; for example 5000
		// becomes 10000. Any other method keeps it as is.
		this.timeOut = cl.getTimeOut() * (cl.getLinkMethod().equals("Default") ? 2 : 1);
		this.reportBroken = cl.isBrokenLinks();
		this.cssLevel = cl.getCssLevel();
		this.ee = ee;
		this.validator = validator;
		this.cl = cl;
		this.noQuery = cl.isNoQuery();
		this.noSession = cl.isNoSession();
		this.concurrencyLimit = cl.getConcurrencyLimit();
		this.maxPages = cl.getMaxPages();
		this.stopLinkCheck = cl.isStopLinkCheck();
		this.option = cl.getOption();
		this.pieces = pieces;

		// In SSO mode on a page from another host, only form submissions and meta refreshes are
		// queued, in processLink. The urlOrigin field is replaced by the identity-provider origin.
		if (cl.isSso() && !TestLink.sameHost(thisPage, urlOrigin)) {
			this.urlOrigin = idpOrigin;
			skipIdpLinks = true;
		}

		// File links are always tested one at a time, whatever the concurrency limit.
		fileExecutor = Executors.newSingleThreadExecutor();
		// The single-thread system property or a limit of 1 gives a single HTTP worker, and only
		// then is the configured pause between requests used. A positive limit gives a fixed pool
		// of that size, and zero or a negative limit gives an unbounded cached pool.
		if (System.getProperty(GeneralUtils.SINGLE_THREAD, "false").equals("true") || concurrencyLimit == 1) {
			httpExecutor = Executors.newSingleThreadExecutor();
			pause = cl.getLinkPause();
		} else if (concurrencyLimit > 0) {
			httpExecutor = Executors.newFixedThreadPool(concurrencyLimit);
		} else {
			httpExecutor = Executors.newCachedThreadPool();
		}
	}

	/**
	 * Test the links
	 */
	public void run() {
		// First pass: collect and queue the links found in every piece before waiting on any
		// result.
		for (Piece piece : pieces) {
			if (isCancelled())
				return;

			// Malformed pieces, end tags, virtual pieces and pieces that cannot record link
			// problems add no links.
			if (piece.isMalformed() || piece.isEndTag() || piece.isVirtual() || !piece.canRecordType(ValidationProblem.LINK_VALIDATION)) {
				continue;
			}

			// Tags go through checkLink. Other pieces are treated as CSS, so their links are never
			// form submissions (form number 0) or refreshes.
			if (Tag.class.isInstance(piece))
				checkLink(piece, pieces);
			else {
				List<Link> links = option.checkCSSLinks(piece, reportBroken, ee);
				if (links != null)
					for (Link link : links) {
						processLink(link.getLink(), link.isDontFollow(), piece, pieces, null, 0, false,
								link.isScreenMedia());
					}
			}
		}

		// Process any forms without actions
		for (Piece form : formsWithoutActions) {
			// An action-less form is matched only against configured forms that have no action
			// URL, and the link added is the referer, the page itself. Doing this after the first
			// pass lets formaction controls remove their form first.
			List<Link> linksToTest = new ArrayList<Link>();
			lookForMatchingForm("", linksToTest, form, ACTION, false);
			for (Link link : linksToTest) {
				processLink(link.getLink(), link.isDontFollow(), form, pieces, link.getAttribute(),
						link.getFormNumber(), false, false);
			}
		}

		// Only processLink adds entries, and it is not called during the drain, so this total
		// stays valid for the progress message.
		int totalLinks = testLinksMap.size();
		int linkCount = 0;
		int lastTimeAround = 0;

		// Each pass over the map waits only on tests that have already started, as long as the
		// previous pass removed something. When a pass removes nothing, okayToContinue is false
		// and the next unstarted test is waited on with the full budget. After that the flag is
		// true again, so later unstarted tests are skipped until the next pass. Example: 5 queued
		// and all unstarted gives pass 1 skipping all (size 5 versus 0), and pass 2 waiting on the
		// first (5 equals 5).
		while (testLinksMap.size() > 0) {
			if (isCancelled())
				return;

			boolean okayToContinue = (testLinksMap.size() != lastTimeAround);
			lastTimeAround = testLinksMap.size();

			if (!okayToContinue)
				GeneralUtils.LOGGER.fine("Looped through links");

			Thread.yield();

			for (Iterator<Future<LinkResult>> ki = testLinksMap.keySet().iterator(); ki.hasNext();) {

				if (isCancelled())
					return;

				Future<LinkResult> future = ki.next();
				long futureTimeOut;
				LinkResult linkResult = null;

				TestLink testLink = testLinksMap.get(future);

				// skip links not yet started unless no progress was made last time around
				if ((testLink.getStartTime() == 0) && okayToContinue)
					continue;
				// Removing before the wait means each future is handled once, even when it times
				// out or fails.
				ki.remove();
				// After a stop, unstarted tests are dropped without waiting; the executors have
				// already been shut down with shutdownNow.
				if (stopLinkCheck && testLink.getStartTime() == 0)
					continue;

				// waiting futures set max wait to timeOut else to remaining time
				// for this future
				okayToContinue = true;
				// A started test gets only what is left of its budget. For example, timeOut 10000
				// and a start 4000 ms ago gives a 6000 ms wait. A budget already used up gives
				// zero or less, and Future.get then times out at once unless the result is ready.
				if (testLink.getStartTime() > 0)
					futureTimeOut = (timeOut + testLink.getStartTime()) - System.currentTimeMillis();
				else
					futureTimeOut = timeOut;

				try {
					validator.updateValidationMessage(TESTING_LINK + (++linkCount) + OF + totalLinks);
					Thread.yield();
					linkResult = future.get(futureTimeOut, TimeUnit.MILLISECONDS);
					future = null;
				} catch (TimeoutException tex) {
					// The test is cancelled with interruption and marked "Timed out", and draining
					// goes on with the next future.
					future.cancel(true);
					GeneralUtils.LOGGER.log(Level.SEVERE, "Timed out (" + futureTimeOut + ") waiting for " + testLink.getUrl());
					testLink.setConnectionError("Timed out");
					future = null;
					continue;
				} catch (Exception e) {
					// Any other failure, including interruption or an exception thrown by the
					// test, ends the whole check. It stops both executors and returns, skipping
					// the problem copying below.
					future.cancel(true);
					GeneralUtils.LOGGER.log(Level.SEVERE, "Exception waiting for testLink.get()", e);
					fileExecutor.shutdownNow();
					httpExecutor.shutdownNow();
					future = null;
					return;
				} finally {
					future = null;
				}

				// A test's result only adds a page when it names a link to follow whose content
				// type FileUtils.validContentType accepts, given the CSS setting.
				if (linkResult != null) {
					String linkToFollow = linkResult.getLinkToFollow();
					if (linkToFollow != null) {
						String type = linkResult.getContentType();
						GeneralUtils.LOGGER.fine(LINK_TO_FOLLOW + linkToFollow + LINK_CONTENT_TYPE + type + URL_ORIGIN + urlOrigin);
						if (FileUtils.validContentType(type, cl.isCss())) {
							// When broken links are not being reported and pagesToCheck has
							// reached maxPages, link checking stops for this instance and, through
							// cl, for later ones.
							if (stopLinkCheck || (!reportBroken && maxPages > 0 && pagesToCheck.size() >= maxPages)) {
								stopLinkCheck = true;
								cl.setStopLinkCheck(true);
								fileExecutor.shutdownNow();
								httpExecutor.shutdownNow();
							} else {
								// The origin is null when remote links are followed, so the new
								// page is not tied to this site. The page is flagged as CSS when
								// the content type starts with text/css.
								pagesToCheck.add(new PageReference(linkToFollow, cl.isFollowRemoteLinks() ? null : urlOrigin, referer, false, type
										.trim().toLowerCase(Locale.ENGLISH).startsWith(FileUtils.TEXT_CSS), linkResult.isScreenMedia()));
								validator.pagesLeft++;
							}
						}
					}
				}
			}
		}
		// Reached only after every future has been handled.
		fileExecutor.shutdownNow();
		httpExecutor.shutdownNow();

		// Connect the problems
		for (Piece piece : notTested.keySet()) {
			String link = notTested.get(piece);
			List<ValidationProblem> links = linksTested.get(link);
			if (!links.isEmpty())
				piece.addMessages(links);
		}

	}

	/**
	 * Thread.interrupted clears the interrupt flag, so a cancel is seen once. The executors are
	 * stopped here so callers can simply return.
	 */
	private boolean isCancelled() {
		if (Thread.interrupted()) {
			GeneralUtils.LOGGER.info("Link Validation Cancelled");
			fileExecutor.shutdownNow();
			httpExecutor.shutdownNow();
			return true;
		}
		return false;
	}

	// Check all the links in a given tag
	private void checkLink(Piece tag, List<Piece> pieces) {
		// A tag without an element name contributes no links.
		String element = tag.getStrippedElement();
		if (element == null)
			return;

		List<Link> linksToTest = new ArrayList<Link>();

		if (element.equals(FRAME) || element.equals(IFRAME)) {
			linksToTest.add(new Link(SRC, tag.getAttrVal(SRC)));
			linksToTest.add(new Link(LONGDESC, tag.getAttrVal(LONGDESC)));

		} else if (element.equals(IMG)) {
			linksToTest.add(new Link(SRC, tag.getAttrVal(SRC), true));
			linksToTest.add(new Link(LONGDESC, tag.getAttrVal(LONGDESC)));
			linksToTest.add(new Link(USEMAP, tag.getAttrVal(USEMAP), true));

		} else if (element.equals(BLOCKQUOTE) || element.equals(Q) || element.equals(INS) || element.equals(DEL)) {
			linksToTest.add(new Link(CITE, tag.getAttrVal(CITE)));

		} else if (element.equals(INPUT)) {
			linksToTest.add(new Link(SRC, tag.getAttrVal(SRC), true));
			// With maxPages 1 only this page is checked, so form submissions, which would add
			// pages, are not looked for.
			if (maxPages != 1) {
				String action = tag.getAttrVal(FORMACTION);
				if (action != null) {
					// The enclosing form is removed from formsWithoutActions whenever it exists,
					// even when no configured form matched. The form is then not also tried as an
					// action-less form at the end of run.
					Piece formParent = lookForMatchingForm(action, linksToTest, tag, FORMACTION, true);
					if (formParent != null)
						formsWithoutActions.remove(formParent);
				}
			}
		} else if (element.equals(BUTTON)) {
			if (maxPages != 1) {
				String action = tag.getAttrVal(FORMACTION);
				if (action != null) {
					Piece formParent = lookForMatchingForm(action, linksToTest, tag, FORMACTION, true);
					if (formParent != null)
						formsWithoutActions.remove(formParent);
				}
			}

		} else if (element.equals(SCRIPT) || element.equals(INPUT) || element.equals(EMBED) || element.equals(AUDIO) || element.equals(SOURCE)
				|| element.equals(TRACK)) {
			linksToTest.add(new Link(SRC, tag.getAttrVal(SRC), true));

		} else if (element.equals(BASE)) {
			// Only an href containing '/' changes baseUrl. An absolute href replaces it, and a
			// relative one is resolved against the current base. An href such as "x" leaves
			// baseUrl unchanged but is still checked as a URI.
			String base = tag.getAttrVal(HREF);
			if (base != null) {
				int index = base.lastIndexOf('/');
				if (index != -1) {
					baseUrl = absoluteUrl(base) ? base : FileUtils.resolveRelativeUrl(base, baseUrl, ee);
				}
				// The base href is only checked for syntax; it is never queued, and the generic
				// href rule below skips base.
				validURI(base, false, tag, HREF);
			}

		} else if (element.equals(BODY)) {
			linksToTest.add(new Link(BACKGROUND, tag.getAttrVal(BACKGROUND), true));

		} else if (element.equals(OBJECT)) {
			linksToTest.add(new Link(DATA, tag.getAttrVal(DATA), true));
			linksToTest.add(new Link(USEMAP, tag.getAttrVal(USEMAP), true));

		} else if (element.equals(A) || element.equals(AREA)) {
			// ping holds a whitespace-separated list, and each token is tested as its own link.
			String ping = tag.getAttrVal(PING);
			if (ping != null && ping.length() > 0) {
				StringTokenizer st = new StringTokenizer(ping);
				while (st.hasMoreTokens())
					linksToTest.add(new Link(PING, st.nextToken(), true));
			}

		} else if (element.equals(HTML)) {
			linksToTest.add(new Link(MANIFEST, tag.getAttrVal(MANIFEST)));

		} else if (element.equals(META)) {
			// For a refresh, the text after "url=" (any case) is the target: "5; url=next.html"
			// gives "next.html". Without "url=" the whole content, such as "5", is used. A missing
			// content attribute gives a null link, which validType rejects.
			String link = tag.getAttrVal(HTTP_EQUIV);
			if (link != null && link.equalsIgnoreCase(REFRESH)) {
				link = tag.getAttrVal(CONTENT);
				if (link != null) {
					if (link.length() > 0) {
						int index = link.toLowerCase(Locale.ENGLISH).indexOf(URLEQ);
						if (index != -1) {
							link = link.substring(index + URLEQ.length());
						}
					}
				}
				linksToTest.add(new Link(CONTENT, link));
			}
		} else if (element.equals(MATH)) {
			linksToTest.add(new Link(ALTIMG, tag.getAttrVal(ALTIMG), true));
			
		} else if (element.equals(MENUITEM) || element.equals(COMMAND)) {
			linksToTest.add(new Link(ICON, tag.getAttrVal(ICON), true));
			
		} else if (element.equals(VIDEO)) {
			linksToTest.add(new Link(SRC, tag.getAttrVal(SRC), true));
			linksToTest.add(new Link(POSTER, tag.getAttrVal(POSTER), true));
			
		} else if (element.equals(FORM)) {
			if (maxPages != 1) {
				String action = tag.getAttrVal(ACTION);
				if (action != null) {
					lookForMatchingForm(action, linksToTest, tag, ACTION, false);
				} else
					formsWithoutActions.add(tag);
			}
		} else if (element.equals(LINK) && !(tag.hasAttribute(REL) && DNS_PREFETCH.equals(tag.getAttrVal(REL)))) {
			Link link = new Link(HREF, tag.getAttrVal(HREF));
			linksToTest.add(link);
			String media = tag.getAttrVal(MEDIA);
			if (media != null) {
				// The media query decides whether the linked stylesheet counts as screen media,
				// and that flag travels with the link to the test and to any page reference.
				boolean screenMedia = CSSValidation.validateMediaQuery(media, null, false, null, true);
				link.setScreenMedia(screenMedia);
			}
		}

		// Handle style attribute of all tags
		if (cssLevel != null && reportBroken) {
			String style = tag.getAttrVal(STYLE);
			if (style != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(style);
				List<String> links = option.getCSSLinks(sb, cssLevel);
				if (links != null)
					for (String linkURL : links)
						if (linkURL != null)
							linksToTest.add(new Link(STYLE, linkURL, true));
			}
		}

		// Common link processing for all tags
		if (tag.hasAttribute(VOCAB))
			linksToTest.add(new Link(VOCAB, tag.getAttrVal(VOCAB), true));

		if (tag.hasAttribute(ARIA_DESCRIBEDAT))
			linksToTest.add(new Link(ARIA_DESCRIBEDAT, tag.getAttrVal(ARIA_DESCRIBEDAT)));

		// base and link hrefs were handled above, so they are excluded here to avoid a second
		// test.
		if (!element.equals(BASE) && !element.equals(LINK) && tag.hasAttribute(HREF))
			linksToTest.add(new Link(HREF, tag.getAttrVal(HREF)));

		// itemtype and profile are whitespace-separated lists, and each token is a link.
		String itemType = tag.getAttrVal(ITEMTYPE);
		if (itemType != null && itemType.length() > 0) {
			StringTokenizer st = new StringTokenizer(itemType);
			while (st.hasMoreTokens())
				linksToTest.add(new Link(ITEMTYPE, st.nextToken(), true));
		}

		String profile = tag.getAttrVal(PROFILE);
		if (profile != null && profile.length() > 0) {
			StringTokenizer st = new StringTokenizer(profile);
			while (st.hasMoreTokens())
				linksToTest.add(new Link(PROFILE, st.nextToken(), true));
		}

		// Add this tag's links to links to test
		for (Link link : linksToTest) {
			// A link whose isDontFollow is true is only queued when broken links are reported. The
			// content attribute, added only for a meta refresh, marks the link as a refresh.
			if (reportBroken || !link.isDontFollow()) {
				processLink(link.getLink(), link.isDontFollow(), tag, pieces, link.getAttribute(), link.getFormNumber(),
						CONTENT.equals(link.getAttribute()), link.isScreenMedia());
			}
		}
	}

	private boolean absoluteUrl(String url) {
		// A link counts as absolute when FileUtils treats it as HTTP or when it starts with
		// file:/, ignoring case.
		return FileUtils.isHttpUrl(url) || url.toLowerCase(Locale.ENGLISH).startsWith(FILE);
	}

	// Find the configured form matching this action and add it to the links to test
	private Piece lookForMatchingForm(String action, List<Link> linksToTest, Piece tag, String attribute, boolean formaction) {
		// The action gets the same query and path-parameter trimming as resolved links, so it
		// compares like them with configured action URLs.
		action = action.trim();

		if (noQuery)
			action = trimQuery(action);

		if (noSession)
			action = trimRewrite(action);

		// Returns the form that was matched against: the tag itself, or for formaction the
		// enclosing form, or null when a formaction control has no enclosing form.
		Piece formTag = tag;

		if (formaction) {
			formTag = ValidationTools.getParentItem(tag, FORM);

			if (formTag == null)
				return null;
		}

		// The first configured form not yet found whose action matches wins. It gets its field
		// defaults, a Link carrying its form number, and a place in formsFound.
		Map<Integer, Form> forms = cl.getForms();
		for (int formNumber : forms.keySet()) {
			if (!formsFound.contains(formNumber)) {
				String actionURL = forms.get(formNumber).getActionURL();

				// Accounting for HTML allowing forms without actions
				if (action.length() == 0) {
					if (actionURL == null) {
						setFormDefaults(formNumber, tag, formTag, pieces, formaction);
						GeneralUtils.LOGGER.fine("Matching form action found: " + action);
						linksToTest.add(new Link(attribute, referer, false, formNumber));
						formsFound.add(formNumber);
						break;
					}
				} else if (actionURL != null) {
					boolean actionRegex = forms.get(formNumber).isActionRegex();

					// For regex forms the whole action must match the pattern, or equal it
					// literally. For example "/search.*" matches "/search?q=1" when queries are
					// kept.
					if (actionRegex) {
						if (action.matches(actionURL) || action.equals(actionURL)) {
							setFormDefaults(formNumber, tag, formTag, pieces, formaction);
							GeneralUtils.LOGGER.fine("Matching form action found: " + action);
							linksToTest.add(new Link(attribute, action, false, formNumber));
							formsFound.add(formNumber);
							break;
						}
					} else if (action.equals(actionURL)) {
						setFormDefaults(formNumber, tag, formTag, pieces, formaction);
						GeneralUtils.LOGGER.fine("Matching form action found: " + action);
						linksToTest.add(new Link(attribute, action, false, formNumber));
						formsFound.add(formNumber);
						break;
					}
				}
			}
		}

		return formTag;
	}

	// Populate fields with default values
	private void setFormDefaults(int formNumber, Piece tag, Piece formTag, List<Piece> pieces, boolean formaction) {
		// A formaction control's formmethod wins over the form's method. Anything other than get
		// or post, or no method, submits as GET.
		String method = formaction ? tag.getAttrVal(FORM_METHOD) : tag.getAttrVal(METHOD);
		if (method == null && formaction)
			method = formTag.getAttrVal(METHOD);

		if (method != null && (method.equalsIgnoreCase(GET) || method.equalsIgnoreCase(POST)))
			cl.setFormPost(formNumber, method.equalsIgnoreCase(POST));
		else
			cl.setFormPost(formNumber, false);

		// Earlier pairs for this form number are cleared before the fields are read, and
		// completeNVPairs runs last.
		cl.resetNVPairs(formNumber);

		// Submit button
		String submitButton = cl.getSubmitButton(formNumber);
		// For formaction, the triggering control's name picks which submit value is sent. A
		// nameless control gives "", which turns the filter off.
		if (formaction) {
			submitButton = tag.getAttrVal(NAME);
			if (submitButton == null)
				submitButton = "";
		}
		boolean checkSubmit = submitButton.length() > 0;

		// Get buttons
		List<Piece> buttonTags = ValidationTools.findInnerTags(formTag, pieces, BUTTON, true);
		for (Piece buttonTag : buttonTags) {
			String name = buttonTag.getAttrVal(NAME);
			String type = buttonTag.getAttrVal(TYPE);
			if (type == null)
				type = SUBMIT;

			// Only named, enabled submit buttons count; type defaults to submit, and the value
			// falls back to the button's inner text.
			if (name != null && type.equals(SUBMIT) && !buttonTag.hasAttribute(DISABLED)) {
				String value = buttonTag.getAttrVal(VALUE);
				if (value == null)
					value = ValidationTools.findInnerText(buttonTag, pieces);

				if (checkSubmit) {
					if (!submitButton.equals(name))
						continue;
				}
				// With a submit filter active, only the button whose name matches it is sent.
				cl.addNVPair(formNumber, name, value, false);
			}
		}

		// Get text areas
		List<Piece> textAreaTags = ValidationTools.findInnerTags(formTag, pieces, TEXTAREA, true);
		for (Piece textArea : textAreaTags) {
			String name = textArea.getAttrVal(NAME);
			if (name != null && !textArea.hasAttribute(DISABLED)) {
				String value = ValidationTools.findInnerText(textArea, pieces);
				cl.addNVPair(formNumber, name, value, false);
			}
		}

		// Get inputs
		List<Piece> inputTags = ValidationTools.findInnerTags(formTag, pieces, INPUT, true);
		for (Piece inputTag : inputTags) {
			String name = inputTag.getAttrVal(NAME);
			String type = inputTag.getAttrVal(TYPE);
			// A missing type means text; input types not listed below add nothing.
			if (type == null)
				type = TEXT;

			if (name != null && !inputTag.hasAttribute(DISABLED)) {
				String value = inputTag.getAttrVal(VALUE);

				if (TEXT.equals(type) || HIDDEN.equals(type) || PASSWORD.equals(type)) {
					if (value != null)
						cl.addNVPair(formNumber, name, value, false);

				} else if (SUBMIT.equals(type)) {
					if (value != null && (!checkSubmit || submitButton.equals(name)))
						cl.addNVPair(formNumber, name, value, false);

				} else if (CHECKBOX.equals(type)) {
					if (inputTag.hasAttribute(CHECKED) && value != null)
						cl.addNVPair(formNumber, name, value, false);

				} else if (RADIO.equals(type)) {
					// Checked radios pass true as the last argument, as single-choice selects do,
					// while the other fields pass false.
					if (inputTag.hasAttribute(CHECKED) && value != null)
						cl.addNVPair(formNumber, name, value, true);
				}
			}
		}

		// Select
		List<Piece> selectTags = ValidationTools.findInnerTags(formTag, pieces, SELECT, true);
		for (Piece selectTag : selectTags) {
			String name = selectTag.getAttrVal(NAME);
			if (name != null) {
				if (!selectTag.hasAttribute(DISABLED)) {
					// A select without multiple passes single = true for its chosen options.
					boolean single = !selectTag.hasAttribute(MULTIPLE);

					if (selectTag.hasMatchingTag()) {
						// Only the pieces between the select and its end tag are scanned; a select
						// with no matching end tag adds nothing. A nested select with an end tag
						// is jumped over by moving i to that end tag.
						int startIndex = pieces.indexOf(selectTag) + 1;
						Piece endTag = selectTag.getMatchingTag();
						int endIndex = pieces.indexOf(endTag);

						for (int i = startIndex; i < endIndex; i++) {
							Piece t = pieces.get(i);
							if (!t.isEndTag()) {
								String innerElement = t.getStrippedElement();

								if (innerElement != null) {
									if (innerElement.equals(OPTGROUP) && !t.hasAttribute(DISABLED)) {
										List<Piece> optionTags = ValidationTools.findInnerTags(t, pieces, OPTION, true);
										for (Piece optionTag : optionTags)
											processOption(optionTag, pieces, name, single, formNumber);
									} else if (innerElement.equals(OPTION))
										processOption(t, pieces, name, single, formNumber);
									else if (innerElement.equals(SELECT) && t.hasMatchingTag())
										i = pieces.indexOf(t.getMatchingTag());

								}
							}
						}
					}
				}
			}
		}
		cl.completeNVPairs(formNumber);
		GeneralUtils.LOGGER.fine(cl.getNVPairs(formNumber).toString());
	}

	// Check option of select box
	private void processOption(Piece optionTag, List<Piece> pieces, String name, boolean single, int formNumber) {
		// Only options that are enabled and selected are sent, and the value falls back to the
		// option's inner text.
		if (!optionTag.hasAttribute(DISABLED) && optionTag.hasAttribute(SELECTED)) {
			String value = optionTag.getAttrVal(VALUE);
			if (value == null)
				value = ValidationTools.findInnerText(optionTag, pieces);

			cl.addNVPair(formNumber, name, value, single);
		}
	}

	// Process link - try adding link to links to follow or add to list of links to
	// check
	private void processLink(String link, boolean dontFollow, Piece piece, List<Piece> pieces, String attribute, int formNumber,
			boolean metaRefresh, boolean screenMedia) {

		// Checks run in a fixed order: the stop flag, the page limit, then resolution and claiming
		// in testLink, the SSO branch, the scope filter, the validator filter, and finally
		// dispatch.
		if (stopLinkCheck)
			return;

		if (!reportBroken && maxPages > 0 && pagesToCheck.size() >= maxPages)
			return;

		// A null result means the link was unsupported, malformed, a local anchor or already
		// claimed, and any problem has already been recorded on the piece.
		link = testLink(link, piece, pieces, attribute, false, baseUrl, formNumber);
		if (link == null)
			return;

		// In SSO mode only form submissions and meta refreshes become pages on the
		// identity-provider origin. Other links end here, already claimed in linksTested by
		// testLink.
		if (skipIdpLinks) {
			if (formNumber > 0) {
				cl.getForms().get(formNumber).setResolvedActionURL(link);
				pagesToCheck.add(new PageReference(link, urlOrigin, referer, true, false, screenMedia));
				validator.pagesLeft++;
				linksTested.putIfAbsent(link, new ArrayList<ValidationProblem>());
				GeneralUtils.LOGGER.fine("Form added to list of pages to check: " + link);
			} else if (metaRefresh) {
				pagesToCheck.add(new PageReference(link, urlOrigin, referer, false, false, screenMedia));
				validator.pagesLeft++;
				linksTested.putIfAbsent(link, new ArrayList<ValidationProblem>());
				GeneralUtils.LOGGER.fine("Refresh added to list of pages to check: " + link);
			}
			return;
		}

		// Unless remote links are followed, excluded folders are dropped. Also, when broken links
		// are not reported, a link outside urlOrigin's path is dropped: with follow-below always,
		// and otherwise only when it is on another host.
		if (!cl.isFollowRemoteLinks()
				&& (excludedFolders(link) || !reportBroken && !TestLink.subPath(link, urlOrigin, cl.isIgnoreCase()) && (cl.isFollowBelow() || !TestLink.sameHost(link, urlOrigin))))
			return;

		GeneralUtils.LOGGER.fine(LINK_COUNT + (++linkCount));

		String lowerCaseLink = link.toLowerCase(Locale.ENGLISH);
		if (lowerCaseLink.indexOf(W3C_CSS_VALIDATOR) != -1 || lowerCaseLink.indexOf(W3C_VALIDATOR) != -1 || lowerCaseLink.indexOf(TV_REVALIDATE) != -1
				|| lowerCaseLink.indexOf(TV_VALIDATE_1) != -1 || lowerCaseLink.endsWith(TV_VALIDATE_2) || lowerCaseLink.indexOf(TV_FEEDBACK_1) != -1
				|| lowerCaseLink.endsWith(TV_FEEDBACK_2)) {
			linksTested.putIfAbsent(link, new ArrayList<ValidationProblem>());
			return;
		}

		// Form submissions are not tested here. The resolved action is stored on the configured
		// form and the URL goes straight into pagesToCheck with the form flag set.
		if (formNumber > 0) {
			cl.getForms().get(formNumber).setResolvedActionURL(link);
			pagesToCheck.add(new PageReference(link, urlOrigin, referer, true, false, screenMedia));
			validator.pagesLeft++;
			linksTested.putIfAbsent(link, new ArrayList<ValidationProblem>());
			GeneralUtils.LOGGER.fine("Form added to list of pages to check: " + link);
		} else if (lowerCaseLink.startsWith(FILE)) {
			// file:/ links are tested on the file executor and every other link on the HTTP
			// executor, and each future is paired with its test for the drain loop in run.
			TestLink tl = new TestFileLink(link, piece, attribute, this.urlOrigin, dontFollow, linksTested, reportBroken, cl, screenMedia);
			Future<LinkResult> future = fileExecutor.submit(tl);
			testLinksMap.put(future, tl);
		} else {
			TestLink tl = new TestHttpLink(this, link, referer, piece, attribute, urlOrigin, dontFollow, linksTested, cl, pause, screenMedia);
			Future<LinkResult> future = httpExecutor.submit(tl);
			testLinksMap.put(future, tl);
		}
	}

	/**
	 * Returns true when the link matches an exclude pattern and no include pattern. Include
	 * patterns are checked first, so an included link is never excluded. Each pattern must match
	 * the whole normalised string.
	 */
	public boolean excludedFolders(String link) {
		// With ignoreCase the whole link is lowercased; otherwise only the host is, as below.
		if (cl.isIgnoreCase())
			link = link.toLowerCase(Locale.ENGLISH);

		if (link.startsWith(FILE)) {
			link = FileUtils.getSchemeless(link);
		} else {
			try {
				String linkHost = new URL(link).getHost();
				// replace host by lower case host
				int index = link.indexOf(linkHost);
				if (index > 0) {
					String newLink = link.substring(0, index) + linkHost.toLowerCase(Locale.ENGLISH);
					index += linkHost.length();
					if (index < link.length())
						newLink += link.substring(index);
					link = newLink;
				}
			} catch (MalformedURLException mue) {
			}
		}

		for (Pattern folder : cl.getPatternsToInclude(this.urlOrigin))
			if (folder.matcher(link).matches()) {
				GeneralUtils.LOGGER.fine("Included " + link);
				return false;
			}

		for (Pattern folder : cl.getPatternsToExclude(this.urlOrigin))
			if (folder.matcher(link).matches()) {
				GeneralUtils.LOGGER.fine("Excluded " + link);
				return true;
			}

		return false;
	}

	// Good local anchors
	private boolean localAnchor(String link, Piece tag, List<Piece> pieces, String attribute, boolean redirected) {
		// Relies on validType having rejected null and empty links before this is called, since
		// charAt(0) would fail on "".
		if (link.charAt(0) != '#')
			return false;

		// A bare "#" is accepted without searching.
		if (HASH.equals(link))
			return true;

		link = link.substring(1, link.length());

		try {
			// Both sides are URL-decoded before comparing, so "#sec%201" matches id "sec 1". A
			// decode failure is logged and the undecoded text is kept.
			link = URLDecoder.decode(link, FileUtils.UTF8);
		} catch (Exception e) {
			GeneralUtils.LOGGER.log(Level.SEVERE, "URL Decoder Failure", e);
		}

		// Report the anchor here if no tag on the page has a matching name or id
		if (pieces != null) {
			boolean foundMatching = false;

			for (Piece tag2 : pieces) {
				if (!Tag.class.isInstance(tag2))
					continue;

				// if the link matches any name attribute for this tag
				String name = tag2.getAttrVal(NAME);
				if (name != null) {
					try {
						name = URLDecoder.decode(name, FileUtils.UTF8);
					} catch (Exception e) {
						GeneralUtils.LOGGER.log(Level.SEVERE, "URL Decoder Failure", e);
					}
					if (name.equals(link)) {
						foundMatching = true;
						break;
					}
				}

				// if the link matches id attribute value
				String id = tag2.getAttrVal(ID);
				if (id != null) {
					try {
						id = URLDecoder.decode(id, FileUtils.UTF8);
					} catch (Exception e) {
						GeneralUtils.LOGGER.log(Level.SEVERE, "URL Decoder Failure", e);
					}
					if (id.equals(link)) {
						foundMatching = true;
						break;
					}
				}

			}

			// A missing target is reported on the linking tag, with the redirect variant when
			// reached through a redirect.
			if (!foundMatching)
				if (attribute != null)
					tag.setProblemValue(redirected ? ValidationProblem.BAD_REDIRECT_ANCHOR : ValidationProblem.BAD_ANCHOR, attribute);
				else
					tag.setProblem(redirected ? ValidationProblem.BAD_REDIRECT_ANCHOR : ValidationProblem.BAD_ANCHOR);

		}
		// Any fragment-only link returns true, whether its target was found or not, so it is never
		// fetched.
		return true;
	}

	// Check valid type of link
	private static boolean validType(String link, Piece tag, String attribute) {
		// Null or empty links are rejected with no problem recorded.
		if (link == null || link.length() == 0)
			return false;

		link = link.toLowerCase(Locale.ENGLISH);

		for (String protocol : okProtocols)
			if (link.startsWith(protocol))
				return false;

		for (String protocol : protocols)
			if (link.startsWith(protocol)) {
				if (attribute != null) {
					tag.setProblemValue(ValidationProblem.UNSUPPORTED_PROTOCOL, attribute);
				} else {
					tag.setProblem(ValidationProblem.UNSUPPORTED_PROTOCOL);
				}
				return false;
			}
		// Everything else passes, including relative links and javascript: links, which tidyUpLink
		// drops later.
		return true;
	}

	// Process link to find relative link and return absolute link
	private String tidyUpLink(String link, Piece tag, String attribute, boolean redirected, String base) {
		link = link.trim();

		// javascript: links are dropped without a problem.
		if (link.toLowerCase(Locale.ENGLISH).startsWith(JAVASCRIPT)) // 'javascript:'
			return null;

		if (absoluteUrl(link)) {
			if (!validURI(link, redirected, tag, attribute))
				return null;
			// If normalising fails, the link is kept as it was.
			try {
				link = FileUtils.normaliseUrl(link);
			} catch (URISyntaxException e) {
			}
			link = FileUtils.stripSlashFromUrl(link);
		} else {
			// A relative link that cannot be resolved against the base is reported as bad.
			link = FileUtils.resolveRelativeUrl(link, base, ee);
			if (link == null) {
				logBadLink(link, redirected, tag, attribute);
				return null;
			}
		}

		// prevent double encoded '&'
		link = AMP_PATTERN.matcher(link).replaceAll(AMP);

		// Query trimming comes before the fragment cut, so "p.html?a=1#x" becomes "p.html".
		if (noQuery)
			link = trimQuery(link);

		if (noSession)
			link = trimRewrite(link);

		// Dropping the fragment makes "page.html#top" and "page.html#end" claim the same entry, so
		// they share one test.
		return trimAnchors(link);
	}

	/**
	 * Error 42 is for a link on the page and 43 for a redirected link. The attribute name goes
	 * into the message when it is known.
	 */
	private void logBadLink(String testLink, boolean redirected, Piece tag, String attribute) {
		if (attribute != null) {
			if (redirected) {
				tag.setProblemValue(
						ValidationProblem.newLinkError(43,
								"Bad character(s) found in redirected link in attribute '" + attribute + QUOTE_COLON),
						attribute);
			} else {
				tag.setProblemValue(
						ValidationProblem.newLinkError(42, "Bad character(s) found in link in attribute '" + attribute + QUOTE_COLON),
						attribute);
			}
		} else {
			if (redirected)
				tag.setProblem(ValidationProblem.newLinkError(43, "Bad character(s) found in redirected link:"));
			else
				tag.setProblem(ValidationProblem.newLinkError(42, "Bad character(s) found in link:"));
		}
		GeneralUtils.LOGGER.fine("BAD LINK : " + testLink);
	}

	/**
	 * If java.net.URI rejects the link, entities are decoded with the encoder and the result is
	 * parsed again. A problem is logged only when both attempts fail.
	 */
	private boolean validURI(String testLink, boolean redirected, Piece tag, String attribute) {
		try {
			new URI(testLink);
		} catch (Exception uex) {
			testLink = ee.decode(testLink, false, false)[0];
			try {
				new URI(testLink);
			} catch (Exception uex2) {
				logBadLink(testLink, redirected, tag, attribute);
				return false;
			}
		}
		return true;
	}

	/**
	 * Removes a ';' path parameter when ';' comes before the first '&' and the first '?', and
	 * keeps the query. Example: "a.jsp;sid=1?x=2" becomes "a.jsp?x=2". Everything from ';' up to
	 * the '?' is dropped, and a ';' inside the query leaves the URL unchanged.
	 */
	private String trimRewrite(String url) {
		int index1 = url.indexOf('&');
		if (index1 == -1)
			index1 = url.length();

		// session id may be before the '?'
		String suffix = "";
		int index2 = -1;
		if ((index2 = url.indexOf('?')) != -1)
			suffix = url.substring(index2);
		if (index2 == -1)
			index2 = url.length();

		int index = -1;
		if ((index = url.indexOf(';')) != -1) {
			if (index < index1 && index < index2) {
				String prefix = url.substring(0, index);
				url = prefix + suffix;
			}
		}
		return url;
	}

	/**
	 * Drops everything from the first '?'.
	 */
	private String trimQuery(String url) {
		int index = -1;
		if ((index = url.indexOf('?')) != -1)
			url = url.substring(0, index);
		return url;
	}

	/**
	 * Drops everything from the first '#'.
	 */
	private String trimAnchors(String url) {
		int index = -1;
		if ((index = url.indexOf('#')) != -1)
			url = url.substring(0, index);
		return url;
	}

	/**
	 * Test the given link.
	 */
	public String testLink(String link, Piece tag, List<Piece> pieces, String attribute, boolean redirected, String base, int formNumber) {
		// Returns the resolved URL only when this call should test or submit it; otherwise it
		// returns null.
		String result = null;
		if (validType(link, tag, attribute) && !localAnchor(link, tag, pieces, attribute, redirected)) {

			link = tidyUpLink(link, tag, attribute, redirected, base);
			if (link != null) {
				// A form that posts back to the base URL is returned even when that URL is already
				// claimed, and it is then marked as form-tested. A second such form with the same
				// URL is deduplicated like any other link.
				if (formNumber > 0 && link.equalsIgnoreCase(base) && !cl.isFormTested(link)) {
					if (linksTested.putIfAbsent(link, new ArrayList<ValidationProblem>()) != null)
						cl.addFormTested(link);
					result = link;
				} else if (linksTested.putIfAbsent(link, new ArrayList<ValidationProblem>()) != null) {
					// The piece is remembered so that run can give it the claimed URL's problems.
					notTested.putIfAbsent(tag, link);
				} else {
					result = link;
				}
			}
		}
		return result;
	}

}
