/*
 * Holds the description of one referenced web page: its url, urlOrigin and referer, whether it is
 * a form or CSS resource and whether it targets screen media, plus an optional cache path and
 * TVReader. Values are set only in the constructors, and the getters return them unchanged. The
 * six-argument constructor delegates to the full one, leaving cachePath and reader null, so
 * callers must allow for both being absent.
 */
package com.evrirex.utils;

/**
 * Web page cross-reference
 * 
 *
 */
public class PageReference {
	
	private String url;
	private String urlOrigin;
	private String referer;
	private boolean isForm;
	private boolean isCSS;
	private boolean screenMedia;
	private String cachePath;
	private TVReader reader;
	
	public PageReference(String url, String urlOrigin, String referer, boolean isForm, boolean isCSS, boolean screenMedia, String cachePath, TVReader reader) {
		super();
		this.url = url;
		this.urlOrigin = urlOrigin;
		this.referer = referer;
		this.isForm = isForm;
		this.isCSS = isCSS;
		this.screenMedia = screenMedia;
		this.cachePath = cachePath;
		this.reader = reader;
	}
	
	public PageReference(String url, String urlOrigin, String referer, boolean isForm, boolean isCSS, boolean screenMedia) {
		this(url, urlOrigin, referer, isForm, isCSS, screenMedia, null, null);
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the urlOrigin
	 */
	public String getUrlOrigin() {
		return urlOrigin;
	}

	/**
	 * @return the referer
	 */
	public String getReferer() {
		return referer;
	}

	/**
	 * @return the isForm
	 */
	public boolean isForm() {
		return isForm;
	}

	/**
	 * @return the isCSS
	 */
	public boolean isCSS() {
		return isCSS;
	}

	/**
	 * @return the screenMedia
	 */
	public boolean isScreenMedia() {
		return screenMedia;
	}
	
	/**
	 * @return the cachePath
	 */
	public String getCachePath() {
		return cachePath;
	}

	/**
	 * @return the reader
	 */
	public TVReader getReader() {
		return reader;
	}
	
}
