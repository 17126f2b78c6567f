/*
 * Starts the app once under Robolectric for a look at it: it logs in with the id and password from
 * -Dlogin when given, and answers the start dialog if one shows. It then prints the title, the
 * side menu and the screen text, and saves a screenshot.
 */
package com.quavevik.highlights;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the app's own start under Robolectric, its host. -Dlogin=id:pw stores a
 * login first; without one the login dialog is skipped. It prints what the screen shows and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        // demo:demo1234 splits into two parts and logs in. No property, or a password containing a
        // colon, gives another count of parts and a guest start.
        String[] login = System.getProperty("login", "").split(":");
        host.start(login.length == 2 ? login[0] : null, login.length == 2 ? login[1] : null);
        // A guest start shows the alert, but a stored login may not, so the dialog is checked
        // before answering it.
        if (host.dialog() != null) {
            host.click(host.find(R.id.alert_yes));
        }
        host.follow();
        System.out.println("== Action bar: " + host.title());
        System.out.println("== Side menu:\n" + host.menu());
        System.out.println("== Screen:\n" + host.screen());
        host.screenshot(new File("target/start.png"));
        System.out.println("== Screenshot: target/start.png");
    }
}
