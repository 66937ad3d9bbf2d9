/*
 * Keeps project list items for the current user in the myProject table, found by the project's
 * string id together with the inherited userId. Writes are upserts: insertProject and saveProjects
 * first ask findProjectId for an existing local _ID, then either update that row or insert a new
 * one. Methods taking a MyDataBaseAdapter reuse a caller's open adapter and close only one they
 * opened themselves. This lets saveProjects drive findProjectId and updateProject over a single
 * connection, which it closes at the end.
 */
package tj.proj.org.aprojectemployee.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.baidu.android.common.logging.Log;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class IProjectImpl extends BaseImpl {

    public IProjectImpl(Context context) {
        super(context);
    }

    /**
     * Returns -1 when no row matches this id and user or when the query throws; callers test > -1
     * to choose between update and insert.
     */
    public int findProjectId(String id, MyDataBaseAdapter dbAdapter) {
        boolean flag = false;
        if (dbAdapter == null) {
            dbAdapter = new MyDataBaseAdapter(context);
            dbAdapter.open();
            flag = true;
        }
        Cursor cursor = null;
        try {
            cursor = dbAdapter.queryByColumns("myProject", new String[] {
                            "id", "userId" },
                    new String[] { id, userId });
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                // The local _ID is returned, not the project's own id column.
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

    public long insertProject(ProjectListItem project) {
        long result = -1;
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            ContentValues values = toContentValues(project);
            // Uses the same adapter, so it stays open. If project P7 already has local _ID 12,
            // that row is overwritten and 12 is returned; otherwise the insert's own return value
            // is returned.
            int originId = findProjectId(project.getId(), dbAdapter);
            if (originId > -1) {
                String[] whereValue = { String.valueOf(originId) };
                dbAdapter.update("myProject", values, BaseColumns._ID, whereValue);
                return originId;
            }
            return dbAdapter.insert("myProject", values);
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return result;
    }

    public long updateProject(ProjectListItem project,
                              MyDataBaseAdapter dbAdapter) {
        boolean flag = false;
        if (dbAdapter == null) {
            dbAdapter = new MyDataBaseAdapter(context);
            dbAdapter.open();
            flag = true;
        }
        try {
            // The lookup runs on the shared adapter; the update then targets that _ID, and the
            // same value is returned.
            int id = findProjectId(project.getId(), dbAdapter);
            ContentValues values = toContentValues(project);
            dbAdapter.update("myProject", values, BaseColumns._ID, new String[] { String.valueOf(id) });
            return id;
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            if (flag)
                closeResources(dbAdapter, null);
        }
        return -1;
    }

    public List<ProjectListItem> loadProjects() {
        List<ProjectListItem> projects = new ArrayList<>();
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        Cursor cursor = null;
        try {
            cursor = dbAdapter.queryByColumns(
                    "myProject",
                    new String[] { "userId" },
                    new String[] { userId });
            if (cursor == null || cursor.getCount() <= 0)
                return projects;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ProjectListItem item = readProject(cursor);
                projects.add(item);
                cursor.moveToNext();
            }
        } catch (Exception e) {
        } finally {
            closeResources(dbAdapter, cursor);
        }
        return projects;
    }

    public ProjectListItem readProject(Cursor cursor) {
        ProjectListItem project = new ProjectListItem();
        // id is read as a string, matching the string ids passed to findProjectId and
        // deleteProject.
        project.setId(cursor.getString(cursor.getColumnIndex("id")));
        project.setName(cursor.getString(cursor.getColumnIndex("name")));
        project.setContactPerson(cursor.getString(cursor.getColumnIndex("contactPerson")));
        // The column is named contactPhone while the model property is contactTel; toContentValues
        // uses the same pairing.
        project.setContactTel(cursor.getString(cursor.getColumnIndex("contactPhone")));
        project.setCreationTime(cursor.getString(cursor.getColumnIndex("creationTime")));
        project.setIsContract(cursor.getInt(cursor.getColumnIndex("isContract")));
        project.setADeliveryPlace(cursor.getString(cursor.getColumnIndex("adeliveryPlace")));
        return project;
    }

    public void saveProjects(List<ProjectListItem> projects) {
        // Null or empty input returns before any adapter is opened.
        if (projects == null || projects.size() == 0)
            return;
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            for (ProjectListItem project : projects) {
                int id = findProjectId(project.getId(), dbAdapter);
                // Existing rows go through updateProject with the shared adapter, which therefore
                // leaves it open; new ones are inserted directly with a fresh row.
                if (id > -1)
                    updateProject(project, dbAdapter);
                else
                    dbAdapter.insert("myProject", toContentValues(project));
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
     * Removes only the current user's row with this id; false is also returned when the delete
     * call throws.
     */
    public boolean deleteProject(String id) {
        boolean result = false;
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        try {
            result = dbAdapter.delete("myProject", new String[] {
                            "userId", "id" },
                    new String[] { userId, id });
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return result;
    }

    public ContentValues toContentValues(ProjectListItem project) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("id", project.getId());
        values.put("name", project.getName());
        values.put("contactPerson", project.getContactPerson());
        values.put("contactPhone", project.getContactTel());
        values.put("creationTime", project.getCreationTime());
        // isContract is stored as the model returns it and read back with getInt.
        values.put("isContract", project.getIsContract());
        values.put("adeliveryPlace", project.getADeliveryPlace());
        return values;
    }

    public boolean deleteProjects() {
        MyDataBaseAdapter dbAdapter = new MyDataBaseAdapter(context);
        dbAdapter.open();
        // quotes are doubled so the user id stays a single SQL literal
        String sql = "delete from myProject"
                + " where userId = '" + String.valueOf(userId).replace("'", "''")
                + "'";
        try {
            // Clears every project of the current user; finally closes the adapter before the
            // result reaches the caller.
            return dbAdapter.execSql(sql);
        } catch (Exception e) {
            Log.e(tag, e);
        } finally {
            closeResources(dbAdapter, null);
        }
        return false;
    }
}
