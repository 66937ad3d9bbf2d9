/*
 * Robolectric tests of the account screens: login, fast registration with an SMS code, password
 * retrieval and the user agreement. Each test drives real activities through the inherited host
 * helper. It types into fields, clicks buttons and waits for the expected activity to come to the
 * front. Results are read from three places: toasts, enabled states, the application's preferences
 * and current user, and the verification codes the test server hands out through host.server.
 * Logging in and registering need the server's demo account, phone 13800000000 with password
 * abc12345.
 */
package tj.proj.org.aprojectemployee;

import static org.junit.Assert.*;

import android.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;

import tj.proj.org.aprojectemployee.activitys.MainActivity;
import tj.proj.org.aprojectemployee.activitys.company.CompanyDetailActivity;
import tj.proj.org.aprojectemployee.activitys.login.*;
import tj.proj.org.crypto.AesUtil;

/** Log in, register, retrieve the password, the agreement; from the Mine tab's header. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountLoginTest extends AccountSteps {

    /**
     * Opens tab 3 and taps its first row, which here leads to the login screen, then returns that
     * activity once it is shown.
     */
    UserLoginActivity loginScreen() {
        start(3);
        mineRow(0);
        return host.runUntilShown(UserLoginActivity.class);
    }

    /** Includes the rules: the button waits for an 11-digit phone starting with 1 and a 6 to 20 character password. */
    @Test
    public void logIn() throws Exception {
        // Each of the next three cases breaks exactly one rule while the other field is valid. The
        // phone has 10 digits, then it starts with 2, then the password has 5 characters.
        View button = loginScreen().findViewById(R.id.login_login_btn);
        host.type(R.id.login_phone_input, "1380000000");
        host.type(R.id.login_pwd_input, "abc123");
        assertFalse(button.isEnabled());
        host.type(R.id.login_phone_input, "23800000000");
        assertFalse(button.isEnabled());
        host.type(R.id.login_phone_input, "13800000000");
        host.type(R.id.login_pwd_input, "abc12");
        assertFalse(button.isEnabled());
        // The server's replies come back as toasts that tell a wrong password from an unregistered
        // phone.
        host.login("13800000000", "wrong123");
        assertEquals("密码错误", host.toast("a wrong password"));
        host.login("13911112222", "abc12345");
        assertEquals("该手机号未注册", host.toast("an unknown phone"));
        host.login("13800000000", "abc12345");
        host.runUntilShown(MainActivity.class);
        // The header masks the middle four digits of the phone, so 13800000000 shows as
        // 138****0000.
        host.runUntil("the user in the header", () -> shows("演示用户", "138****0000", "退出登录"), 5000);
        assertEquals("13800000000", app().getPreferences().getString("user_phone", ""));
        // The password is kept in preferences only in encrypted form; decrypting the stored value
        // must give back the typed password.
        assertEquals("abc12345", AesUtil.decrypt(app().getPreferences().getString("user_pwd", "")));
    }

    /** Includes the rules: a resent code replaces the first, a wrong code, a password without digits, two that differ. */
    @Test
    public void register() throws Exception {
        String phone = "13912345678";
        // Following a company while logged out is the entry point here, so after registering the
        // app should return to that company's page.
        OrderingSteps.openCompany(host, "津南").findViewById(R.id.iv_company_attent).performClick();
        host.runUntilShown(UserLoginActivity.class);
        host.click(R.id.login_fast_register);
        host.runUntilShown(FastRegisterActivity.class);
        host.type(R.id.register_phone_input, phone);
        host.click(R.id.register_next_btn);
        MessageValidActivity valid = host.runUntilShown(MessageValidActivity.class);
        String first = host.server.lastVerifyCode(phone);
        View resend = valid.findViewById(R.id.btn_resend_message_code);
        assertFalse(resend.isEnabled());
        host.screenshot("account-register-code");
        // The resend button starts disabled and is waited on for just over a minute of looper time
        // until its countdown enables it.
        host.runUntil("the countdown", resend::isEnabled, 61000);
        host.click(resend);
        settle();
        assertFalse(resend.isEnabled());
        String code = host.server.lastVerifyCode(phone);
        // Types a code that must be wrong. If the resend changed the code, it types the first
        // code, which shows the old code no longer counts. Otherwise it types any four digits
        // unlike the current code, for example "1111" when the code is "0000".
        host.type(R.id.retrieve_message_code_input, !first.equals(code) ? first : code.equals("0000") ? "1111" : "0000");
        host.click(R.id.retrieve_next_btn);
        assertEquals("验证码错误或已过期", host.toast("a wrong code"));
        host.type(R.id.retrieve_message_code_input, code);
        host.click(R.id.retrieve_next_btn);
        host.runUntilShown(SetUserPwdActivity.class);
        // "password" has no digit, so the composition rule is reported even though the two fields
        // also differ.
        host.type(R.id.set_pwd_input, "password");
        host.type(R.id.set_pwd_input_again, "pass1234");
        host.click(R.id.btn_submit);
        assertEquals("请输入字母和数字组成的8~20位密码", host.toast("a password without digits"));
        host.type(R.id.set_pwd_input, "pass1234");
        host.type(R.id.set_pwd_input_again, "pass1243");
        host.click(R.id.btn_submit);
        assertEquals("两次输入的密码不一致", host.toast("the second password differs"));
        host.type(R.id.set_pwd_input_again, "pass1234");
        host.click(R.id.btn_submit);
        // back on the company detail that asked for the login, logged in as the new user
        host.runUntilShown(CompanyDetailActivity.class);
        // A status of 1 marks the current user as logged in. The extra second of looper time then
        // checks that nothing navigates away from the company page.
        host.runUntil("logged in", () -> app().getCurrentUser().getStatus() == 1, 10000);
        host.run(1000);
        assertTrue(host.current() instanceof CompanyDetailActivity);
        assertEquals(phone, app().getCurrentUser().getPhone());
    }

    @Test
    public void retrievePassword() throws Exception {
        String phone = "13800000000";
        loginScreen();
        host.click(R.id.login_find_pwd);
        host.runUntilShown(RetrievePwdActivity.class);
        // Ten digits keep the next button disabled, the same rule as on the login screen.
        host.type(R.id.register_phone_input, "1380000000");
        assertFalse(host.current().findViewById(R.id.register_next_btn).isEnabled());
        host.type(R.id.register_phone_input, phone);
        host.click(R.id.register_next_btn);
        host.runUntilShown(MessageValidActivity.class);
        host.type(R.id.retrieve_message_code_input, host.server.lastVerifyCode(phone));
        host.click(R.id.retrieve_next_btn);
        host.runUntilShown(SetUserPwdActivity.class);
        host.type(R.id.set_pwd_input, "newpass99");
        host.type(R.id.set_pwd_input_again, "newpass99");
        host.click(R.id.btn_submit);
        host.runUntilShown(MainActivity.class);
        host.runUntil("logged in", () -> app().getCurrentUser().getStatus() == 1, 10000);
        host.run(500);
        // logged out, the old password fails and the new one works
        host.click(R.id.mine_fragment_btn_exit);
        // Accepts the logout confirmation dialog.
        confirm();
        host.run(200);
        mineRow(0);
        host.runUntilShown(UserLoginActivity.class);
        // The reset replaced the password on the server, so the old one is refused.
        host.login(phone, "abc12345");
        assertEquals("密码错误", host.toast("the old password"));
        host.login(phone, "newpass99");
        host.runUntilShown(MainActivity.class);
        assertEquals(1, app().getCurrentUser().getStatus());
    }

    @Test
    public void agreement() throws Exception {
        loginScreen();
        host.click(R.id.login_fast_register);
        host.runUntilShown(FastRegisterActivity.class);
        host.type(R.id.register_phone_input, "13912340000");
        // One click unticks the clause, so it must start ticked.
        host.click(R.id.register_accept_clause); // not accepted: the registration stops on the screen
        host.click(R.id.register_next_btn);
        assertEquals("请先阅读并同意用户协议", host.toast("the agreement refused"));
        host.click(R.id.register_clause);
        host.runUntilShown(ProtocolActivity.class);
        // The agreement text is loaded into the protocol screen's content view.
        assertTrue(text(R.id.tv_content).contains("协议的范围"));
        host.click(R.id.iv_close);
        host.runUntilShown(FastRegisterActivity.class);
    }
}
