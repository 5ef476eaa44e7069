package com.evrirex.sgml;

import com.evrirex.exceptions.ValidationException;
import com.evrirex.utils.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * A HTML entity encoder. Reads in a file containing all the available entities
 * and names for HTML and provides encode and decode routines.
 */
public class EntityEncoder implements Serializable {

    static final long serialVersionUID = -1L;

    private Map<String, String> characterEntityRefs = new HashMap<String, String>();

    private Map<String, String> characterEntityRefsReverse = new HashMap<String, String>();

    public static final Pattern AMP_PATTERN = Pattern.compile("&");

    private static final String HTML5 = "dtds/5/HTML5Ent.ent";
    private static final String AMPERSAND = "&";
    private static final String SEMICOLON = ";";
    public static final String AMP_ENTITY = "&amp;";
    private static final char BIG_X = 'X';
    private static final char X = 'x';
    private static final String HASH = "&#";
    private static final char QUOTE = '\'';
    private static final char FANCY_START = (char) 8216;
    private static final char FANCY_END = (char) 8217;

    private static final String ENTITY = "<!ENTITY";
    private static final String SPACE_QUOTE = " \"";
    private static final String PERCENT = "%";
    private static final String CDATA = "CDATA";
    private static final String AMP = "amp";
    private static final String APOS = "apos";
    private static final String GT = "gt";
    private static final String LT = "lt";
    private static final String QUOT = "quot";

    private static final String QUOT_ENT = "&#34;";
    private static final String AMP_ENT = "&#38;";
    private static final String LT_ENT = "&#60;";
    private static final String GT_ENT = "&#62;";
    private static final String APOS_ENT = "&#39;";

    /**
     * The basic encoder knows only the quot, amp, lt, gt and apos entities.
     */
    private static EntityEncoder basicEncoder = new EntityEncoder();
    static {
        basicEncoder.addBasics();
    }

    private static EntityEncoder defaultEncoder;
    static {
        // If the HTML5 file cannot be read or parsed, the default encoder adds the same five
        // entities to whatever was loaded before the failure, so getDefault never returns null.
        defaultEncoder = new EntityEncoder();
        try {
            defaultEncoder.populateDefault();
        }
        catch (Exception e) {
            defaultEncoder.addBasics();
        }
    }

    public static EntityEncoder getDefault() {
        return defaultEncoder;
    }

    public static EntityEncoder getBasic() {
        return basicEncoder;
    }

    private void addBasics() {
        addCharEntityRef(QUOT, QUOT_ENT);
        addCharEntityRef(AMP, AMP_ENT);
        addCharEntityRef(LT, LT_ENT);
        addCharEntityRef(GT, GT_ENT);
        addCharEntityRef(APOS, APOS_ENT);
    }

