/*
 * Checks the input rules of the registration, forgotten-password and reset-password screens by
 * filling their view fields directly. click presses a view and drains the main looper so debounced
 * handlers and toasts run. Each step then reads the latest toast text, and whether the activity
 * finished or started the next screen.
 */
package com.cw.phoneclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, forgotten and reset password: their local checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Clicks the view, then lets the click debouncing and the toast run. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerChecksPhoneBeforeCountdownAndRefusesUnequalPasswords() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        // Ten digits: the countdown must refuse them with the 11-digit toast and stay enabled.
        a.mPhoneView.setText("1380013800");
        click(a.mCountdownView);
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(a.mCountdownView.isEnabled());
        a.mPhoneView.setText("13800138000");
        click(a.mCountdownView);
        // With 11 digits the countdown starts, and the button is disabled while it runs.
        assertFalse(a.mCountdownView.isEnabled());

        a.mCodeView.setText("1234");
        a.mPasswordView1.setText("abc123");
        // The passwords differ in their last character, so commit shows the mismatch toast and the
        // screen stays open.
        a.mPasswordView2.setText("abc124");
        click(a.mCommitView);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.mPasswordView2.setText("abc123");
        click(a.mCommitView);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void forgetLeadsToReset() {
        PasswordForgetActivity a = Robolectric.setupActivity(PasswordForgetActivity.class);
        a.mPhoneView.setText("13800138000");
        click(a.mCommitView);
        // A phone number alone is not enough; commit first asks for the code.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        a.mCodeView.setText("1234");
        click(a.mCommitView);
        // With a code, commit starts PasswordResetActivity; the reset screen is then built on its
        // own, without that intent.
        assertEquals(PasswordResetActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        PasswordResetActivity r = Robolectric.setupActivity(PasswordResetActivity.class);
        r.mPasswordView1.setText("abc123");
        r.mPasswordView2.setText("abc123");
        click(r.mCommitView);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
    }
}
