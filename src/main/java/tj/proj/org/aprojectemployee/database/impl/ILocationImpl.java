/*
 * Persists GPS points for the current user in the location table. toContentValues turns a point
 * into a row tagged with the inherited userId, and readLocation turns a cursor row back into a
 * point. The load, save and delete methods each open their own MyDataBaseAdapter and close it in
 * finally through closeResources. Loading and deleting are limited to userId. Exceptions are
 * caught inside each method, so callers get back a list, possibly partial, or false.
 */
package tj.proj.org.aprojectemployee.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.model.GpsPoint;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class ILocationImpl extends BaseImpl {

    public ILocationImpl(Context context) {
        super(context);
    }

    /**
     * userId comes from the inherited field, not the point, so each row belongs to the user who is
     * current when it is saved; the point's own id goes into the id column.
     */
    public ContentValues toContentValues(GpsPoint location) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("id", location.getId());
        values.put("longitude", location.getLongitude());
        values.put("latitude", location.getLatitude());
        values.put("GPSTime", location.getGpsTime());
        values.put("deviceName", location.getDeviceName());
        return values;
    }

    public List<GpsPoint> loadLocations() {
        List<GpsPoint> goals = new ArrayList<GpsPoint>();
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        Cursor cursor = null;
        try {
            cursor = dbAdapter.queryByColumns("location",
                    new String[] { "userId" },
                    new String[] { userId });
            if (cursor == null || cursor.getCount() <= 0)
                return goals;
            // The getCount check above guarantees at least one row, so the loop starts on row one
            // and advances until isAfterLast.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                GpsPoint item = readLocation(cursor);
                goals.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            closeResources(dbAdapter, cursor);
        }
        return goals;
    }

    /**
     * Columns are looked up by name, so the cursor must already be on a row and contain all five
     * columns; userId is not read back.
     */
    public GpsPoint readLocation(Cursor cursor) {
        GpsPoint gpsPoint = new GpsPoint();
        gpsPoint.setId(cursor.getInt(cursor.getColumnIndex("id")));
        gpsPoint.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        gpsPoint.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        gpsPoint.setGpsTime(cursor.getString(cursor.getColumnIndex("GPSTime")));
        gpsPoint.setDeviceName(cursor.getString(cursor.getColumnIndex("deviceName")));
        return gpsPoint;
    }

    public void saveLocations(List<GpsPoint> locations) {
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            // All points share one adapter; if an insert throws, the remaining points are skipped
            // and the exception is logged.
            for (GpsPoint location : locations)
                dbAdapter.insert("location", toContentValues(location));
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

    public boolean deleteLocations() {
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        // quotes are doubled so the user id stays a single SQL literal
        String sql = "delete from location"
                + " where userId = '" + String.valueOf(userId).replace("'", "''")
                + "'";
        try {
            // finally runs before the value reaches the caller, so the adapter is closed by then;
            // a userId of o'k gives userId = 'o''k'.
            return dbAdapter.execSql(sql);
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return false;
    }
}
