/*
 * Supplies suggestions to an auto-complete text field from the autoCompletedText table, filtered
 * by a numeric type and by the typed text. The two-argument constructor starts with no cursor and
 * keeps the database helper. setType must be called with a non-zero value before filtering,
 * because runQueryOnBackgroundThread returns null while type is 0. CursorAdapter's filter passes
 * the typed text to runQueryOnBackgroundThread, newView and bindView draw the resulting rows, and
 * convertToString supplies the text put into the field when a row is picked.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.database.MyDataBaseAdapter;

public class AutoCompleteTextAdapter extends CursorAdapter implements Filterable {
	private Context context;
	private MyDataBaseAdapter database;
	private Cursor cursor;
	private int type;

	public AutoCompleteTextAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.context = context;
		this.cursor = c;
	}

	public AutoCompleteTextAdapter(Context context, MyDataBaseAdapter dbHelper) {
		this(context, null, FLAG_REGISTER_CONTENT_OBSERVER);
		this.database = dbHelper;
	}

	/**
	 * Builds the SQL by concatenation. With constraint "ab" and type 3 it yields select * from
	 * autoCompletedText where content like '%ab%' and type='3'. A null or blank constraint drops
	 * the like clause and leaves only where type='3'.
	 */
	private String buildQuery(CharSequence constraint) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ");
		sb.append("autoCompletedText");
		sb.append(" where ");
		if (constraint != null) {
			String selection = constraint.toString().trim();
			if (selection.length() > 0) {
				// escape quotes so user input cannot break out of the literal
				selection = selection.replace("'", "''");
				sb.append("content");
				sb.append(" like ");
				sb.append("'%" + selection + "%'");
				sb.append(" and ");
			}
		}
		// The type condition is appended in every case, so the where clause is never left empty.
		sb.append("type='" + type + "'");
		return sb.toString();
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		if (view != null && cursor != null) {
			// The inflated layout's root must itself be a TextView, as newView also assumes.
			TextView content = (TextView) view;
			content.setText(cursor.getString(cursor
					.getColumnIndex("content")));
		}
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor
				.getColumnIndex("content"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		TextView item = null;
		if (cursor != null) {
			// Inflates with the context stored at construction rather than the one passed in.
			item = (TextView) LayoutInflater.from(this.context).inflate(
					R.layout.auto_complete_text_layout, null);
		}
		return item;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor c;
		if (type == 0) {
			Log.i("AutoCompletedTextCursorAdapter", "please set a type to autocompletedtext.");
			c = null;
		} else {
			String sql = buildQuery(constraint);
			Log.i("AutoCompletedTextCursorAdapter", "sql:>>>" + sql);
			// The query result is also kept in the cursor field, replacing the one given to the
			// constructor.
			cursor = database.rawQuery(sql);
			c = cursor;
		}
		return c;
	}
}
