/*
 * Stores autocomplete entries in the autoCompletedText table, skipping any whose content and type
 * are already stored. saveItem opens its own adapter, runs exists on that same adapter, then
 * inserts, and closes the adapter in finally. exists can also open and close a private adapter of
 * its own when it is given null.
 */
package tj.proj.org.aprojectemployee.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.android.common.logging.Log;

import tj.proj.org.aprojectemployee.model.AlphaItem;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class IAutoCompleteTextImpl extends BaseImpl {

    public IAutoCompleteTextImpl(Context context) {
        super(context);
    }
    
    /**
     * Returns the new row id, or -1 when the entry already exists or the insert throws. The early
     * return still runs the finally block, so the adapter is closed on every path.
     */
    public long saveItem(AlphaItem item) {
        MyDataBaseAdapter adapter = new MyDataBaseAdapter(context);
        adapter.open();
        try {
            if (exists(item, adapter)) {
                return -1;
            }
            return adapter.insert("autoCompletedText",
                    toContentValues(item));
        } catch (Exception e) {
            Log.e(tag, e.toString());
        } finally {
            closeResources(adapter, null);
        }
        return -1;
    }
    
    public void closeResources(MyDataBaseAdapter adapter, Cursor cursor) {
        if (adapter != null) {
            adapter.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    
    public boolean exists(AlphaItem item, MyDataBaseAdapter dataBaseAdapter) {
        boolean isExits = false;
        boolean isNeedClose = false;
        // A null adapter means a private one is opened here and closed in finally; an adapter
        // passed in by the caller is left open for further use.
        if (dataBaseAdapter == null) {
            isNeedClose = true;
            dataBaseAdapter = new MyDataBaseAdapter(context);
            dataBaseAdapter.open();
        }
        Cursor cursor = null;
        try {
            cursor = dataBaseAdapter
                    .queryByColumns(
                            "autoCompletedText",
                            new String[] {
                                    "content","type"},
                            new String[] { item.getContent(),String.valueOf(item.getType()) });
            // If queryFiltered returned null, getCount throws; the catch logs it and the method
            // reports false.
            if(cursor.getCount()>0){
                isExits = true;
            }
        } catch (Exception e) {
            Log.e(tag, e);
        }finally{
            closeResources(null, cursor);
            if(isNeedClose){
                closeResources(dataBaseAdapter, null);
            }
        }
        return isExits;
    }
    
    public ContentValues toContentValues(AlphaItem item) {
        ContentValues cv = new ContentValues();
        // firstAlpha is stored with the entry but plays no part in the duplicate check in exists.
        cv.put("firstAlpha", item.getFirstAlpha());
        cv.put("type", item.getType());
        cv.put("content", item.getContent());
        
        return cv;
    }
}
