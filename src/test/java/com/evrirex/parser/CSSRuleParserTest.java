package com.evrirex.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.css.CSSProperty;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSSRuleParserTest {

    @Test
    void rulesFileInSubfolderIsSerialisedBesideIt(@TempDir Path dir) throws Exception {
        Path rules = Files.createDirectories(dir.resolve("css2")).resolve("css2.rules");
        Files.writeString(rules, "'color'\t<color> | inherit\tdepends on user agent\tall elements\tyes\tN/A\tvisual\n"
                + "'width'\t<length> | <percentage> | auto\tauto\tblock\tno\tcontaining block\tvisual\n");

        CSSRuleParser.parseFolder(dir.toFile());

        File object = new File(rules + ".object");
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(object))) {
            CSSRuleParser parser = (CSSRuleParser) ois.readObject();
            Field f = CSSRuleParser.class.getDeclaredField("cssProps");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, CSSProperty> props = (Map<String, CSSProperty>) f.get(parser);
            assertEquals(2, props.size());
            assertTrue(props.get("width").toString().contains("Values: [<length>, <percentage>]"));
        }
    }
}
