package com.evrirex.options;

import static org.junit.jupiter.api.Assertions.*;

import com.evrirex.app.ToolBuildVersion;
import com.evrirex.parser.CommandLineParser;
import com.evrirex.sgml.EntityEncoder;
import com.evrirex.validations.LinkValidation;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FreeOptionTest {

    @BeforeAll
    static void headless() {
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void basicEditionSuppliesTheLinkValidation() {
        FreeOption option = new FreeOption();
        Runnable task = option.getLinkValidation(new CommandLineParser(option), "http://127.0.0.1/", "http://127.0.0.1/",
                null, false, new LinkedList<>(), new ConcurrentHashMap<>(), EntityEncoder.getDefault(), null,
                new ArrayList<>(), false);
        assertInstanceOf(LinkValidation.class, task);
    }

    @Test
    void unknownUserIdIsNotActivatedWithoutTheServer() {
        // The licence server cannot be reached, so no activation code comes back and the check
        // moves on to the manual activation dialog instead of accepting the ID.
        Properties commonProps = new Properties();
        FreeOption option = new FreeOption();
        assertThrows(HeadlessException.class, () -> option.checkActivated(commonProps, false, "tvbv2000", "",
                ToolBuildVersion.getBuildDateInMillis(), 0L, null));
        assertNull(commonProps.getProperty("Code"));
    }
}
