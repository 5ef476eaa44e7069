/*
 * Serves one HTTP connection per call. handle reads the request line and headers byte by byte up
 * to the blank line, then collects parameters from the query string and, for POST, from either a
 * multipart body or a single-line form body. It then picks a processor from those parameters and
 * writes its bytes back. parseParams, parseHeaders, processParts and processPart all fill the maps
 * that handle passes in, so a later value overwrites an earlier one with the same name. The
 * boolean result tells the caller's listen loop whether to keep accepting connections.
 */
package com.evrirex.utils;

import com.evrirex.EvriRex;
import com.evrirex.app.ExtensionProcessor;
import com.evrirex.app.SpellCheckProcessor;
import com.evrirex.parser.CommandLineParser;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * HTTP request handler
 * 
 *
 */
public class HttpHandler {
	
	/**
	 * A url parameter equal to this value makes handle return false; STOP_REQUEST is a request
	 * line that carries it, without the trailing CRLFs.
	 */
	private static final String STOP_LISTENING = "StopListening";

	public static final String STOP_REQUEST = "GET /?url=" + STOP_LISTENING + " HTTP/1.1";

	public static final String URL = "url";
	private static final String POST = "POST";
	
	private static final String INVALID_REQUEST = "Invalid request";

	private static final String CONTENT_TYPE = "content-type";
	/**
	 * Characters that end the media type token, so "multipart/form-data; boundary=x" yields
	 * "multipart/form-data".
	 */
	private static final String CONTENT_TYPE_SEPS = ",; ";
	private static final String MULTIPART = "multipart/form-data";
	private static final String AMP = "&";

	private static final String BOUNDARY = "boundary=";
	private static final String CRLFCRLF = "\r\n\r\n";
	private static final String CONTENT_DISPOSITION = "content-disposition";
	private static final String SEMI = ";";
	private static final String NAME = "name=";
	private static final String CONTENT_LENGTH = "content-length";
	
	private static final String RESULTS_DISPLAYED = "loaded";

