package com.evrirex.snapshot;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.TestOption;
import com.evrirex.parser.CommandLineParser;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SnapshotThreadTest {

    @Test
    void browserMachineStandInAnswersEachBrowserWithAPicture(@TempDir Path dir) throws Exception {
        String classes = Paths.get(SnapshotFile.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Process stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", classes, "stubs/SnapshotBrowserStub.java", "" + Snapshot.PORT)
                .redirectErrorStream(true).start();
        try {
            assertTrue(new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine().contains("listening"));
            Snapshot.setSnapshotProperties(Files.writeString(dir.resolve("snapshot.props"),
                    "XP_HOST=localhost\nLINUX_HOST=localhost\nXP_VM=\nLINUX_VM=\n").toString());
            Files.createDirectories(dir.resolve("images"));
            CommandLineParser clp = new CommandLineParser(new TestOption());
            clp.processArgs(new String[] { "-snapshot", Snapshot.IE8WIN + "," + Snapshot.FF40LX,
                    "-resolution", Snapshot.RES_800, "-toaddress", "user@localhost" });

            SnapshotThread thread = new SnapshotThread("http://127.0.0.1/page.html", dir.toString(), true, clp, false);
            thread.start();
            thread.join(60000);

            String[] names = thread.getSnapshots();
            assertArrayEquals(new String[] { "B" + Snapshot.IE8WIN, "B" + Snapshot.FF40LX },
                    new String[] { names[0], names[2] });
            BufferedImage image = ImageIO.read(dir.resolve(names[3]).toFile());
            assertEquals(800, image.getWidth());
            assertEquals(4, names.length);
        } finally {
            stub.destroy();
        }
    }
}
