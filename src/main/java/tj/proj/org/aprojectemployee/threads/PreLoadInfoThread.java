/*
 * Fetches the server's dictionary categories on a background thread and stores them through
 * IDictionaryImpl. run calls loadDictionary, which hands a request with a single Type parameter to
 * TaskLauncher and names this thread as the listener. The reply arrives in onResult, which parses
 * the JSON into ApiResponse<Category> and saves the data only when the status is 1. A failed
 * request or an unparsable reply is only logged.
 */
package tj.proj.org.aprojectemployee.threads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.database.impl.IDictionaryImpl;
import tj.proj.org.aprojectemployee.model.ApiResponse;
import tj.proj.org.aprojectemployee.model.Category;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

public class PreLoadInfoThread extends Thread implements  ResultListener{
	private IDictionaryImpl dictionary;
	private Context context;
	public PreLoadInfoThread(Context context) {
		this.context=context;
		dictionary=new IDictionaryImpl(context);
	}

	@Override
	public void run() {

		loadDictionary();
	}
	
	private void loadDictionary(){
		// Passing this as the listener is what routes the server reply back into onResult.
		TaskLauncher task = new TaskLauncher(context,this);
		List<ParamEntry> entries = new ArrayList<>();
		entries.add(new ParamEntry("Type", ""));
		task.startUpload(ApiEndpoints.getDictionaries(), entries);
	}

	@Override
	public void onResult(TaskState state, String resultValue, int tag) {
		if (state == TaskState.state_success) {
			Log.i("PreLoadInfoThread", resultValue);
			// The TypeToken subclass carries the full generic type, so the parsed data list holds
			// Category objects rather than untyped maps.
			ApiResponse<Category> response = JSONUtil.fromJson(resultValue,new PreLoadInfoTypeToken(this));
			if (response != null) {
				// Only status 1 stores data; any other status is dropped without a log entry.
				switch (response.getStat()) {
				case 1:
					dictionary.saveAll(response.getData());
					break;

				default:
					break;
				}
			} else {
				Log.i("PreLoadInfoThread", "获取数据字典失败！");
			}
		} else {
			Log.i("PreLoadInfoThread", "访问服务失败！");
		}
	}

}
