/*
 * Reads and writes code and name pairs grouped by type in the dictionary table, turning each row
 * into a Category. queryByType and saveAll each open their own adapter and close it in finally,
 * while deleteByType closes only an adapter it opened itself. Dictionary rows carry no userId, so
 * every user of the app sees the same entries.
 */
package tj.proj.org.aprojectemployee.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tj.proj.org.aprojectemployee.model.Category;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class IDictionaryImpl extends BaseImpl{

    public IDictionaryImpl(Context context) {
        super(context);
    }
    public ContentValues toContentValues(Category category){
        ContentValues cv = new ContentValues();
        cv.put("type", category.getType());
        cv.put("code", category.getCode());
        cv.put("name", category.getName());
        return cv;
    }
    
    /**
     * Returns an empty list, never null, when the cursor is null or holds no rows.
     */
    public List<Category> queryByType(String type) {
        List<Category> list = new ArrayList<Category>();
        MyDataBaseAdapter adapter = new MyDataBaseAdapter(context);
        adapter.open();
        Cursor cursor = null;
        try {
            cursor = adapter.queryByColumns(
                    "dictionary",
                    new String[] { "type" },
                    new String[] { type });
            if(null == cursor){
                return list;
            }
            if (cursor.getCount() <= 0) {
                return list;
            }
            // The cursor is walked from the first row until it passes the last, giving one
            // Category per row.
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
     * The cursor comes from a "select *", so the type, name and code columns are all present and
     * getColumnIndex finds each of them.
     */
    public Category fromCursor(Cursor cursor) {
        Category category = new Category();
        category.setType(cursor.getString(cursor.getColumnIndex("type")));
        category.setName(cursor.getString(cursor.getColumnIndex("name")));
        category.setCode(cursor.getString(cursor.getColumnIndex("code")));
        return category;
    }
    public void saveAll(List<Category> list) {
        MyDataBaseAdapter adapter = new MyDataBaseAdapter(context);
        adapter.open();
        try {
                // Only the rows of the types in the list are replaced, so saving one type keeps the
                // others. Each statement commits on its own. An exception partway leaves only the
                // rows inserted so far.
                Set<String> types = new HashSet<String>();
                // A set makes each type be deleted once, however many entries share it. For
                // example, three "unit" entries and one "color" entry give two deletes followed by
                // four inserts.
                for(Category category:list){
                    types.add(category.getType());
                }
                for(String type:types){
                    adapter.delete("dictionary", new String[] { "type" }, new String[] { type });
                }
                for(Category category:list){
                    adapter.insert("dictionary", toContentValues(category));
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
    public boolean deleteByType(String type,MyDataBaseAdapter dataBaseAdapter) {
        boolean isClose = false;
        if (dataBaseAdapter == null) {
            isClose = true;
            dataBaseAdapter = new MyDataBaseAdapter(context);
            dataBaseAdapter.open();
        }
        String sql = "";
        boolean result = false;
        // A null or empty type deletes the whole table; any other value removes only the rows of
        // that type.
        if(!TextUtils.isEmpty(type)){
            sql="delete from dictionary where type = '"+type+"'";
        }else{
        	sql="delete from dictionary";
        }
        try {
            // result is execSql's flag, true whenever the statement ran, even when no row matched.
            result =dataBaseAdapter.execSql(sql);
        } catch (Exception e) {
            Log.e(tag, e);
        }finally{
            // Only an adapter opened in this method is closed; an adapter passed in by the caller
            // stays open.
            if(isClose){
                closeResources(dataBaseAdapter, null);
            }
        }
        return result;
    }
}
