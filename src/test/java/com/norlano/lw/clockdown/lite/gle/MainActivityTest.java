/*
 * Robolectric tests that drive MainActivity through clicks on its rows, its menu and its
 * first-launch dialog, and check the intents it starts, the values it stores and the dialogs it
 * shows. Each test builds fresh activities with start(), then reads results through click() and
 * storeId(). Static counters of MainActivity and the shared player of ClockDownWS are reset before
 * every test, so no test depends on another's run. Preference checks read the same file the
 * activity writes, named by MainActivity.PACKAGE_NAME.
 */
package com.norlano.lw.clockdown.lite.gle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * The activity's stored choices, such as key_pref_music, pref_onlyshowdays, launchinstalldialog
   * and nosomore, are checked through this handle after each click.
   */
  private final SharedPreferences prefs = context.getSharedPreferences(MainActivity.PACKAGE_NAME, Context.MODE_PRIVATE);

  @Before
  public void resetStatics()
  {
    // These statics live on between activities, so they are set back before each test;
    // returnFromPreview later overrides mInertialshowsCount itself.
    MainActivity.mInertialshowsCount = 0;
    MainActivity.mResumeCount = 1;
    // A null player means no music is running unless a test installs one.
    ClockDownWS.mPlayer = null;
  }

  private MainActivity start()
  {
    // setup() runs the activity through create, start and resume, so onResume logic such as the
    // install dialog has already run when the activity is returned.
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private static Intent click(MainActivity activity, int id)
  {
    activity.findViewById(id).performClick();
    // The next started intent is taken off the shadow's queue, so a second call only sees intents
    // started afterwards; it is null when the click started nothing.
    return shadowOf(activity).getNextStartedActivity();
  }

  private static String storeId(Intent intent)
  {
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market", intent.getData().getScheme());
    return intent.getData().getQueryParameter("id");
  }

  @Test
  public void settingsAndPositionOpenSettings()
  {
    MainActivity activity = start();
    // The settings row and the position row both lead to the same Settings screen.
    assertEquals(Settings.class.getName(), click(activity, R.id.linearLayoutSettings).getComponent().getClassName());
    assertEquals(Settings.class.getName(), click(activity, R.id.linearLayoutActionPosition).getComponent().getClassName());
  }

  @Test
  public void setWallpaperOpensPreviewOfClockDownWS()
  {
    MainActivity activity = start();
    activity.findViewById(R.id.linearLayoutSetUs).performClick();
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // Request code 105 marks the wallpaper preview; the install dialog test and returnFromPreview
    // look for it.
    assertEquals(105, started.requestCode);
    assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
    ComponentName service = started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
    assertEquals(new ComponentName(context, ClockDownWS.class), service);
  }

  @Test
  public void shareUsesFacebookWhenPresentElseTheChooser()
  {
    // With no share target registered, the share row wraps an ACTION_SEND in a chooser whose text
    // ends with the store page of this package.
    Intent chooser = click(start(), R.id.linearLayoutShare);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + context.getPackageName()));

    ResolveInfo facebook = new ResolveInfo();
    facebook.activityInfo = new ActivityInfo();
    facebook.activityInfo.name = "com.facebook.composer.ShareHandler";
    facebook.activityInfo.packageName = "com.facebook.katana";
    facebook.activityInfo.applicationInfo = new ApplicationInfo();
    facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
    // Registering this resolver for ACTION_SEND text/plain makes the package manager report the
    // Facebook handler, so a fresh activity addresses it directly instead of opening the chooser.
    shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
    Intent direct = click(start(), R.id.linearLayoutShare);
    assertEquals(new ComponentName("com.facebook.katana", "com.facebook.composer.ShareHandler"), direct.getComponent());
  }

  @Test
  public void togglesStoreTheUsersChoiceAndSwitchThePlayer() throws Exception
  {
    // ShadowMediaPlayer needs media info for a data source before prepare() succeeds; here the
    // track lasts 1000 ms and prepares with no delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("song"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    MediaPlayer player = new MediaPlayer();
    player.setDataSource("song");
    player.prepare();
    player.start();
    // Placing a playing player in ClockDownWS lets the test see the activity stop it.
    ClockDownWS.mPlayer = player;

    MainActivity activity = start();
    // onResume sets the toggles from the stored values without writing them back
    assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButtonMusic)).isChecked());
    assertFalse(prefs.contains("key_pref_music"));

    // A press on the music row stores false under key_pref_music and pauses the shared player.
    activity.findViewById(R.id.linearLayoutActionMusic).performClick();
    assertFalse(prefs.getBoolean("key_pref_music", true));
    assertFalse(player.isPlaying());

    // the first launch switches days-only on; a press on its row switches it off
    assertTrue(prefs.getBoolean("pref_onlyshowdays", false));
    activity.findViewById(R.id.linearLayoutAction1).performClick();
    assertFalse(prefs.getBoolean("pref_onlyshowdays", true));
  }

  @Test
  public void fullVersionAndFeaturedOpenTheirStorePages()
  {
    MainActivity activity = start();
    assertEquals(MainActivity.FULL_PACKAGE_NAME, storeId(click(activity, R.id.linearLayoutFull)));
    // The featured image is set from the fireworks drawable, and a tap on it opens the store page
    // of FEATURED_PACKAGE_NAME2.
    assertEquals(R.drawable.featured_fireworks, shadowOf(activity.mImageViewFeatured.getDrawable()).getCreatedFromResId());
    assertEquals(MainActivity.FEATURED_PACKAGE_NAME2, storeId(click(activity, R.id.imageViewFeatured)));
  }

  @Test
  public void eachCarouselButtonOpensTheWallpaperShownAboveIt()
  {
    MainActivity activity = start();
    for (int id : new int[] { R.id.textViewShowLW1, R.id.textViewShowLW2, R.id.textViewShowLW3 })
    {
      ViewGroup column = (ViewGroup) activity.findViewById(id).getParent();
      // Each carousel button sits in a column whose second child shows the wallpaper's name.
      String shown = ((TextView) column.getChildAt(1)).getText().toString();
      // mMoreLWsText and mMoreLWsPackageNames are parallel arrays, so the name's index locates the
      // package the button must open; a name missing from the list gives index -1 and the lookup
      // throws.
      int entry = Arrays.asList(activity.mMoreLWsText).indexOf(shown);
      assertEquals(shown, activity.mMoreLWsPackageNames[entry], storeId(click(activity, id)));
    }
  }

  @Test
  public void installDialogOnlyOnFirstLaunch()
  {
    MainActivity activity = start();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // The first launch shows the install dialog and already stores launchinstalldialog as false,
    // which is why the second launch below shows none.
    assertTrue(dialog.isShowing());
    assertFalse(prefs.getBoolean("launchinstalldialog", true));

    // The welcome button opens the wallpaper preview, recognised by request code 105.
    dialog.findViewById(R.id.buttonWelcome).performClick();
    assertEquals(105, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    // The open button sends the user to the home screen and finishes the activity.
    dialog.findViewById(R.id.buttonOpen).performClick();
    assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    assertTrue(activity.isFinishing());

    // Resetting the shadow drops the earlier dialog, so a non-null result could only come from the
    // second launch.
    ShadowAlertDialog.reset();
    start();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void helpMenuMailsSupport()
  {
    MainActivity activity = start();
    shadowOf(activity).clickMenuItem(R.id.menu_help);
    // The help item starts a chooser; the mail intent it wraps goes to a support address.
    Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, mail.getAction());
    assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("appssupport@"));
  }

  /** Returns to the screen from the wallpaper preview and reports what onResume started. */
  private Intent returnFromPreview()
  {
    MainActivity.mInertialshowsCount = 1;
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    activity.findViewById(R.id.linearLayoutSetUs).performClick();
    ShadowActivity shadow = shadowOf(activity);
    // Delivering a cancelled result for the preview request mimics the user backing out of the
    // preview.
    shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, MainActivity.RESULT_CANCELED, null);
    // Intents started so far are cleared, so the returned intent can only come from the resume
    // below.
    shadow.clearNextStartedActivities();
    // Pausing and resuming runs onResume again, the moment the rate screen may be started.
    controller.pause().resume();
    return shadow.getNextStartedActivity();
  }

  @Test
  public void rateScreenOnlyWhileThisWallpaperIsActiveAndNotDeclined() throws Exception
  {
    // While ClockDownWS is not the active wallpaper, the return starts nothing.
    assertNull(returnFromPreview());

    // The shadow WallpaperManager accepts setWallpaperComponent only with this permission granted.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
    WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, ClockDownWS.class));
    // With this wallpaper active, the return opens OneActivity with the dialogTheme extra set to
    // true.
    Intent rate = returnFromPreview();
    assertEquals(OneActivity.class.getName(), rate.getComponent().getClassName());
    assertTrue(rate.getBooleanExtra("dialogTheme", false));

    // commit() writes at once, so the next return already sees nosomore and starts no rate screen.
    prefs.edit().putBoolean("nosomore", true).commit();
    assertNull(returnFromPreview());
  }

  @Test
  public void fullOnlyWhileTheFullPackageIsInstalled()
  {
    // FullKeyFullKey.isFull() turns true only after a package named FULL_PACKAGE_NAME is installed
    // in the shadow package manager.
    assertFalse(FullKeyFullKey.isFull());
    PackageInfo full = new PackageInfo();
    full.packageName = MainActivity.FULL_PACKAGE_NAME;
    shadowOf(context.getPackageManager()).installPackage(full);
    assertTrue(FullKeyFullKey.isFull());
  }
}
