/*
 * Builds a title-less choice dialog whose items setChoices inflates two per row into
 * checkBoxGroup. Each cell layout carries its ChoiceItem as tag and shares one ItemClickListener.
 * Each radio ImageView is tagged with the item's value, so setSelectedTag and the click listener
 * find it by value. A tap marks the cell, then a ChoiceCommitRunnable posted on handler reports
 * the item to listener and dismisses the dialog. ItemClickListener and ChoiceCommitRunnable read
 * the package-private fields. The constructor runs init first, and setChoices and setSelectedTag
 * both depend on the checkBoxGroup it looks up.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tj.proj.org.aprojectemployee.R;

/**
 * 提供单选项方式的选择窗口。
 * <p/>
 * 构造器需要一个 {@link tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog.OnItemCheckedListener} 实例对象作为参数，
 * 通过它可以接受用户选中某项的结果值。
 * <p/>
 * 该窗口可以通过 {@link #setChoices(java.util.List, String)} 方法设置候选列表数据，
 * 并可以在渲染时指定预选列表中的某个选项。该选择列表采用双列排列方式，每个选项的数据对象需要实现 {@link tj.proj.org.aprojectemployee.uis.dialogs.SingleChoiceDialog.ChoiceItem} 接口类，
 * 规定了作为选择项需要包含的显示文字以及结果值。
 */
public class SingleChoiceDialog extends Dialog {
    /**
     * Value of the preselected item, compared with the radio ImageView tags. ItemClickListener
     * uses it to find the previously selected radio. setSelectedTag never stores null, but
     * setChoices stores its argument unchanged.
     */
    String selectedTag;
    /**
     * Container holding one inflated two-column row per pair of items. It is looked up in init.
     */
    LinearLayout checkBoxGroup;
    /**
     * Receives the chosen item from ChoiceCommitRunnable, always with isChecked true.
     */
    OnItemCheckedListener listener;
    /**
     * Bound to the looper of the thread that constructs the dialog; used only to post the delayed
     * commit.
     */
    Handler handler = new Handler();

    /**
     * One listener instance shared by every cell that setChoices creates.
     */
    private View.OnClickListener itemClickListener = new ItemClickListener(this);
    /**
     * Needed by setChoices to obtain a LayoutInflater.
     */
    private Context context;

    /**
     * 为在渲染时的候选选项提供数据实体接口。
     */
    public interface ChoiceItem {
        String getValue();

        String getLabel();
    }

    /**
     * 提交选择项的结果。
     */
    public interface OnItemCheckedListener {
        void onItemChecked(ChoiceItem item, boolean isChecked);
    }

    /**
     * 构造与该选择窗口关联的结果监听器。
     *
     * @param context  当前的上下文环境
     * @param listener 指定的结果提交监听器
     */
    public SingleChoiceDialog(Context context, OnItemCheckedListener listener) {
        this(context, "", "", listener);
        this.context = context;
    }

    /**
     * 构造与该选择窗口关联的结果监听器。
     *
     * @param context  当前的上下文环境
     * @param title    指定的选择窗口标题
     * @param message  窗口标题下的文字
     * @param listener 指定的结果提交监听器
     */
    public SingleChoiceDialog(Context context, String title, String message
            , OnItemCheckedListener listener) {
        // The window feature request below has to happen before init sets the content view,
        // because Android rejects feature requests once content has been added.
        super(context, R.style.MyDialog);
        this.context = context;
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;

        // 初始化界面
        init(context, title, message);
    }

    /**
     * Sets the layout and lets an outside touch cancel the dialog. It also looks up checkBoxGroup,
     * which setChoices and setSelectedTag dereference.
     */
    private void init(Context context, String title, String message) {
        setContentView(R.layout.single_check_dialog_layout);
        this.setCanceledOnTouchOutside(true);
        checkBoxGroup = (LinearLayout) findViewById(R.id.check_box_group);
    }

