/*
 * Shows one article whose id arrives in the intent extra "id". onCreate sets the title and calls
 * loadDetail, which posts the id to the detail endpoint. onResult parses the reply, and on stat 1
 * showInfo fills the title, content and date views. An unparsable reply or any other stat shows a
 * toast. An id of 0 sends no request, so the views stay as laid out.
 */
package tj.proj.org.aprojectemployee.activitys.trendst;

import android.os.Bundle;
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
import tj.proj.org.aprojectemployee.model.Article;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.utils.DateUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;

public class RaidersDetailActivity extends CommonActivity implements ResultListener {

    @ViewInject(R.id.common_title)
    private TextView titleView;

    @ViewInject(R.id.raiders_info_title)
    private TextView infoTitleView;

    @ViewInject(R.id.raiders_info_content)
    private TextView contentView;

    @ViewInject(R.id.raiders_info_time)
    private TextView timeView;

    @OnClick(R.id.common_back_icon)
    public void widgetClick(final View view) {
        switch (view.getId()) {
            case R.id.common_back_icon:
                finish();
                break;
        }
    }


    /**
     * A null article leaves all three views unchanged.
     */
    private void showInfo(Article art){
        if (art != null){
            infoTitleView.setText(art.getTitle());
            contentView.setText(art.getContent());
            // The modify time is preferred; the creation time is used only when the modify time is
            // null or empty, and either one is cut to its date part by DateUtil.getDatePart.
            timeView.setText(TextUtils.isEmpty(art.getModifyTime())?
                    DateUtil.getDatePart(art.getCreationTime()) :
                    DateUtil.getDatePart(art.getModifyTime()));

        }
    }
    private void loadDetail(int articleId) {
        // 0 is the getIntExtra default, so a missing id sends no request.
        if (articleId != 0) {
            TaskLauncher presenter = new TaskLauncher(this, this);
            List<ParamEntry> post = new ArrayList<>();
            post.add(new ParamEntry("Id", String.valueOf(articleId)));
            presenter.startUpload(ApiEndpoints.getRaidersDetail(), post,
                    true, getString(R.string.loading_data));
        }
    }

    @Override
    public void onResult(TaskState taskState, String result, int flag) {
        Log.i(className, result);
        // When handleState returns false, this method shows nothing more.
        if (handleState(taskState, result, true)) {
            Response<Article> response = JSONUtil.fromJson(result, new RaidersDetailTypeToken(this));
            if (response == null) {
                showToast(R.string.failed_to_server);
            } else {
                switch (response.getStat()) {
                    case 1:
                        showInfo(response.getData());
                        break;
                    default:
                        // Any stat other than 1 shows the server's message, or failed_to_server
                        // when that message is empty.
                        showToast(TextUtils.isEmpty(response.getMsg()) ? getString(R.string.failed_to_server) : response.getMsg());
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raiders_info);
        ViewUtils.inject(this);
        titleView.setText(R.string.raidersDetail_title);

        // This is 0 when the extra is absent, and loadDetail then skips the request.
        int articleId = getIntent().getIntExtra("id", 0);
        loadDetail(articleId);
    }
}