	/**
	 * Handles an HTTP request
	 * 
	 * @param socket the request socket
	 * @param localPort the local HTTP socket port
	 * @param tv the {@link EvriRex} instance
	 * @param cl the {@link CommandLineParser} instance
	 * @param acceptSpellCheckRequests
	 * @return false if listening should stop
	 */
	public static boolean handle(Socket socket, int localPort, EvriRex tv, CommandLineParser cl, boolean acceptSpellCheckRequests) {
		// Set when the stream ends before a blank line, when content-length is below 1, or on an
		// IOException; it skips body reading and is returned only on the exception path.
		boolean lastLine = false;
		try {
			InputStream is = socket.getInputStream();

			// Read the request line and headers up to the first empty line (CRLFCRLF)
			int ch = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Holds the three bytes before the current one; seeded with spaces so the CRLFCRLF
			// test cannot match before four real bytes have been read.
			byte[] buffer = new byte[3];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = ' ';
			}
			while ((ch = is.read()) != -1) {
				baos.write((byte) ch);
				if (ch == '\n' && buffer[2] == '\r' && buffer[1] == '\n' && buffer[0] == '\r') {
					break;
				}
				buffer[0] = buffer[1];
				buffer[1] = buffer[2];
				buffer[2] = (byte) ch;
			}
			
			// The stream ended before the blank line, so no body bytes are read below.
			if (ch == -1) {
				lastLine = true;
			}
			
			// The header bytes are decoded with the platform default charset, while a multipart
			// body is later decoded as UTF-8.
			BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(baos.toByteArray())));
			
			try {
				String line = br.readLine();
				if (line == null) {
					throw new IOException(INVALID_REQUEST);
				}
				GeneralUtils.LOGGER.fine(line);
				StringTokenizer st = new StringTokenizer(line);
				// A request line needs at least a method and a target, e.g. "GET /?url=x
				// HTTP/1.1".
				if (st.countTokens() < 2) {
					throw new IOException(INVALID_REQUEST);
				}
				String method = st.nextToken();
				String url = st.nextToken();
				int index = url.indexOf('?');
				Map<String, String> params = new HashMap<>();
				if (index != -1) {
					parseParams(url.substring(index + 1), params);
				}
				Map<String, String> headers = new HashMap<>();
				parseHeaders(br, headers);
				String contentLength = headers.get(CONTENT_LENGTH);
				long contentLen = -1;
				if (contentLength != null) {
					try {
						contentLen = Long.parseLong(contentLength);
						// A zero or negative length means there is no body to read; an unparsable
						// value stays -1 and is treated as unknown below.
						if (contentLen < 1) {
							lastLine = true;
						}
					} catch (NumberFormatException e) {
						// Ignore
					}
				}
				if (contentLen == -1) {
					// Take whole body if content length is unavailable
					contentLen = Long.MAX_VALUE;
				}
				if (POST.equals(method)) {
					String contentType = "";
					String contentHeader = headers.get(CONTENT_TYPE);
					if (contentHeader == null) {
						contentHeader = "";
					} else {
						st = new StringTokenizer(contentHeader, CONTENT_TYPE_SEPS);
						if (st.hasMoreTokens()) {
							contentType = st.nextToken().trim();
						}
						contentType = contentType.toLowerCase(Locale.ENGLISH);
					}
					if (MULTIPART.equals(contentType)) {
						index = contentHeader.indexOf(BOUNDARY);
						if (index == -1) {
							throw new IOException(INVALID_REQUEST);
						}
						String boundary = contentHeader.substring(index + BOUNDARY.length());
						// Drops the first and last characters when the boundary value is quoted.
						if (boundary.charAt(0) == '"') {
							boundary = boundary.substring(1, boundary.length() - 1);
						}
						
						// With no usable content-length, a multipart body is read up to 512 bytes
						// only.
						if (contentLen == Long.MAX_VALUE) {
							contentLen = 512L;
						}
						
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						long remaining = contentLen;
						if (!lastLine) {
							while (remaining > 0 && (ch = is.read()) != -1) {
								body.write(ch);
								remaining--;
							}
						}
						processParts(new String(body.toByteArray(), StandardCharsets.UTF_8), boundary, params);
					} else {
						// Reads one line of body; e.g. "a=1\r\n" appends 'a', '=', '1', holds '\r'
						// back, stops on '\n', then appends '\r' after the loop, which trim
						// removes.
						StringBuilder sb = new StringBuilder();
						if (!lastLine) {
							byte b;
							byte prevB = -1;
							// contentLen counts down only for bytes kept, so the loop also stops
							// after that many bytes.
							while  ((contentLen > 0 && (ch = is.read()) != -1)) {
								b = (byte) ch;
								if (b == '\n' && prevB == '\r') {
									// Body ends at CRLF
									break;
								} else {
									if (prevB != -1) {
										sb.append((char) prevB);
									}
									prevB = b;
									contentLen--;
								}
									
							}
							if (prevB != -1) {
								// Append the last byte held back
								sb.append((char) prevB);
							}
						}
						parseParams(sb.toString().trim(), params);
					}
				}
				HttpProcessor processor = null;
				String urlParam = params.get(URL);
				String loadedParam = params.get(RESULTS_DISPLAYED);
				// A url parameter takes priority over loaded=true; any other request is treated as
				// a spell-check request.
				if (urlParam != null) {
					if (STOP_LISTENING.equals(urlParam)) {
						return false;
					}
					// Listen mode is entered before the first extension request is processed.
					if (!tv.inListenMode()) {
						tv.enterListenMode();
					}
					processor = new ExtensionProcessor(tv, cl);
				} else if (loadedParam != null && "true".equals(loadedParam)) {
					tv.setPageLoaded();
					return true;
				} else {
					// Spell-check requests are dropped without a response when not accepted, but
					// listening continues.
					if (!acceptSpellCheckRequests) {
						return true;
					}
					String corrFolder = cl.getOption().getCorrectionsFolder();
					if (corrFolder == null) {
						// With no corrections folder the result is false, so the caller stops
						// listening.
						return false;
					}
					processor = new SpellCheckProcessor(Paths.get(corrFolder));
				}
				byte[] response = processor.process(params, headers);

				// Closing the buffered stream also closes the socket's output stream; the outer
				// finally closes the socket as well.
				try (BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream())) {
					bos.write(response);
					bos.flush();
				}
				return true;
			} finally {
				br.close();
			}
		} catch (IOException e) {
			GeneralUtils.LOGGER.log(Level.SEVERE, "Error accepting or processing http connection", e);
			// A failed request is logged, and true is returned so that listening continues.
			lastLine = true;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// Ignore
				}
			}
		}
		return lastLine;
	}

	/**
	 * Walks boundary to boundary: each part is the text between one occurrence of the boundary and
	 * the next. The scan stops when no further boundary is found, which skips the trailing text
	 * after the final delimiter.
	 */
	private static void processParts(String parts, String boundary, Map<String, String> params) throws IOException {
		int index = -1;
		int endIndex = -1;
		while ((index = parts.indexOf(boundary)) != -1) {
			index += boundary.length();
			endIndex = parts.indexOf(boundary, index);
			if (endIndex == -1) {
				break;
			}
			// Cutting at endIndex - 3 removes the "\n--" before the next boundary, and trim
			// removes the remaining CR and the leading CRLF.
			String part = parts.substring(index, endIndex - 3).trim();

			processPart(part, params);

			// Keeps the next boundary at the start so the loop head finds it again as the opening
			// of the next part.
			parts = parts.substring(endIndex);
		}
	}

	/**
	 * Splits a part at its first blank line into headers and value, and stores the value under the
	 * content-disposition name; parts without a blank line or that header are ignored.
	 */
	private static void processPart(String part, Map<String, String> params) throws IOException {
		int index = part.indexOf(CRLFCRLF);
		if (index == -1) {
			return;
		}
		String head = part.substring(0, index);
		String value = part.substring(index + CRLFCRLF.length());
		try (BufferedReader br = new BufferedReader(new StringReader(head))) {
			Map<String, String> headers = new HashMap<>();
			parseHeaders(br, headers);
			String disp = headers.get(CONTENT_DISPOSITION);
			if (disp == null) {
				return;
			}
			StringTokenizer st = new StringTokenizer(disp, SEMI);
			while (st.hasMoreTokens()) {
				String name = st.nextToken().trim();
				// Only a token that starts exactly with name= counts, e.g. "name=\"text\"" in
				// "form-data; name=\"text\"" gives the key text, while "filename=..." is skipped.
				index = name.startsWith(NAME) ? 0 : -1;
				if (index != -1) {
					name = name.substring(index + NAME.length());
					if (name.charAt(0) == '"') {
						name = name.substring(1, name.length() - 1);
					}
					params.put(name, value);
				}
			}
		}
	}

	/**
	 * Splits on '&' and decodes only the value; names are stored as given, and a token without '='
	 * maps to the empty string, e.g. "a=1&b" gives a to 1 and b to "".
	 */
	private static void parseParams(String queryString, Map<String, String> params) throws UnsupportedEncodingException {
		StringTokenizer st = new StringTokenizer(queryString, AMP);
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			int index = param.indexOf('=');
			if (index != -1) {
				String name = param.substring(0, index);
				String value = param.substring(index + 1);
				params.put(name, FileUtils.decodeURL(value));
			} else {
				params.put(param, "");
			}
		}
	}

	/**
	 * Reads up to a blank line or the end of input; header names are trimmed and lower-cased so
	 * lookups use lower-case keys, and lines without ':' are skipped.
	 */
	private static void parseHeaders(BufferedReader br, Map<String, String> headers) throws IOException {
		String line = null;
		while ((line = br.readLine()) != null) {
			if (line.trim().length() == 0) {
				break;
			}
			int index = line.indexOf(':');
			if (index != -1) {
				headers.put(line.substring(0, index).trim().toLowerCase(Locale.ENGLISH), line.substring(index + 1).trim());
			}
		}
	}
}
