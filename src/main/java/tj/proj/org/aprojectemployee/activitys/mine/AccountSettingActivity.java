/*
 * Lets the current user edit their display name and avatar. onCreate fills the form through
 * createCutImageFile; a picked or shot picture arrives in onPathResult, which shrinks it, shows it
 * and sets avatarChanged. The save button runs initCutImagePath, which sends only what changed: a
 * name-only edit goes to editUser as request type 1, while any avatar change goes to changeAvatar
 * as type 2 with the file and, if edited, the name. onResult tells the two replies apart by that
 * type, updates the cached User and closes with RESULT_OK on success.
 */
package tj.proj.org.aprojectemployee.activitys.mine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.CommonCameraActivity;
import tj.proj.org.aprojectemployee.activitys.image.PictureBrowserActivity;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.uis.dialogs.MenuItem;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.ImageUtil;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.aprojectemployee.views.ImageViewCircle;
import tj.proj.org.aprojectemployee.views.MaxLengthTextWatcher;

/**
 * 账号设置页
 */
public class AccountSettingActivity extends CommonCameraActivity implements ResultListener {
    /**
     * 顶部标题容器
     */
    @ViewInject(R.id.title_bar)
    private View titleBar;
    /**
     * 顶部标题
     */
    @ViewInject(R.id.common_title)
    private TextView titleView;
    /**
     * 头像
     */
    @ViewInject(R.id.activity_setting_user_icon)
    private ImageViewCircle userIcon;
    /**
     * 姓名
     */
    @ViewInject(R.id.activity_setting_true_name)
    private EditText trueNameInput;
    /**
     * 手机号
     */
    @ViewInject(R.id.activity_setting_user_phone)
    private TextView phoneView;

    /**
     * 头像路径
     */
    private String avatarPath;
    /**
     * 输入的姓名
     */
    private String inputName;
    /**
     * 头像的位图
     */
    private Bitmap avatarBitmap;
    /**
     * 头像是否已更改
     */
    private boolean avatarChanged;

    /**
     * 显示当前用户信息
     */
    private void createCutImageFile() {
        // Fills the form from the cached current user; with no user the fields keep their layout
        // values and avatarPath stays null, so no image is loaded.
        User user = application.getCurrentUser();
        if (user != null) {
            trueNameInput.setText(user.getName());
            trueNameInput.setSelection(user.getName().length());
            phoneView.setText(DateUtil2.formatPhone(user.getPhone()));
            avatarPath = user.getAvatarUrl();
        }
        if (!TextUtils.isEmpty(avatarPath))
            loadImage(user.getAvatarUrl(), userIcon);
        // The watcher is given a limit of 20 for the name field.
        trueNameInput.addTextChangedListener(new MaxLengthTextWatcher(20, trueNameInput));
    }

