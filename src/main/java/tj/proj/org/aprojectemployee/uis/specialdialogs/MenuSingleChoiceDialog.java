/*
 * Creates a title-less dialog in the MyDialog style around a layout containing a ListView. It
 * requests the feature before setting the content, lets an outside touch cancel it, and keeps the
 * context and the ListView in fields.
 */
package tj.proj.org.aprojectemployee.uis.specialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;

import tj.proj.org.aprojectemployee.R;

public class MenuSingleChoiceDialog extends Dialog {

    private Context context;
    private ListView listView;

    public MenuSingleChoiceDialog(Context context) {
        super(context, R.style.MyDialog);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_single_choice_dailog_layout);
        this.setCanceledOnTouchOutside(true);

        this.context = context;

        listView = (ListView) findViewById(R.id.listview);
    }

}
