/*
 * Drives the account screens end to end through AppHarness: sign-in on MainActivity, the user's
 * page, registration, password reset and a session the backend no longer knows. MainActivity's
 * startup request sets ServiceController.ON_LINE to true. Tests that go on to sign in wait for
 * that answer and then reset the flag, because with it left true a sign-in click shows the error
 * toast and closes the screen. Shared state runs through the "pwd_save" preferences, which hold
 * the remembered credentials and the session id, and through the backend log, from which smsCode
 * reads the verification codes.
 */
package com.calrevex.checkfood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.calrevex.checkfood.activitys.ForgetPwdActivity;
import com.calrevex.checkfood.activitys.LoginedActivity;
import com.calrevex.checkfood.activitys.MainActivity;
import com.calrevex.checkfood.activitys.RegisterActivity;
import com.calrevex.checkfood.activitys.ResetPwdActivity;
import com.calrevex.checkfood.activitys.ServiceController;

import org.junit.Test;

public class AccountJobsTest extends AppHarness {

    /** MainActivity asks for the remote switch at start; the other jobs begin once it answered. */
    private MainActivity loginScreenBehindSwitch() {
        MainActivity main = start(MainActivity.class);
        // Polls until the startup answer has set the flag, so that resetting it on the next line
        // cannot be undone by an answer that arrives later.
        await(() -> ServiceController.ON_LINE);
        ServiceController.ON_LINE = false;
        return main;
    }

    @Test
    public void signInOpensTheUsersPageAndRemembersThePassword() throws Exception {
        MainActivity main = loginScreenBehindSwitch();
        // Empty fields are refused before any request is made, so the toast can be checked at
        // once, without awaiting.
        click(main, R.id.sigin);
        assertEquals("手机号、密码均不能为空！", toast());

        type(main, R.id.input_id, INSPECTOR);
        type(main, R.id.input_pwd, PASSWORD);
        ((CheckBox) main.findViewById(R.id.rember_pwd)).setChecked(true);
        click(main, R.id.sigin);
        // The next activity is started only after the backend answers on a worker thread. Peeking
        // leaves the intent queued for getNextStartedActivity to take.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("canRZ", false));

        LoginedActivity logined = start(LoginedActivity.class, next);
        // The name is filled in only after LoginedActivity's own request returns, so the test
        // waits for the field to stop being empty.
        await(() -> !text(logined.getWindow().getDecorView(), R.id.user_name).isEmpty());
        assertEquals("王督查", text(screen(logined), R.id.user_name));

        // A new MainActivity reads the remembered values back from storage, so both inputs come up
        // filled.
        MainActivity again = start(MainActivity.class);
        assertEquals(INSPECTOR, text(screen(again), R.id.input_id));
        assertEquals(PASSWORD, text(screen(again), R.id.input_pwd));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        MainActivity main = loginScreenBehindSwitch();
        type(main, R.id.input_id, INSPECTOR);
        type(main, R.id.input_pwd, "wrong");
        click(main, R.id.sigin);
        // This message comes from the server, so the test waits for it, then checks that nothing
        // was started.
        await(() -> "手机号或密码错误".equals(toast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchOffAnswerStopsSignIn() {
        // Unlike the other tests, ON_LINE is left true here, so the click takes the path that
        // shows the error toast and finishes the screen.
        MainActivity main = start(MainActivity.class);
        await(() -> ServiceController.ON_LINE);
        type(main, R.id.input_id, INSPECTOR);
        type(main, R.id.input_pwd, PASSWORD);
        click(main, R.id.sigin);
        assertEquals("程序发生异常，请联系开发人员解决", toast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registerWithTheSentCode() throws Exception {
        String phone = "13900000001";
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.user_name, phone);
        click(register, R.id.get_code);
        await(() -> "验证码已发送".equals(toast()));

        // Chooses a six-digit code that cannot match the one sent: if the log holds 000000, 111111
        // is typed instead.
        type(register, R.id.input_id, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        // The password contains &, +, % and =, which would split or alter a form-encoded body. The
        // login at the end encodes it with Uri.encode and expects code 1, so the backend must hold
        // it intact.
        type(register, R.id.input_pwd, "se&cr+t%1=");
        click(register, R.id.sigin);
        await(() -> "验证码错误".equals(toast()));

        type(register, R.id.input_id, smsCode(phone));
        click(register, R.id.sigin);
        // Success is signalled by this panel becoming visible, not by leaving the screen.
        View window = register.findViewById(R.id.succrss_window);
        await(() -> window.getVisibility() == View.VISIBLE);
        assertEquals("注册成功！！", toast());
        assertEquals(phone, app.getSharedPreferences("pwd_save", 0).getString("user", ""));
        assertEquals("se&cr+t%1=", app.getSharedPreferences("pwd_save", 0).getString("pwd", ""));
        assertEquals(1, post("login", "telephone=" + phone + "&password=" + Uri.encode("se&cr+t%1=")).getInt("code"));
    }

    @Test
    public void aPasswordWithFormCharactersSignsInAndIsForgottenWhenNotRemembered() throws Exception {
        String phone = "13900000005";
        // register concatenates the password into the body as it is, so it is passed already
        // encoded.
        register(phone, Uri.encode("pa&ss+w%rd="));
        // Saving both values as remembered makes the next MainActivity prefill them, which the
        // following assertion checks.
        app.getSharedPreferences("pwd_save", 0).edit().putString("user", phone).putString("pwd", "pa&ss+w%rd=").commit();
        MainActivity main = loginScreenBehindSwitch();
        assertEquals("pa&ss+w%rd=", text(screen(main), R.id.input_pwd));
        ((CheckBox) main.findViewById(R.id.rember_pwd)).setChecked(false);
        click(main, R.id.sigin);
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", text(screen(start(MainActivity.class)), R.id.input_pwd));
    }

    @Test
    public void theUsersPageStaysOpenWhenTheSessionHasExpired() {
        // A session id the backend does not know.
        app.getSharedPreferences("pwd_save", 0).edit().putString("userid", "expired").commit();
        LoginedActivity logined = start(LoginedActivity.class);
        // The failed answer changes nothing that can be awaited, so the looper just runs for a
        // while before the name and the open screen are checked.
        settle();
        assertEquals("", text(screen(logined), R.id.user_name));
        assertTrue(!logined.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        String phone = "13900000002";
        register(phone, "oldpass");
        // smsCode returns the last code logged for a phone, so this registration code lets the
        // wait below recognise when the reset code has been logged.
        String registerCode = smsCode(phone);
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.user_name, phone);
        click(forget, R.id.get_code);
        await(() -> !registerCode.equals(smsCode(phone)));
        type(forget, R.id.input_id, smsCode(phone));
        click(forget, R.id.sigin);
        // Read straight after the click, without running the looper.
        Intent reset = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());

        ResetPwdActivity resetScreen = start(ResetPwdActivity.class, reset);
        click(resetScreen, R.id.sigin);
        // An empty new password is refused before any request is made.
        assertEquals("新密码不能为空！", toast());
        type(resetScreen, R.id.input_pwd, "newpass");
        click(resetScreen, R.id.sigin);
        // The reset screen closes once the backend has accepted the new password.
        await(resetScreen::isFinishing);
        assertEquals(1, post("login", "telephone=" + phone + "&password=newpass").getInt("code"));
        // After the reset, the old password no longer signs in.
        assertNotEquals(1, post("login", "telephone=" + phone + "&password=oldpass").getInt("code"));
    }
}
