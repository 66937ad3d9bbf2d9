/*
 * Lists projects with a name, contract marker, creation date, contact, phone and delivery place,
 * and can mark one project as selected. In editable mode each row shows an edit button whose tag
 * holds its ProjectListItem, and ProjectItemClickListener reads that tag to open the detail
 * screen. The selected row is drawn in highlightColor and its tag is cleared, so its view is
 * rebuilt on the next bind. Items can be replaced, prepended, appended or removed, and each change
 * is followed by a redraw.
 */
package tj.proj.org.aprojectemployee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.model.ProjectListItem;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.DateUtil2;

public class ProjectListAdapter extends BaseAdapter{
    /**
     * Stored as the String form of the id and compared with projectItem.getId() through equals. It
     * stays null until setSelectedId is called, so no row is highlighted before then.
     */
    private String selectedId;
    private boolean editable;
    private List<ProjectListItem> items;
    private int highlightColor;
    Context context;
    private View.OnClickListener clickListener = new ProjectItemClickListener(ProjectListAdapter.this);

    public ProjectListAdapter(Context context, List<ProjectListItem> items) {
        this.context = context;
        this.items = items;
        highlightColor = Color.parseColor("#FF31B3E2");
    }

    /**
     * Does not redraw; the new highlight shows on the next getView calls.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = String.valueOf(selectedId);
    }

    public void setItems(List<ProjectListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Inserts at the front, so a new project appears at the top; null items are ignored.
     */
    public void addItem(ProjectListItem item) {
        if(item != null) {
            if(items == null) {
                items = new ArrayList<ProjectListItem>();
            }
            items.add(0, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Read only when a row is inflated, so rows already built keep their old edit state, and no
     * redraw is triggered here.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void addItems(List<ProjectListItem> list) {
        if(items == null) {
            items = new ArrayList<ProjectListItem>();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(ProjectListItem item) {
        if(items != null && item != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProjectViewHolder holder = null;
        // A null tag also forces a fresh row. This is how a row cleared after highlighting is
        // inflated again with the layout's own colours.
        if(convertView == null || convertView.getTag() == null) {
            holder = new ProjectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_myproject_item, null);
            ViewUtils.inject(holder, convertView);
            // Editable rows show the edit button and drop the blank spacer; other rows show the
            // spacer instead.
            if(editable) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(clickListener);
                holder.blankView.setVisibility(View.GONE);
            } else {
                holder.blankView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ProjectViewHolder) convertView.getTag();
        }

        ProjectListItem projectItem = items.get(position);
        // Reset on every bind so the edit button opens the item this row now shows.
        holder.editButton.setTag(projectItem);
        holder.nameView.setText(projectItem.getName());
        // A getIsContract value of 1 shows the contract marker; any other value removes it from
        // the layout with GONE.
        if(projectItem.getIsContract() == 1) {
            holder.contactStatusView.setVisibility(View.VISIBLE);
        } else {
            holder.contactStatusView.setVisibility(View.GONE);
        }
        holder.timeView.setText(DateUtil.getDatePart(projectItem.getCreationTime()));
        holder.contactView.setText(projectItem.getContactPerson());
        holder.contactTelView.setText(DateUtil2.formatPhone(projectItem.getContactTel()));
        holder.addressView.setText(projectItem.getADeliveryPlace());

        // TextUtils.isEmpty covers both null and empty, so no row matches before setSelectedId.
        if(!TextUtils.isEmpty(selectedId) && selectedId.equals(projectItem.getId())) {
            holder.timeView.setTextColor(highlightColor);
            holder.contactView.setTextColor(highlightColor);
            holder.contactTelView.setTextColor(highlightColor);
            holder.addressView.setTextColor(highlightColor);
            holder.nameView.setTextColor(highlightColor);
            holder.editButton.setSelected(true);
            // a highlighted row must not be recycled for other items
            convertView.setTag(null);
        }

        return convertView;
    }

    private class ProjectViewHolder {
        @ViewInject(R.id.listview_myproject_time)
        private TextView timeView;
        @ViewInject(R.id.listview_myproject_iscontact)
        private TextView contactStatusView;
        @ViewInject(R.id.listview_myproject_name)
        private TextView nameView;
        @ViewInject(R.id.listview_myproject_contace)
        private TextView contactView;
        @ViewInject(R.id.listview_myproject_address)
        private TextView addressView;
        @ViewInject(R.id.listview_myproject_contace_tel)
        private TextView contactTelView;
        @ViewInject(R.id.listview_myproject_edit_button)
        private ImageButton editButton;
        @ViewInject(R.id.view_blank)
        private View blankView;
    }
}
