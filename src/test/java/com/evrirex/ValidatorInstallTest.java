package com.evrirex;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Validates pages in auto-detect mode against the installation folder the build lays out in
 * target/install, the way the main window drives Validator.
 */
public class ValidatorInstallTest {

    private static final String BODY = "<html lang=\"en\"><head><title>T</title></head>\n<body><p>A paragrph here.</p>\n";

    private static String validate(Path page, String html) throws Exception {
        Files.writeString(page, html);
        CommandLineParser cl = new CommandLineParser(OptionFactory.getInstance());
        cl.processArgs(new String[] {"-interact", "-file", page.toString(), "-dtd", "Auto-detect",
            "-accessibility", "AA2", "-spellcheck", "-defaultlangcode", "en-gb", "-hideresults"});
        Validator validator = new Validator();
        validator.setCommandLineParser(cl);
        Path results = validator.validate();
        assertFalse(results.startsWith(Path.of("target/install").toAbsolutePath()), results.toString());
        for (String asset : ("common.css results.css jquery.js jquery-ui.min.js jquery-ui.min.css jquery-ui.theme.min.css"
            + " tv.js up.gif down.gif left.gif right.gif right_sm.gif contract.gif expand.gif null.gif tvheader.svg"
            + " ln_validated.svg sn_validated.svg images/ui-icons_444444_256x240.png").split(" ")) {
            assertTrue(Files.exists(results.getParent().resolveSibling("images").resolve(asset)), asset);
        }
        return validator.getResults();
    }

    @Test
    void autoDetectsHtml5Html401AndBestFit(@TempDir Path dir) throws Exception {
        // with a Documents folder in the home folder the results go there, out of the installation folder
        Files.createDirectories(Path.of(System.getProperty("user.home"), "Documents"));
        FileUtils.checkInstallationFolder(new String[] {"-path", Path.of("target/install").toString()});

        String html5 = validate(dir.resolve("five.html"), "<!DOCTYPE html>\n" + BODY + "<span><div>x</div></span></body></html>");
        assertTrue(html5.contains("HTML used for this page:</div><div class=\"dtd rhs\">HTML5"), html5);
        assertTrue(html5.contains("E609") && html5.contains("E031"));

        String html4 = validate(dir.resolve("four.html"), "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">\n"
            + BODY + "<center>x</center></body></html>");
        assertTrue(html4.contains("HTML used for this page:</div><div class=\"dtd rhs\">HTML 4.01 Strict"), html4);
        assertTrue(html4.contains("E600") && html4.contains("E031"));

        String none = validate(dir.resolve("none.html"), BODY + "<p><img src=\"a.png\"></p></body></html>");
        assertTrue(none.contains("HTML used for this page:</div><div class=\"dtd rhs\">HTML5"), none);
        assertTrue(none.contains("E608") && none.contains("E031"));

        // page-level header and footer and a single select restate their default roles, and a
        // checkbox lacks aria-checked; the rows of a layout table and a grid are fine
        String aria = validate(dir.resolve("aria.html"), "<!DOCTYPE html>\n" + BODY
            + "<header role=\"banner\">h</header><select role=\"combobox\"><option>o</option></select>"
            + "<table><tr role=\"presentation\"><td>c</td></tr></table>"
            + "<table role=\"grid\"><tr role=\"row\"><td role=\"gridcell\">c</td></tr></table>"
            + "<div role=\"checkbox\" tabindex=\"0\">x</div><footer role=\"contentinfo\">f</footer></body></html>");
        assertTrue(aria.contains("W620</a> [3]") && aria.contains("E683</a> [1]"), aria);
        assertFalse(aria.contains("E682"), aria);
    }
}
