/*
 * Keeps the current user's followed suppliers in the attention table, one Supplier per row, with
 * userId taken from BaseImpl when the object is built. findId finds the local _id of a supplier
 * for this user, and saveItem and saveAll use it to choose between updating an existing row and
 * inserting a new one. Methods that take an adapter reuse it and leave it open; given null, they
 * open and close a private one. The lookups, both delete methods and the userId written by
 * toContentValues all tie rows to the current user.
 */
package tj.proj.org.aprojectemployee.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.model.Supplier;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class IFollowImpl extends BaseImpl {

    public IFollowImpl(Context context) {
        super(context);
    }

    /**
     * Returns the _id of the first row whose id and userId match, or -1 when no row matches or the
     * lookup throws. The early return still runs finally, which closes the cursor and any private
     * adapter.
     */
    public int findId(String supplierId, MyDataBaseAdapter dataBaseAdapter) {
        int id = -1;
        Cursor cursor = null;
        boolean close = false;
        if (dataBaseAdapter == null) {
            dataBaseAdapter = new MyDataBaseAdapter(context);
            dataBaseAdapter.open();
            close = true;
        }
        try {
            cursor = dataBaseAdapter
                    .queryByColumns(
                            "attention",
                            new String[] { "id","userId" },
                            new String[] { supplierId,userId });
            if (null == cursor || cursor.getCount() < 1) {
                return -1;
            }
            cursor.moveToFirst();
            // The local _id is returned, not the supplier id, because updateItem uses it as the
            // key for update.
            id = cursor.getInt(cursor.getColumnIndex("_id"));
        } catch (Exception e) {
            Log.e(tag, e);
        }finally{
            closeResources(null, cursor);
            if (close) {
                closeResources(dataBaseAdapter, null);
            }
        }
        return id;
    }

    /**
     * Returns the local _id from updateItem for a supplier that is already stored, the new rowid
     * for an insert, or -1 on error. Both paths share the one adapter opened here, which finally
     * closes.
     */
    public long saveItem(Supplier item) {
        MyDataBaseAdapter dataBaseAdapter = new MyDataBaseAdapter(context);
        dataBaseAdapter.open();
        try {
            int id = findId(String.valueOf(item.getId()), dataBaseAdapter);
            if (id > -1) {
                return updateItem(item,dataBaseAdapter);
            }
            return dataBaseAdapter.insert("attention",
                    toContentValues(item));
        } catch (Exception e) {
            Log.e(tag, e);
            return -1;
        } finally {
            closeResources(dataBaseAdapter, null);
        }
    }

    public long updateItem(Supplier item, MyDataBaseAdapter dataBaseAdapter) {
        boolean close = false;
        if (dataBaseAdapter == null) {
            dataBaseAdapter = new MyDataBaseAdapter(context);
            dataBaseAdapter.open();
            close = true;
        }
        try {
            // The _id is looked up again here and not taken from the caller, so updateItem also
            // works when it is called alone.
            int id = findId(String.valueOf(item.getId()), dataBaseAdapter);
            dataBaseAdapter.update("attention",
                    toContentValues(item), "_id", new String[] {String.valueOf(id)});
            // The returned value is the _id that was found, whatever update reports.
            return id;
        } catch (Exception e) {
            Log.e(tag, e);
            return -1;
        } finally {
            if (close) {
                closeResources(dataBaseAdapter, null);
            }
        }
    }

    /**
     * Only the current user's rows are read. A null or empty cursor gives an empty list.
     */
    public List<Supplier> getAll() {
        List<Supplier> list = new ArrayList<Supplier>();
        MyDataBaseAdapter adapter = new MyDataBaseAdapter(context);
        adapter.open();
        Cursor cursor = null;
        try {
            cursor = adapter.queryByColumns(
                    "attention",
                    new String[] { "userId" },
                    new String[] { userId });
            if(null == cursor){
                return list;
            }
            if (cursor.getCount() <= 0) {
                return list;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(fromCursor(cursor));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // the entries read so far are returned
        } finally {
            closeResources(adapter,cursor);
        }
        return list;
    }
    
    /**
     * The grade column fills timelyDelivery; neither userId nor _id is copied into the Supplier.
     */
    public Supplier fromCursor(Cursor cursor) {
        Supplier item = new Supplier();
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setAddress(cursor.getString(cursor
                .getColumnIndex("address")));
        item.setIntroduction(cursor.getString(cursor
                .getColumnIndex("introduction")));
        item.setLatitude(cursor.getDouble(cursor
                .getColumnIndex("latitude")));
        item.setLongitude(cursor.getDouble(cursor
                .getColumnIndex("longitude")));
        item.setTimelyDelivery(cursor.getDouble(cursor
                .getColumnIndex("grade")));
        return item;
    }
    /**
     * Each supplier is saved through one shared adapter, and no transaction wraps the loop, so an
     * exception stops it with the earlier suppliers already stored. On the update path findId runs
     * twice per supplier: once here and once inside updateItem.
     */
    public void saveAll(List<Supplier> list) {
        MyDataBaseAdapter adapter = new MyDataBaseAdapter(context);
        adapter.open();
        try {
            for(Supplier item : list){
                int id = findId(String.valueOf(item.getId()), adapter);
                if (id > -1) {
                    updateItem(item,adapter);
                }else{
                    adapter.insert("attention",
                            toContentValues(item));
                }
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
        } finally {
            closeResources(adapter, null);
        }
    }

    public void closeResources(MyDataBaseAdapter adapter, Cursor cursor) {
        if (adapter != null) {
            adapter.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns true only when at least one of this user's rows with that supplier id was removed.
     */
    public boolean deleteById(String supplierId) {
        boolean result = false;
        MyDataBaseAdapter dataBaseAdapter = new MyDataBaseAdapter(context);
        dataBaseAdapter.open();
        try {
            result =dataBaseAdapter.delete("attention",
                    new String[]{"userId","id"}, 
                    new String[]{userId,supplierId});
        } catch (Exception e) {
            Log.e(tag, e);
        }finally{
            closeResources(dataBaseAdapter, null);
        }
        return result;
    }

    /**
     * userId always comes from the current user, never from the item. _id is left out, so an
     * insert gets a new key and an update keeps the old one.
     */
    public ContentValues toContentValues(Supplier item) {
        ContentValues cv = new ContentValues();
        cv.put("userId", userId);
        cv.put("id", item.getId());
        cv.put("name", item.getName());
        cv.put("address", item.getAddress());
        cv.put("introduction", item.getIntroduction());
        cv.put("latitude", item.getLatitude());
        cv.put("longitude", item.getLongitude());
        cv.put("grade", item.getTimelyDelivery());
        return cv;
    }
    
    /**
     * Removes every followed supplier of the current user and leaves other users' rows in place.
     * It returns execSql's flag, which is true whenever the statement ran, even when nothing
     * matched.
     */
    public boolean deleteAll(){
        MyDataBaseAdapter adapter = new MyDataBaseAdapter(context);
        adapter.open();
        String sql="delete from attention where userId = '"+userId+"'";
        try {
            return adapter.execSql(sql);
        } catch (Exception e) {
            Log.e(tag, e);
        }finally{
            closeResources(adapter, null);
        }
        return false;
    }
}
