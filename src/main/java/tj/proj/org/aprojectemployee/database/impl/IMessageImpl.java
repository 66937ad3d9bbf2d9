/*
 * Stores inbox messages for the current user in the myMessage table, converting them with
 * toContentValues and readMessage. Lookups match on the message's id together with the inherited
 * userId. Methods with a MyDataBaseAdapter parameter reuse a caller's open adapter and leave it
 * open. They open and close their own adapter only when given null, which lets saveMessages and
 * updateMessage run several queries on one connection. insertMessage and saveMessages skip
 * messages whose id is already stored for the user, while updateMessage rewrites the existing row
 * by its local _ID.
 */
package tj.proj.org.aprojectemployee.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class IMessageImpl extends BaseImpl {

    public IMessageImpl(Context context) {
        super(context);
    }

    /**
     * Returns the local _ID of the first row matching id and userId, or -1 when nothing matches or
     * the query throws. flag records whether the adapter was opened here, so only such an adapter
     * is closed; the cursor is closed in every case.
     */
    public int findMessageId(String messageType, String id, MyDataBaseAdapter dbAdapter) {
        boolean flag = false;
        if (dbAdapter == null) {
            dbAdapter = new MyDataBaseAdapter(context);
            dbAdapter.open();
            flag = true;
        }
        Cursor cursor = null;
        try {
            cursor = dbAdapter.queryByColumns("myMessage", new String[] {
                            "id", "userId" },
                    new String[] { id, userId });
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            }
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(null, cursor);
            if (flag)
                closeResources(dbAdapter, null);
        }
        return -1;
    }

    public int countMessages(String id, MyDataBaseAdapter dbAdapter) {
        // Here flag is true when the caller supplied the adapter, the reverse of the other
        // methods, so the adapter is closed only when flag is false.
        boolean flag = true;
        if (dbAdapter == null) {
            dbAdapter = new MyDataBaseAdapter(context);
            dbAdapter.open();
            flag = false;
        }
        Cursor cursor = null;
        try {
            cursor = dbAdapter.queryByColumns("myMessage", new String[] {
                            "id", "userId" },
                    new String[] { id, userId });
            // A null cursor and any exception both yield -1, which saveMessages's "< 1" test
            // treats like zero, so the message gets inserted.
            if (cursor == null)
                return -1;
            return cursor.getCount();
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(null, cursor);
            if (!flag)
                closeResources(dbAdapter, null);
        }
        return -1;
    }

    public long insertMessage(InboxMessage message) {
        long result = -1;
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            // findMessage opens its own adapter for this check; a match returns -1 without
            // inserting, and finally still closes this method's adapter.
            InboxMessage originMessage = findMessage(
                    String.valueOf(message.getId()), message.getMessageType());
            if (originMessage != null)
                return result;
            ContentValues values = toContentValues(message);
            return dbAdapter.insert("myMessage", values);
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return result;
    }

    public long updateMessage(InboxMessage message,
                              MyDataBaseAdapter dbAdapter) {
        boolean flag = false;
        if (dbAdapter == null) {
            dbAdapter = new MyDataBaseAdapter(context);
            dbAdapter.open();
            flag = true;
        }
        try {
            // The lookup uses the shared adapter, so no second connection is opened; the method
            // returns this local _ID, or -1 when no row matched.
            int id = findMessageId(message.getMessageType(),
                    String.valueOf(message.getId()), dbAdapter);
            ContentValues values = toContentValues(message);
            dbAdapter.update("myMessage", values, BaseColumns._ID, new String[] { String.valueOf(id) });
            return id;
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            if (flag)
                closeResources(dbAdapter, null);
        }
        return -1;
    }

    public List<InboxMessage> loadMessages() {
        List<InboxMessage> messages = new ArrayList<>();
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        Cursor cursor = null;
        try {
            cursor = dbAdapter.query("myMessage",
                    new String[] { "userId" },
                    new String[] { userId }, "creationTime", true);
            if (cursor == null || cursor.getCount() <= 0)
                return messages;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                InboxMessage item = readMessage(cursor);
                messages.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            closeResources(dbAdapter, cursor);
        }
        return messages;
    }

    public InboxMessage readMessage(Cursor cursor) {
        InboxMessage inboxMessage = new InboxMessage();
        inboxMessage.setId(cursor.getInt(cursor.getColumnIndex("id")));
        inboxMessage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        inboxMessage.setContents(cursor.getString(cursor.getColumnIndex("content")));
        inboxMessage.setFromName(cursor.getString(cursor.getColumnIndex("fromName")));
        inboxMessage.setCompanyId(cursor.getInt(cursor.getColumnIndex("companyId")));
        inboxMessage.setCreationTime(cursor.getString(cursor.getColumnIndex("creationTime")));
        inboxMessage.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
        // isRead is stored as an integer; only 1 maps to true, and any other stored number reads
        // as unread.
        inboxMessage.setRead(cursor.getInt(cursor.getColumnIndex("isRead")) == 1);
        return inboxMessage;
    }

    /**
     * Returns the first row for id and the current user, or null when none exists or the query
     * throws.
     */
    public InboxMessage findMessage(String id, String messageType) {
        InboxMessage message = null;
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        Cursor cursor = null;
        try {
            cursor = dbAdapter.queryByColumns("myMessage", new String[] {
                            "id", "userId" },
                    new String[] { id, userId });
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                message = readMessage(cursor);
            }
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, cursor);
        }
        return message;
    }

    public void saveMessages(List<InboxMessage> messages) {
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            for (InboxMessage message : messages) {
                // countMessages receives the shared adapter and so leaves it open. If message 42
                // is already stored for this user, the count is 1 and the message is skipped.
                if (countMessages(String.valueOf(message.getId()), dbAdapter) < 1) {
                    ContentValues values = toContentValues(message);
                    dbAdapter.insert("myMessage", values);
                }
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        } finally {
            closeResources(dbAdapter, null);
        }
    }

    public void closeResources(MyDataBaseAdapter dbAdapter, Cursor cursor) {
        if (dbAdapter != null)
            dbAdapter.close();
        if (cursor != null)
            cursor.close();
    }

    /**
     * Removes the rows whose userId and id equal the current user and commentId; false is also
     * returned when the delete call throws.
     */
    public boolean deleteMessage(String commentId) {
        boolean result = false;
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            result = dbAdapter.delete("myMessage", new String[] {
                            "userId", "id" },
                    new String[] { userId, commentId });
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return result;
    }

    public ContentValues toContentValues(InboxMessage message) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("id", message.getId());
        values.put("title", message.getTitle());
        values.put("content", message.getContents());
        values.put("fromName", message.getFromName());
        values.put("companyId", message.getCompanyId());
        values.put("creationTime", message.getCreationTime());
        values.put("messageType", message.getMessageType());
        // Booleans become 1 or 0, so readMessage's comparison with 1 restores them.
        values.put("isRead", message.isRead() ? 1 : 0);
        return values;
    }

    public boolean markAllRead() {
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            String tableName = "myMessage";
            String field = "isRead";
            String value = 1 + "";
            String field1 = "userId";
            String value1 = userId;
            // Passes isRead = "1" and userId = the current user as two field/value pairs to
            // updateData2 and returns its result; false is also returned when the call throws.
            return dbAdapter.updateData2(tableName, field, value, field1, value1);
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return false;
    }
}
