/*
 * Creates the single Option used by the application and caches it in a static field for all later
 * calls. The first call reads an implementation class name from GeneralUtils, defaulting to
 * EmbOption, and loads that class from this package by reflection. If that fails, it tries
 * ProOption, then BasicOption, then TestOption, and passes the error to FileUtils.fatalError only
 * when none of them can be created. The private constructor prevents instances, so getInstance is
 * the only entry point.
 */
package com.evrirex.options;

import com.evrirex.utils.FileUtils;
import com.evrirex.utils.GeneralUtils;

public class OptionFactory {
    /**
     * Stays null until a creation succeeds; once set, it is returned without any further loading.
     */
    private static Option option;

    private OptionFactory() {
    }

    public static Option getInstance()
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        if (option == null) {
            String optionClassName = GeneralUtils.getOptionClassName();
            // Both a null name and an empty name select EmbOption.
            if (optionClassName == null || optionClassName.length() == 0) {
                optionClassName = "EmbOption";
            }
            // Fall back through the other editions until one can be created
            try {
                // Calls the first declared constructor with no arguments. Any exception, whether a
                // missing class, a constructor that needs arguments, or a failed cast to Option,
                // moves on to the next candidate in the fallback chain.
                option = (Option) Class.forName("com.evrirex.options." + optionClassName)
                        .getDeclaredConstructors()[0]
                        .newInstance();
            } catch (Exception e) {
                try {
                    optionClassName = "ProOption";
                    option = (Option) Class.forName("com.evrirex.options." + optionClassName)
                            .getDeclaredConstructors()[0]
                            .newInstance();
                } catch (Exception e1) {
                    optionClassName = "BasicOption";
                    try {
                        option = (Option) Class.forName("com.evrirex.options." + optionClassName)
                                .getDeclaredConstructors()[0]
                                .newInstance();
                    } catch (Exception e2) {
                        optionClassName = "TestOption";
                        try {
                            option = (Option) Class.forName("com.evrirex.options." + optionClassName)
                                    .getDeclaredConstructors()[0]
                                    .newInstance();
                        } catch (Exception e3) {
                            // The exception passed on is the one from the first attempt, not the
                            // one from the TestOption attempt.
                            FileUtils.fatalError("Failed to get Option.", e, true);
                        }
                    }
                }
            }
        }
        return option;
    }
}
