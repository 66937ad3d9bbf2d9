/*
 * A grid dialog of MenuChoiceItems. Mode 1 gives single choice with radio buttons and any other
 * mode gives multiple choice with checkboxes. Each row's button gets a MenuChoiceCheckListener
 * that writes its state back to the item's checked flag and to selectedItems. In single mode that
 * listener also unchecks the previous row and redraws the grid. On confirm,
 * MenuChoiceClickListener reports getCheckedItems, which is built from the items' flags rather
 * than from selectedItems.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tj.proj.org.aprojectemployee.R;

public class MenuChoiceDialog<T> extends Dialog {
    private MenuChoiceAdapter adapter = null;
    private GridView gridView;
    /**
     * Row position in the grid equals the index in this list, which the adapter and the check
     * listener both rely on.
     */
    private List<MenuChoiceItem<T>> items = new ArrayList();
    MenuChoiceCallback<T> callback;
    private Context context;
    TextView confirmButton, cancelButton;
    /**
     * 1 selects single choice; any other value gives checkboxes.
     */
    int selectionMode = 1;
    /**
     * Position of the checked row in single mode, or -1 when none has been checked through the
     * listener.
     */
    int selectionIndex = -1;
    private View.OnClickListener clickListener = new MenuChoiceClickListener(this);

    List<tj.proj.org.aprojectemployee.uis.dialogs.MenuChoiceItem<T>> selectedItems = new ArrayList();

    public MenuChoiceDialog(Context context) {
        this(context, null);
    }

    public MenuChoiceDialog(Context context, int paramInt, MenuChoiceCallback<T> paramMenuChoiceCallback) {
        super(context, R.style.MyDialog);
        // 1 is Window.FEATURE_NO_TITLE. It has to be requested before setContentView, or Android
        // throws.
        requestWindowFeature(1);
        setContentView(R.layout.menu_choice_dailog_layout);
        setCanceledOnTouchOutside(true);
        this.context = context;
        selectionMode = paramInt;
        this.callback = paramMenuChoiceCallback;
        initViews();
    }

    public MenuChoiceDialog(Context context, MenuChoiceCallback<T> paramMenuChoiceCallback) {
        this(context, 1, paramMenuChoiceCallback);
    }

    private void initViews() {
        gridView = ((GridView) findViewById(R.id.gridView));
        confirmButton = ((TextView) findViewById(R.id.btn_confirm));
        cancelButton = ((TextView) findViewById(R.id.btn_cancel));
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        adapter = new MenuChoiceAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Scans every item and keeps the checked ones in list order. It returns a new list each call,
     * which is empty when nothing is checked.
     */
    final List<tj.proj.org.aprojectemployee.uis.dialogs.MenuChoiceItem<T>> getCheckedItems() {
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = items.iterator();
        while (localIterator.hasNext()) {
            MenuChoiceItem localMenuChoiceItem = (MenuChoiceItem) localIterator.next();
            if (localMenuChoiceItem.getChecked()) {
                localArrayList.add(localMenuChoiceItem);
            }
        }
        return localArrayList;
    }

    class MenuChoiceAdapter extends BaseAdapter {
        Handler handler = new Handler();
        // lets the check listener reach the dialog's selected items
        final MenuChoiceDialog<T> dialog = MenuChoiceDialog.this;

        public MenuChoiceAdapter() {
        }

        public MenuChoiceItem<T> getItemAt(int paramInt) {
            return (MenuChoiceItem) items.get(paramInt);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int paramInt) {
            return getItemAt(paramInt);
        }

        @Override
        public long getItemId(int paramInt) {
            return paramInt;
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            MenuChoiceItem localMenuChoiceItem = getItemAt(paramInt);
            Object localObject;
            // Single-mode rows show the item's checked flag, and the check listener keeps one item checked.
            if (selectionMode == 1) {
                // Each call inflates a fresh row and ignores the recycled view, so no old listener
                // stays attached to a reused button.
                localObject = LayoutInflater.from(context).inflate(R.layout.menu_choice_item_single_layout, null);
                RadioButton localRadioButton = (RadioButton) ((View) localObject).findViewById(R.id.radioButton);
                localRadioButton.setText(localMenuChoiceItem.getText());
                // The state is set before the listener is attached, so restoring it does not fire
                // the listener.
                localRadioButton.setChecked(localMenuChoiceItem.checked);
                localRadioButton.setOnCheckedChangeListener(new MenuChoiceCheckListener(this, paramInt, localMenuChoiceItem));
                return (View) localObject;
            }
            localObject = LayoutInflater.from(context).inflate(R.layout.menu_choice_item_multi_layout, null);
            CheckBox localCheckBox = (CheckBox) ((View) localObject).findViewById(R.id.checkBox);
            localCheckBox.setText(localMenuChoiceItem.getText());
            if (localMenuChoiceItem.checked) {
                localCheckBox.setChecked(true);
                // A checked item is added to selectedItems each time its row is drawn. The confirm
                // result comes from getCheckedItems instead.
                selectedItems.add(localMenuChoiceItem);
            } else {
                localCheckBox.setChecked(false);
            }
            localCheckBox.setOnCheckedChangeListener(new MenuChoiceCheckListener(this, paramInt, localMenuChoiceItem));
            return (View) localObject;
        }
    }

    /**
     * The boolean is true on confirm with the checked items, and false on cancel with a null list.
     */
    public interface MenuChoiceCallback<T> {
        void onResult(boolean paramBoolean, List<MenuChoiceItem<T>> items);
    }
}
