package com.evrirex;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.options.OptionFactory;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.utils.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Cancel pressed while a validation runs: EvriRex hands the WaitFrame's Cancel to Validator.cancel,
 * and the validation ends with a report marked as cancelled.
 */
@Timeout(60)
public class ValidatorCancelTest {

    @Test
    void cancelInProgressWritesAReportMarkedCancelled(@TempDir Path dir) throws Exception {
        FileUtils.checkInstallationFolder(new String[] {"-path", "target/install"});
        Path page = Files.writeString(dir.resolve("page.html"),
            "<!DOCTYPE html><html lang=\"en\"><head><title>T</title></head><body><p>x</p></body></html>");
        CommandLineParser cl = new CommandLineParser(OptionFactory.getInstance());
        cl.processArgs(new String[] {"-interact", "-file", page.toString(), "-dtd", "Auto-detect"});
        Validator validator = new Validator();
        validator.setCommandLineParser(cl);
        // the starting page event arrives once the page is fetched and its validation begins
        validator.addActionListener(e -> {
            if (e.getID() == 0) {
                validator.cancel();
            }
        });
        Path results = validator.validate();

        assertTrue(validator.isCancelled());
        assertTrue(Files.readString(results).contains("The validation was cancelled at this point"));
    }
}
