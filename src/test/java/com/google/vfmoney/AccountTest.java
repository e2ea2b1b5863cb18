/*
 * Robolectric tests of the account screens against the stub backend. They cover sign-in from the
 * My tab, refused sign-ins, registration with an SMS code followed by setting a password, password
 * reset, and sign-out. Replies arrive asynchronously, so every step that depends on the server
 * waits with idleUntil for a visible effect: a toast, a button label, or the screen finishing.
 * Stored account values are read back with pref, and the expected ids and tokens come from
 * stubs/backend-data.json.
 */
package com.google.vfmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.vfmoney.activity.ForgetPasswordActivity;
import com.google.vfmoney.activity.LoginActivity;
import com.google.vfmoney.activity.MyActivity;
import com.google.vfmoney.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Sign in, sign up, reset the password, sign out. */
public class AccountTest extends AppTest {

    /** The user leaves the screen while the code's countdown runs (to read the SMS) and comes back. */
    private void countdownGoesOnAfterAPause(ActivityController<? extends Activity> controller) {
        Activity screen = controller.get();
        // Waits until the countdown label is showing before recording it, so the later comparison
        // starts from a running countdown.
        idleUntil(() -> text(screen, R.id.btn_sendsmscode).endsWith("后重新发送"));
        String shown = text(screen, R.id.btn_sendsmscode);
        controller.pause().resume();
        // Passes once the label differs from the recorded one after the resume, so a countdown
        // that froze during the pause would fail the test.
        idleUntil(() -> !text(screen, R.id.btn_sendsmscode).equals(shown));
    }

    @Test
    public void signInStoresTheAccountAndTheMyTabShowsThePhone() {
        ActivityController<MyActivity> my = start(MyActivity.class, null);
        click(my.get(), R.id.tv_login);
        // follow checks that the click started LoginActivity and then launches it with that same
        // intent.
        LoginActivity login = follow(my.get(), LoginActivity.class);
        type(login, R.id.et_phonenumber, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.btn_submit);
        // Finishing happens only on the status 0 path, after the preferences have been committed.
        idleUntil(login::isFinishing);
        assertEquals("token-member-1", pref("USER_TOKEN"));
        assertEquals("1", pref("USER_ID"));
        my.pause().resume();
        // The stored phone is expected to appear in the login label once My has been paused and
        // resumed.
        assertEquals("13800000001", text(my.get(), R.id.tv_login));
    }

    @Test
    public void signInRefusesAWrongPasswordAndAnEmptyPhone() {
        LoginActivity login = launch(LoginActivity.class, null);
        // With both fields empty, the first check fires and no request is sent, so the toast is
        // there at once without idling.
        click(login, R.id.btn_submit);
        assertEquals("手机号码不能为空", toast());
        type(login, R.id.et_phonenumber, "13800000001");
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_submit);
        // For a nonzero status the toast shows the server's msg. No token is written, so pref
        // returns its empty default.
        idleUntil(() -> "手机号或密码错误".equals(toast()));
        assertEquals("", pref("USER_TOKEN"));
    }

    @Test
    public void signUpWithTheSmsCodeThenSetAPasswordThatSignsIn() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.tv_register);
        ActivityController<RegisterActivity> screen = startNext(login, RegisterActivity.class);
        RegisterActivity register = screen.get();
        type(register, R.id.et_phonenumber, "13900000009");
        click(register, R.id.btn_sendsmscode);
        countdownGoesOnAfterAPause(screen);
        // The code is read from the stub backend for this phone.
        type(register, R.id.et_smscode, backend.smsCode("13900000009"));
        click(register, R.id.btn_submit);
        // The submit label changing to "设置密码" marks the step where the code has been accepted and
        // the password field is shown.
        idleUntil(() -> text(register, R.id.btn_submit).equals("设置密码"));
        assertEquals(View.VISIBLE, register.findViewById(R.id.et_password).getVisibility());
        type(register, R.id.et_password, "abc");
        click(register, R.id.btn_submit);
        // The length rule is checked before any request is sent, so the toast is immediate.
        assertEquals("密码长度不能低于6位", toast());
        type(register, R.id.et_password, "abcdef");
        click(register, R.id.btn_submit);
        idleUntil(register::isFinishing);

        LoginActivity again = launch(LoginActivity.class, null);
        type(again, R.id.et_phonenumber, "13900000009");
        type(again, R.id.et_password, "abcdef");
        click(again, R.id.btn_submit);
        idleUntil(again::isFinishing);
        assertEquals("13900000009", pref("PHONE_NUMBER"));
        // The id 5 is the one the stub backend gives the newly registered account.
        assertEquals("5", pref("USER_ID"));
    }

    @Test
    public void signUpRefusesAShortPhoneAndAShortCode() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        // Seven digits fail the 11-digit check before any code is sent.
        type(register, R.id.et_phonenumber, "1390000");
        click(register, R.id.btn_sendsmscode);
        assertEquals("手机号码不能小于11位", toast());
        type(register, R.id.et_phonenumber, "13900000009");
        type(register, R.id.et_smscode, "123");
        click(register, R.id.btn_submit);
        // A three-digit code is refused locally.
        assertEquals("验证码必须时6位纯数字", toast());
    }

    @Test
    public void resetPasswordWithTheCodeStoresANewToken() {
        MyActivity my = launch(MyActivity.class, null);
        click(my, R.id.tv_update_pass);
        ActivityController<ForgetPasswordActivity> screen = startNext(my, ForgetPasswordActivity.class);
        ForgetPasswordActivity forget = screen.get();
        type(forget, R.id.et_phonenumber, "13800000001");
        click(forget, R.id.btn_sendsmscode);
        countdownGoesOnAfterAPause(screen);
        String code = backend.smsCode("13800000001");
        type(forget, R.id.et_password, "newpass1");
        // Chooses a code that always differs from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        type(forget, R.id.et_smscode, code.equals("000000") ? "111111" : "000000");
        click(forget, R.id.btn_submit);
        idleUntil(() -> "验证码错误".equals(toast()));
        type(forget, R.id.et_smscode, code);
        click(forget, R.id.btn_submit);
        idleUntil(forget::isFinishing);
        assertEquals("1", pref("USER_ID"));
        // A reset keeps the same member, so USER_ID stays 1, while the stored token changes from
        // the one in the stub data and is not empty.
        assertNotEquals("token-member-1", pref("USER_TOKEN"));
        assertTrue(pref("USER_TOKEN").length() > 0);
    }

    @Test
    public void signOutClearsThePreferencesAndBringsThePromptBack() {
        // Seeds the preferences directly instead of going through the login screen.
        signIn("1", "token-member-1", "13800000001");
        MyActivity my = launch(MyActivity.class, null);
        assertEquals("13800000001", text(my, R.id.tv_login));
        click(my, R.id.layout_exit);
        // After sign-out both keys read back as empty through pref's default.
        assertEquals("", pref("USER_TOKEN"));
        assertEquals("", pref("PHONE_NUMBER"));
        assertTrue(text(my, R.id.tv_login).startsWith("您还未登陆"));
    }
}
