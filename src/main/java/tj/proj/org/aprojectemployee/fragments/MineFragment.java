/*
 * Shows the user's account page: a header with avatar, name and phone, a menu list, and a logout
 * footer when logged in. refreshMenu rebuilds the menu and header from the current user's login
 * status. Row taps come back through MenuItemClickListener as menu ids, and onMenuItemSelected
 * opens the matching screen or a confirm dialog. Confirmed dialogs run in ConfirmActionListener,
 * which calls back into logout and refreshMenu.
 */
package tj.proj.org.aprojectemployee.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tj.proj.org.aprojectemployee.R;
import tj.proj.org.aprojectemployee.activitys.map.DownLoadMapActivity;
import tj.proj.org.aprojectemployee.activitys.mine.AboutUsActivity;
import tj.proj.org.aprojectemployee.activitys.mine.AccountSettingActivity;
import tj.proj.org.aprojectemployee.activitys.mine.ChangePwdActivity;
import tj.proj.org.aprojectemployee.activitys.mine.FeedbackActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyFollowActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyProjectActivity;
import tj.proj.org.aprojectemployee.activitys.mine.MyVehicleActivity;
import tj.proj.org.aprojectemployee.adapter.MineFragmentListAdapter;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.uis.dialogs.ConfirmDialog;
import tj.proj.org.aprojectemployee.utils.DateUtil2;
import tj.proj.org.aprojectemployee.utils.PreferencesUtil;
import tj.proj.org.aprojectemployee.views.ImageViewCircle;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private View headerView;
    private View footerView;
    private TextView nameView;
    private TextView phoneView;
    private ListView listView;
    private Button exitButton;
    private MineFragmentListAdapter menuAdapter;
    private ImageViewCircle avatarView;
    /**
     * Each entry maps "text", "icon" and "itemId". Index i matches list position i + 1 because of
     * the header row.
     */
    List<Map<String, Object>> menuItems;

    /**
     * Menu ids 16–24 are what onMenuItemSelected switches on; 0 is reserved for the header row and
     * 22 is not used.
     */
    private final int idFollows = 16;
    private final int idProjects = 17;
    private final int idVehicle = 18;
    private final int idChangePwd = 19;
    private final int idFeedback = 20;
    private final int idClearCache = 21;
    private final int idOfflineMaps = 23;
    private final int idAbout = 24;

    public MineFragment() {
    }

    /**
     * action 0 means logout and action 1 means clear cache in ConfirmActionListener. The last
     * string is passed as the dialog's second button label.
     */
    private void showConfirm(int action, String msg, String okText, String channelText) {
        new ConfirmDialog(getActivity()).showConfirm(msg, okText,
                channelText, new ConfirmActionListener(this, action));
    }

    private void initViews(View container, LayoutInflater inflater) {
        listView = (ListView) container.findViewById(R.id.mine_fragment_listview);

        // The footer holds the logout button. refreshMenu adds it only when a user is logged in.
        footerView = inflater.inflate(R.layout.listview_minefragment_footerview, null);
        exitButton = (Button) footerView.findViewById(R.id.mine_fragment_btn_exit);
        exitButton.setOnClickListener(this);

        TextView title = (TextView) container.findViewById(R.id.common_title);
        title.setText(R.string.main_fragment_mine);

        headerView = inflater.inflate(R.layout.listview_minefragment_headview, null);
        avatarView = (ImageViewCircle) headerView.findViewById(R.id.mine_fragment_user_image);
        nameView = (TextView) headerView.findViewById(R.id.mine_fragment_user_name);
        phoneView = (TextView) headerView.findViewById(R.id.mine_fragment_user_phone);
        // The header must be added before setAdapter, and it takes list position 0, which
        // MenuItemClickListener treats as id 0.
        listView.addHeaderView(headerView);

        menuAdapter = new MineFragmentListAdapter(getActivity());
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new MenuItemClickListener(this));
    }

    /**
     * A negative index appends; any other index inserts at that position, shifting later entries
     * down.
     */
    private void addMenuItem(String text, int iconResId, int itemId, int index) {
        Map<String, Object> item = new HashMap<>();
        item.put("text", text);
        item.put("icon", iconResId);
        item.put("itemId", itemId);
        if (index >= 0) {
            menuItems.add(index, item);
        } else {
            menuItems.add(item);
        }
    }

    /**
     * Starts the screen for a menu id. Ids with no case do nothing.
     */
    final void onMenuItemSelected(int itemId) {
        final User user = app.getCurrentUser();

        switch (itemId) {
            case 0: // user profile
                // Id 0 with a status-0 user opens login, with a status-1 user opens account
                // settings (request 256), and with no user or another status does nothing.
                if (user != null && user.getStatus() == 0) {
                    startLogin();
                    return;
                }
                if (user != null && user.getStatus() == 1) {
                    Intent intent = new Intent(getActivity(), AccountSettingActivity.class);
                    startActivityForResult(intent, 256);
                }
                break;
            case idFollows:
                Intent i_follows = new Intent(getActivity(), MyFollowActivity.class);
                startActivity(i_follows);
                break;
            case idProjects:
                Intent i_projects = new Intent(getActivity(), MyProjectActivity.class);
                startActivity(i_projects);
                break;
            case idVehicle:
                startActivity(new Intent(getActivity(), MyVehicleActivity.class));
                break;
            case idChangePwd:
                Intent i = new Intent(getActivity(), ChangePwdActivity.class);
                // Started for a result so that a successful change (request 257) can log the user
                // out in onActivityResult.
                startActivityForResult(i, 257);
                break;
            case idFeedback:
                Intent i_fb = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(i_fb);
                break;
            case idClearCache:
                showConfirm(1, getString(R.string.mine_dialog_content01),
                        getString(R.string.dialog_btn_sure), getString(R.string.dialog_btn_cancel));
                break;
            case idOfflineMaps:
                Intent i_om = new Intent(getActivity(), DownLoadMapActivity.class);
                startActivity(i_om);
                break;
            case idAbout:
                Intent i_about = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(i_about);
                break;
        }
    }

    /**
     * Appends the four entries shown in every state: feedback, clear cache, offline maps and
     * about. It expects menuItems to have been cleared first.
     */
    private void buildMenu() {
        addMenuItem(getString(R.string.mine_feedback), R.mipmap.my_ico_yj, idFeedback, -1);
        addMenuItem(getString(R.string.mine_clear_cache), R.mipmap.my_ico_hc, idClearCache, -1);
        addMenuItem(getString(R.string.mine_offline_maps), R.mipmap.my_ico_map, idOfflineMaps, -1);
        addMenuItem(getString(R.string.mine_about_us), R.mipmap.my_ico_gy, idAbout, -1);

        // The adapter gets the list itself, so the logged-in inserts that refreshMenu makes
        // afterwards show after notifyDataSetChanged.
        menuAdapter.setItems(menuItems);
    }

    /**
     * Clears the saved password, the current user and the auth token. The screen is not redrawn
     * here, so callers call refreshMenu afterwards.
     */
    final void logout() {
        PreferencesUtil ps = new PreferencesUtil(getActivity());
        ps.putString2("user_pwd", "");
        app.setUser(null);
        app.setAuthToken("");
    }

    @Override
    protected void loadData() {
    }

    /**
     * Rebuilds the whole menu each time, so repeated calls do not duplicate entries. Only status 1
     * counts as logged in; null or any other status gets the logged-out layout.
     */
    public void refreshMenu() {
        final User user = app.getCurrentUser();
        menuItems.clear();
        buildMenu();

        if (user != null && user.getStatus() == 1) { // logged in
            nameView.setText(user.getName());
            phoneView.setText(DateUtil2.formatPhone(user.getPhone()));
            loadImage(user.getAvatarUrl(), avatarView);

            // Removing before adding keeps a single footer when refreshMenu runs more than once
            // while logged in.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);

            // Each item is inserted at index 0, so they end up in reverse order: follows,
            // projects, vehicle, change password, then the four shared items.
            addMenuItem(getString(R.string.mine_modify_password), R.mipmap.my_ico_ma_blue, idChangePwd, 0);
            addMenuItem(getString(R.string.mine_my_vehicle), R.mipmap.my_ico_cl, idVehicle, 0);
            addMenuItem(getString(R.string.mine_my_projects), R.mipmap.my_ico_gc, idProjects, 0);
            addMenuItem(getString(R.string.mine_my_attentions), R.mipmap.my_ico_hz, idFollows, 0);
        } else { // not logged in
            loadImageRes(R.mipmap.user_default_icon, avatarView);
            // Logged out, there is no footer, so the logout button is hidden.
            listView.removeFooterView(footerView);
            nameView.setText(R.string.mine_not_logged_in);
            phoneView.setText(R.string.mine_click_to_login_or_register);
        }

        // Needed because the list was changed in place after setItems.
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; canceled screens leave the page as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Account settings returned OK: the name is set and the menu rebuilt from the
                // current user.
                case 256:
                    User user = app.getCurrentUser();
                    nameView.setText(user.getName());
                    refreshMenu();
                    break;
                case 257:
                    // Password changed: the user is logged out, the page redrawn and login opened.
                    logout();
                    refreshMenu();
                    startLogin(); // start login
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_fragment_btn_exit:
                // Logout needs confirmation; ConfirmActionListener runs it with action 0.
                showConfirm(0, getString(R.string.mine_dialog_content02),
                        getString(R.string.dialog_btn_quite), getString(R.string.dialog_btn_cancel));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView calls refreshMenu, which clears this list.
        menuItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the view is returned for the fragment's container to attach.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initViews(view, inflater);
        // Runs after initViews, because it writes to the header views and the list created there.
        refreshMenu();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