    // --------
    // 私有功能
    // --------
    private void updateSelectionState(ViewGroup parent) {
        // Walks the view tree depth first. Each ImageView whose tag equals selectedTag is selected
        // and its direct parent is disabled, so a tap there has no effect. Every other ImageView
        // is cleared and its parent re-enabled.
        for (int i = 0, len = parent.getChildCount(); i < len; i++) {
            View view = parent.getChildAt(i);

            if (view instanceof ViewGroup) {
                updateSelectionState((ViewGroup) view);
            } else if (view instanceof ImageView) {
                // selectedTag must be non-null here; setSelectedTag guarantees that before calling
                // this method.
                if (selectedTag.equals(view.getTag())) {
                    view.setSelected(true);
                    parent.setEnabled(false);
                } else {
                    view.setSelected(false);
                    parent.setEnabled(true);
                }
            }
        }
    }

    // --------------
    // Public methods
    // --------------

    /**
     * 显示该选择窗口,作为输入对话框供用户选择信息。
     */
    public void showDialog() {
        show();
    }

    /**
     * 设置选择列表中当前被选择的项。
     *
     * @param tag 指定当前已被选择的项的{@link ChoiceItem }的 value 值
     */
    public void setSelectedTag(String tag) {
        // A null tag becomes an empty string so the equals call in updateSelectionState cannot
        // fail. An empty string matches no tagged radio, so everything is cleared.
        selectedTag = (tag == null) ? "" : tag;
        updateSelectionState(checkBoxGroup);
    }

    /**
     * 设置当前的选择列表，允许用户在创建窗口对象实例后重复地设定新的选择列表数据。
     *
     * @param items       指定作为选择列表的数据项(要求是 {@link ChoiceItem} 的实现)
     * @param selectedTag 指定已被选择的项的 {@link ChoiceItem }的 value 值
     */
    public void setChoices(List<? extends ChoiceItem> items, String selectedTag) {
        // 移除原有的选择列表控件
        checkBoxGroup.removeAllViews();

        // 根据新的数据重新构造选择列表控件
        if (items == null || items.size() == 0) {
            // With no items the old rows are still removed, leaving an empty group, and
            // selectedTag keeps its previous value.
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // May be null. Every comparison calls equals on the item's value, so a null tag matches
        // nothing, while each item must return a non-null getValue.
        this.selectedTag = selectedTag;
        // 每行两列，奇数个选项时最后一行只有左列
        for (int size = items.size(), i = 0, p = 0, count = (size + 1) / 2; i < count; i++, p++) {
            // For example, size 5 gives count 3. p always equals i, so the rows take indices 0 and
            // 1, 2 and 3, and 4 alone.
            View group = inflater.inflate(R.layout.menu_single_choice_layout, null);

            // 搜索双列参数的控件节点并输入值
            LinearLayout ly_left = ((LinearLayout) group.findViewById(R.id.ly_radio_f));
            ImageView radio_left = (ImageView) group.findViewById(R.id.radio_f);
            TextView label_left = (TextView) group.findViewById(R.id.label_f);
            LinearLayout ly_right = ((LinearLayout) group.findViewById(R.id.ly_radio_s));
            ImageView radio_right = (ImageView) group.findViewById(R.id.radio_s);
            TextView label_right = (TextView) group.findViewById(R.id.label_s);
            int idx = p * 2;

            // 取模式化的列表参数
            ChoiceItem item = items.get(idx);
            // The radio carries the value, which updateSelectionState and ItemClickListener's
            // findViewWithTag look up.
            radio_left.setTag(item.getValue());
            label_left.setText(item.getLabel());
            if (item.getValue().equals(selectedTag)) {
                radio_left.setSelected(true);
                // Disabling the preselected cell means tapping it again triggers no click.
                ly_left.setEnabled(false);
            } else {
                radio_left.setSelected(false);
            }
            // The cell carries the whole item, which ChoiceCommitRunnable reads back after a tap.
            ly_left.setTag(item);
            ly_left.setOnClickListener(itemClickListener);

            if (idx + 1 >= size) {
                // INVISIBLE rather than GONE keeps the empty right cell's space, so a lone left
                // item keeps the same column width as the rows above.
                ly_right.setVisibility(View.INVISIBLE);
            } else {
                item = items.get(idx + 1);
                label_right.setText(item.getLabel());
                if (item.getValue().equals(selectedTag)) {
                    radio_right.setSelected(true);
                    ly_right.setEnabled(false);
                } else {
                    radio_right.setSelected(false);
                }
                radio_right.setTag(item.getValue());
                ly_right.setTag(item);
                ly_right.setOnClickListener(itemClickListener);
            }
            checkBoxGroup.addView(group);
        }
    }

}
