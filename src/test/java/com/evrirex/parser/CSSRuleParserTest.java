package com.evrirex.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.css.CSSProperty;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class CSSRuleParserTest {

    /**
     * main exits when done, so it runs on its own; its folder dialog opens on the working folder,
     * and the key answers it and then the closing message, as a user would.
     */
    private static int runMain(Path dir, int key) throws Exception {
        Process main = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
                CSSRuleParser.class.getName()).directory(dir.toFile()).inheritIO().start();
        Robot user = new Robot();
        while (!main.waitFor(500, TimeUnit.MILLISECONDS)) {
            user.keyPress(key);
            user.keyRelease(key);
        }
        return main.exitValue();
    }

    @Test
    @Timeout(120)
    void rulesFileInSubfolderIsSerialisedBesideIt(@TempDir Path dir) throws Exception {
        Path rules = Files.createDirectories(dir.resolve("css2")).resolve("css2.rules");
        Files.writeString(rules, "'color'\t<color> | inherit\tdepends on user agent\tall elements\tyes\tN/A\tvisual\n"
                + "'width'\t<length> | <percentage> | auto\tauto\tblock\tno\tcontaining block\tvisual\n");

        assertEquals(0, runMain(dir, KeyEvent.VK_ENTER));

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

    @Test
    @Timeout(120)
    void escapeCancelsTheFolderDialog(@TempDir Path dir) throws Exception {
        Path rules = Files.createDirectories(dir.resolve("css2")).resolve("css2.rules");
        Files.writeString(rules, "'color'\t<color> | inherit\tdepends on user agent\tall elements\tyes\tN/A\tvisual\n");

        assertEquals(0, runMain(dir, KeyEvent.VK_ESCAPE));
        assertFalse(Files.exists(Path.of(rules + ".object")));
    }
}
