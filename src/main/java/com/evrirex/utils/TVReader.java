/*
 * Carries one fetched resource between processing steps: its URL, its byte stream, the reader
 * decoded from that stream, and flags taken from response headers such as content type, language,
 * refresh and content security policy. convertToBuffer can swap the stream for an in-memory copy
 * and records an MD5 checksum of it. After that, resetBuffer lets later steps reread the bytes
 * from the start. getReader decodes the current stream lazily, so the charset must be set before
 * the first call to it.
 */
package com.evrirex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.logging.Level;

/**
 * This class is used to move a reader/stream chain around the Total Validator processes
 *
 */
public class TVReader implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String BLOCK_ALL_MIXED = "block-all-mixed-content";
    
    private URL url;
    private Reader reader;
    private boolean scriptLanguageHeader;
    private boolean styleLanguageHeader;
    private boolean blockMixed;
    private String contentLanguageHeader;

    // The Content-Type value of the content
    private String contentType;
    private Charset charset;
    /**
     * The current source of bytes; convertToBuffer replaces it with the in-memory buffer.
     */
    private InputStream inputStream;
    
    private boolean httpStream; // If it is or not
    
    // Related to using a buffering
    private byte[] bytes;
    /**
     * Non-null only after convertToBuffer, which is how resetBuffer tells whether rereading is
     * possible.
     */
    private ByteArrayInputStream bais;
    private byte[] checksum;
    
    private boolean isXml;
    private String contentTypeHeader;
    private boolean refresh;
    /**
     * Starts true until a caller sets it otherwise.
     */
    private boolean screenMedia = true;
    

    
    public TVReader(URL url) {
        this.url = url;
    }
    
    
    public Reader getReader() {
        // With no stream there is no reader.
        if (inputStream == null) {
            return null;
        }

        // The reader is built once and cached, so a charset or stream set afterwards does not
        // change an existing reader.
        if (reader == null) {
            if (charset == null) {
                // Without a declared charset, HTTP content is read as UTF-8 and local content with
                // the platform default. The choice is stored, so getCharset and haveCharset report
                // it from then on.
                if (httpStream) {
                    charset = StandardCharsets.UTF_8;
                } else {
                    charset = Charset.defaultCharset();
                }
                GeneralUtils.LOGGER.info("Default character set used: " + charset);
            }
            reader = new InputStreamReader(inputStream, charset);
        }
        return reader;
    }
    
    
    public void convertToBuffer() throws IOException {
        // Runs only once, because later calls find bytes already set. It requires a non-null
        // inputStream.
        if (bytes == null) {
            // Buffer the file contents
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int i = -1;
            try {
                // Reads the whole stream into memory one byte at a time. The original stream is
                // closed even if reading fails.
                while ((i = inputStream.read()) != -1) {
                    baos.write(i);
                }
            } finally {
                inputStream.close();
            }
            baos.close();
            
            bytes = baos.toByteArray();
            
            try {
                //Using MD5 Algorithm 
                MessageDigest md = MessageDigest.getInstance("MD5"); 
                // The digest covers the raw bytes, so identical content gives identical checksums
                // whatever its charset. If MD5 is unavailable, the checksum stays null.
                checksum = md.digest(bytes); 
            } catch (NoSuchAlgorithmException e) {
                GeneralUtils.LOGGER.log(Level.SEVERE, "getReader()", e);
            } 
                               
            bais = new ByteArrayInputStream(bytes);
            inputStream = bais;
        }
    }
    
    
    public void resetBuffer() {
        // No mark is ever set, so reset returns the buffer to its first byte. A stream that was
        // never buffered is left as it is.
        if (bais != null) { // Buffered
            // Reset the buffer so that it is ready for re-reading
            bais.reset();
        }
    }


    /**
     * @return the inputStream
     */
    public InputStream getInputStream() {
        return inputStream;
    }


    public void setCharset(Charset charset) {
        this.charset = charset;
    }


    public Charset getCharset() {
        return charset;
    }


    
    public boolean haveCharset() {
        return charset != null;
    }

    
    /**
     * @param inputStream the inputStream to set
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }


    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }


    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
        
        // Store for quick lookup
        if (contentType != null) {
            // The type is trimmed, lower-cased and tested by prefix, so a trailing "; charset=..."
            // parameter still matches. isXml only ever turns on: a later non-XML or null type
            // leaves an earlier true in place.
            String type = contentType.trim().toLowerCase(Locale.ENGLISH);
            if (type.startsWith(FileUtils.XML_XHTML)  ||  
                    type.startsWith(FileUtils.TEXT_XML)  ||
                    type.startsWith(FileUtils.APP_XML)) {
                isXml = true;
            }
        }
    }
    
    
    public String getContentTypeHeader() {
        return contentTypeHeader;
    }

    
    /**
     * Stores the header value and also sets it as the content type
     */
    public void setContentTypeHeader(String contentType) {
        // The raw header is kept separately, because setContentType may also be called with values
        // that did not come from a header.
        this.contentTypeHeader = contentType;
        setContentType(contentType);
    }

    public boolean isScriptLanguageHeader() {
        return scriptLanguageHeader;
    }

    public boolean isStyleLanguageHeader() {
        return styleLanguageHeader;
    }
    
    
    public void setScriptLanguageHeader(boolean scriptLanguageHeader) {
        this.scriptLanguageHeader = scriptLanguageHeader;
    }
    
    
    public void setStyleLanguageHeader(boolean styleLanguageHeader) {
        this.styleLanguageHeader = styleLanguageHeader;
    }


    public String getContentLanguageHeader() {
        return contentLanguageHeader;
    }


    public void setContentLanguageHeader(String contentLanguageHeader) {
        this.contentLanguageHeader = contentLanguageHeader;
    }

    /**
     * True if content is stored/retrieved over http
     */
    public boolean isHttpStream() {
        return httpStream;
    }

    public void setHttpStream(boolean httpStream) {
        this.httpStream = httpStream;
    }

    public boolean isXml() {
        return isXml;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public boolean hasRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isScreenMedia() {
        return screenMedia;
    }

    public void setScreenMedia(boolean screenMedia) {
        this.screenMedia = screenMedia;
    }


    /**
     * @return the url
     */
    public URL getUrl() {
        return url;
    }


    /**
     * @param url the url to set
     */
    public void setUrl(URL url) {
        this.url = url;
    }

    
    /**
     * @return the blockMixed
     */
    public boolean isBlockMixed() {
        return blockMixed;
    }

    
    public void setBlockMixed(String contentSecurityPolicyHeader) {
        // A case-insensitive substring test on the Content-Security-Policy value. As with isXml,
        // the flag is only ever set and never cleared.
        if (contentSecurityPolicyHeader != null  &&  contentSecurityPolicyHeader.toLowerCase(Locale.ENGLISH).contains(BLOCK_ALL_MIXED)) {
            this.blockMixed = true;
        }
    }
}
