/*
 * Shows a dialog of checkboxes built from choice items, two to a row, with confirm and cancel
 * buttons. setCheckBoxItems builds the rows, checks boxes whose value is in the given list, and
 * tags each box with its value. The dialog then opens through showDefault or showWithLabels.
 * CheckBoxDialogClickListener reports confirm or cancel to the callback and dismisses the dialog.
 * The caller reads the checked labels and values with collectSelection or collectSeparated, which
 * walk the view tree.
 */
package tj.proj.org.aprojectemployee.uis.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.utils.DensityUtil;

/**
 * 
 *<p>Description:自定义序象框</p>
 * 
 */
public class CheckBoxDialog extends Dialog {
	private LinearLayout checkBoxGroup;
	TextView confirmButton;
	TextView cancelButton;
	/**
	 * The listener reads confirmButton, cancelButton and callback, which is why those fields are
	 * package-private.
	 */
	private View.OnClickListener clickListener = new CheckBoxDialogClickListener(this);

	CheckBoxDialogCallback callback;

	public CheckBoxDialog(Context context, CheckBoxDialogCallback listener) {
		super(context, R.style.CheckBoxDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.callback = listener;
		initViews(context);
	}

	private void initViews(Context context) {
		setContentView(R.layout.item_check_dialog);
		setCanceledOnTouchOutside(true);
		checkBoxGroup = (LinearLayout) findViewById(R.id.check_box_group);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		cancelButton = (TextView) findViewById(R.id.btn_cancel);

		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}

	/**
	 * 
	 * Description:
	 * 
	 * @param viewgroup
	 *            需要检测的视图
	 * @param sbNames
	 *            已选中的文本
	 * @param sbIds
	 *            此处一般用来获 取已选中的值
	 * @param spilts
	 *            文本分隔符号
	 * @param spilt2
	 *            值分离符号
	 */
	private void collectChecked(ViewGroup viewgroup, StringBuffer sbNames,
			StringBuffer sbIds, String spilts, String spilt2) {
		// Recurses into child groups because the checkboxes sit inside per-row LinearLayouts, not
		// directly in checkBoxGroup. Each checked box appends its label and then a separator, so
		// both buffers end with a separator.
		for (int i = 0; i < viewgroup.getChildCount(); i++) {
			View view = viewgroup.getChildAt(i);
			if (view instanceof CheckBox) {
				CheckBox cb = (CheckBox) view;
				if (cb.isChecked()) {
					sbNames.append(cb.getText()).append(spilts);
					// The tag is the item value stored in createCheckBoxes, so it is a String.
					sbIds.append(((String) cb.getTag()) + spilt2);
				}
			} else if (view instanceof ViewGroup) {
				collectChecked((ViewGroup) view, sbNames, sbIds, spilts, spilt2);
			}
		}
	}

	private List<CheckBox> createCheckBoxes(List<? extends SingleChoiceDialog.ChoiceItem> items,
			List<String> checkList) {
		List<CheckBox> sCheckBoxs = new ArrayList<>();
		if (items != null) {
			String id;
			CheckBox checkBox;
			for (SingleChoiceDialog.ChoiceItem item : items) {
				checkBox = new CheckBox(getContext());
				id = item.getValue();
				if (checkList != null && checkList.contains(id)) {
					// 设置默认选中
					checkBox.setChecked(true);
				}
				checkBox.setPadding(10, 0, 0, 0);
				checkBox.setText(item.getLabel());
				checkBox.setButtonDrawable(R.drawable.check_box_selector);
				checkBox.setTag(id);
				checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				sCheckBoxs.add(checkBox);
			}
		}
		return sCheckBoxs;
	}
	
	public void showDefault() {
		// Empty labels keep the button texts from the layout.
		showWithLabels("", "");
	}

	/**
	 * 带有按键值的方法
	 * @param okLabel 确定按钮的文本
	 * @param cancelLabel 取消按钮的文本
	 */
	public void showWithLabels(String okLabel, String cancelLabel) {
		if (!TextUtils.isEmpty(okLabel)) {
			confirmButton.setText(okLabel);
		}
		if (!TextUtils.isEmpty(cancelLabel)) {
			cancelButton.setText(cancelLabel);
		}
		show();
	}

	/**
	 * 
	 * <p>
	 * Description:产生界面上checkbox所选中的数据
	 * </p>
	 * 
	 * @param sbTexts
	 *            不能为null
	 * @param sbValues
	 *            不能为null
	 */
	public void collectSelection(StringBuffer sbTexts, StringBuffer sbValues) {
		collectSeparated(sbTexts, sbValues, "," , ",");
	}
	
	public void collectSeparated(StringBuffer sbTexts, StringBuffer sbValues, String spilt,String split2) {
		if (sbTexts == null || sbValues == null) {
			return;
		}
		collectChecked(checkBoxGroup, sbTexts, sbValues, spilt,split2);
		// Drops the last character of each buffer, the trailing separator. With "," and boxes A
		// (value 1) and B (value 2) checked, "A,B," becomes "A,B" and "1,2," becomes "1,2".
		if (sbTexts.length() > 0) {
			sbTexts.delete(sbTexts.length() - 1, sbTexts.length());
			sbValues.delete(sbValues.length() - 1, sbValues.length());
		}
	}

	/**
	 * Description:创建checkbox
	 * 
	 * @param items
	 *            选项列表
	 * @param checkedIds
	 *            选中项,可能为被选中的项的id,此处一般用来设置默认选中改项
	 */
	public void setCheckBoxItems(List<? extends SingleChoiceDialog.ChoiceItem> items, List<String> checkedIds) {
		// Clears earlier rows so that repeated calls replace the grid instead of adding to it.
		checkBoxGroup.removeAllViews();
		if (items == null || items.size() == 0) return;
		if (items != null) {
			int pad = DensityUtil.dpToPx(getContext(), 15);
			// All boxes share these params. Zero width with weight 1 makes the boxes in a row
			// split its width evenly.
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			rowParams.weight = 1;
			rowParams.leftMargin = pad;
			rowParams.topMargin = DensityUtil.dpToPx(getContext(), 3);
			rowParams.bottomMargin = rowParams.topMargin;
			List<CheckBox> checkBoxs = createCheckBoxes(items, checkedIds);
			LinearLayout row = null;
			// 每行放两个
			for (int i = 0; i < checkBoxs.size(); i++) {
				// Starts a new row at each even index. Five items give rows [0,1], [2,3] and [4],
				// and the lone last box takes the whole row.
				if (i % 2 == 0) {
					row = new LinearLayout(getContext());
					checkBoxGroup.addView(row);
				}
				row.addView(checkBoxs.get(i), rowParams);
			}
		}
	}
	
	public interface CheckBoxDialogCallback{
		void onResult(boolean confirm);
	}
}
