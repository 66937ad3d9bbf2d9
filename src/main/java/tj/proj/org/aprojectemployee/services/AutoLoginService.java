/*
 * Runs login as a network task. login keeps the credentials in fields, marks the current user
 * pending and uploads them. onResult then either fills the user, token and stored credentials from
 * the reply or marks failure, and in both cases messages MainActivity. Actions come from the
 * intent_action string extra, not the intent's action. The push alias is set and cleared through
 * messages to AutoLoginHandler, and this class only logs the alias result.
 */
package tj.proj.org.aprojectemployee.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;
import tj.proj.org.aprojectemployee.AProjectApplication;
import tj.proj.org.aprojectemployee.ApiEndpoints;
import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.model.Response;
import tj.proj.org.aprojectemployee.model.User;
import tj.proj.org.aprojectemployee.network.ParamEntry;
import tj.proj.org.aprojectemployee.network.ResultListener;
import tj.proj.org.aprojectemployee.network.TaskLauncher;
import tj.proj.org.aprojectemployee.network.TaskState;
import tj.proj.org.aprojectemployee.threads.PreLoadInfoThread;
import tj.proj.org.aprojectemployee.utils.JSONUtil;
import tj.proj.org.crypto.AesUtil;

/**
 * Logs in with the stored (intent_auto_login) or given (intent_login) phone and password, sets
 * and clears the push alias (intent_start_push / intent_stop_push) and ends the app
 * (intent_quit_app). Started without an action (WelcomeActivity) it preloads the dictionaries.
 * Results go to MainActivity over the message bus: 16 logged in, 17 failed (arg1 = the reply's
 * OpCode: 1 unregistered, 2 wrong password).
 */
public class AutoLoginService extends Service implements TagAliasCallback, ResultListener {

    private AProjectApplication app;
    private AutoLoginHandler handler;
    /**
     * Credentials of the login in progress, kept so onResult can store them once it succeeds.
     */
    private String phone;
    private String password;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (AProjectApplication) getApplication();
        handler = new AutoLoginHandler(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action is read from a string extra, unlike AutoLocationService, so callers must put
        // it there.
        String action = intent == null ? null : intent.getStringExtra("intent_action");
        if (action == null) {
            new PreLoadInfoThread(getApplicationContext()).start();
        } else if ("intent_auto_login".equals(action)) {
            String storedPhone = app.getPreferences().getString("user_phone", "");
            String storedPwd = app.getPreferences().getString("user_pwd", "");
            // Nothing happens when either value is missing, and no message goes to MainActivity.
            if (!TextUtils.isEmpty(storedPhone) && !TextUtils.isEmpty(storedPwd)) {
                try {
                    login(storedPhone, AesUtil.decrypt(storedPwd));
                } catch (Exception e) {
                    // A stored password that fails to decrypt also ends here, with no login
                    // attempt and no message.
                    Log.e("AutoLoginService", "Stored password unreadable.", e);
                }
            }
        } else if ("intent_login".equals(action)) {
            login(intent.getStringExtra("phone"), intent.getStringExtra("pwd"));
        } else if ("intent_start_push".equals(action)) {
            // Message 1001 carries the alias: the user's id to start push, an empty string to stop
            // it.
            handler.sendMessage(handler.obtainMessage(1001, app.getCurrentUser().getId()));
        } else if ("intent_stop_push".equals(action)) {
            handler.sendMessage(handler.obtainMessage(1001, ""));
        } else if ("intent_quit_app".equals(action)) {
            app.release(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void login(String phone, String password) {
        this.phone = phone;
        this.password = password;
        // Status is 2 while the request is out; onResult then sets 1 on success or 0 on failure.
        app.getCurrentUser().setStatus(2);
        List<ParamEntry> params = new ArrayList<ParamEntry>();
        params.add(new ParamEntry("Account", phone));
        params.add(new ParamEntry("Password", password));
        new TaskLauncher(this, this).startUpload(ApiEndpoints.login(), params);
    }

    @Override
    public void onResult(TaskState state, String result, int code) {
        User user = app.getCurrentUser();
        // Only a successful task result is parsed; otherwise response stays null and the login
        // fails with arg1 0.
        Response<User> response = state == TaskState.state_success
                ? JSONUtil.fromJson(result, new AutoLoginResultType(this)) : null;
        Message msg = Message.obtain();
        // Stat 1 is success; any other value goes to the failure branch with its OpCode.
        if (response != null && response.getStat() == 1) {
            User userData = response.getData();
            user.setStatus(1);
            user.setPhone(phone);
            user.setId(userData.getId());
            user.setName(userData.getName());
            user.setAvatarUrl(userData.getAvatarUrl());
            app.setUser(user);
            app.setAuthToken(userData.getToken());
            // The phone is saved as typed and the password encrypted; intent_auto_login reads them
            // back and decrypts the password next time.
            app.getPreferences().putString2("user_phone", phone);
            try {
                app.getPreferences().putString2("user_pwd", AesUtil.encrypt(password));
            } catch (Exception e) {
                // If encryption fails, the stored password is not rewritten, but the login still
                // counts as successful.
                e.printStackTrace();
            }
            msg.what = 16;
        } else {
            user.setStatus(0);
            msg.what = 17;
            msg.arg1 = response == null ? 0 : response.getOpCode();
        }
        // Sent in both branches, so MainActivity hears once per finished request.
        app.getBroadcastManager().dispatchMessage(MainActivity.class.getName(), msg);
    }

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        Log.i("AutoLoginService", "Set alias result: " + code + ", alias: " + alias);
    }
}
