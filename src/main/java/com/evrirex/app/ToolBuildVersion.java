/*
 * Supplies the build date string, obtained by decrypting a stored value once and caching it. Also
 * converts such strings to epoch milliseconds at UTC midnight and reports the build version.
 */
package com.evrirex.app;

import com.evrirex.options.Option;
import com.evrirex.utils.GeneralUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class ToolBuildVersion {
	
	private static final DateTimeFormatter	BUILD_FORMAT	= DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.UK);
	private static String rawDate					= "RAcaj4GGpErsmdjMAbVmp8KBL6cxE/pjycursL0zysiL8zo/CQKgkUeSJRtZ09QeN3+LpvRr5rHuW4W2+RB/Optimnj6cCDdux7zpjWoxx61FeFbRF/0a9uVCU8Vg4nsuFw6XTtKWZ9xKcB+AKVQaZcv+wkO/Pc28PJLLluv13YoMCupm30uwfHPl/A2EKPWspvbITkKvEj9arzmo783Ic+kIOMjcnLVkZwyDIfPDj9k1zkYgJHhaPK7CoPk0FaL3ec6+1zfDLqFJQ3jiZOhRXVrFoKUJPja0S5rKShx219fhjQkotpUATnGkkLR+sq7ZG/QGmdnffL6ZSX2kD+O5A==";
	private static String date = null;
	
	private ToolBuildVersion() {
	}
	
	public static String getRawBuildDate() {
		return rawDate;
	}

	public static String getBuildDate() {
		// If decryption throws, today's date in the system zone is cached instead, so later calls
		// keep returning it.
		if (date == null) {
			try {
				date = GeneralUtils.decrypt(rawDate);
			} catch (Exception e) {
				date = LocalDate.now().format(BUILD_FORMAT);
			}
		}
		return date;
	}
	
	public static long getBuildDateInMillis() {
		return buildDateToMillis(getBuildDate());
	}

	public static long buildDateToMillis(String buildDate) {
		// The string must match the UK pattern of full month name, two-digit day and four-digit
		// year, or LocalDate.parse throws DateTimeParseException.
		return LocalDate.parse(buildDate, BUILD_FORMAT).atStartOfDay().atZone(GeneralUtils.UTC).toInstant().toEpochMilli();
	}
	
	public static String getBuildVersion(Option option) {
		String version = !option.isProOrEmb()? (option.isTest()? "15.0.1": "15.0.1"): "15.0.1";
		return version;
	}

}
