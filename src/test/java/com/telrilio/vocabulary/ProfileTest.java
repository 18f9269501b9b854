/*
 * Robolectric tests that drive the profile, account and sharing screens through an AppDriver,
 * finding views by "@id" or by their text, and check each result twice: on screen and in what the
 * server returns through d.call. Each test builds its own driver in start and closes it in end.
 * The helpers near the top stand in for the outside world. answer replies to the latest camera,
 * album or crop request with a one-colour picture, and drag moves wheel pickers with real touch
 * events. centre and orange read pixels back, so pictures can be compared by colour.
 */
package com.telrilio.vocabulary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telrilio.vocabulary.activity.AboutUsActivity;
import com.telrilio.vocabulary.activity.AddFriendsActivity;
import com.telrilio.vocabulary.activity.CompleteInformationActivity;
import com.telrilio.vocabulary.activity.DailyCountActivity;
import com.telrilio.vocabulary.activity.EditNickActivity;
import com.telrilio.vocabulary.activity.EditPasswordActivity;
import com.telrilio.vocabulary.activity.HomeActivity;
import com.telrilio.vocabulary.activity.LoginActivity;
import com.telrilio.vocabulary.activity.PersonInfoActivity;
import com.telrilio.vocabulary.activity.RegisterActivity;
import com.telrilio.vocabulary.activity.RegisterDoneActivity;
import com.telrilio.vocabulary.activity.SelfCenterActivity;
import com.telrilio.vocabulary.activity.SharePhotoActivity;
import com.telrilio.vocabulary.activity.SharedActivity;
import com.telrilio.vocabulary.activity.SignatureActivity;
import com.telrilio.vocabulary.activity.SuggestActivity;
import com.telrilio.vocabulary.activity.VersionUpdateActivity;
import com.telrilio.vocabulary.data.ErrorQuestion;
import com.telrilio.vocabulary.data.PushData;
import com.telrilio.vocabulary.db.dao.ErrorQuestionDao;
import com.telrilio.vocabulary.db.dao.PkNotifyDao;
import com.telrilio.vocabulary.view.TitleBar;
import com.telrilio.vocabulary.wheel.WheelView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Profile and account screens: self center, profile after registering, friends, daily statistics and
 * sharing, feedback, about, version and the word page. Native graphics, so pictures can be looked at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * PHONE is the account the tests sign in as; OTHER is registered by otherUser as a second
     * user, so friend search, likes and friend counts have someone to point at.
     */
    static final String PHONE = "13800000003";
    static final String OTHER = "13900000004";
    AppDriver d;
    /**
     * Userid of the signed-in account, set by openMore or by the test itself, and passed to user()
     * to read that account back from the server.
     */
    int me;

    @Before
    public void start() {
        d = new AppDriver();
    }

    @After
    public void end() {
        d.close();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> user(int userid) {
        // Reads the server's stored copy of the user rather than VocabularyApplication.mUserInfo,
        // so a test can tell a value the app only cached from one it really saved.
        return (Map<String, Object>) d.call("/Api/User/GetUserInfo", "userid", userid).get("userInfo");
    }

    private int otherUser(String nick) {
        // The Register reply is ignored; logging in afterwards is how the new userid is obtained.
        // It is cast through Number so any numeric JSON type converts.
        d.call("/Api/User/Register", "phone", OTHER, "nickname", nick, "password", "pw");
        return ((Number) ((Map<?, ?>) d.call("/Api/User/Login", "phone", OTHER, "password", "pw").get("userInfo"))
                .get("userid")).intValue();
    }

    /** The host's camera, album or crop screen answers the latest request with a picture of one colour. */
    private void answer(int color) throws IOException {
        // Consumes the most recent outgoing request, so each call must follow the click that
        // started it. A camera or album choice followed by a crop needs two calls, answered in the
        // order the screens ask.
        ShadowActivity.IntentForResult req = d.hostIntents.remove(d.hostIntents.size() - 1);
        // A 200x200 picture filled with one colour, so later checks can tell which reply ended up
        // as the avatar.
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        Intent data = new Intent();
        Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file is written when the request names an EXTRA_OUTPUT target, or when it is an
        // ACTION_PICK. A pick has no target, so its picture goes to album.jpg in the cache and is
        // returned as the result's data URI.
        if (out != null || Intent.ACTION_PICK.equals(req.intent.getAction())) {
            File f = out != null ? new File(out.getPath()) : new File(d.app.getCacheDir(), "album.jpg");
            try (OutputStream o = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            data.setData(Uri.fromFile(f));
        }
        // Camera and crop replies also carry the bitmap as the "data" extra, so the screen gets a
        // picture whether it reads the file or the extra. Album picks carry only the URI.
        if (!Intent.ACTION_PICK.equals(req.intent.getAction())) {
            data.putExtra("data", bmp);
        }
        // Delivered to whichever activity is on top as RESULT_OK; settle then runs the upload and
        // UI work the result starts.
        shadowOf(d.top()).receiveResult(req.intent, Activity.RESULT_OK, data);
        d.settle();
    }

    /** Drags a wheel by dy pixels, slowly (no fling), and lets it settle. */
    private void drag(WheelView w, int dy) {
        // All events share down time t. Ten moves come 100 ms apart and the finger rests another
        // second before lifting at t+2000. That pause leaves no speed to fling with, so the wheel
        // stops where the finger did.
        long t = SystemClock.uptimeMillis();
        float x = w.getWidth() / 2f;
        float y = w.getHeight() / 2f;
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each step covers a tenth of dy: with dy = -300, step 3 is at y - 90 and step 10 at y
            // - 300.
            w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        w.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Gives the wheel time to finish snapping to an item before it is read.
        d.advance(1000);
    }

    private static String itemText(WheelView w) {
        // The label of the item at the wheel's current index; it needs the item layout to contain
        // R.id.country_name.
        return ((TextView) w.getItemView(w.getCurrentItem()).findViewById(R.id.country_name)).getText().toString();
    }

    /** Picks the province that a drag of dy lands on and confirms; returns the city shown by the city wheel. */
    private String pickCity(int dy) {
        WheelView province = (WheelView) d.find("@province");
        WheelView city = (WheelView) d.find("@city");
        drag(province, dy);
        // Checks that the label under the province wheel matches R.array.province at the wheel's
        // index, so wheel order and resource order agree.
        String[] names = d.app.getResources().getStringArray(R.array.province);
        assertEquals(names[province.getCurrentItem()], itemText(province));
        // The city is read before confirming because the test only knows which city was picked
        // from what the city wheel showed at that moment.
        String shown = itemText(city);
        d.click("@confirm");
        return shown;
    }

    private static int centre(ImageView v) {
        // Needs the ImageView to hold a BitmapDrawable, otherwise the cast throws.
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Pixels of the figures' colour in the 200x70 box whose bottom left is at (fx*width, fy*height). */
    private static int orange(Bitmap b, double fx, double fy) {
        // A pixel counts when its channels differ from (244, 139, 4) by less than 40 in total. For
        // example (250, 140, 10) gives 6 + 1 + 6 = 13 and counts. The box spans x0 to x0 + 199 and
        // y0 - 70 to y0 - 1, clipped to the bitmap. Fractions rather than pixel positions keep the
        // same spot on bitmaps of any size.
        int n = 0;
        int x0 = (int) (b.getWidth() * fx);
        int y0 = (int) (b.getHeight() * fy);
        for (int x = x0; x < Math.min(b.getWidth(), x0 + 200); x++) {
            for (int y = Math.max(0, y0 - 70); y < y0; y++) {
                int c = b.getPixel(x, y);
                n += Math.abs(Color.red(c) - 244) + Math.abs(Color.green(c) - 139) + Math.abs(Color.blue(c) - 4) < 40 ? 1 : 0;
            }
        }
        return n;
    }

    private void openMore(String item) {
        // Signing in also records me, which later server checks rely on.
        me = d.signIn(PHONE, "小明");
        d.click("@tv_tab_more");
        d.click(item);
    }

    @Test
    public void selfCenterSavesCameraAvatarCityAndGender() throws IOException {
        openMore("@setting_selfcenter");
        assertTrue(d.waitForActivity(SelfCenterActivity.class, 2000));
        assertEquals("小明", d.text("@complete_info_change_nicktext").getText().toString());
        d.click("@complete_info_change_portrait");
        // The camera option; it produces two requests, a photo and then a crop.
        d.click("拍照");
        // The photo comes back blue and the crop red. The red avatar checked after reopening shows
        // that the cropped picture is what gets uploaded and shown.
        answer(Color.BLUE);
        answer(Color.RED);
        // Waits until the app's user carries an uploaded path, then requires the server to hold
        // the same path.
        assertTrue(d.waitFor(() -> VocabularyApplication.mUserInfo.getUserpic().contains("/Files/upload/"), 5000));
        assertEquals(user(me).get("userpic"), VocabularyApplication.mUserInfo.getUserpic());

        d.click("@complete_info_change_province");
        // The test never assumes which city this lands on; it compares against whatever the city
        // wheel showed before confirming.
        String city = pickCity(-300);
        assertTrue(d.waitFor(() -> city.equals(user(me).get("place")), 5000));
        assertEquals(city, d.text("@complete_info_province_text").getText().toString());

        d.click("@female_id");
        // The female button stores gender "1", both in the app's user and on the server.
        assertTrue(d.waitFor(() -> "1".equals(VocabularyApplication.mUserInfo.getGender()), 5000));
        assertEquals("1", user(me).get("gender"));

        // Leaving and reopening the self center proves that city and avatar are reloaded from the
        // saved user, not just left on the old screen.
        d.back();
        d.click("@setting_selfcenter");
        assertEquals(city, d.text("@complete_info_province_text").getText().toString());
        assertTrue(d.waitFor(() -> Color.red(centre((ImageView) d.find("@complete_info_portart"))) > 200, 5000));
    }

    @Test
    public void selfCenterSavesNickSignaturePasswordAndLogsOut() throws Exception {
        openMore("@setting_selfcenter");
        d.click("@complete_info_change_nick");
        d.type("@chg_nickname", "大明");
        d.click("@nickname_sure");
        // The edit screens close after saving, so returning to SelfCenterActivity marks the save
        // as finished.
        assertTrue(d.waitForActivity(SelfCenterActivity.class, 5000));
        assertEquals("大明", d.text("@complete_info_change_nicktext").getText().toString());
        d.click("@signature_layout");
        d.type("@chg_signature", "天天向上");
        d.click("@nicksign_sure");
        assertTrue(d.waitForActivity(SelfCenterActivity.class, 5000));
        assertEquals("天天向上", d.text("@signature_text").getText().toString());
        assertEquals("大明", user(me).get("nick"));
        assertEquals("天天向上", user(me).get("personalsignature"));

        d.click("@complete_info_change_password");
        d.type("@old_password_edit", "pw");
        d.type("@new_password_edit", "pw2");
        d.type("@confirm_password_edit", "pw2");
        d.click("@confirm_password_sure");
        assertTrue(d.waitForActivity(SelfCenterActivity.class, 5000));
        // A server code of 1 for the new password shows the change reached the server.
        assertEquals(1, ((Number) d.call("/Api/User/Login", "phone", PHONE, "password", "pw2").get("code")).intValue());

        // Seeds one error question and one push record so the logout below can be shown to empty
        // both tables.
        ErrorQuestion q = new ErrorQuestion();
        q.setWordid(1);
        q.setWord("apple");
        new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper).create(q);
        PushData p = new com.google.gson.Gson().fromJson("{\"dataid\":5,\"type\":1}", PushData.class);
        PkNotifyDao pushes = new PkNotifyDao(VocabularyApplication.mDataBaseHelper);
        pushes.create(p);
        d.click("@login_out");
        assertTrue(d.waitForActivity(LoginActivity.class, 5000));
        // After logout the login screen is opened with flag 1 and the cached user's id is -1.
        assertEquals(1, d.top().getIntent().getIntExtra("flag", 0));
        assertEquals(-1, VocabularyApplication.mUserInfo.getUserid());
        assertEquals(0, new ErrorQuestionDao(VocabularyApplication.mDataBaseHelper).countOf());
        assertEquals(0, pushes.countOf());
    }

    @Test
    public void completeInformationAfterRegisteringSavesAlbumAvatarNickCityAndGender() throws IOException {
        d.launch(LoginActivity.class, new Intent(d.app, LoginActivity.class));
        d.click("@login_register");
        assertTrue(d.waitForActivity(RegisterActivity.class, 2000));
        d.type("@register_nickname", "小红");
        d.type("@register_username", PHONE);
        d.type("@register_password", "pw");
        d.click("@code_button");
        // The code button's text changes to "重新获取..." once the countdown starts, which means the
        // code was requested. The test then types the code the fake server last issued for PHONE.
        assertTrue(d.waitFor(() -> d.text("@code_button").getText().toString().startsWith("重新获取"), 10000));
        d.type("@code_edit", d.server.lastCode(PHONE));
        d.click("@register_submit");
        assertTrue(d.waitForActivity(RegisterDoneActivity.class, 10000));
        d.click("@register_complete_info");
        assertTrue(d.waitForActivity(CompleteInformationActivity.class, 2000));
        // The new account's id comes from the app's user, since the test registered through the
        // screens rather than d.call.
        me = VocabularyApplication.mUserInfo.getUserid();
        assertEquals("小红", d.text("@complete_change_nicktext").getText().toString());

        d.click("@complete_change_portrait");
        // The album path also produces two requests: the pick, written to album.jpg, and then the
        // crop.
        d.click("从相册选择");
        answer(Color.GREEN);
        answer(Color.GREEN);
        assertTrue(d.waitFor(() -> user(me).get("userpic").toString().contains("/Files/upload/"), 5000));

        d.click("@complete_change_nick");
        d.type("@chg_nickname", "红红");
        d.click("@nickname_sure");
        assertTrue(d.waitForActivity(CompleteInformationActivity.class, 5000));
        assertEquals("红红", d.text("@complete_change_nicktext").getText().toString());

        d.click("@complete_change_province");
        // Drags the other way from the self center test; again only the city shown matters.
        String city = pickCity(300);
        assertEquals(city, d.text("@complete_change_provincetext").getText().toString());
        assertTrue(d.waitFor(() -> city.equals(user(me).get("place")), 5000));

        d.click("@female_com");
        assertTrue(d.waitFor(() -> "1".equals(user(me).get("gender")), 5000));
        assertEquals("红红", user(me).get("nick"));
        // Submitting goes to HomeActivity and keeps the chosen city in the app's user.
        d.click("@complete_submit_btn");
        assertTrue(d.waitForActivity(HomeActivity.class, 2000));
        assertEquals(city, VocabularyApplication.mUserInfo.getPlace());
    }

    @Test
    public void nickSignatureAndPasswordScreensCheckTheirInput() {
        openMore("@setting_selfcenter");
        d.click("@complete_info_change_nick");
        // An empty nickname is refused with a toast and the screen stays open.
        d.click("@nickname_sure");
        assertTrue(d.waitForToast(d.string(R.string.please_input_nick), 1000));
        // A 20-character nickname is refused as too long.
        d.type("@chg_nickname", "12345678901234567890");
        d.click("@nickname_sure");
        assertTrue(d.waitForToast(d.string(R.string.input_nick_too_long), 1000));
        assertEquals(EditNickActivity.class, d.top().getClass());
        d.back();

        d.click("@signature_layout");
        d.click("@nicksign_sure");
        assertTrue(d.waitForToast(d.string(R.string.please_input_sign), 1000));
        // new char[50] holds fifty '\0' characters, and replace turns them into fifty '好', a
        // signature that is too long.
        d.type("@chg_signature", new String(new char[50]).replace('\0', '好'));
        d.click("@nicksign_sure");
        assertTrue(d.waitForToast(d.string(R.string.input_sign_too_long), 1000));
        assertEquals(SignatureActivity.class, d.top().getClass());
        d.back();

        d.click("@complete_info_change_password");
        d.click("@confirm_password_sure");
        assertTrue(d.waitForToast(d.string(R.string.please_input_old_password), 1000));
        // One empty submit raises both the old-password toast and the general please_input toast.
        assertTrue(d.waitForToast(d.string(R.string.please_input), 1000));
        d.type("@old_password_edit", "wrong");
        d.type("@new_password_edit", "a1");
        d.click("@confirm_password_sure");
        // Once the old and new passwords are filled in, the confirmation field is checked next,
        // then whether it equals the new password.
        assertTrue(d.waitForToast(d.string(R.string.please_input_confrim_password), 1000));
        d.type("@confirm_password_edit", "a2");
        d.click("@confirm_password_sure");
        assertTrue(d.waitForToast(d.string(R.string.input_unequal_password), 1000));
        d.type("@confirm_password_edit", "a1");
        d.click("@confirm_password_sure");
        // With valid input the request reaches the server, which rejects the wrong old password.
        // The screen stays open and the original password still logs in.
        assertTrue(d.waitForToast("原密码错误", 5000));
        assertEquals(EditPasswordActivity.class, d.top().getClass());
        assertEquals(1, ((Number) d.call("/Api/User/Login", "phone", PHONE, "password", "pw").get("code")).intValue());
    }

    @Test
    public void searchFindsUsersAndAddFriendStoresTheFriendship() {
        int other = otherUser("阿强");
        // Place and gender of the other user are set on the server, so the person page has known
        // values to show.
        d.call("/Api/User/UpdateUserInfo", "userid", other, "place", "杭州");
        d.call("/Api/User/UpdateUserInfo", "userid", other, "gender", "1");
        openMore("@setting_add_friends");
        assertTrue(d.waitForActivity(AddFriendsActivity.class, 2000));
        d.click("@addfriend_sure");
        assertTrue(d.waitForToast(d.string(R.string.input_phone_or_QQnickname), 1000));
        d.type("@add_input", OTHER);
        d.click("@addfriend_sure");
        // A search by phone lists the user as nick followed by the phone in full-width brackets.
        assertTrue(d.waitFor(() -> d.find("阿强（" + OTHER + "）") != null, 5000));
        d.type("@add_input", "强");
        d.click("@addfriend_sure");
        // Searching by part of the nickname also waits for the progress dialog to close, so the
        // row found belongs to this search and not to the previous list.
        assertTrue(d.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                && d.find("阿强（" + OTHER + "）") != null, 5000));
        d.click("阿强（" + OTHER + "）");
        assertTrue(d.waitForActivity(PersonInfoActivity.class, 2000));
        assertTrue(d.waitFor(() -> "阿强".equals(d.text("@nick").getText().toString()), 5000));
        assertEquals("性别：女", d.text("@gender").getText().toString());
        assertEquals("地点：杭州", d.text("@province").getText().toString());
        assertEquals("PK结果：0胜0负0平", d.text("@pk").getText().toString());
        d.click("@add_friends_button");
        assertTrue(d.waitForToast(d.string(R.string.add_friends_success), 5000));
        // Adding the same friend a second time gets the server's "already friends" message.
        d.click("@add_friends_button");
        assertTrue(d.waitForToast("你们已经是好友了", 5000));
        // The friendship is counted on the added user's side as well, as friendcount 1.
        Map<?, ?> daily = (Map<?, ?>) d.call("/Api/User/GetUserDailyInfo", "userid", other).get("userinfodaily");
        assertEquals(1, ((Number) daily.get("friendcount")).intValue());
    }

    @Test
    public void dailyStatisticsComeFromTheServerAndShareReachesTheSdks() {
        int other = otherUser("阿强");
        me = d.signIn(PHONE, "小明");
        // Server-side setup that fixes every number on the daily screen: a signature, one friend,
        // one like from that friend, and one pass result with passnum 3 and score 18.
        d.call("/Api/User/UpdateUserInfo", "userid", me, "signature", "加油");
        d.call("/Api/User/AddFriend", "userid", me, "friendid", other);
        d.call("/Api/Common/love", "userid", other, "friendid", me);
        d.call("/Api/Throuth/ThrouthResult", "userid", me, "classifyid", 1, "passnum", 3, "score", 18, "levelscore", 90);
        d.click("@daily_count");
        assertTrue(d.waitForActivity(DailyCountActivity.class, 2000));
        assertTrue(d.waitFor(() -> "加油".equals(d.text("@signature_text").getText().toString()), 5000));
        assertEquals("1", d.text("@friends_number").getText().toString());
        assertEquals("1", d.text("@greated_number").getText().toString());
        assertEquals("3", d.text("@all_number").getText().toString());
        assertEquals("18", d.text("@vocabulary_number").getText().toString());
        assertEquals("1", d.text("@daily_numbers").getText().toString());
        assertEquals("18", d.text("@practiced_numbers").getText().toString());
        assertEquals("1", d.text("@study_numbers").getText().toString());

        // Clears what the share classes captured earlier, so each assertion below sees only the
        // request made by its own click.
        WeiboShareSDK.lastRequest = null;
        WXAPIFactory.lastReq = null;
        Tencent.lastBundle = null;
        d.click("@break_share");
        assertTrue(d.waitForActivity(SharedActivity.class, 2000));
        String text = d.text("@shared_content").getText().toString();
        assertTrue(text, text.contains("闯了1关，单词练习量达到18个，连续学习1天"));
        // Compares the share picture with the plain icon_share resource in two boxes. More
        // figure-coloured pixels than the base image at the same relative spots means the
        // statistics were drawn onto it.
        Bitmap picture = ((BitmapDrawable) ((ImageView) d.find("@break_image")).getDrawable()).getBitmap();
        Bitmap base = BitmapFactory.decodeResource(d.app.getResources(), R.drawable.icon_share);
        assertTrue(orange(picture, 0.60, 0.23) > orange(base, 0.60, 0.23));
        assertTrue(orange(picture, 0.63, 0.33) > orange(base, 0.63, 0.33));

        d.click("@share_sina");
        assertEquals(text, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
        assertEquals(picture, WeiboShareSDK.lastRequest.multiMessage.imageObject.bitmap);
        @SuppressWarnings("unchecked")
        ActivityController<SharedActivity> shared = (ActivityController<SharedActivity>) d.stack.get(d.stack.size() - 1);
        shared.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertTrue(d.waitForToast("分享成功", 1000));

        d.click("@share_qqzone");
        assertEquals(text, Tencent.lastBundle.getString("summary"));
        List<String> images = Tencent.lastBundle.getStringArrayList("imageUrl");
        // The image handed to the QQ bundle must be a real, non-empty file path.
        assertTrue(new File(images.get(0)).length() > 0);
        assertTrue(d.waitForToast("分享成功 {\"ret\":0}", 1000));

        d.click("@share_circle");
        assertEquals(text, WXAPIFactory.lastReq.message.description);
        // The WeChat request goes to the timeline scene and carries thumbnail bytes.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
        assertNotNull(WXAPIFactory.lastReq.message.thumbData);
    }

    @Test
    public void sharePhotoShowsTheTwoTotalsGreyLabelOrangeValue() {
        // Both totals are passed as string extras.
        d.launch(SharePhotoActivity.class, new Intent(d.app, SharePhotoActivity.class)
                .putExtra("vocabulary", "120").putExtra("Through", "7"));
        Spanned words = (Spanned) d.text("@vocabulary_text").getText();
        assertEquals("记词总量 120", words.toString());
        assertEquals("闯关总数 7", d.text("@through_text").getText().toString());
        ForegroundColorSpan[] colours = words.getSpans(0, words.length(), ForegroundColorSpan.class);
        // The label gets the first colour span and the value the second.
        assertEquals(0xff7b7c7a, colours[0].getForegroundColor());
        assertEquals(0xffff8b04, colours[1].getForegroundColor());
        // The orange span starts at the value and runs to the end of the text, so it covers
        // exactly "120".
        assertEquals("120", words.subSequence(words.getSpanStart(colours[1]), words.length()).toString());
    }

    @Test
    public void titleBarShowsTheTextOfAStringResource() {
        // The TitleBar is built directly on the application context, with no activity, and the
        // title is set from a resource id.
        TitleBar bar = new TitleBar(d.app);
        bar.setTitleText(R.string.app_name);
        assertEquals(d.string(R.string.app_name), ((TextView) bar.findViewById(R.id.title)).getText().toString());
    }

    /** An album whose pictures have no file path column, as a cloud album's provider. */
    public static class AlbumWithoutPaths extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever URI or projection is asked for, the cursor has a single DISPLAY_NAME column
            // and one row, so no file path can be read from it.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DISPLAY_NAME});
            c.addRow(new Object[] {"a.jpg"});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored; the test only needs queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anAlbumPictureWithoutAFilePathLeavesTheAvatarScreensOpen() {
        Robolectric.setupContentProvider(AlbumWithoutPaths.class, "cloud.album");
        openMore("@setting_selfcenter");
        // CompleteInformationActivity is stacked on the self center, so the loop checks it first
        // and, after back, the self center.
        d.launch(CompleteInformationActivity.class, new Intent(d.app, CompleteInformationActivity.class));
        for (String portrait : new String[] {"@complete_change_portrait", "@complete_info_change_portrait"}) {
            Class<?> screen = d.top().getClass();
            d.click(portrait);
            d.click("从相册选择");
            ShadowActivity.IntentForResult req = d.hostIntents.remove(d.hostIntents.size() - 1);
            // Returns a content URI whose row has no path. The screen must stay open and must not
            // start a crop, so hostIntents stays empty.
            shadowOf(d.top()).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.album/1")));
            d.settle();
            assertEquals(screen, d.top().getClass());
            assertTrue(d.hostIntents.isEmpty());
            d.back();
        }
    }

    @Test
    public void aShareScreenRecreatedDuringItsFetchLeavesTheOldScreenAlone() {
        me = d.signIn(PHONE, "小明");
        // The latch holds background tasks until it is counted down, so the share screen's fetch
        // is started but cannot finish before the recreate.
        CountDownLatch hold = AppDriver.holdTasks();
        SharedActivity old = d.launch(SharedActivity.class, new Intent(d.app, SharedActivity.class).putExtra("shareTag", 2));
        // Recreating replaces the activity. The fetch released afterwards must fill only the new
        // instance, and the old one's content stays empty.
        d.stack.get(d.stack.size() - 1).recreate();
        hold.countDown();
        assertTrue(d.waitFor(() -> d.text("@shared_content").length() > 0, 5000));
        assertEquals("", ((TextView) old.findViewById(R.id.shared_content)).getText().toString());
    }

    @Test
    public void feedbackNeedsATextAndIsStored() {
        openMore("@setting_suggest");
        assertTrue(d.waitForActivity(SuggestActivity.class, 2000));
        d.click("@sugess_sure");
        assertTrue(d.waitForToast(d.string(R.string.suggest_hint), 1000));
        // The surrounding spaces are trimmed: the server stores "userid: text" without them.
        d.type("@suggest_edit", "  希望增加更多词库  ");
        d.click("@sugess_sure");
        assertTrue(d.waitForToast(d.string(R.string.suggest_thanks), 5000));
        // After the thanks toast the screen closes back to HomeActivity.
        assertTrue(d.waitForActivity(HomeActivity.class, 1000));
        assertEquals(me + ": 希望增加更多词库", d.server.feedback().get(0));
    }

    @Test
    public void aboutUsShowsTheServerTextIndented() {
        openMore("@setting_about_us");
        assertTrue(d.waitForActivity(AboutUsActivity.class, 2000));
        assertTrue(d.waitFor(() -> d.text("@aboutus_content").length() > 0, 5000));
        assertEquals("关于我们", d.text("@title1").getText().toString());
        String content = d.text("@aboutus_content").getText().toString();
        // Each paragraph of the server text is indented with two ideographic spaces (U+3000),
        // including paragraphs that follow a newline.
        assertTrue(content, content.startsWith("\u3000\u3000记单词"));
        assertTrue(content, content.contains("\n\u3000\u3000闯关模式"));
    }

    @Test
    public void versionScreenOffersTheNewerVersionOrSaysLatest() {
        openMore("@setting_version_update");
        assertTrue(d.waitForActivity(VersionUpdateActivity.class, 2000));
        // The screen shows the current version as "1.0" and, with the app's default version data,
        // reports a newer one.
        assertEquals("1.0", d.text("@version_current").getText().toString());
        assertEquals("有新版本", d.text("@version_isUpdateAvailable").getText().toString());
        d.click("@version_isUpdateAvailable");
        d.click("确定");
        // After confirming, the last outgoing intent is an ACTION_VIEW of mAPKUrl.
        Intent browser = d.hostIntents.get(d.hostIntents.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(VocabularyApplication.mAPKUrl, browser.getDataString());
        assertTrue(VocabularyApplication.mAPKUrl.endsWith(".apk"));
        d.back();

        // With mVersionCode set to 1, reopening the screen shows the latest-version text and its
        // label can no longer be clicked.
        VocabularyApplication.mVersionCode = 1;
        d.click("@setting_version_update");
        assertEquals("已经是最新版本", d.text("@version_isUpdateAvailable").getText().toString());
        assertFalse(d.find("@version_isUpdateAvailable").isClickable());
    }
}
