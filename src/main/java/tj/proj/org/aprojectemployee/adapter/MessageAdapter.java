/*
 * Lists inbox messages with an unread marker, a type icon and, in edit mode, a checkbox for
 * picking several messages. Selection lives in two places that must stay in step: each message's
 * checked flag and the selectedMessages list. selectAll, setEditMode and the row click handler
 * update both. deleteSelected sends the chosen ids to the server as one comma-joined string. A
 * successful reply makes onResult delete the matching messages from messageDao and from the list,
 * then broadcast the unread count removed. Tapping a row outside edit mode opens the detail screen
 * and, for an unread message, asks the server to mark it read. That reply then updates the
 * message, the DAO and MainActivity. An offline reply on either request clears the user and token
 * and notifies MainActivity. setMessageDao must be called before any successful reply arrives,
 * since both reply paths use messageDao.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.message.MessageDetailActivity;
import tj.proj.org.aprojectemployee.database.impl.IMessageImpl;
import tj.proj.org.aprojectemployee.model.InboxMessage;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.ImageViewCircle;

public class MessageAdapter extends ImageBaseAdapter implements ResultListener {
    private List<InboxMessage> messages;
    private OnSelectionChangedListener selectionListener;
    private boolean editMode;
    private List<InboxMessage> selectedMessages;
    /**
     * Created lazily on the first delete and reused afterwards. The adapter itself receives its
     * replies.
     */
    private TaskLauncher requestHelper;
    private AProjectApplication app;
    private IMessageImpl messageDao;

    public MessageAdapter(Context context, List<InboxMessage> messages) {
        super(context);
        this.app = (AProjectApplication) context.getApplicationContext();
        this.messages = messages;
        selectedMessages = new ArrayList<InboxMessage>();
        initDisplayOptions(R.mipmap.user_default_icon);
    }

    /**
     * Posts the comma-joined ids as the "IdList" parameter. The progress text means "Deleting,
     * please wait...".
     */
    private void deleteMessages(String ids) {
        Log.i("MessageFragment", "ids = " + ids);
        if (requestHelper == null) {
            requestHelper = new TaskLauncher(context, this);
        }
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("IdList", ids));
        requestHelper.startUpload(ApiEndpoints.deleteMessage(), params, true, "正在删除，请稍后...");
    }

    /**
     * Joins the selected ids in selection order with commas. For example, ids 3, 7 and 9 give
     * "3,7,9", a single id 3 gives "3", and an empty selection gives "", which deleteSelected then
     * skips.
     */
    private String buildSelectedIds() {
        int size = selectedMessages.size();
        String ids = "";
        if (size == 0) {
            ids = "";
        } else if (size == 1) {
            ids = String.valueOf(selectedMessages.get(0).getId());
        } else {
            for (int index = 0; index < size; index++) {
                if (index == size - 1) {
                    ids += selectedMessages.get(index).getId();
                } else {
                    ids += selectedMessages.get(index).getId() + ",";
                }
            }
        }
        return ids;
    }

    public void setMessages(List<InboxMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * The position must be between 0 and the current size, or List.add throws.
     */
    public void insertMessage(InboxMessage message, int position) {
        if (messages == null) {
            messages = new ArrayList<InboxMessage>();
        }
        messages.add(position, message);
        notifyDataSetChanged();
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onResult(TaskState taskState, String result, int taskId) {
        // An offline reply logs the user out locally by clearing the user and token. It then sends
        // what=18 with arg1=1 to MainActivity.
        if (taskState == TaskState.state_offline) {
            app.setUser((User) null);
            app.setAuthToken("");
            Message message = Message.obtain();
            message.what = 18;
            message.arg1 = 1;
            app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), message);
        } else if (taskState == TaskState.state_success) {
            // The MessageResultToken keeps the generic type Response<String>, so data comes back
            // as a plain string.
            Response<String> response = JSONUtil.fromJson(result, new MessageResultToken(this));
            // Nothing changes locally unless the reply parses and has a stat of 1.
            if (response != null && response.getStat() == 1) {
                // With opCode 0, each id listed in data is taken out of the selection, so those
                // messages survive the deletion below. For example, if 3, 7 and 9 are selected and
                // data is "7", only 3 and 9 are deleted locally. Other opCodes delete the whole
                // selection.
                if (response.getOpCode() == 0) {
                    // For opCode 0, empty data returns early, so nothing is deleted, broadcast or
                    // redrawn.
                    if (TextUtils.isEmpty(response.getData())) {
                        return;
                    }
                    String[] ids = response.getData().split(",");
                    if (ids == null || ids.length == 0) {
                        return;
                    }
                    for (String id : ids) {
                        // A non-numeric id throws a NumberFormatException out of onResult.
                        int rid = Integer.valueOf(id);
                        for (InboxMessage message : selectedMessages) {
                            if (message.getId() == rid) {
                                // The loop breaks right after removing, so it never iterates on
                                // after changing selectedMessages. Only the first message with
                                // that id is removed.
                                selectedMessages.remove(message);
                                break;
                            }
                        }
                    }
                }

                // Counts the deleted messages that were still unread, so MainActivity can adjust
                // its unread badge by that amount.
                int unreadCount = 0;
                for (InboxMessage message : selectedMessages) {
                    if (!message.isRead()) {
                        unreadCount++;
                    }
                    messageDao.deleteMessage(String.valueOf(message.getId()));
                    // This iterates selectedMessages and removes from messages, so the list being
                    // looped over is never changed. Removal depends on the same objects, or equal
                    // ones, being in both lists.
                    messages.remove(message);
                }
                Message message = Message.obtain();
                // For example, deleting two unread messages and one read one sends arg2 = 2.
                message.what = 22;
                message.arg2 = unreadCount;
                app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), message);
                if (selectionListener != null) {
                    selectionListener.onDataChanged();
                }
                notifyDataSetChanged();
            }
        }
    }

    public void setMessageDao(IMessageImpl messageDao) {
        this.messageDao = messageDao;
    }

    /**
     * The selection list is emptied on every call, even when the mode does not change. Entering
     * edit mode also unchecks every message without redrawing twice. Leaving edit mode keeps the
     * flags, but the checkboxes get hidden.
     */
    public void setEditMode(boolean editMode) {
        selectedMessages.clear();
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode) {
                selectAll(false, false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Passing true puts every message in the selection and checks it. Passing false empties the
     * selection and unchecks every message. A notify of false lets a caller such as setEditMode
     * redraw once itself.
     */
    public void selectAll(boolean select, boolean notify) {
        selectedMessages.clear();
        if (select) {
            for (InboxMessage message : messages) {
                message.setChecked(true);
                selectedMessages.add(message);
            }
        } else {
            for (InboxMessage message : messages) {
                message.setChecked(false);
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void deleteSelected() {
        String ids = buildSelectedIds();
        if (!TextUtils.isEmpty(ids)) {
            deleteMessages(ids);
        }
    }

    /**
     * Only the first message with the id is marked read. The list is redrawn even when no message
     * matches.
     */
    public void markRead(int id) {
        for (InboxMessage message : messages) {
            if (message.getId() == id) {
                message.setRead(true);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void addMessages(List<InboxMessage> messages) {
        if (this.messages == null) {
            this.messages = new ArrayList<InboxMessage>();
        }
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedMessages == null ? 0 : selectedMessages.size();
    }

    @Override
    public int getCount() {
        // messages must be non-null here, unlike insertMessage and addMessages, which create the
        // list when it is missing.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_messagefragment_item, null);
            holder = new MessageViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);

            // The listener is made once per inflated row and registers itself on the row layout in
            // its constructor, so no reference to it is kept here. It reads the row's current
            // position from the readIcon tag, so a reused row acts on whichever message it now
            // shows.
            new MessageItemClickListener(holder.layout, holder.readIcon);

        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        InboxMessage message = messages.get(position);
        holder.titleView.setText(message.getTitle());
        holder.fromView.setText(message.getFromName());
        holder.timeView.setText(message.getCreationTime());
        if (message.isRead()) {
            holder.readIcon.setVisibility(View.GONE);
        } else {
            holder.readIcon.setVisibility(View.VISIBLE);
        }

        String msgType = message.getMessageType();
        // The employee, personal and follows types share one icon. Any other type leaves the
        // avatar as it was, which on a reused row is the previous message's icon.
        if ("sys".equals(msgType)) { //系统消息
            displayResourceImage(R.mipmap.img_remind, holder.avatar);
        } else if ("employee".equals(msgType)) { //员工消息
            displayResourceImage(R.mipmap.img_ico02, holder.avatar);
        } else if ("personal".equals(msgType)) { //个人消息
            displayResourceImage(R.mipmap.img_ico02, holder.avatar);
        } else if ("follows".equals(msgType)) { // 关注消息
            displayResourceImage(R.mipmap.img_ico02, holder.avatar);
        }

        // The click listener reads this tag to find the message behind the row. The checkbox tag
        // is set to match.
        holder.readIcon.setTag(position);
        holder.checkBox.setTag(position);
        // The checkbox is shown only in edit mode and mirrors the message's checked flag. Outside
        // edit mode it is hidden, without touching the flags.
        if (editMode) {
            if (holder.checkBox.getVisibility() == View.GONE) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setChecked(message.isChecked());
        } else {
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class MessageViewHolder {
        @ViewInject(R.id.ly_msg_main)
        private LinearLayout layout;
        @ViewInject(R.id.iv_read)
        private ImageView readIcon;
        @ViewInject(R.id.iv_head)
        private ImageViewCircle avatar;
        @ViewInject(R.id.tv_msg_title)
        private TextView titleView;
        @ViewInject(R.id.tv_msg_from)
        private TextView fromView;
        @ViewInject(R.id.tv_msg_time)
        private TextView timeView;
        @ViewInject(R.id.delete_checkBox)
        private CheckBox checkBox;
    }

    /**
     * Each row gets its own listener with its own TaskLauncher, so the reply to a mark-read
     * request comes back to the listener of the row that was tapped. pendingMessage remembers
     * which message that request was for.
     */
    class MessageItemClickListener implements View.OnClickListener, ResultListener {
        LinearLayout container;
        ImageView imageView;
        TaskLauncher requestor;
        /**
         * The position of the last click, read from the readIcon tag.
         */
        int position;
        InboxMessage pendingMessage;

        public MessageItemClickListener(LinearLayout container, ImageView imageView) {
            this.container = container;
            this.imageView = imageView;
            requestor = new TaskLauncher(context, this);
            container.setOnClickListener(this);
        }

        private void markMessageRead(int messageId) {
            List<ParamEntry> params = new ArrayList<ParamEntry>();
            params.add(new ParamEntry("Id", String.valueOf(messageId)));
            // Task id 16 is what the onResult switch matches on.
            requestor.startUpload(ApiEndpoints.setMessageRead(), params, 16);
        }

        @Override
        public void onResult(TaskState taskState, String result, int taskId) {
            Log.i("MessageFragment", result);
            if (taskState == TaskState.state_offline) {
                app.setUser((User) null);
                app.setAuthToken("");
                Message message = Message.obtain();
                message.what = 18;
                message.arg1 = 1;
                app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), message);
            } else if (taskState == TaskState.state_success) {
                // Parsed with ObjectResultToken so the generic type Response<Object> is kept.
                Response<Object> response = JSONUtil.fromJson(result, new ObjectResultToken(this));
                if ((response != null && response.getStat() == 1)) {
                    Message message = Message.obtain();
                    // The what=21 message is only dispatched in the task-16 case.
                    message.what = 21;
                    switch (taskId) {
                        case 16:
                            // The message saved by the last mark-read click on this row.
                            InboxMessage msg = pendingMessage;
                            // The reply is ignored when no unread message was clicked on this row.
                            if (msg == null) {
                                break;
                            }
                            msg.setRead(true);
                            notifyDataSetChanged();
                            // Persists the read flag, with null passed as the second argument.
                            messageDao.updateMessage(msg, null);
                            app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), message);
                            break;
                    }
                    // The selection listener hears onDataChanged after every successful reply,
                    // whatever the task id.
                    if (selectionListener != null) {
                        selectionListener.onDataChanged();
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            position = (Integer) imageView.getTag();
            if (editMode) {
                // v is the row layout, so the checkbox is found inside it and toggled on screen
                // straight away without a full redraw.
                View viewCheckBox = v.findViewById(R.id.delete_checkBox);
                if (viewCheckBox != null &&
                        viewCheckBox instanceof CheckBox) {
                    CheckBox current = (CheckBox) viewCheckBox;
                    current.setChecked(!current.isChecked());
                }
                InboxMessage message = messages.get(position);
                // This toggles the model flag, which getView later copies back into the checkbox.
                boolean isChecked = !message.isChecked();
                message.setChecked(isChecked);
                if (isChecked) {
                    selectedMessages.add(message);
                    // When the selection reaches the full list size, select-all is reported as on.
                    // For example, with 5 messages and 4 selected, checking the fifth makes the
                    // size 5 and sends true.
                    if (selectedMessages.size() == messages.size()
                            && selectionListener != null) {
                        selectionListener.onSelectAllChanged(true);
                    }
                } else {
                    // The check runs before removal, so dropping out of a full selection reports
                    // false. For example, with 5 of 5 selected, unchecking one sees a size of 5,
                    // sends false, and then the size becomes 4.
                    if (selectedMessages.size() == messages.size()
                            && selectionListener != null) {
                        selectionListener.onSelectAllChanged(false);
                    }
                    selectedMessages.remove(message);
                }
            } else {
                InboxMessage message = messages.get(position);
                if (message != null) {
                    // The message is passed to the detail screen through the application's temp
                    // data under this key, not through the intent.
                    app.putTempData("messagefragment_msg_key", message);
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    context.startActivity(intent);
                    // Only an unread message triggers the server call. pendingMessage is
                    // overwritten by each newer click on the same row.
                    if (!message.isRead()) {
                        pendingMessage = message;
                        markMessageRead(message.getId());
                    }
                }
            }
        }
    }

    /**
     * Lets the owning screen follow the select-all state and learn when messages were removed or
     * marked read.
     */
    public interface OnSelectionChangedListener {
        void onSelectAllChanged(boolean selectAll);

        void onDataChanged();
    }


}
