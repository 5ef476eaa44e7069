package com.evrirex.snapshot;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SnapshotTest {

    @Test
    @Timeout(120)
    void eachBrowserAskedForGivesOnePicture(@TempDir Path dir) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String classPath = System.getProperty("java.class.path");
        Process stub = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", classPath, "stubs/SnapshotBrowserStub.java")
                .redirectErrorStream(true).start();
        try {
            assertTrue(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().contains("listening"));
            Files.createDirectories(dir.resolve("images"));
            for (String browser : new String[] { Snapshot.IE8WIN, Snapshot.FF40LX }) {
                // main exits when done, so it runs on its own, as the README starts it
                Process main = new ProcessBuilder(java, "-Duser.home=" + System.getProperty("user.home"), "-cp", classPath,
                        Snapshot.class.getName(), "-props", "stubs/snapshot.props", "-dir", dir.toString(),
                        "-url", "http://127.0.0.1/page.html", "-browser", browser).inheritIO().start();
                assertTrue(main.waitFor(60, TimeUnit.SECONDS));
            }

            File[] images = dir.resolve("images").toFile().listFiles();
            assertEquals(2, images.length);
            for (File image : images) {
                assertEquals(1024, ImageIO.read(image).getWidth());
            }
        } finally {
            stub.destroy();
        }
    }

    @Test
    @Timeout(20)
    void waitingOnACommandReadsAwayOutputThatIsNotExpected() throws Exception {
        assertEquals(0, WindowsShell.runCommand("seq 1 200000", true, false, false));
        assertEquals(0, com.evrirex.utils.WindowsShell.runCommand("seq 1 200000", true, false, false));
    }
}