    /**
     * 保存账号信息
     */
    private void initCutImagePath() {
        User user = application.getCurrentUser();
        // The trimmed name is kept in a field because onResult writes it into the cached User
        // after the server accepts it.
        inputName = trueNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(inputName)) {
            showToast(R.string.accountSetting_empty_name);
        } else if (!inputName.equals(user.getName()) || avatarChanged) {
            TaskLauncher taskLauncher = new TaskLauncher(this, this);
            List<ParamEntry> params = new ArrayList<ParamEntry>();
            if (!inputName.equals(user.getName()))
                params.add(new ParamEntry("Name", inputName));
            String message = getString(R.string.accountSetting_tip_saving);

            // The avatar path is sent as a file part; the type-2 request also carries the name
            // when it changed, so one call saves both.
            if (avatarChanged) {
                params.add(new ParamEntry("AvatarImage", avatarPath, ParamEntry.TYPE_FILE));
                taskLauncher.startUpload(ApiEndpoints.changeAvatar(), params, true, message, 2);
            } else {
                taskLauncher.startUpload(ApiEndpoints.editUser(), params, true, message, 1);
            }
        }
    }

    @Override
    public void onResult(TaskState state, String result, int requestType) {
        // When handleState rejects the reply, a failed task shows a fixed server-failure text and
        // any other state shows the result string itself.
        if (!handleState(state, result, false)) {
            if (state == TaskState.state_failed) {
                showMessage(getString(R.string.failed_to_server), titleBar.getBottom());
            } else {
                showMessage(result, titleBar.getBottom());
            }
        } else {
            if (requestType == 2) {
                int start = result.indexOf("http://");
                if (start < 0) start = result.indexOf("https://");
                if (start < 0) {
                    showToast(R.string.accountSetting_tip02);
                } else {
                    int last = result.indexOf("\n", start);
                    // The URL ends at its line break or at its closing quote, whichever comes first.
                    int quote = result.indexOf("\"", start);
                    // For a one-line reply where the URL sits in quotes, no line break is found,
                    // last is -1, and the closing quote's index becomes the end.
                    if (last < 0 || (quote >= 0 && quote < last)) last = quote;
                    String avatarUrl = result.subSequence(start, last).toString();
                    User user = application.getCurrentUser();
                    // The cached User gets the new URL and the entered name, which equals the old
                    // one when the name was not edited.
                    user.setAvatarUrl(avatarUrl);
                    user.setName(inputName);
                    showChoiceDialog(R.mipmap.pop_ico_gou, getString(R.string.accountSetting_tip03), titleBar.getBottom(),
                            Color.parseColor("#7cbd2f"), 229);
                    // The result is set to RESULT_OK before finishing, on both the avatar and the
                    // name-only success path.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                // Name-only edits return a JSON Response, parsed through AccountSettingTypeToken;
                // stat 1 is success and any other stat shows the server's message.
                Response response = JSONUtil.fromJson(result, new AccountSettingTypeToken(this));
                if (response == null) {
                    showMessage(getString(R.string.accountSetting_tip02), titleBar.getBottom());
                } else {
                    switch (response.getStat()) {
                        case 1: {
                            User user = application.getCurrentUser();
                            if (user != null) {
                                showChoiceDialog(R.mipmap.pop_ico_gou, getString(R.string.accountSetting_tip03), titleBar.getBottom(),
                                        Color.parseColor("#7cbd2f"), 229);
                                user.setName(inputName);
                            }
                            setResult(Activity.RESULT_OK);
                            finish();
                            break;
                        }
                        default:
                            showMessage(response.getMsg(), titleBar.getBottom());
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onPathResult(String path) {
        // An empty path means no picture came back, so the previous avatar and avatarChanged stay
        // as they were.
        if (!DateUtil2.isEmpty(path)) {
            // The picture is compressed with the same path as source and target and limits of 200
            // and 200, then decoded and shown.
            ImageUtil.compressImage(path, path, 200, 200);
            avatarBitmap = BitmapFactory.decodeFile(path);
            userIcon.setImageBitmap(avatarBitmap);
            this.avatarPath = path;
            avatarChanged = true;
        } else {
            showMessage(getString(R.string.accountSetting_tip01), titleBar.getBottom());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        ViewUtils.inject(this);
        createCutImageFile();

        titleView.setText(R.string.mine_my_account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The decoded avatar bitmap is recycled here because this class created it; the guard
        // skips it when nothing was picked.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

    @OnClick({R.id.common_back_icon, R.id.activity_setting_user_icon,
            R.id.activity_setting_btn_save, R.id.ly_head})
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.common_back_icon: {
                finish();
                break;
            }
            // Tapping the header area hides the keyboard and takes focus off the name field.
            case R.id.ly_head: {
                hideKeyboard(view);
                trueNameInput.clearFocus();
                break;
            }
            case R.id.activity_setting_user_icon: {
                hideKeyboard(view);
                // pictureList is rebuilt on each tap so it holds just the current avatarPath
                // before the three-item pick menu opens.
                if (pictureList == null) {
                    pictureList = new ArrayList<PictureBrowserActivity.PictureInfo>();
                } else {
                    pictureList.clear();
                }
                pictureList.add(new PictureBrowserActivity.PictureInfo(avatarPath));
                showPickDialog(new MenuItem[]{
                        new MenuItem(0, getString(R.string.accountSetting_camera)),
                        new MenuItem(1, getString(R.string.accountSetting_local_album)),
                        new MenuItem(2, getString(R.string.accountSetting_browser_photo))
                }, true);
                break;
            }
            case R.id.activity_setting_btn_save: {
                initCutImagePath();
                break;
            }
        }
    }
}
