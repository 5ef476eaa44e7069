package com.evrirex.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.Validator;
import com.evrirex.options.TestOption;
import com.evrirex.sgml.Attribute;
import com.evrirex.utils.FileUtils;

import java.io.InputStream;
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

    /** Writes a catalog and DTD into dir, runs DTDParser's main on the folder and reads the object back. */
    public static DTDParser parse(Path dir, String name) throws Exception {
        Files.writeString(dir.resolve("Catalog.cat"), "PUBLIC \"-//TEST//DTD " + name + "//EN\" \"" + name + ".dtd\"\n");
        Files.writeString(dir.resolve(name + ".dtd"), DTD);
        DTDParser.main(new String[] {dir.toString()});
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
        assertEquals("\u00a0", parser.getEncoder().decode("&nbsp;", false, false)[0]);
    }

    @Test
    void validatorLoadsTheRulesMainBuilt(@TempDir Path dir) throws Exception {
        // An installation folder whose only DTD is HTML 4.01 Strict, not yet parsed, with target/install's report assets
        Path install = Path.of("target/install").toAbsolutePath();
        Files.createSymbolicLink(dir.resolve("images"), install.resolve("images"));
        Path folder = Files.createDirectories(dir.resolve("dtds/4.01"));
        Files.copy(install.resolve("dtds/4.01/Catalog.cat"), folder.resolve("Catalog.cat"));
        Files.copy(install.resolve("dtds/4.01/strict.dtd"), folder.resolve("strict.dtd"));
        DTDParser.main(new String[] {dir.resolve("dtds").toString()});

        FileUtils.checkInstallationFolder(new String[] {"-path", dir.toString()});
        String head = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n<html lang=\"en\"><head><title>T</title></head>";
        String results = validate(dir, head + "<body><center>x</center></body></html>");
        assertTrue(results.contains("E600"), results);
        // One block satisfies the body's choice; an empty body lacks one.
        assertFalse(validate(dir, head + "<body><p>x</p></body></html>").contains("E610"));
        assertTrue(validate(dir, head + "<body></body></html>").contains("E610"));
        // A character set that Java does not support is reported, not thrown.
        results = validate(dir, head.replace("<title>", "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=x-nonesuch\"><title>")
            + "<body><p>x</p></body></html>");
        assertTrue(results.contains("E647"), results);
    }

    private static String validate(Path dir, String html) throws Exception {
        Path page = Files.writeString(dir.resolve("page.html"), html);
        CommandLineParser cl = new CommandLineParser(new TestOption());
        cl.processArgs(new String[] {"-interact", "-file", page.toString(), "-dtd", "HTML 4.01 Strict", "-hideresults"});
        Validator validator = new Validator();
        validator.setCommandLineParser(cl);
        validator.validate();
        return validator.getResults();
    }
}
