/*
 * Drives the app's account screens end to end under Robolectric through AppDriver and its
 * ReplacementServer. Every test starts on the login screen and closes the driver afterwards, so no
 * activity, server or database state carries over between tests. The tests cover what the
 * application prepares at start, registration with its nickname and code checks, a code request
 * the server refuses, login with a wrong and a right password, password reset, and switching home
 * tabs. Verification codes are read from the server's record of the last code issued for a phone.
 */
package com.telrilio.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.telrilio.vocabulary.activity.FindPwdActivity;
import com.telrilio.vocabulary.activity.HomeActivity;
import com.telrilio.vocabulary.activity.HomeFragment;
import com.telrilio.vocabulary.activity.LoginActivity;
import com.telrilio.vocabulary.activity.MoreFragment;
import com.telrilio.vocabulary.activity.RankFragment;
import com.telrilio.vocabulary.activity.RegisterActivity;
import com.telrilio.vocabulary.activity.RegisterDoneActivity;
import com.telrilio.vocabulary.common.Settings;
import com.telrilio.vocabulary.db.dao.BackgroundMusicDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The start, registering, logging in, resetting a password and the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The phone number every test registers or logs in with.
     */
    static final String PHONE = "13800000001";
    AppDriver d;

    @Before
    public void start() {
        d = new AppDriver();
        // Each test begins with the login screen launched directly.
        d.launch(LoginActivity.class, new Intent(d.app, LoginActivity.class));
    }

    @After
    public void end() {
        d.close();
    }

    /** Registers PHONE through the register screen and lands on RegisterDoneActivity. */
    static void register(AppDriver d, String phone, String nick, String password) {
        d.click("@login_register");
        assertTrue(d.waitForActivity(RegisterActivity.class, 2000));
        d.type("@register_nickname", nick);
        d.type("@register_username", phone);
        d.type("@register_password", password);
        d.click("@code_button");
        // The code is typed only once the button's label starts with the prefix the app shows
        // after a code request, which is waited for up to 10 s.
        assertTrue(d.waitFor(() -> d.text("@code_button").getText().toString().startsWith("重新获取"), 10000));
        d.type("@code_edit", d.server.lastCode(phone));
        d.click("@register_submit");
        assertTrue(d.waitForActivity(RegisterDoneActivity.class, 10000));
    }

    @Test
    public void startOpensLoginAfterTheApplicationStart() throws Exception {
        assertEquals(LoginActivity.class, d.top().getClass());
        assertNotNull(VocabularyApplication.mDataBaseHelper);
        assertEquals(0, new BackgroundMusicDao(VocabularyApplication.mDataBaseHelper).countOf());
        assertTrue(new File(Settings.DOWNLOAD_MP3_PATH).isDirectory());
        assertEquals(-1, VocabularyApplication.mUserInfo.getUserid());
        assertTrue(d.waitFor(() -> VocabularyApplication.mDiscriminates != null
                && VocabularyApplication.mVersionCode > 0, 10000));
        assertEquals(3, VocabularyApplication.mDiscriminates.size());
    }

    @Test
    public void registerChecksNicknameAndCodeThenStartsLearning() {
        d.click("@login_register");
        d.type("@register_username", PHONE);
        d.type("@register_password", "pw1");
        d.click("@register_submit");
        // The first submit has no nickname and must be rejected with the nickname toast before any
        // code is requested.
        assertTrue(d.waitForToast(d.string(R.string.please_input_nickname), 1000));
        d.type("@register_nickname", "小明");
        d.click("@code_button");
        assertTrue(d.waitFor(() -> d.text("@code_button").getText().toString().startsWith("重新获取"), 10000));
        // Picks whichever of two fixed codes differs from the one the server issued, so this
        // submit is always a wrong code.
        d.type("@code_edit", "000000".equals(d.server.lastCode(PHONE)) ? "111111" : "000000");
        d.click("@register_submit");
        assertTrue(d.waitForToast(d.string(R.string.code_error), 1000));
        d.type("@code_edit", d.server.lastCode(PHONE));
        d.click("@register_submit");
        assertTrue(d.waitForActivity(RegisterDoneActivity.class, 10000));
        // A positive user id shows that registering also signed the user in.
        assertTrue(VocabularyApplication.mUserInfo.getUserid() > 0);
        d.click("@register_start_learn_btn");
        assertTrue(d.waitForActivity(HomeActivity.class, 2000));
    }

    @Test
    public void codeButtonComesBackWhenTheServerRefusesTheCode() {
        // The phone is registered directly on the server first, so the app's later code request
        // for it is refused; the test passes once the code button is enabled again.
        Map<String, Object> reg = new HashMap<>();
        reg.put("action", "Register");
        reg.put("phone", PHONE);
        reg.put("nickname", "x");
        reg.put("password", "pw");
        d.server.call("/Api/User/Register", reg);
        d.click("@login_register");
        d.type("@register_username", PHONE);
        d.click("@code_button");
        assertTrue(d.waitFor(() -> d.find("@code_button").isEnabled(), 10000));
    }

    @Test
    public void loginOpensHomeAndAWrongPasswordShowsTheServerMessage() {
        register(d, PHONE, "小明", "pw1");
        VocabularyApplication.mUserInfo.logout();
        d.launch(LoginActivity.class, new Intent(d.app, LoginActivity.class));
        d.type("@login_username", PHONE);
        d.type("@login_password", "wrong");
        // Reading newToast here marks all earlier toasts as seen, so the wait below passes only on
        // a toast shown after the click.
        d.newToast();
        d.click("@login_btn");
        assertTrue(d.waitFor(() -> d.newToast() != null, 10000));
        // A failed login leaves the login screen on top.
        assertEquals(LoginActivity.class, d.top().getClass());
        d.type("@login_password", "pw1");
        d.click("@login_btn");
        assertTrue(d.waitForActivity(HomeActivity.class, 10000));
        assertEquals(PHONE, VocabularyApplication.mUserInfo.getPhone());
    }

    @Test
    public void resetPasswordReturnsToLoginAndTheNewPasswordWorks() {
        register(d, PHONE, "小明", "pw1");
        VocabularyApplication.mUserInfo.logout();
        d.launch(LoginActivity.class, new Intent(d.app, LoginActivity.class));
        d.click("@forgetPassword");
        assertTrue(d.waitForActivity(FindPwdActivity.class, 2000));
        d.type("@findpwd_username", PHONE);
        d.type("@findpwd_password", "newpw");
        d.click("@code_button");
        assertTrue(d.waitFor(() -> d.text("@code_button").getText().toString().startsWith("重新获取"), 10000));
        d.type("@code_edit", d.server.lastCode(PHONE));
        d.click("@findpwd_submit");
        assertTrue(d.waitForActivity(LoginActivity.class, 10000));
        d.type("@login_username", PHONE);
        d.type("@login_password", "newpw");
        d.click("@login_btn");
        assertTrue(d.waitForActivity(HomeActivity.class, 10000));
    }

    @Test
    public void homeTabsSwitchFragmentsAndFirstBackWarns() {
        register(d, PHONE, "小明", "pw1");
        d.click("@register_start_learn_btn");
        assertTrue(d.waitForActivity(HomeActivity.class, 2000));
        FragmentActivity home = (FragmentActivity) d.top();
        // Fragments are tagged "fragment" plus the tab's view id. visible returns a fragment only
        // while it is visible, so each instanceof check also proves visibility.
        assertTrue(visible(home, "fragment" + R.id.tv_tab_home) instanceof HomeFragment);
        d.click("@tv_tab_rank");
        assertTrue(visible(home, "fragment" + R.id.tv_tab_rank) instanceof RankFragment);
        assertTrue(d.find("@tv_tab_rank").isSelected());
        d.click("@tv_tab_more");
        assertTrue(visible(home, "fragment" + R.id.tv_tab_more) instanceof MoreFragment);
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("fragment" + R.id.tv_tab_rank).isVisible());
        d.back();
        // The first Back on home only shows the exit warning; the activity does not finish.
        assertTrue(d.waitForToast(d.string(R.string.warn_exit_msg), 1000));
        assertFalse(home.isFinishing());
    }

    private static Object visible(FragmentActivity a, String tag) {
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isVisible() ? f : null;
    }
}