    /**
     * Loads the HTML5 entity definitions from the installation folder.
     * 
     * @throws ValidationException
     */
    public void populateDefault() throws ValidationException {
        String line = null;
        try (BufferedReader br = FileUtils
                .getUTF8Reader(FileUtils.getInstallationFolder().resolve(HTML5))) {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith(ENTITY)) {
                    // Declarations are split on spaces and double quotes. The second token is the
                    // name, and "%" marks a parameter entity, which is skipped. The value,
                    // possibly after a CDATA keyword, is a numeric reference.
                    StringTokenizer st = new StringTokenizer(line, SPACE_QUOTE);
                    st.nextToken();
                    String name = st.nextToken().trim();
                    if (PERCENT.equals(name)) {
                        continue;
                    }
                    String value = st.nextToken().trim();
                    if (CDATA.equals(value)) {
                        value = st.nextToken().trim();
                    }
                    addCharEntityRef(name, value);
                }
            }
        }
        catch (IOException e) {
            throw new ValidationException(e);
        }
    }

    /**
     * Inserts a new CharEntityRef into the lookup hash tables.
     * 
     * @param name
     * @param value
     */
    public void addCharEntityRef(String name, String value) {
        // The name is stored with its delimiters, so "lt" becomes "&lt;". The value "&#60;" yields
        // "60". The value needs at least four characters because "&#" and ";" are cut off and the
        // rest must be non-empty.
        name = AMPERSAND + name + SEMICOLON;
        String val = value.substring(2, value.length() - 1);
        int i = convertToChar(val);
        if (i > -1) {
            val = "" + (char) i;
            characterEntityRefs.put(name, val);
            // Only characters from 160 upward plus the double quote, apostrophe, less-than and
            // greater-than are encoded back. The ampersand is left out because encode handles it
            // first.
            if (i >= 160 || i == 34 || i == 39 || i == 60 || i == 62) {
                if (characterEntityRefsReverse.containsKey(val)) {
                    String existingName = characterEntityRefsReverse.get(val);
                    // When several names share a character, the shorter name wins. Among names of
                    // equal length the later one in string order wins, so "&ac;" beats "&ab;". The
                    // choice does not depend on load order.
                    if ((name.length() < existingName.length())
                            || (name.length() == existingName.length() && name
                                    .compareTo(existingName) > 0)) {
                        characterEntityRefsReverse.put(val, name);
                    }
                }
                else {
                    characterEntityRefsReverse.put(val, name);
                }
            }
        }
    }

    /**
     * Convert a string to encoded format.
     * 
     * @param text to encode
     * 
     * @return encoded text
     */
    public String encode(String text) {
        // Ampersands are escaped before the lookup so that the "&" starting each inserted entity
        // name is not escaped again.
        text = AMP_PATTERN.matcher(text).replaceAll(AMP_ENTITY);
        for (String val : characterEntityRefsReverse.keySet()) {
            text = text.replace(val, characterEntityRefsReverse.get(val));
        }
        return text;
    }

    /**
     * Decodes numeric and named entity references in the text.
     * 
     * @param text to decode
     * @param quotes true=replace special quotes with normal
     * @param noAmpersands true=do not replace ampersands
     * 
     * @return decoded text, string with a second part true if hex used
     */
    public String[] decode(String text, boolean quotes, boolean noAmpersands) {
        String[] result = new String[2];
        result[1] = "";
        int index = 0;
        // Numeric references are replaced first. The search resumes at the replaced position and
        // stops at the first "&#" with no later semicolon.
        while ((index = text.indexOf(HASH, index)) != -1) {
            int index2 = text.indexOf(SEMICOLON, index);
            if (index2 == -1) {
                break;
            }
            // "&#;" has no digits and is left as is.
            if (index2 == index + 2) {
                index = index2;
                continue;
            }
            String val = text.substring(index + 2, index2);
            // Only an upper-case "X" sets the hex flag, so "&#x20;" is decoded but not reported.
            if (val.charAt(0) == BIG_X) {
                // A hex value.
                result[1] = "true";
            }
            int i = convertToChar(val);
            if (i == -1) {
                // Unparseable or out-of-range codes stay in the text unchanged.
                index += 2;
                continue;
            }
            val = "" + (char) i;
            // With noAmpersands, a decoded ampersand is written as "&amp;" and the named "&amp;"
            // is not expanded, so ampersands stay escaped.
            if (noAmpersands && AMPERSAND.equals(val)) {
                val = AMP_ENTITY;
            }
            text = new StringBuilder(text.substring(0, index)).append(val)
                    .append(text.substring(index2 + 1)).toString();
        }
        for (String ref : characterEntityRefs.keySet()) {
            if (AMP_ENTITY.equals(ref)) {
                continue;
            }
            text = text.replace(ref, characterEntityRefs.get(ref));
        }
        if (!noAmpersands && characterEntityRefs.containsKey(AMP_ENTITY)) {
            text = text.replace(AMP_ENTITY, characterEntityRefs.get(AMP_ENTITY));
        }
        // Typographic single quotes (U+2018, U+2019) become plain apostrophes.
        if (quotes) {
            text = text.replace(FANCY_START, QUOTE);
            text = text.replace(FANCY_END, QUOTE);
        }
        result[0] = text;
        return result;
    }

    /**
     * Converts an entity string to char.
     * 
     * @param val should be of the form "160" or "x20" or "X20".
     * 
     * @return integer value of char
     */
    private int convertToChar(String val) {
        int i = -1;
        // val must be non-empty. Case is folded so "X20" and "x20" both read as hex, giving 32,
        // while "160" reads as decimal 160. Negative values, values above 65533 and parse failures
        // all give -1.
        val = val.toLowerCase(Locale.ENGLISH);
        if (val.charAt(0) == X) {
            // A hex value.
            val = val.substring(1);
            try {
                i = Integer.parseInt(val, 16);
            }
            catch (NumberFormatException e) {
                i = -1;// Not a valid hex code - ignore it.
            }
        }
        else {
            try {
                i = Integer.parseInt(val);
            }
            catch (NumberFormatException e) {
                i = -1;// Not a valid code - ignore it.
            }
        }
        // Only values from 0 to 65533 are accepted.
        return i >= 0 && i <= 65533 ? i : -1;
    }
}
