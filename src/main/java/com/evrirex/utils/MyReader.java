/*
 * Holds a document's input stream with its content type, charset and header flags, and builds a
 * Reader over it on demand. convertToBuffer reads the whole stream into memory so resetBuffer can
 * rewind it for another pass. A charset must be chosen before the first getReader call, since the
 * Reader is created once and then reused.
 */
package com.evrirex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

public class MyReader {

    /**
     * Created lazily by getReader and cached, so later charset changes do not affect it.
     */
    private Reader reader;
    private boolean scriptLanguageHeader;
    private boolean styleLanguageHeader;
    private String contentType;
    private String charset;
    private InputStream inputStream;
    private boolean httpStream;
    private byte[] bytes;
    private ByteArrayInputStream bais;
    /**
     * Set true by setContentType for XML types. A later non-XML type does not clear it.
     */
    private boolean isXml;
    private String contentTypeHeader;
    private boolean explicitlySetCharset;
    
    /**
     * Returns null until an input stream has been set.
     */
    public Reader getReader() {
        // If nothing read yet
        if (inputStream == null)
            return null;
        
        try {
            if (reader == null) {
                if (charset == null) {
                    // With no charset set, HTTP streams default to UTF-8 and others to the
                    // platform default. The choice is stored, so haveCharset then returns true.
                    if (httpStream) {
                        charset = "UTF-8";
                    } else {
                        charset = Charset.defaultCharset().name();
                    }
                    GeneralUtils.LOGGER.info("Default character set used: " + charset);
                }
                // An unsupported charset name prints a stack trace, and the method returns null
                // because reader stays unset.
                reader = new InputStreamReader(inputStream, charset);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return reader;
        
    }

    /**
     * Requires a stream to be set. It reads byte by byte until end of stream and closes the
     * original stream even if reading fails. The in-memory copy then replaces inputStream.
     */
    public void convertToBuffer() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int i = -1;
        try {
            while ((i = inputStream.read()) != -1) {
                baos.write(i);
            }
        } finally {
            inputStream.close();
        }
        baos.close();
        bytes = baos.toByteArray();
        bais = new ByteArrayInputStream(bytes);
        inputStream = bais;
    }

    public void resetBuffer() {
        if (bais != null) {
            // Does nothing before convertToBuffer has run.
            bais.reset(); // This puts us back to the start
        }
    }
    
    public InputStream getInputStream() {
        return inputStream;
    }

    public void setCharset(String charset) {
        // The flag stays true even if null is passed later.
        this.explicitlySetCharset = true;
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }
    
    public boolean haveCharset() {
        return charset != null;
    }
    
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
        if (contentType != null) {
            // Locale.ENGLISH keeps lowercasing independent of the default locale. The prefix test
            // means parameters such as a trailing charset do not stop the match.
            String type = contentType.trim().toLowerCase(Locale.ENGLISH);
            if (type.startsWith("application/xhtml+xml") || type.startsWith("text/xml") || type.startsWith("application/xml")) {
                isXml = true;
            }
        }
    }

    public String getContentTypeHeader() {
        return contentTypeHeader;
    }

    public void setContentTypeHeader(String contentType) {
        // The header value also becomes the content type, so it can set the XML flag too.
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

    public boolean isHttpStream() {
        return httpStream;
    }

    public void setHttpStream(boolean httpStream) {
        this.httpStream = httpStream;
    }

    public boolean isXml() {
        return isXml;
    }
    
    public boolean isExplicitlySetCharset() {
        return explicitlySetCharset;
    }
    
}
