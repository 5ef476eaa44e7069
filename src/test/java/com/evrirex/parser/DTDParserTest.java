package com.evrirex.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.sgml.Attribute;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DTDParserTest {

    public static final String DTD = "<!ENTITY % Dir \"(ltr|rtl)\">\n"
        + "<!ENTITY nbsp CDATA \"&#160;\" -- no-break space -->\n"
        + "<!ELEMENT html - - (p)*>\n<!ATTLIST html dir %Dir; #IMPLIED>\n"
        + "<!ELEMENT p - - (#PCDATA)*>\n"
        + "<!ATTLIST p id ID #IMPLIED -- unique -- title CDATA #REQUIRED checked (checked) #IMPLIED>\n";

    /** Writes a catalog and DTD into dir, runs DTDParser's folder parsing and reads the object back. */
    public static DTDParser parse(Path dir, String name) throws Exception {
        Files.writeString(dir.resolve("Catalog.cat"), "PUBLIC \"-//TEST//DTD " + name + "//EN\" \"" + name + ".dtd\"\n");
        Files.writeString(dir.resolve(name + ".dtd"), DTD);
        Method parseFolder = DTDParser.class.getDeclaredMethod("parseFolder", Path.class);
        parseFolder.setAccessible(true);
        parseFolder.invoke(null, dir);
        try (InputStream in = Files.newInputStream(dir.resolve(name + ".dtd.object"))) {
            return DTDParser.getParser(in, name + ".dtd");
        }
    }

    @Test
    void parsesFolderAndRoundTripsObject(@TempDir Path dir) throws Exception {
        DTDParser parser = parse(dir, "tiny");
        assertEquals("-//TEST//DTD tiny//EN", parser.getOrigDocType());
        assertFalse(parser.isXml());
        Attribute p = parser.getElements().get("p").getAttr();
        assertEquals("title", p.getRequiredIterator().next());
        assertTrue(p.isBoolean("checked"));
        assertFalse(p.exists("dir"));
        Attribute html = parser.getElements().get("html").getAttr();
        assertNull(html.checkValue("dir", "RTL", false, false, null, null));
        assertEquals("it must be one of: ltr, rtl", html.checkValue("dir", "up", false, false, null, null));
        assertEquals("\u00a0", parser.getEncoder().decode("&nbsp;", false, false)[0]);
    }
}
