/*
 * Without the qml.tests.out system property the startup hook returns at once, leaving a normal
 * workbench session untouched. Otherwise the test run is queued for the UI thread, and the
 * workbench is closed afterwards even when loading or running fails, because every Throwable is
 * caught first.
 */
package com.brarovia.tad.tools.qml.ui;

import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.internal.TextListener;
import org.osgi.framework.Bundle;

/**
 * Runs every *Test class of this fragment on the UI thread of the started workbench, writes the
 * report to the file named by -Dqml.tests.out, and closes the workbench.
 */
public class WorkbenchTests implements IStartup {

    public void earlyStartup() {
        final String out = System.getProperty("qml.tests.out");
        if (out == null)
            return;
        // asyncExec runs the block later on the UI thread, so earlyStartup returns without waiting
        // for the tests.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                try (PrintStream ps = new PrintStream(out)) {
                    Bundle bundle = Platform.getBundle("com.brarovia.tad.tools.qml.ui");
                    List<Class<?>> classes = new ArrayList<Class<?>>();
                    // Searches the bundle recursively; the null check covers findEntries returning
                    // null when nothing matches.
                    Enumeration<URL> e = bundle.findEntries("/", "*Test.class", true);
                    while (e != null && e.hasMoreElements()) {
                        String path = e.nextElement().getPath();
                        // Turns an entry path into a class name by dropping the leading slash and
                        // the six-character .class suffix and replacing slashes with dots, so
                        // /com/x/FooTest.class loads com.x.FooTest; this works only when packages
                        // start at the bundle root.
                        classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
                    }
                    JUnitCore junit = new JUnitCore();
                    junit.addListener(new TextListener(ps));
                    Result result = junit.run(classes.toArray(new Class<?>[0]));
                    // The final line is a fixed marker that a script can look for; failure traces
                    // also go to standard error.
                    ps.println(result.wasSuccessful() ? "TESTS PASSED" : "TESTS FAILED");
                    for (Failure f : result.getFailures())
                        System.err.println(f.getTestHeader() + ": " + f.getTrace());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                PlatformUI.getWorkbench().close();
            }
        });
    }
}
