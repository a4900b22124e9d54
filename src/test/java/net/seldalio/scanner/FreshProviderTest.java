package net.seldalio.scanner;

import net.seldalio.scanner.model.DocumentProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Tests whose screens read or write documents. Robolectric makes the content provider when it is first asked for,
 * on the application of that moment: a list that a finished test left reloading in the background can ask after
 * that test has ended, and the next test would then read and write the earlier test's database. Each test here
 * starts with the provider made on its own application.
 */
public abstract class FreshProviderTest {
    @Before
    public void providerOnThisTestsApplication() {
        // JUnit runs this before each subclass's own @Before methods, so their setup already sees
        // this provider.
        Robolectric.setupContentProvider(DocumentProvider.class);
    }
}
