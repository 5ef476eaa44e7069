package com.evrirex.validations;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.TestOption;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.parser.DTDParser;
import com.evrirex.parser.DTDParserTest;
import com.evrirex.parser.TagParser;
import com.evrirex.sgml.Piece;
import com.evrirex.utils.TVReader;
import com.evrirex.validations.problem.ValidationProblem;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLValidationAttributesTest {

    @Test
    void reportsBadValueBadIdAndMissingAttribute(@TempDir Path dir) throws Exception {
        DTDParser parser = DTDParserTest.parse(dir, "page");
        String page = "<!DOCTYPE html PUBLIC \"-//TEST//DTD page//EN\">\n"
            + "<html dir=\"up\"><p id=\"1st\">text</p><p title=\"t\" id=\"ok\">more</p></html>";
        TVReader reader = new TVReader(new URL("http://localhost/page.html"));
        reader.setInputStream(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
        reader.setCharset(StandardCharsets.UTF_8);
        List<Piece> pieces = new TagParser().parseFile(reader, parser, false,
            new CommandLineParser(new TestOption()), parser.getEncoder(), false).get(0);

        new HTMLValidation(parser, parser.getOrigDocType(), false, reader, null, null, null, false, false)
            .validate(pieces);

        List<String> problems = pieces.stream().flatMap(p -> Arrays.stream(p.getMessages()))
            .map(ValidationProblem::getShortMessage).collect(Collectors.toList());
        assertTrue(problems.contains("The 'dir' attribute does not have a valid value: it must be one of: ltr, rtl"), problems.toString());
        assertTrue(problems.stream().anyMatch(m -> m.startsWith("The 'id' attribute does not have a valid value: ")
            && m.endsWith("(invalid character at position 1)")), problems.toString());
        assertEquals(1, problems.stream().filter(m -> m.startsWith("The 'title' attribute for this tag is missing")).count());
    }
}
