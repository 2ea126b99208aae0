/*
 * Exercises the Me tab and the profile screen it opens, end to end in Robolectric, from a real
 * login through AccountTestSupport to the screens that each row or button starts. Most tests go
 * through openMeTab, which logs in as "13900002111" named "Mia" and waits for that name on the Me
 * tab, and openProfile, which then taps the header card. The field main holds the logged-in
 * MainActivity between these steps. A screen started for a result is built by hand from the
 * captured intent, and its result is handed back with receiveResult, so each hand-off is checked
 * in both directions. Permission replies go through answer, which imitates the system's reply.
 */
package com.selrilia.dabao.app.main.me.myinfo;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.AccountTestSupport;
import com.selrilia.dabao.app.common.account.bind.BindPhoneActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.common.picture.detail.PictureDetailActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.me.MyCenterFragment;
import com.selrilia.dabao.app.main.me.mysetting.MySettingActivity;
import com.selrilia.dabao.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.selrilia.dabao.app.main.me.myinfo.changealias.ChangeAliasActivity;
import com.selrilia.dabao.app.main.me.myinfo.changepwd.ChangePwdActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.nextStarted;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen from the Me tab and what it opens; the Me tab's storage permission (9001). */
@RunWith(RobolectricTestRunner.class)
public class MeProfileTest {

    /**
     * Both storage permissions, granted together by grantStorage and answered together for request
     * 9001.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set by openMeTab, or by a test that logs in by itself. The helpers and tests read it after
     * the login.
     */
    private MainActivity main;

