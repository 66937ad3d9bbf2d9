/*
 * Shows one inbox message: it takes the message either from the application's temporary data or
 * from the launching Intent, fetches the full record from the server when needed, and fills four
 * text views. loadInboxMessage picks the source and sets openMode, loadMessage sends the request,
 * and onResult parses the reply through MessageTypeToken and calls showMessage. Only a message
 * that came through the Intent is afterwards reported to MainActivity and saved as read.
 */
package tj.proj.org.aprojectemployee.activitys.message;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonActivity;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.database.impl.IMessageImpl;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

/**
 * 消息详情页
 */
public class MessageDetailActivity extends CommonActivity implements ResultListener {
	/**
	 * 标题
	 */
	@ViewInject(R.id.activity_detail_message_title)
	private TextView titleView;
	/**
	 * 内容
	 */
	@ViewInject(R.id.activity_detail_message_content)
	private TextView contentView;
	/**
	 * 发送者
	 */
	@ViewInject(R.id.activity_detail_message_source)
	private TextView sourceView;
	/**
	 * 时间
	 */
	@ViewInject(R.id.activity_detail_message_time)
	private TextView timeView;
	/**
	 * 顶部标题内容
	 */
	@ViewInject(R.id.common_title)
	private TextView commonTitleView;

	/**
	 * 消息对象
	 */
	private InboxMessage message;
	/**
	 * 任务执行加载
	 */
	private TaskLauncher loader;
	/**
	 * 加载方式 0,不需要加载 1,由Intent传入,需要加载 2,消息对象不完整
	 */
	private int openMode;

	/**
	 * 加载消息详情内容
	 */
	private void loadMessage(int messageId) {
		// The launcher is made once and reused, with this activity as both context and result
		// listener.
		if (loader == null) {
			loader = new TaskLauncher(this, this);
		}
		List<ParamEntry> params = new ArrayList<ParamEntry>();
		params.add(new ParamEntry("Id", String.valueOf(messageId)));
		loader.startUpload(ApiEndpoints.getMessageDetail(), params, true, getString(R.string.loading_data));
	}

	/**
	 * 初始化显示加载
	 */
	private void loadInboxMessage() {
		// The temporary slot is checked first; only when it yields nothing is the Intent extra
		// used, and that path sets openMode to 1.
		message = (InboxMessage) application.popTempData("messagefragment_msg_key");
		if (message == null) {
			openMode = 1;
			message = (InboxMessage) getIntent().getSerializableExtra("MessageEntity");
			if (message == null) {
				showToast(R.string.messageDetail_invalid_message);
			} else {
				Log.i(className, "MessageId --->>" + message.getId());
				loadMessage(message.getId());
			}
		} else {
			// A message from the temporary slot without contents is incomplete, so it is fetched
			// again by id with openMode 2; one with contents is shown at once and openMode stays
			// 0.
			if (TextUtils.isEmpty(message.getContents())) {
				openMode = 2;
				loadMessage(message.getId());
			} else {
				showMessage();
			}
		}
	}

	/**
	 * 显示消息详情
	 */
	private void showMessage() {
		titleView.setText(message.getTitle());
		contentView.setText(message.getContents());
		sourceView.setText(message.getFromName());
		// Only the date part of the creation time is shown.
		timeView.setText(DateUtil.getDatePart(message.getCreationTime()));
	}

	@Override
	public void onResult(TaskState state, String result, int requestType) {
		Log.i(className, result);
		// requestType is not checked, since this activity sends only the detail request.
		if (handleState(state, result, true)) {
			Response<InboxMessage> response = JSONUtil.fromJson(result, new MessageTypeToken(this));
			if (response == null) {
				showToast(R.string.messageDetail_unavailable_message);
			} else {
				switch (response.getStat()) {
					case 1:
						// The server copy replaces the local object, so the display and the later
						// steps use its fields.
						message = response.getData();

						showMessage();

						// Only Intent-opened messages notify MainActivity with what 21 and the
						// message id in arg1, then get marked read and written through
						// IMessageImpl; the read flag is set on the server copy before it is
						// saved.
						if (openMode == 1) {
							Message msg = Message.obtain();
							msg.what = 21;
							msg.arg1 = message.getId();
							application.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), msg);

							IMessageImpl ms = new IMessageImpl(this);
							message.setRead(true);
							ms.updateMessage(message, null);
						}

						break;

					default:
						showToast(response.getMsg());
						break;
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		// Injection must run before any view is touched. loadInboxMessage may call showMessage
		// straight away, so it comes last.
		ViewUtils.inject(this);
		commonTitleView.setText(R.string.messageDetail_title);
		loadInboxMessage();
	}

	@OnClick({R.id.common_back_icon})
	public void widgetClick(View view) {
		switch (view.getId()) {
			case R.id.common_back_icon: {
				finish();
				break;
			}
		}
	}
}
