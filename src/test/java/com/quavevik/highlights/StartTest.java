package com.quavevik.highlights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void newUserSkipsLoginIntoTheFreeLibrary() {
        host.start(null, null);
        host.click(host.find(R.id.alert_yes));
        host.follow();
        assertEquals("Free Library", host.title());
        assertTrue(host.screen().contains("Sam and the Kite\n"));
        assertTrue(host.screen().contains("The Little Red Boat\n"));
    }

    @Test
    public void storedLoginOpensTheCoreLibraryOfTheMembersLevel() {
        host.start("demo", "demo1234").follow();
        assertEquals("Core Library(Lv1)▲", host.title());
        assertTrue(host.screen().contains("Rain on the Farm\n"));
        assertTrue(host.screen().contains("Sam and the Kite\n"));
        assertTrue(!host.screen().contains("A Trip to the Moon"));
    }
}
