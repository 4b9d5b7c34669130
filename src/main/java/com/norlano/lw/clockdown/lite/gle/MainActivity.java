/*
 * Runs the start screen of a live wallpaper app: onCreate picks a layout with or without a +1
 * button, wires rows to sharing, the wallpaper chooser, Settings, store pages and two preference
 * toggles, and starts loading a banner and an interstitial ad. onResume rotates the featured
 * banner by the static mResumeCount, which onPause increments, syncs the toggles from preferences,
 * shows the install dialog once, and decides between a rating screen and a delayed interstitial
 * check, using mShowRateDialog and the static counter mInertialshowsCount. onActivityResult
 * updates that counter when the chooser that setaslw launches with request 105 returns. A Timer
 * started in onStart and cancelled in onStop counts down three per-slot timers on a background
 * thread, and Timer_Tick, run on the UI thread from onResume, rotates the three more-wallpapers
 * slots while mAutoScroll allows.
 */
package com.norlano.lw.clockdown.lite.gle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusOneButton;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity
{
	/**
	 * Names the SharedPreferences file that onCreate opens, so every preference key in this class
	 * lives in that one file.
	 */
	static final String PACKAGE_NAME = "com.norlano.lw.clockdown.lite.gle";
  static final String FEATURED_PACKAGE_NAME = "com.norlano.lw.flowers";
  static final String FEATURED_PACKAGE_NAME2 = "com.norlano.lw.newyears.lite";
  static final String FEATURED_PACKAGE_NAME3 = "com.norlano.lw.santami.lite.gle";
  static final String FEATURED_PACKAGE_NAME4 = "com.norlano.lw.xmastree.lite";
  /**
   * Order matches the featured click handlers, which map mResumeCount % 4 values 0, 1, 2 and 3 to
   * these four names in turn.
   */
  static final String[] FEATURED_PACKAGES = new String[] { FEATURED_PACKAGE_NAME, FEATURED_PACKAGE_NAME2,
      FEATURED_PACKAGE_NAME3, FEATURED_PACKAGE_NAME4 };
  static final String FULL_PACKAGE_NAME = "com.norlano.lw.christmascountdown.gle";
  static final String ADS_CODE_INTERSTITIAL2 = "XXXXXX";
  static final String ADS_CODE_INTERSTITIAL1 = "XXXXXXXXXXXXXXXX/XXXX";
  static final String ADS_CODE_WELCOME2 = "XXXXXX";
  static final String ADS_CODE_WELCOME1 = "XXXXXXXXXXXXXXXX/XXXX";
  static final String ADS_CODE_SETTINGS2 = "XXXXXX";
  static final String ADS_CODE_SETTINGS1 = "XXXXXXXXXXXXXXXX/XXXX";
  /**
   * Static, so it survives recreation of the activity within the same process and is shared by
   * onActivityResult and the delayed check in onResume. Java's % keeps the sign, so once
   * decrements take it below zero the tests behave differently: for example -3 % 4 is -3, so the
   * == 1 test in onActivityResult fails there.
   */
  static int mInertialshowsCount = 0;
  static boolean mFirstLaunched = true;
  /**
   * Static and starting at 1, so the first onResume shows the banner for index 1 and the featured
   * handlers open FEATURED_PACKAGE_NAME2; onPause adds one each time the activity leaves the
   * foreground.
   */
  static int mResumeCount = 1;
  AlertDialog mAlert;
  ImageView mImageViewFeatured;
  TextView mTextViewFeatured;
  PlusOneButton mPlusOneButton;
  /**
   * Set by setaslw before it launches a chooser and cleared only when both launch attempts throw;
   * onActivityResult counts a chooser return toward the interstitial only while it is true.
   */
  boolean mPreviewIsShowed = true;
  /**
   * Raised when the interstitial counter lands on a multiple of 4 without an ad being shown, and
   * reset by the next onResume that acts on it.
   */
  boolean mShowRateDialog = false;
  /**
   * True only after the first successful +1 result, when the stored plusone flag was still false;
   * onResume resets it after opening the rating screen.
   */
  boolean mPlusOneIsCLicked = false;
  /**
   * Written by the Timer thread started in onStart and read on the UI thread in Timer_Tick, hence
   * volatile.
   */
  volatile boolean mAutoScroll = false;
  SharedPreferences mPrefs;
  /**
   * Passed to PlusOneButton.initialize in onResume as the page the +1 refers to.
   */
  String URL = "https://play.google.com/store/apps/details?id=com.norlano.lw.clockdown.lite.gle";
  Object stateChanged = new Object();
  private static final int PLUS_ONE_REQUEST_CODE = 131;

  /**
   * Written true when inflating activity_main throws; nothing in this class sets it back to false.
   */
  static final String PREF_KEY_REMOVE_GPLUS = "remove_gplus_features";
  boolean mRemoveGPlusFeatures = false;

  /**
   * Parallel arrays of nine entries: the package name, icon and label at the same index describe
   * one wallpaper, so an entry added to one must be added to all three.
   */
  String[] mMoreLWsPackageNames;
  int[] mMoreLWsIconResources;
  /**
   * For each of the three slots, the index into the parallel arrays of the wallpaper that slot
   * currently shows.
   */
  int[] mCurrentLWsIndices;
  String[] mMoreLWsText;
  ImageView mMoreLWsImageView[];
  TextView mMoreLWsTextView[];
  /**
   * Per-slot countdown in seconds, lowered by 0.1 on each 100 ms tick of myTimer and reset to a
   * random 2 to 4 by Timer_Tick; both sides synchronize on this array.
   */
  float[] mMoreLWsTimers;
  // Ads
  private AdView adView = null;
  InterstitialAd interstitialAd = null;

  /**
   * Created anew in each onStart and cancelled in onStop, because a cancelled java.util.Timer
   * cannot schedule further tasks.
   */
  private Timer myTimer;

  /**
   * Builds an ad unit id from the fixed prefix plus the two constant parts, each with its first
   * offset characters dropped; the only call here passes 0, which keeps both parts whole. An
   * offset larger than either part's length throws StringIndexOutOfBoundsException.
   */
  public static final String getAdsCodeInterstitial(int offset)
  {
    String code = new String("ca-app-pub-");
    code += ADS_CODE_INTERSTITIAL1.substring(offset);
    code += ADS_CODE_INTERSTITIAL2.substring(offset);
    return code;
  }

  /**
   * Same construction from the welcome constants; onCreate uses it for the banner with offset 0.
   */
  public static final String getAdsCodeWelcome(int offset)
  {
    String code = new String("ca-app-pub-");
    code += ADS_CODE_WELCOME1.substring(offset);
    code += ADS_CODE_WELCOME2.substring(offset);
    return code;
  }

  /**
   * Same construction from the settings constants.
   */
  public static final String getAdsCodeSettings(int offset)
  {
    String code = new String("ca-app-pub-");
    code += ADS_CODE_SETTINGS1.substring(offset);
    code += ADS_CODE_SETTINGS2.substring(offset);
    return code;
  }

  /**
   * The body is empty, so every sendEvent call in this class has no effect when it runs.
   */
  public void sendEvent(String action)
  {
  }

  /** A press on a toggle's row is the user's choice: the toggle's listener saves only while pressed. */
  private void pressToggle(int id)
  {
    // performClick flips the checked state and fires onCheckedChanged within the call, so the
    // pressed state must be set before it and cleared after; without that order the toggle would
    // change but its value would not be saved.
    View toggle = findViewById(id);
    toggle.setPressed(true);
    toggle.performClick();
    toggle.setPressed(false);
  }

  /**
   * The id is ignored, so any showDialog id yields this install dialog; the built dialog is also
   * kept in mAlert.
   */
  private Dialog createAlertDialog(int id)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.app_name)).setIcon(R.drawable.icon).setCancelable(true);

    LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View layout = li.inflate(R.layout.install_view, (ViewGroup) findViewById(R.id.layout_root));

    ((Button) layout.findViewById(R.id.buttonOpen)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          sendEvent("action,installdialog_openbutton");
          // Opens the home screen and then finishes this activity; if the launch throws, the catch
          // skips finish, so the dialog and activity stay.
          MainActivity.this.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
              .setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
          mPreviewIsShowed = true;
          finish();
        }
        catch (Exception e)
        {
        }
      }
    });

    // Choose wallpaper button
    ((Button) layout.findViewById(R.id.buttonWelcome)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          sendEvent("action,installdialog_linkbutton");
          setaslw();
          // setaslw() shows wallpaper set preview dialog
        }
        catch (Exception e)
        {
        }
      }
    });

    // Activity caches managed dialogs per id, so this builder runs on the first showDialog for an
    // id and later calls reuse the same dialog.
    mAlert = builder.setView(layout).create();
    return mAlert;
  }

  /**
   * Returns true when any activity that accepts a plain-text ACTION_SEND has a class name
   * containing packname; the match is case-sensitive and on the activity class name, not its
   * package. An empty result list or any exception gives false.
   */
  boolean checkThirdPartyApp(String packname)
  {
    boolean resValue = false;
    try
    {
      Intent textIntent = new Intent(Intent.ACTION_SEND);
      textIntent.setType("text/plain");
      textIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
      textIntent.putExtra(Intent.EXTRA_TEXT, ".");
      List<ResolveInfo> list = getPackageManager().queryIntentActivities(textIntent, 0);
      for (ResolveInfo resolveInfo : list)
      {
        String activityName = resolveInfo.activityInfo.name;
        if (activityName.contains(packname))
        {
          resValue = true;
          break;
        }
      }
    }
    catch (Exception e)
    {
    }
    return resValue;
  }

  /**
   * Only the first resolved activity whose class name contains the filter is launched, as an
   * explicit component; no match, or any exception including one from startActivity, falls back to
   * the chooser in share().
   */
  private void directShare(String packnameFilter)
  {
    try
    {
      Intent textIntent = new Intent(Intent.ACTION_SEND);
      textIntent.setType("text/plain");
      textIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
      textIntent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=" + getPackageName()));
      List<ResolveInfo> list = getPackageManager().queryIntentActivities(textIntent, 0);
      boolean match = false;
      for (ResolveInfo resolveInfo : list)
      {
        String activityName = resolveInfo.activityInfo.name;
        if (activityName.contains(packnameFilter))
        {
          match = true;
          ActivityInfo activity = resolveInfo.activityInfo;
          ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
          textIntent.setComponent(name);
          startActivity(textIntent);
          break;
        }
      }

      if (match == false)
      {
        share();
      }
      return;
    }
    catch (Exception e)
    {
      share();
    }
  }

  final void facebookShare()
  {
    directShare("com.facebook");
  }

  final void whatsappShare()
  {
    directShare("com.whatsapp");
  }

  /**
   * Lets the user pick any app that accepts plain text; a failure to start the chooser is
   * swallowed and nothing is shown.
   */
  final void share()
  {
    try
    {
      Intent textIntent = new Intent(Intent.ACTION_SEND);
      textIntent.setType("text/plain");
      textIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
      textIntent.putExtra(Intent.EXTRA_TEXT, ("https://play.google.com/store/apps/details?id=" + getPackageName()));
      startActivity(Intent.createChooser(textIntent, getResources().getString(R.string.msg_share_choose)));
    }
    catch (Exception e)
    {
    }
  }

  /**
   * When a resolved activity passes the .gm package test or the gmail name test, the intent is
   * restricted to that package; the loop does not break, so the last match in the list wins. If
   * querying or launching throws, an identical intent without the package restriction is launched
   * once more, and a second failure is swallowed.
   */
  private void support()
  {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("plain/text");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "Apps Support - Example Studio <appssupport@studio.example>" });
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Support");
    emailIntent.putExtra(Intent.EXTRA_TEXT, "Write your question\n");
    try
    {
      ResolveInfo gmailIntent = null;
      List<ResolveInfo> emailApps = getPackageManager().queryIntentActivities(emailIntent, 0);
      for (ResolveInfo resInfo : emailApps)
      {
        if (resInfo.activityInfo.packageName.endsWith(".gm") || resInfo.activityInfo.name.toLowerCase().contains("gmail"))
        {
          gmailIntent = resInfo;
        }
      }
      if (gmailIntent != null)
      {
        emailIntent.setPackage(gmailIntent.activityInfo.packageName);
      }
      startActivity(Intent.createChooser(emailIntent, "Send support email"));
    }
    catch (Exception e)
    {
      try
      {
        emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "Apps Support - Example Studio <appssupport@studio.example>" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Write your question\n");
        startActivity(Intent.createChooser(emailIntent, "Send support email"));
      }
      catch (Exception e2)
      {
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A +1 that returns RESULT_OK marks plusone; mPlusOneIsCLicked rises only the first time, so
    // later +1s do not reopen the rating screen.
    if (requestCode == PLUS_ONE_REQUEST_CODE && resultCode == Activity.RESULT_OK)
    {
      if (!mPrefs.getBoolean("plusone", false))
      {
        mPlusOneIsCLicked = true;
      }
      SharedPreferences.Editor edit = mPrefs.edit();
      edit.putBoolean("plusone", true);
      edit.commit();
    }
    // Request 105 comes from the chooser launches in setaslw. If interstitialAd is null because
    // its creation failed in onCreate, the call below throws and the catch leaves the counter
    // unchanged.
    if (requestCode == 105)
    {
      try
      {
        mInertialIsReady = true;
        if (mInertialIsReady)
        {
          if (interstitialAd.isLoaded() && mPreviewIsShowed)
          {
            // With the count at 1, 5, 9 and so on, the ad is shown; each return with the ad loaded
            // counts one up. Without the ad the count is decremented, and when it lands on a
            // multiple of 4 the next onResume may open the rate screen.
            if ((mInertialshowsCount % 4) == 1)
            {
              sendEvent("inertialshowed");
              interstitialAd.show();
            }
            // Since the count starts at 0, the first return with the ad loaded shows nothing and
            // moves it to 1; the second such return shows the ad.
            mInertialshowsCount++;
          }
          else
          {
            // Example: from 1 with no ad loaded the count drops to 0, 0 % 4 is 0, and the flag is
            // set.
            mInertialshowsCount--;
            if ((mInertialshowsCount) % 4 == 0)
            {
              mShowRateDialog = true;
            }
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    return createAlertDialog(id);
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
  {
    super.onPrepareDialog(id, dialog, args);
  }

  /**
   * Opens a fixed web address with ACTION_VIEW; there is no try/catch, so an
   * ActivityNotFoundException reaches the calling click handler.
   */
  void viewAll()
  {
    Uri x = Uri.parse("http://www.studio.example/apps");
    Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, x);
    startActivity(googlePlayIntent);
  }

  /**
   * On API 16 and later it asks the system to preview the ClockDownWS wallpaper of this package
   * directly; earlier versions get the generic live wallpaper list plus a toast telling the user
   * what to pick. Both launches use request code 105, which onActivityResult counts toward the
   * interstitial.
   */
  final void setaslw()
  {
    mPreviewIsShowed = true;
    try
    {
      Intent chooser = new Intent();
      if (Build.VERSION.SDK_INT >= 16)
      { // Jelly Bean
        ComponentName compName = new ComponentName(getPackageName(), getPackageName() + ".ClockDownWS");
        chooser = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        chooser.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, compName);
      }
      else
      {
        chooser.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        Toast.makeText(MainActivity.this, "Please, choose \"" + getString(R.string.app_name) + "\" from the list and tap \"Set Wallpaper\".",
            Toast.LENGTH_LONG).show();
      }
      MainActivity.this.startActivityForResult(chooser, 105);// 105 is mine to identify
    }
    catch (Exception e)
    {
      mPreviewIsShowed = false;
    }

    // Reached only when the first launch threw: it retries with the generic chooser, and a second
    // failure leaves mPreviewIsShowed false.
    if (false == mPreviewIsShowed)
    {
      // default
      try
      {
        mPreviewIsShowed = true;
        Intent intent = new Intent();
        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        Toast.makeText(MainActivity.this, "Please, choose \"" + getString(R.string.app_name) + "\" from the list and tap \"Set Wallpaper\".",
            Toast.LENGTH_LONG).show();
        MainActivity.this.startActivityForResult(intent, 105);// 105 is mine to identify
      }
      catch (Exception e2)
      {
        mPreviewIsShowed = false;
      }
    }
  }

  /**
   * The market: scheme is tried first; if no app handles it, startActivity throws and the https
   * store page is opened instead. A failure of that second launch is not caught here.
   */
  void openStorePage(String packageName)
  {
    try
    {
      Uri x = Uri.parse("market://details?id=" + packageName);
      Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, x);
      startActivity(googlePlayIntent);
    }
    catch (Exception e)
    {
      Uri x = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&feature=search_result");
      Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, x);
      startActivity(googlePlayIntent);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mPrefs = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
    mRemoveGPlusFeatures = mPrefs.getBoolean(PREF_KEY_REMOVE_GPLUS, false);
    // If inflating the +1 layout throws, the plain layout is used for this launch and, through the
    // stored flag, for every later one, so the failing inflation is attempted at most once.
    if (mRemoveGPlusFeatures == false)
    {
      try
      {
        setContentView(R.layout.activity_main);
      }
      catch (Exception e)
      {
        // remember the decision in preferences, to load immediatelly next time
        mRemoveGPlusFeatures = true;
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(PREF_KEY_REMOVE_GPLUS, true);
        edit.commit();
      }
    }
    if (mRemoveGPlusFeatures == true)
    {
      setContentView(R.layout.activity_main_withoutgplus);
    }

    // The share row favours a share target whose class name contains facebook, then one containing
    // whatsapp, else the generic chooser; each check is a fresh package query, and in the last
    // case the icon from the layout stays.
    ImageView img = (ImageView) findViewById(R.id.imageViewShare);

    if (checkThirdPartyApp("facebook"))
    {
      img.setImageResource(R.drawable.iconfacebook48);
      findViewById(R.id.linearLayoutShare).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          sendEvent("action,buttonshare_sharefacebook");
          facebookShare();
        }
      });
    }
    else if (checkThirdPartyApp("whatsapp"))
    {
      img.setImageResource(R.drawable.icon_whatsapp48);
      findViewById(R.id.linearLayoutShare).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          sendEvent("action,buttonshare_shareWhatsApp");
          whatsappShare();
        }
      });
    }
    else
    {
      findViewById(R.id.linearLayoutShare).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          sendEvent("action,buttonshare_shareother");
          share();
        }
      });
    }

    findViewById(R.id.linearLayoutSetUs).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonlw");
        setaslw();
      }
    });
    findViewById(R.id.linearLayoutSettings).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonsettings");
        try
        {
          Intent i = new Intent(MainActivity.this, Settings.class);
          startActivity(i);
        }
        catch (Exception e)
        {
        }
      }
    });
    findViewById(R.id.imageViewFull).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonfull");
        openStorePage(FULL_PACKAGE_NAME);
      }
    });
    findViewById(R.id.linearLayoutFull).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonfull_withtext");
        openStorePage(FULL_PACKAGE_NAME);
      }
    });
    // Uses the same mResumeCount % 4 as the banner choice in onResume, so the package opened
    // matches the banner on screen; onPause changes the count only after the activity leaves the
    // foreground. Example: on the first resume the count is 1, the fireworks banner shows and
    // FEATURED_PACKAGE_NAME2 opens.
    findViewById(R.id.imageViewFeatured).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        int i = mResumeCount % 4;
        String packageName = null;
        if (i == 0)
        {
          packageName = FEATURED_PACKAGE_NAME;
        }
        else if (i == 1)
        {
          packageName = FEATURED_PACKAGE_NAME2;
        }
        else if (i == 2)
        {
          packageName = FEATURED_PACKAGE_NAME3;
        }
        else
        {
          packageName = FEATURED_PACKAGE_NAME4;
        }

        sendEvent("actionresumecount_" + i + ",buttonfeatured");

        openStorePage(packageName);
      }
    });
    // Same mapping as the featured image handler above, with its own event string sent first.
    findViewById(R.id.linearLayoutFeatured).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonfeatured_withtext");

        int i = mResumeCount % 4;
        String packageName = null;
        if (i == 0)
        {
          packageName = FEATURED_PACKAGE_NAME;
        }
        else if (i == 1)
        {
          packageName = FEATURED_PACKAGE_NAME2;
        }
        else if (i == 2)
        {
          packageName = FEATURED_PACKAGE_NAME3;
        }
        else
        {
          packageName = FEATURED_PACKAGE_NAME4;
        }
        openStorePage(packageName);
      }
    });
    // Opens whichever wallpaper slot 0 points at right now, so the target moves as Timer_Tick
    // rotates mCurrentLWsIndices.
    findViewById(R.id.textViewShowLW1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonmorelw1");
        openStorePage(mMoreLWsPackageNames[mCurrentLWsIndices[0]]);
      }
    });
    findViewById(R.id.textViewShowLW2).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonmorelw2");
        openStorePage(mMoreLWsPackageNames[mCurrentLWsIndices[1]]);
      }
    });
    findViewById(R.id.textViewShowLW3).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonmorelw3");
        openStorePage(mMoreLWsPackageNames[mCurrentLWsIndices[2]]);
      }
    });
    findViewById(R.id.linearLayoutMore).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,buttonmorelws_withtext");

        viewAll();
      }
    });
    // A tap anywhere on the row goes through pressToggle, so the toggle's listener treats it as a
    // user choice and saves it.
    findViewById(R.id.linearLayoutActionMusic).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,musictoggle");
        pressToggle(R.id.toggleButtonMusic);
      }
    });
    findViewById(R.id.linearLayoutAction1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,Dateonlytoggle");
        pressToggle(R.id.toggleButtonOnlyDays);
      }
    });
    // The event string carries the stored pref_gravity value, 3 when unset; the row then opens
    // Settings just as the settings row does.
    findViewById(R.id.linearLayoutActionPosition).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        sendEvent("action,position_" + mPrefs.getInt("pref_gravity", 3));
        try
        {
          Intent i = new Intent(MainActivity.this, Settings.class);
          startActivity(i);
        }
        catch (Exception e)
        {
        }
      }
    });

    mImageViewFeatured = (ImageView) findViewById(R.id.imageViewFeatured);
    mTextViewFeatured = (TextView) findViewById(R.id.textViewFeatured);

    // LWS
    mMoreLWsPackageNames = new String[9];
    mMoreLWsPackageNames[0] = "com.norlano.lw.halloweenfly.lite.gle";
    mMoreLWsPackageNames[1] = FEATURED_PACKAGE_NAME;
    mMoreLWsPackageNames[2] = "com.norlano.lw.valentines.gle.lite";
    mMoreLWsPackageNames[3] = "com.norlano.livewallpaper.trial.halloweenworldii";
    mMoreLWsPackageNames[4] = "com.norlano.livewallpaper.halloweenworlds";
    mMoreLWsPackageNames[5] = FEATURED_PACKAGE_NAME3;
    mMoreLWsPackageNames[6] = "com.norlano.lw.clockdown.gle";
    mMoreLWsPackageNames[7] = "com.norlano.lw.nexus4dots";
    mMoreLWsPackageNames[8] = "com.norlano.ecards.halloweenworlds";

    mMoreLWsIconResources = new int[9];
    mMoreLWsIconResources[0] = R.drawable.lw_icon_bewitched;
    mMoreLWsIconResources[1] = R.drawable.lw_icon_flowers;
    mMoreLWsIconResources[2] = R.drawable.lw_icon_hearts;
    mMoreLWsIconResources[3] = R.drawable.lw_icon_hwlights;
    mMoreLWsIconResources[4] = R.drawable.lw_icon_hwworld;
    mMoreLWsIconResources[5] = R.drawable.lw_icon_santami;
    mMoreLWsIconResources[6] = R.drawable.lw_icon_weather;
    mMoreLWsIconResources[7] = R.drawable.lw_icon_nexus4dots;
    mMoreLWsIconResources[8] = R.drawable.lw_icon_ecards;

    mMoreLWsText = new String[9];
    mMoreLWsText[0] = "Little Witch Planet LW";
    mMoreLWsText[1] = "Flowers LW";
    mMoreLWsText[2] = "Hearts 3D LW";
    mMoreLWsText[3] = "Halloween Lights LW";
    mMoreLWsText[4] = "Halloween World LW";
    mMoreLWsText[5] = "Christmas Santa HD LW";
    mMoreLWsText[6] = "3D Weather LW";
    mMoreLWsText[7] = "Sparks LW";
    mMoreLWsText[8] = "Halloween eCards LW";

    // Each slot's first countdown is a random value in [2, 4) seconds, since Math.random() returns
    // a value in [0, 1).
    mMoreLWsTimers = new float[3];
    mMoreLWsTimers[0] = (float) (Math.random() * 2 + 2);
    mMoreLWsTimers[1] = (float) (Math.random() * 2 + 2);
    mMoreLWsTimers[2] = (float) (Math.random() * 2 + 2);

    // Slots start on entries 0, 1 and 2, but Timer_Tick advances before drawing, so its first run
    // shows entries 1, 2 and 3; until then the views show what the layout holds.
    mCurrentLWsIndices = new int[3];
    mCurrentLWsIndices[0] = 0;
    mCurrentLWsIndices[1] = 1;
    mCurrentLWsIndices[2] = 2;

    // Slot 0 draws into the views numbered 2, slot 1 into those numbered 3, and slot 2 into those
    // numbered 1.
    mMoreLWsImageView = new ImageView[3];
    mMoreLWsImageView[0] = ((ImageView) findViewById(R.id.imageViewLWIcon2));
    mMoreLWsImageView[1] = ((ImageView) findViewById(R.id.imageViewLWIcon3));
    mMoreLWsImageView[2] = ((ImageView) findViewById(R.id.imageViewLWIcon1));
    mMoreLWsTextView = new TextView[3];
    mMoreLWsTextView[0] = ((TextView) findViewById(R.id.textViewLWText2));
    mMoreLWsTextView[1] = ((TextView) findViewById(R.id.textViewLWText3));
    mMoreLWsTextView[2] = ((TextView) findViewById(R.id.textViewLWText1));
    mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

    // Any exception while creating or loading the interstitial is swallowed, leaving
    // interstitialAd null or not loaded; its later uses sit inside try blocks.
    // InterstitialListener is given this activity.
    try
    {
      // Interstitial
      interstitialAd = new InterstitialAd(this);
      interstitialAd.setAdUnitId(getAdsCodeInterstitial(0));
      interstitialAd.setAdListener(new InterstitialListener(this));
      // Create ad request
      AdRequest adRequest = new AdRequest.Builder().build();
      // Begin loading your interstitial
      interstitialAd.loadAd(adRequest);
    }
    catch (Exception e)
    {
    }
    // The banner is appended as the last child of mainLayout; adView stays null only if its
    // constructor threw, and the lifecycle methods check for null before resume, pause and
    // destroy.
    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
    try
    {
      // banner ads
      adView = new AdView(this);
      adView.setAdUnitId(getAdsCodeWelcome(0));
      adView.setAdSize(AdSize.SMART_BANNER);
      mainLayout.addView(adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
    catch (Exception e)
    {
    }
    // Saving only while pressed keeps the setChecked calls in onResume, which also fire this
    // listener, from writing anything back.
    ToggleButton toggleOnlyDays = (ToggleButton) findViewById(R.id.toggleButtonOnlyDays);
    toggleOnlyDays.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
            if (buttonView.isPressed())
            {
              mPrefs.edit().putBoolean("pref_onlyshowdays", isChecked).commit();
            }
          }
        });

    ToggleButton toggleMusic = (ToggleButton) findViewById(R.id.toggleButtonMusic);
    toggleMusic.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
            // The static player in ClockDownWS, when set, is started or paused immediately; the
            // preference is written whether or not a player exists.
            if (buttonView.isPressed())
            {
              if (ClockDownWS.mPlayer != null)
              {
                if (isChecked)
                {
                  ClockDownWS.mPlayer.start();
                }
                else
                {
                  ClockDownWS.mPlayer.pause();
                }
              }
              mPrefs.edit().putBoolean("key_pref_music", isChecked).commit();
            }
          }
        });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  /**
   * Only the help item is handled here; it opens the support mail flow and reports the item as
   * consumed.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean resultValue = false;
    switch (item.getItemId())
    {
      case R.id.menu_help:
        support();
        resultValue = true;
        break;
      default:
        resultValue = super.onOptionsItemSelected(item);
    }
    return resultValue;
  }

  /**
   * An instance field that becomes true on the first return from the chooser opened by setaslw;
   * until then the delayed check in onResume never shows an interstitial, and a recreated activity
   * starts false again.
   */
  boolean mInertialIsReady = false;

  @Override
  public void onResume()
  {
    super.onResume();

    try
    {
      if (adView != null)
      {
        adView.resume();
      }
    }
    catch (Exception e)
    {
    }

    // The banner index rotates with mResumeCount: the first resume (count 1) shows the fireworks
    // banner, the next one after a pause (count 2) the Santa banner, and count 4 wraps to the
    // flowers banner.
    if (mResumeCount % 4 == 0)
    {
      mImageViewFeatured.setImageResource(R.drawable.featured_flowers);
      mTextViewFeatured.setText("FREE - Personalize your photos with spring!");
    }
    else if (mResumeCount % 4 == 1)
    {
      mImageViewFeatured.setImageResource(R.drawable.featured_fireworks);
      mTextViewFeatured.setText("FREE - Celebrate a nice day with colorful fireworks in your screen background!");
    }
    else if (mResumeCount % 4 == 2)
    {
      mImageViewFeatured.setImageResource(R.drawable.featuredsanta);
      mTextViewFeatured.setText("FREE Christmas Santa Claus live wallpaper with reindeer, Santa's SOUND effects, "
          + "Christmas trees with ornaments and Hologram mode!");
    }
    else
    {
      mImageViewFeatured.setImageResource(R.drawable.featuredtree2);
      mTextViewFeatured.setText("FREE 3D Christmas tree live wallpaper full of colorful lights, snowfall and a 3D star!");
    }

    // Applies only when no pref_version is stored and the days-only default has not been applied
    // yet; the _is_set marker keeps a later user choice from being overwritten.
    if (mPrefs.getInt("pref_version", -1) == -1)
    {
      if ((mPrefs.getBoolean("pref_onlyshowdays_is_set", false) == false))
      {
        // Default to the days-only mode once
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean("pref_onlyshowdays_is_set", true);
        edit.putBoolean("pref_onlyshowdays", true);
        edit.commit();
      }
    }
    // Unset keys default to days-only off and music on; these setChecked calls fire the toggle
    // listeners, which skip saving because the buttons are not pressed.
    ToggleButton toggleOnlyDays = ((ToggleButton) findViewById(R.id.toggleButtonOnlyDays));
    toggleOnlyDays.setChecked(mPrefs.getBoolean("pref_onlyshowdays", false));
    ToggleButton toggleMusic = ((ToggleButton) findViewById(R.id.toggleButtonMusic));
    toggleMusic.setChecked(mPrefs.getBoolean("key_pref_music", true));

    // Show the install dialog on first launch
    if (mPrefs.getBoolean("launchinstalldialog", true))
    {
      SharedPreferences.Editor edit = mPrefs.edit();
      edit.putBoolean("launchinstalldialog", false);
      edit.commit();
      // The flag is cleared before showDialog, so the install dialog appears only on the first
      // resume that finds it set, even if the activity is left before the dialog is closed.
      showDialog(0);
    }

    // The +1 button is wired only when the +1 layout loaded and Google Play services report
    // SUCCESS; any other status or an exception leaves it uninitialised.
    if (!mRemoveGPlusFeatures)
    {
      try
      {
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (available == ConnectionResult.SUCCESS)
        {
          // Initialize the PlusOneButton with the URL of the page
          mPlusOneButton.initialize(URL, new PlusOneButton.OnPlusOneClickListener()
          {
            @Override
            public void onPlusOneClick(Intent intent)
            {
              // A null intent starts nothing; otherwise the +1 flow runs with
              // PLUS_ONE_REQUEST_CODE and its result arrives in onActivityResult.
              if (intent != null)
              {
                sendEvent("GPlus,clicked");
                startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
              }
            }
          });
        }
      }
      catch (Exception e)
      {
      }
    }
    // Runs one Timer_Tick synchronously, since onResume is on the UI thread; the slots advance
    // only if the timer thread has left mAutoScroll true at that moment.
    TimerMethod();
    // The rating screen opens when the current live wallpaper belongs to this package, or right
    // after a first +1, provided nosomore is not set and either flag is raised; both flags are
    // cleared before OneActivity starts with dialogTheme true.
    WallpaperInfo wInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
    if ((wInfo != null && wInfo.getPackageName().equals(getPackageName())) || mPlusOneIsCLicked)
    {
      if (mPrefs.getBoolean("nosomore", false) == false && (mShowRateDialog || mPlusOneIsCLicked))
      {
        sendEvent("showRateDialogOnMAinActi." + mShowRateDialog + "," + mPlusOneIsCLicked);
        mShowRateDialog = false;
        mPlusOneIsCLicked = false;

        Intent i = new Intent(MainActivity.this, OneActivity.class);
        i.putExtra("dialogTheme", true);
        startActivity(i);
      }
    }
    else if (mShowRateDialog)
    {
      mShowRateDialog = false;
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            View settingsLayout = findViewById(R.id.settingsLayout);
            boolean visible = (settingsLayout != null && settingsLayout.getVisibility() == View.VISIBLE);

            // The check proceeds only when settingsLayout is absent or not visible and both
            // FullKeyFullKey.isFull() and FullKeyExecService.hasSpaceAQG are false; otherwise the
            // counter ends unchanged, after possibly raising mShowRateDialog for the next resume.
            if (FullKeyFullKey.isFull() == false && visible == false && FullKeyExecService.hasSpaceAQG == false)
            { // plus we don't show it if we're in settings
              if (interstitialAd.isLoaded())
              {
                if (mInertialIsReady && interstitialAd.isLoaded())
                {
                  if ((mInertialshowsCount % 4) == 0)
                  {
                    sendEvent("inertialshowed");
                    interstitialAd.show();
                  }
                }
                else
                {
                  mInertialshowsCount--;
                  if ((mInertialshowsCount) % 4 == 0)
                  {
                    mShowRateDialog = true;
                  }
                }
              }
            }
            else
            {
              if ((mInertialshowsCount) % 4 == 0)
              {
                mShowRateDialog = true;
              }
              mInertialshowsCount--;
            }
            // Net effect: the paths that decrement first end unchanged, while a loaded ad with
            // mInertialIsReady, or no loaded ad at all, moves the count up by one. Example: at 4
            // with the ad loaded and ready, the ad is shown and the count becomes 5.
            mInertialshowsCount++;
          }
          catch (Exception e)
          {
          }
        }
      }, 100);
    }
  }

  /**
   * It touches views, so it must run on the UI thread and is started only through TimerMethod. It
   * locks mMoreLWsTimers so the timer thread cannot decrement while the countdowns are being
   * reset.
   */
  private Runnable Timer_Tick = new Runnable()
  {
    public void run()
    {
      if (mAutoScroll)
      {
        // Each run advances all three slots and gives each a fresh 2 to 4 second timer.
        synchronized (mMoreLWsTimers)
        {
          for (int i = 0; i < 3; i++)
          {
            // Example: a slot on entry 8 wraps to (8 + 1) % 9 = 0.
            mCurrentLWsIndices[i] = (mCurrentLWsIndices[i] + 1) % mMoreLWsPackageNames.length;
            mMoreLWsImageView[i].setImageResource(mMoreLWsIconResources[mCurrentLWsIndices[i]]);
            mMoreLWsTextView[i].setText(mMoreLWsText[mCurrentLWsIndices[i]]);
            mMoreLWsImageView[i].refreshDrawableState();
            mMoreLWsTextView[i].refreshDrawableState();

            mMoreLWsTimers[i] = (float) (Math.random() * 2 + 2);
          }
        }
      }
    }
  };

  /**
   * runOnUiThread executes the task at once when called on the UI thread, as from onResume, and
   * posts it otherwise.
   */
  final void TimerMethod()
  {
    this.runOnUiThread(Timer_Tick);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    myTimer = new Timer();
    // Runs on the Timer's own thread every 100 ms from the start, matching the 0.1 second step.
    // Each pass sets mAutoScroll and decrements the slots in order, breaking with the flag false
    // at the first slot that reaches zero or below, so later slots are skipped that pass and the
    // flag stays true only while all three are positive. Example: countdowns 2.5, 3.1 and 2.0 turn
    // it false around the twentieth pass, when slot 2 runs out.
    myTimer.schedule(new TimerTask()
        {
          @Override
          public void run()
          {
            synchronized (mMoreLWsTimers)
            {
              for (int i = 0; i < 3; i++)
              {
                mAutoScroll = true;
                mMoreLWsTimers[i] -= 0.1f;
                if (mMoreLWsTimers[i] <= 0)
                {
                  mAutoScroll = false;
                  break;
                }
              }
            }
          }
        }, 0, 100);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // cancel stops the scheduled task and purge drops cancelled tasks from the timer's queue; the
    // next onStart builds a fresh Timer.
    myTimer.cancel();
    myTimer.purge();
  }

  @Override
  protected void onPause()
  {
    // Exceptions from the ad SDK are swallowed, so the resume count below is incremented on every
    // pause.
    try
    {
      if (adView != null)
      {
        adView.pause();
      }
    }
    catch (Exception e)
    {
    }
    // the next resume shows the next featured banner
    mResumeCount++;
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    // As in onPause, a failure while destroying the banner is swallowed so super.onDestroy still
    // runs.
    try
    {
      if (adView != null)
      {
        adView.destroy();
      }
    }
    catch (Exception e)
    {
    }
    super.onDestroy();
  }
}
