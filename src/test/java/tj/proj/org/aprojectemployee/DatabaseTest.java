/*
 * Checks four local storage helpers that all share one Robolectric application context: inbox
 * messages, dictionary categories, followed suppliers and autocomplete texts. Each test builds its
 * own helper, writes rows, and reads them back. It then deletes rows or saves them again, and
 * checks the counts and return values. logIn runs before every test and gives the application's
 * current user the id "u1", so each helper is used with a user already set.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tj.proj.org.aprojectemployee.database.impl.IAutoCompleteTextImpl;
import tj.proj.org.aprojectemployee.database.impl.IDictionaryImpl;
import tj.proj.org.aprojectemployee.database.impl.IFollowImpl;
import tj.proj.org.aprojectemployee.database.impl.IMessageImpl;
import tj.proj.org.aprojectemployee.model.AlphaItem;
import tj.proj.org.aprojectemployee.model.Category;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.Supplier;

/** The local tables store, read and delete rows through their impl classes. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * The Robolectric application itself, cast to AProjectApplication in logIn and passed to every
     * helper, so all tests work on the same application instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so no helper is built before the current user has an id.
     */
    @Before
    public void logIn() {
        ((AProjectApplication) context).getCurrentUser().setId("u1");
    }

    @Test
    public void messagesAreStoredMarkedReadAndDeleted() {
        IMessageImpl messages = new IMessageImpl(context);
        // Two messages with ids 1 and 2, both typed "Order", so the lookup below can find id 2
        // under that type.
        for (int id = 1; id <= 2; id++) {
            InboxMessage message = new InboxMessage();
            message.setId(id);
            message.setTitle("title " + id);
            message.setMessageType("Order");
            messages.insertMessage(message);
        }
        assertEquals(2, messages.loadMessages().size());
        // findMessage takes the id as a string together with the message type.
        assertEquals("title 2", messages.findMessage("2", "Order").getTitle());
        assertTrue(messages.markAllRead());
        // Only the first loaded row is checked after markAllRead reports success.
        assertTrue(messages.loadMessages().get(0).isRead());
        // Deleting id 1 by its string form must leave exactly the message with id 2.
        assertTrue(messages.deleteMessage("1"));
        assertEquals(1, messages.loadMessages().size());
    }

    @Test
    public void dictionaryRowsAreReadByType() {
        Category mode = new Category("1", "泵送");
        mode.setType("UnloadingMode");
        IDictionaryImpl dictionary = new IDictionaryImpl(context);
        // saveAll takes a list; here it holds one category typed "UnloadingMode".
        dictionary.saveAll(Arrays.asList(mode));
        assertEquals("泵送", dictionary.queryByType("UnloadingMode").get(0).getName());
        // Called with null as the second argument; afterwards queryByType must return an empty
        // list rather than null, or size() would throw.
        dictionary.deleteByType("UnloadingMode", null);
        assertEquals(0, dictionary.queryByType("UnloadingMode").size());
    }

    @Test
    public void followsAreSavedOnceAndDeleted() {
        Supplier supplier = new Supplier();
        supplier.setId(12);
        supplier.setName("Concrete Co");
        IFollowImpl follows = new IFollowImpl(context);
        follows.saveItem(supplier);
        // The same supplier is saved twice, and only one row may result.
        follows.saveItem(supplier);
        assertEquals(1, follows.getAll().size());
        assertTrue(follows.deleteById("12"));
        assertEquals(0, follows.getAll().size());
    }

    @Test
    public void autoCompleteKeepsOneRowPerText() {
        IAutoCompleteTextImpl texts = new IAutoCompleteTextImpl(context);
        // A first save of a text returns a positive value.
        assertTrue(texts.saveItem(new AlphaItem(1, "C30")) > 0);
        // Saving the same text again returns -1 instead of adding a row, and exists, called with
        // null, still finds the first row.
        assertEquals(-1, texts.saveItem(new AlphaItem(1, "C30")));
        assertTrue(texts.exists(new AlphaItem(1, "C30"), null));
    }
}