    /** Logs in at the login screen and opens the Me tab with the user's record. */
    private void openMeTab() throws Exception {
        // Marks external storage as mounted before any screen starts, so the storage paths used by
        // the camera and export tests count as available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        LoginActivity login = AccountTestSupport.startAtLogin();
        MainTestSupport.createAccount("13900002111", "Mia");
        main = AccountTestSupport.logIn(login, "13900002111", MainTestSupport.PASSWORD);
        main.findViewById(R.id.main_tab_3).performClick();
        // The Me tab fills in the user's record after it opens, so the helper polls until the
        // nickname reads "Mia" before any test uses the tab.
        waitFor("own record on the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Mia".equals(text(main, R.id.nickname_id));
            }
        });
    }

    private MyInfoActivity openProfile() throws Exception {
        openMeTab();
        // The header card at the top of the Me tab is what opens the profile screen.
        main.findViewById(R.id.top_content_layout).performClick();
        return follow(MyInfoActivity.class);
    }

    private void grantStorage() {
        // Grants at the application's shadow, so later permission checks see both as held. Any
        // reply to a system dialog is still delivered separately with answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** The user's answer to the system's permission dialog, handed back as the system does. */
    private static void answer(android.app.Activity activity, int code, String[] permissions, int result) {
        // Every permission gets the same result. For example, STORAGE with PERMISSION_DENIED gives
        // {-1, -1}, so a mixed reply cannot be expressed.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, result);
        // Packs the names and results under the extra keys that the framework's permission-result
        // dispatch reads.
        android.content.Intent data = new android.content.Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchRequestPermissionsResult is not public, so it is called by reflection. It hands
        // the reply to the activity's result handling as a real system reply would.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, activity, "dispatchRequestPermissionsResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, code),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Intent.class, data));
    }

    @Test
    public void meTabLoadsTheAvatarOnlyOnceStorageIsGranted() throws Exception {
        LoginActivity login = AccountTestSupport.startAtLogin();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MainTestSupport.createAccount("13900002111", "Mia");
        main = AccountTestSupport.logIn(login, "13900002111", MainTestSupport.PASSWORD);
        // the main screen's own request, answered first
        answer(main, 1002, shadowOf(main).getLastRequestedPermission().requestedPermissions, PackageManager.PERMISSION_DENIED);
        // The main screen's request has already been answered, so the Me tab's request can become
        // the last one recorded, which the 9001 check below relies on.
        main.findViewById(R.id.main_tab_3).performClick();
        waitFor("own record on the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Mia".equals(text(main, R.id.nickname_id));
            }
        });
        // Opening the Me tab asks for storage with request code 9001.
        assertEquals(9001, shadowOf(main).getLastRequestedPermission().requestCode);
        ImageView photo = (ImageView) main.findViewById(R.id.photo_id);
        assertNull(photo.getTag(R.id.image_cache_key));
        // A denial only shows the permission_is_deny toast. The tag still being null shows that
        // the avatar was not loaded.
        answer(main, 9001, STORAGE, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.permission_is_deny), ShadowToast.getTextOfLatestToast());
        assertNull(photo.getTag(R.id.image_cache_key));
        // The grant is recorded before the reply is delivered, so any permission check made while
        // the reply is handled already sees it.
        grantStorage();
        answer(main, 9001, STORAGE, PackageManager.PERMISSION_GRANTED);
        assertEquals(MyCenterFragment.class.getName(), photo.getTag(R.id.image_cache_key));
    }

    /** Six quick taps on the title flip the debug flag; the fifth About tap exports the databases. */
    @Test
    public void hiddenTogglesOnTheMeTab() throws Exception {
        openMeTab();
        View me = null;
        // Finds the Me tab fragment's view among the main screen's fragments. The title and menu
        // below are looked up in that view rather than in the whole activity.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyCenterFragment) me = f.getView();
        }
        // Constant.DEBUG is static state shared by every test in the process, so the test compares
        // against its value at the start instead of a fixed true or false.
        boolean debug = Constant.DEBUG;
        // Five quick taps leave the flag unchanged. The sixth flips it, so the toggle fires on the
        // sixth tap and not before.
        for (int i = 0; i < 5; i++) me.findViewById(R.id.header_title_tv).performClick();
        assertEquals(debug, Constant.DEBUG);
        me.findViewById(R.id.header_title_tv).performClick();
        assertEquals(!debug, Constant.DEBUG);

        // The export target in external storage. It must be absent after four About taps and
        // non-empty after the fifth.
        final java.io.File export = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "mydbs/dabao.db");
        ListView menu = (ListView) me.findViewById(R.id.menu_recycle);
        // Position 3 is the About row, as the next test also shows. Four taps leave no exported
        // file.
        for (int i = 0; i < 4; i++) menu.performItemClick(null, 3, 3);
        MainTestSupport.settle();
        assertFalse(export.exists());
        // The export finishes after the click returns, so the test waits for a non-empty file
        // rather than checking at once.
        menu.performItemClick(null, 3, 3);
        waitFor("the exported database", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return export.length() > 0;
            }
        });
    }

    /** About shows the installed version; Volume-Up x5, Volume-Down opens the server switch, which logs out. */
    @Test
    public void aboutShowsTheVersionAndSwitchesTheServer() throws Exception {
        openMeTab();
        ((ListView) main.findViewById(R.id.menu_recycle)).performItemClick(null, 3, 3);
        com.selrilia.dabao.app.main.me.mysetting.aboutqlink.AboutQlinkActivity about =
                follow(com.selrilia.dabao.app.main.me.mysetting.aboutqlink.AboutQlinkActivity.class);
        // The version label is the app name followed directly by the version name, with no
        // separator.
        assertEquals(about.getString(R.string.app_name) + "3.3.0", text(about, R.id.veldevel_version));
        // Five Volume-Up presses followed by one Volume-Down open the server list as a popup
        // window.
        for (int i = 0; i < 5; i++) {
            about.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        }
        about.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_DOWN, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        android.widget.PopupWindow servers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(servers.isShowing());
        // Choosing the pop_dev_tv server logs the user out and lands on a login screen that stays
        // open.
        servers.getContentView().findViewById(R.id.pop_dev_tv).performClick();
        assertFalse(follow(LoginActivity.class).isFinishing());
        // The server choice is kept in preferences. initPrefs runs before the read, and the test
        // expects the switch to have stored 68616448 under app_id.
        com.veldevel.lib.util.PreferenceHelper prefs = com.veldevel.lib.util.PreferenceHelper.getInstance();
        prefs.initPrefs(about);
        assertEquals(68616448, prefs.getInt("app_id", 0));
        // The shared client's login status must read 0 after the switch, the same value the logout
        // test expects.
        assertEquals(0, NetApi.getInstance().getLoginStatus());
    }

    /** The report module is not built yet; the help centre opens in the in-app web view. */
    @Test
    public void reportModuleIsRefusedAndHelpCentreOpens() throws Exception {
        openMeTab();
        ((android.widget.GridView) main.findViewById(R.id.main_menu_grid)).performItemClick(null, 2, 2);
        assertEquals(main.getString(R.string.function_is_building), ShadowToast.getTextOfLatestToast());
        ((ListView) main.findViewById(R.id.menu_recycle)).performItemClick(null, 2, 2);
        com.selrilia.dabao.app.main.me.smartforum.MySmartActivity help = follow(com.selrilia.dabao.app.main.me.smartforum.MySmartActivity.class);
        assertEquals(help.getString(R.string.help_center), text(help, R.id.header_title_tv));
        android.webkit.WebView web = (android.webkit.WebView) help.findViewById(R.id.forum_webview);
        // Only the end of the URL is checked, so the test does not depend on the server host the
        // URL starts with.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/helpcenter/index?type=djg"));
    }

    @Test
    public void profileShowsTheUserAndOpensItsScreens() throws Exception {
        MyInfoActivity info = openProfile();
        assertEquals(info.getString(R.string.my_info), text(info, R.id.header_title_tv));
        // The new account has no phone bound, so the phone row shows not_bind, while the id row
        // shows the login number.
        assertEquals("Mia", text(info, R.id.user_alias));
        assertEquals("13900002111", text(info, R.id.myinfo_id_text));
        assertEquals(info.getString(R.string.not_bind), text(info, R.id.user_tel));

        // my QR code (J-18)
        info.findViewById(R.id.look_erweima_layout).performClick();
        // A one-slot array lets the anonymous Callable hand the found dialog out, because locals
        // captured by the Callable must be final.
        final Dialog[] qr = new Dialog[1];
        waitFor("the QR code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Several dialogs may have been shown. The QR dialog is the one that is showing,
                // has an erweima_image and already holds a bitmap drawable, so the wait ends only
                // once the code image is set.
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    ImageView image = d.isShowing() ? (ImageView) d.findViewById(R.id.erweima_image) : null;
                    if (image != null && image.getDrawable() instanceof BitmapDrawable) qr[0] = d;
                }
                return qr[0] != null;
            }
        });
        qr[0].dismiss();
        // the avatar full screen (J-19) and the phone binding (J-22)
        info.findViewById(R.id.photo_id).performClick();
        // getNextStartedActivity also removes the intent from the shadow's queue, so the second
        // check sees the phone-binding screen rather than the picture screen again.
        assertEquals(PictureDetailActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        info.findViewById(R.id.edit_tel_layout).performClick();
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        final MyInfoActivity info = openProfile();
        // Storage and camera are granted before the photo row is tapped, since this test delivers
        // no permission replies.
        grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        info.findViewById(R.id.edit_photo_layout).performClick();
        // Clicks take_photo in whichever showing dialog has it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.take_photo) != null) d.findViewById(R.id.take_photo).performClick();
        }
        android.content.Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app saves its photo where the app asked and returns
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Writes a 200x150 JPEG as temp_photo.jpg in external storage. receiveResult then delivers
        // RESULT_OK with no data, as a camera does after saving to the requested output.
        javax.imageio.ImageIO.write(picture, "jpg", new java.io.File(android.os.Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
        shadowOf(info).receiveResult(camera, android.app.Activity.RESULT_OK, null);

        // The camera result starts the crop screen for a result. The test builds that screen from
        // the captured intent and later hands its result back under the same intent.
        android.content.Intent cropAsked = shadowOf(info).getNextStartedActivityForResult().intent;
        final com.selrilia.dabao.app.main.me.myinfo.picturecrop.CropPictureActivity crop = org.robolectric.Robolectric
                .buildActivity(com.selrilia.dabao.app.main.me.myinfo.picturecrop.CropPictureActivity.class, cropAsked).setup().get();
        // The crop screen loads the picture after it starts, so the test taps save only once the
        // crop view has a drawable.
        waitFor("the picture to crop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) crop.findViewById(R.id.crop_imageview)).getDrawable() != null;
            }
        });
        crop.findViewById(R.id.save_btn).performClick();
        waitFor("the crop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Passing the crop's result intent back under the crop request makes the profile upload
        // the cropped picture.
        shadowOf(info).receiveResult(cropAsked, android.app.Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        // The wait needs both a positive avatar id and the success toast, so an old toast alone
        // does not end it.
        waitFor("the uploaded avatar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.getUserInfo().getAvatarId() > 0
                        && info.getString(R.string.set_account_info_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The new avatar id must also be in the local database row for the logged-in uid.
        assertEquals(info.getUserInfo().getAvatarId(), UserInfoDBManager.getInstance().findUserInfoById(DabaoHelper.loadUid(info)).getAvatarId());
    }

    /** The album picker from the avatar's "open album" refuses a non-picture and returns a PNG. */
    @Test
    @Config(shadows = ShadowMimeTypeBitmapFactory.class)
    public void albumPickerRefusesANonPictureAndReturnsAPng() throws Exception {
        // The config swaps in ShadowMimeTypeBitmapFactory so that decoding reports a MIME type
        // from each file's first bytes, which is how the text file is told apart from the PNG.
        MyInfoActivity info = openProfile();
        grantStorage();
        // the media store's pictures, saved as a gallery app does: a PNG and a file named as a picture that is none
        java.io.ByteArrayOutputStream sea = new java.io.ByteArrayOutputStream();
        // sea receives a real 40x30 PNG encoded in memory.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", sea);
        // FakeMediaProvider serves MediaStore's authority, so the inserts below go to the store
        // that the picker reads.
        org.robolectric.Robolectric.setupContentProvider(org.robolectric.fakes.FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        // Each pair is a display name and its content. The row is inserted first, and the bytes
        // are then written through the URI that insert returns.
        for (Object[] picture : new Object[][]{{"sea.png", sea.toByteArray()}, {"notes.jpg", "not a picture".getBytes()}}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, (String) picture[0]);
            java.io.OutputStream out = media.openOutputStream(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            out.write((byte[]) picture[1]);
            out.close();
        }

        info.findViewById(R.id.edit_photo_layout).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.open_album) != null) d.findViewById(R.id.open_album).performClick();
        }
        android.content.Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        final PhotoChooseActivity picker = org.robolectric.Robolectric.buildActivity(PhotoChooseActivity.class, album).setup().get();
        // The picker lists the pictures after it starts, so the test waits for exactly the two
        // that were inserted.
        waitFor("the two pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getPhotoList().size() == 2;
            }
        });
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.photo_list_view);
        // A RecyclerView creates no view holders until it is measured and laid out, so it is given
        // a 1080x1920 area first.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The test does not fix the list order, so the PNG's index comes from its path. For
        // example, if the PNG is second, png is 1 and 1 - png picks the text file at index 0.
        int png = picker.getPhotoList().get(0).getFilePath().endsWith(".png") ? 0 : 1;
        grid.findViewHolderForAdapterPosition(1 - png).itemView.findViewById(R.id.check_bg).performClick();
        picker.findViewById(R.id.save_btn).performClick();
        // The text file decodes with no MIME type, so saving it only shows just_support_png_jpg
        // and the picker stays open.
        assertEquals(picker.getString(R.string.just_support_png_jpg), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // With the PNG's box tapped, saving finishes with RESULT_OK and puts the PNG's path in the
        // filepath extra.
        grid.findViewHolderForAdapterPosition(png).itemView.findViewById(R.id.check_bg).performClick();
        picker.findViewById(R.id.save_btn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(picker.getPhotoList().get(png).getFilePath(), shadowOf(picker).getResultIntent().getStringExtra("filepath"));
    }

    /** Settings' video auto-play switch, on at first, turns off on the first tap. */
    @Test
    public void autoPlaySwitchTurnsOffOnTheFirstTap() throws Exception {
        openMeTab();
        ((ListView) main.findViewById(R.id.menu_recycle)).performItemClick(null, 4, 4);
        MySettingActivity settings = follow(MySettingActivity.class);
        ImageView button = (ImageView) settings.findViewById(R.id.auto_open_video);
        // The switch state is read from the resource its drawable was created from.
        assertEquals(R.mipmap.switch_on_controls, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(R.mipmap.switch_off_controls, shadowOf(button.getDrawable()).getCreatedFromResId());
        com.veldevel.lib.util.PreferenceHelper prefs = com.veldevel.lib.util.PreferenceHelper.getInstance();
        prefs.initPrefs(settings);
        // The setting is stored per user, under video_auto_play_ plus the uid. Reading it with a
        // default of true shows that the tap actually wrote false, rather than nothing being
        // stored.
        assertFalse(prefs.getBoolean("video_auto_play_" + DabaoHelper.loadUid(settings), true));
    }

    @Test
    public void aliasChangedFromTheProfileIsShownAndStored() throws Exception {
        MyInfoActivity info = openProfile();
        info.findViewById(R.id.edit_alias_layout).performClick();
        // The alias screen is started for a result, so the test builds it from the captured
        // intent. Its field starts with the current alias carried in that intent.
        android.content.Intent asked = shadowOf(info).getNextStartedActivityForResult().intent;
        final ChangeAliasActivity alias = org.robolectric.Robolectric.buildActivity(ChangeAliasActivity.class, asked).setup().get();
        assertEquals("Mia", text(alias, R.id.user_alias_Text));
        type(alias, R.id.user_alias_Text, "Mira");
        alias.findViewById(R.id.save_btn).performClick();
        waitFor("alias saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return alias.isFinishing();
            }
        });
        // Hands the alias screen's own result code and intent back to the profile. The profile
        // must then show the new alias and also write it to the local database.
        shadowOf(info).receiveResult(asked, shadowOf(alias).getResultCode(), shadowOf(alias).getResultIntent());
        assertEquals("Mira", text(info, R.id.user_alias));
        assertEquals("Mira", UserInfoDBManager.getInstance().findUserInfoById(DabaoHelper.loadUid(info)).getAlias());
    }

    @Test
    public void passwordChangeChecksTheFieldsAndTheOldPassword() throws Exception {
        MyInfoActivity info = openProfile();
        info.findViewById(R.id.edit_pwd_layout).performClick();
        ChangePwdActivity pwd = follow(ChangePwdActivity.class);
        assertEquals(pwd.getString(R.string.user_editpwd), text(pwd, R.id.header_title_tv));
        // Each submit checks in order: an empty old password, then a confirmation that differs,
        // then a new password in the wrong format (here 123456). Each failure only shows its
        // toast.
        pwd.findViewById(R.id.submit_btn).performClick();
        assertEquals(pwd.getString(R.string.current_pwd_can_not_benull), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.oldpwd_text, MainTestSupport.PASSWORD);
        type(pwd, R.id.newpwd_text, "new123abc");
        type(pwd, R.id.confirmpwd_text, "new123abd");
        pwd.findViewById(R.id.submit_btn).performClick();
        assertEquals(pwd.getString(R.string.confirm_pwd_not_same), ShadowToast.getTextOfLatestToast());
        type(pwd, R.id.newpwd_text, "123456");
        type(pwd, R.id.confirmpwd_text, "123456");
        pwd.findViewById(R.id.submit_btn).performClick();
        assertEquals(pwd.getString(R.string.new_pwd_format_wrong), ShadowToast.getTextOfLatestToast());

        // a wrong old password is refused by the server and the screen stays
        type(pwd, R.id.oldpwd_text, "wrong123");
        type(pwd, R.id.newpwd_text, "new123abc");
        type(pwd, R.id.confirmpwd_text, "new123abc");
        // Cleared so the wait below sees only a toast from this submit, not the format toast left
        // by the previous one.
        ShadowToast.reset();
        pwd.findViewById(R.id.submit_btn).performClick();
        waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // After the server refuses, the screen must still be open.
        assertFalse(pwd.isFinishing());

        // With the right old password and the other fields still filled, the change succeeds, ends
        // the session and opens the login screen.
        type(pwd, R.id.oldpwd_text, MainTestSupport.PASSWORD);
        pwd.findViewById(R.id.submit_btn).performClick();
        assertNotNull(follow(LoginActivity.class));
        assertTrue(pwd.isFinishing());
        // the new password logs in
        final NetApi again = NetApi.newClient();
        again.initLib(RuntimeEnvironment.getApplication(), 0, "", "127.0.0.1", 0, "");
        com.veldevel.net.LoginAccount account = new com.veldevel.net.LoginAccount();
        account.setAccount("13900002111");
        account.setPassword("new123abc");
        again.onLogin(account, 1);
        waitFor("login with the new password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getLoginStatus() == 2;
            }
        });
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        MyInfoActivity info = openProfile();
        // On the profile screen, submit_btn logs out. The test expects an open login screen and
        // the shared client's status at 0.
        info.findViewById(R.id.submit_btn).performClick();
        assertFalse(follow(LoginActivity.class).isFinishing());
        assertEquals(0, NetApi.getInstance().getLoginStatus());
    }
}
