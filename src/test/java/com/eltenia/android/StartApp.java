/*
 * Hands the two optional arguments to StartScreen through the start.name and start.png system
 * properties and runs it with JUnitCore. It then prints each failure's trace and exits with 0 on
 * success, 1 otherwise.
 */
package com.eltenia.android;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs {@link StartScreen} (AppMain under Robolectric against the backend
 * replacement). Arguments: [user name to register] [screenshot file].
 */
public final class StartApp {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.name", args[0]);
        if (args.length > 1) System.setProperty("start.png", args[1]);
        Result result = JUnitCore.runClasses(StartScreen.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
