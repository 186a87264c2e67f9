/*
 * Hosts a Unity game view in a portrait activity and connects it to Android services: a banner and
 * an interstitial ad, Google Play Games sign-in with one leaderboard, store and social links, and
 * key-shifted save files. Requests come in as name and value strings to onEvent. onEvent turns
 * each one into a numbered Message for myHandler, so the work runs on the handler's thread, and
 * the timer threads post to the same handler. Results go back to the Unity object "AndroidManager"
 * through UnityPlayer.UnitySendMessage. onCreate must run its checks in order, since each flag it
 * sets gates the next step. The ad fields adCanShow, ad_postion and canShowInterstitial are shared
 * between Unity requests, window focus, ad listeners and a cooldown timer.
 */
package com.pelveRo.LinkLink;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class LinkLink extends AppCompatActivity {
    /**
     * TAG is also part of the hashed save-file names. The constructor overwrites it with
     * "LinkLink" before onCreate runs, so changing either value changes where star and score data
     * are written and looked up.
     */
    private static String TAG = "PipeConnect";

    public static String Facebook_url="http://www.facebook.com/example.page";
    public static String twitter_url="https://twitter.com/ExampleTeam";
    public static String FeedBack_url="http://www.studio.example/contact.html";
    /**
     * initPath compares this with "Amazon" to pick the store links; any other value builds Google
     * Play links.
     */
    public static String ChannelName="GooglePlay";//GooglePlay & Amazon

    public static String googleStorePath="https://play.google.com/store";
    public static String amazonStorePath="http://www.amazon.com/gp/mas/dl/android";
    public static String showAll_url="";
    public static String detail_url="";
    /**
     * The key passed to jiaMi when saving and to jieMi when loading. Files written under one key
     * decode correctly only with that same key.
     */
    public static String KeyStr="KEY_PLACEHOLDER";
    private UnityPlayer mUnityPlayer;
    private Context mcontext;
    /**
     * Gates the class's log output only.
     */
    private boolean isDebug=true;
    /**
     * True only when the leaderboard is enabled and Play services report SUCCESS. It is set once
     * in onCreate and checked before scores are submitted or the leaderboard is shown.
     */
    private boolean googleserviceFlag=false;

    private static LinkLink this_tmp;

    private AdView adsView=null;
    private LinearLayout gameLayout;
   private LinearLayout topAdLayout;
    private LinearLayout bottomAdLayout;

    private LeaderboardsClient mLeaderboardsClient;

    /**
     * Set from the app_id resource by CheackGoogleAppId.
     */
    private boolean enableLeaderBoard=false;
    /**
     * Becomes true after the first leaderboard read that returns data, and stops signInSilently
     * from loading the score again.
     */
    private boolean loadScoreSuccess = false;

    /**
     * Holds the best score known locally, merged from game submissions and the leaderboard read.
     */
    private final AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

    /**
     * RC_SIGN_IN is matched in onActivityResult. RC_UNUSED labels the leaderboard screen, whose
     * result is not handled.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * timer drives the delayed first sign-in and adTimer drives the interstitial cooldown.
     * onDestroy cancels both.
     */
    private final Timer timer = new Timer();
    private final Timer adTimer = new Timer();

    private TimerTask task;
    /**
     * Threshold for the exit-ad draw in showExitWinindows.
     */
    private static final int ramExitAdShow=30;

    /**
     * Volatile because adTask reads it on the adTimer thread while lifecycle methods write it. It
     * starts true, so the cooldown does not count before the first onResume.
     */
    private volatile boolean GamePaused=true;
    /**
     * Once set, the exit interstitial is not tried again in this activity instance. This is also
     * what lets the second showExitWinindows call, made after the ad closes, reach the quit
     * dialog.
     */
    private boolean exitAdBool=false;
    private boolean adCanShow=true;
    /**
     * Marks the open interstitial as one started by the back key, so onAdClosed continues to the
     * exit flow instead of loading another ad.
     */
    private boolean showExit=false;

    private InterstitialAd mInterstitial;

    boolean mInterstitialLoad=false;

    /**
     * 1 means the top layout and any other value means the bottom one. CreatAdsView sets it to 2.
     */
    private int ad_postion=1;

    /**
     * canShowInterstitial and InterWaitNum are written by showInterstitial on the handler thread
     * and by adTask on the timer thread. InterWaitSpeed grows each time the wait ends, so gaps
     * between interstitials lengthen.
     */
    private volatile boolean canShowInterstitial=true;
    private volatile int InterWaitNum=0;
    private int InterWaitSpeed=1;


    private TimerTask adTask;

    public LinkLink() {
        TAG ="LinkLink";
        // while the game runs, re-allow an interstitial after a growing number of ticks
        adTask= new TimerTask() {
            @Override
            public void run() {
                if(!GamePaused) {
                    InterWaitNum++;
                    if (InterWaitNum > (InterWaitSpeed * 20)) {
                        InterWaitSpeed++;
                        canShowInterstitial = true;
                        InterWaitNum = 0;
                    }
                }
            }
        };
        // The first tick is after 1 s, then one every 2 s. With InterWaitSpeed 1 the count must
        // pass 20, so the 21st unpaused tick, about 42 s of play, re-allows an ad. The speed then
        // becomes 2, and the next wait needs 41 ticks, about 82 s. showInterstitial also restarts
        // InterWaitNum at 0 when it shows an ad.
        adTimer.schedule(adTask, 1000, 2000);
    }

    private void initPath()
    {
       if(ChannelName.equals("Amazon"))
       {
           showAll_url=amazonStorePath+"?p="+getPackageName()+"&showAll=1";
           detail_url=amazonStorePath+"?p="+getPackageName();
       }
       else {
           showAll_url = googleStorePath + "/search?q=pub:" + getString(R.string.developer_id);
           detail_url = googleStorePath + "/apps/details?id=" + getPackageName();
       }
    }

	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mcontext=this;
        // Static reference used as the activity for sign-in and leaderboard listeners.
        this_tmp=this;
        initPath();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        TApplication.stageWidth = dm.widthPixels;
        TApplication.stageHeight = dm.heightPixels;
        setContentView (R.layout.mainlayout);
        gameLayout=findViewById(R.id.gamelayout);
        topAdLayout=findViewById(R.id.topadlayout);
        bottomAdLayout=findViewById(R.id.butttonadlayout);
        mUnityPlayer = new UnityPlayer(this);
        // Fullscreen follows the Unity setting and defaults to true when the setting is absent.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View playerView = mUnityPlayer.getView();
        // The game view fills gameLayout, while the banner lives in the separate top or bottom
        // layout.
        gameLayout.addView(playerView);
        mUnityPlayer.requestFocus();
        // Keep these checks in this order. CheackGoogleAppId sets enableLeaderBoard,
        // checkGoogleSeviceAvailability needs it to set googleserviceFlag, and
        // delayCheckGoogleService needs both before it schedules sign-in.
        CheackGoogleAppId();
        CreatAdsView();
        CreateInterstitialAd();
        // Counts launches: each onCreate adds one to the stored count, so the first launch stores
        // 1. showExitWinindows uses this count to allow the exit ad only from the second launch
        // on.
        saveLogTime();
        checkGoogleSeviceAvailability();
        delayCheckGoogleService();
	}

    @Override protected void onResume() {
        super.onResume();
        if(adsView!=null)
            adsView.resume();
        if(mUnityPlayer!=null)
            mUnityPlayer.resume();
        // Lets adTask count toward the next interstitial again.
        GamePaused=false;
        // This does nothing until createGoogleServiceHandle has built the client, at least one
        // second after onCreate; that method signs a returning player in itself. Later resumes,
        // including the return from the sign-in screen, attach the leaderboard client here.
        signInSilently();
        }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mUnityPlayer!=null)
            mUnityPlayer.configurationChanged(newConfig);
        }

    /**
     * Losing focus, for example to the exit dialog, hides the banner. Regaining focus shows it
     * again only if Unity has not turned ads off through HideAds (adCanShow false).
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(mUnityPlayer!=null)
            mUnityPlayer.windowFocusChanged(hasFocus);
        if(hasFocus)
        {
            if(adCanShow)
                ShowAds();
        }
        else
        {
            HideAds();
        }
        }

    /**
     * Cancelling both timers stops further cooldown ticks and sign-in messages. A cancelled Timer
     * cannot be scheduled again.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if(adsView!=null)
            adsView.destroy();
        RemoveAds();
        if(mUnityPlayer!=null)
            mUnityPlayer.quit();
        GamePaused=true;
        timer.cancel();
        adTimer.cancel();
    }

    @Override protected void onPause() {
        super.onPause();
        if(adsView!=null)
            adsView.pause();
        if(mUnityPlayer!=null)
            mUnityPlayer.pause();
        // Stops the interstitial cooldown from counting while the game is not in front.
        GamePaused=true;
        if(isFinishing()) {
            if(adsView!=null)
            {
                // Destroyed here, since RemoveAds clears the reference onDestroy would use.
                adsView.destroy();
                RemoveAds();
            }
        }
    }

	/**
	 * Only ACTION_MULTIPLE events go straight to Unity. All other key events take the normal
	 * dispatch path into onKeyDown and onKeyUp below.
	 */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            if(mUnityPlayer!=null)
                return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
        }

	/**
	 * Every key-up, including back and menu, goes to Unity. Since neither key handler calls the
	 * superclass, the activity never finishes on the back key by itself.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
	   if (mUnityPlayer!=null) return mUnityPlayer.onKeyUp(keyCode, event);
	   return false;
        }

    /**
     * Back starts the exit flow, and menu is consumed without reaching Unity. Every other key-down
     * goes to Unity.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitWinindows();
            return false;
        }
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            return false;
        }
        if(mUnityPlayer!=null)
	    return mUnityPlayer.onKeyDown(keyCode, event);
        else
            return false;
        }

	/**
	 * Touches are injected into Unity. Without a player, false is returned.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
        if(mUnityPlayer!=null)
	    return mUnityPlayer.injectEvent(event);
        else
            return false;
        }

	@Override public boolean onGenericMotionEvent(MotionEvent event) {
        if(mUnityPlayer!=null)
	    return mUnityPlayer.injectEvent(event);
        else
            return false;
        }


     /**
      * Chooses between an exit interstitial and the quit dialog. From the second launch on (count
      * >= 2), the first back press draws a number: (int)exitRan + 1 lies in 1..100 and must be
      * below 30, so 29 of 100 outcomes show the ad, if one is loaded. exitAdBool is set whatever
      * the draw gives, so later presses and message 22 go straight to NormalExit.
      */
     void showExitWinindows()
    {
        if(!exitAdBool)
        {
            int logtimes=readLogTime();
            if(logtimes>=2)
            {
                exitAdBool=true;
                double exitRan= Math.random()*100;
                if((int)exitRan+1 < ramExitAdShow)
                {
                    if(mInterstitial!=null)
                    {
                        if(mInterstitial.isLoaded())
                        {
                            showExit=true;
                            mInterstitial.show();
                            return ;
                        }
                    }
                }
            }
        }
        NormalExit();
    }

    /**
     * Confirm finishes the activity, which runs onPause with isFinishing true and then onDestroy.
     * Cancel only closes the dialog.
     */
    void NormalExit()
    {
        new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
                .setMessage("Are you sure Quit Program?")
                .setNeutralButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LinkLink.this.finish();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }
    /**
     * Opens showAll_url, which is empty until initPath has run in onCreate.
     */
    void showMoreNor()
    {
        Uri uri= Uri.parse(showAll_url);
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    void ShowMore()
    {
        showMoreNor();
    }
    void FeedBack()
    {
        Uri uri= Uri.parse(FeedBack_url);
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    /**
     * Skipped when the device locale's country is CN; see localunPubish. twitterHandle applies the
     * same rule.
     */
    void faceBookHandle()
    {
        if(!localunPubish()) {
            Uri uri = Uri.parse(Facebook_url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    void twitterHandle()
    {
        if(!localunPubish()) {
            Uri uri = Uri.parse(twitter_url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Example: for app name Pipes the text is "Game #Pipes#" followed by detail_url. The chooser
     * is titled with the activity title.
     */
    void shareHandle()
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT,"Share - "+getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT,"Game #"+getString(R.string.app_name)+"#"+detail_url);
        startActivity(Intent.createChooser(share,super.getTitle()));
    }



//unity send message to Java-----------------------------------------------
	protected void onEvent(String MessageName, String Message) {


        // Characters other than ASCII letters and digits are removed from the name before
        // matching, so "Submit Score" matches "SubmitScore". Every branch except VerifyPackageId
        // only posts a numbered Message. The handler then does the work in posting order.
        String msname=stringFilter(MessageName);
        if(isDebug)
            Log.w(TAG,"unity==="+msname+"=="+Message);
        // SubmitScore (2) and SubmitScoreAuto (14) both carry integer text parsed here, and the
        // handler treats the two codes the same way.
        if(msname.equals("SubmitScore"))
        {
            int score=Integer.valueOf(Message);
            Message message=new Message();
            message.what=2;
            Bundle data=new Bundle();
            data.putInt("Score",score);
            message.setData(data);
            myHandler.sendMessage(message);

        }
        else if(msname.equals("ShowLeaderBoard"))
        {

            Message message=new Message();
            message.what=3;
            myHandler.sendMessage(message);

        }
        else if(msname.equals("TostMessage"))
        {

            Message message=new Message();
            message.what=4;
            Bundle data=new Bundle();
            data.putString("Message",Message);
            message.setData(data);
            myHandler.sendMessage(message);

        }
        else if(msname.equals("MoreGame"))
        {
            Message message=new Message();
            message.what=5;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("FeedBack"))
        {
            Message message=new Message();
            message.what=6;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("FaceBook"))
        {
            Message message=new Message();
            message.what=7;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("Twitter"))
        {
            Message message=new Message();
            message.what=8;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("Share"))
        {
            Message message=new Message();
            message.what=9;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("Interstitial"))
        {
            // Posts code 10. showInterstitial still checks the cooldown and whether an ad is
            // loaded.
            int logtimes=readLogTime();
            if(logtimes>=0)
            {
                Message message=new Message();
                message.what=10;
                myHandler.sendMessage(message);
            }
        }
        else if(msname.equals("HideAds"))
        {
            Message message=new Message();
            message.what=11;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("ShowAds"))
        {
            Message message=new Message();
            message.what=12;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("showAdPostion"))
        {
            // 1 puts the banner at the top and any other value puts it at the bottom; see
            // showAdPostion.
            int postion=Integer.valueOf(Message);
            Message message=new Message();
            message.what=13;
            Bundle data=new Bundle();
            data.putInt("postion",postion);
            message.setData(data);
            myHandler.sendMessage(message);

        }
        else if(msname.equals("SubmitScoreAuto"))
        {
            int score=Integer.valueOf(Message);
            Message message=new Message();
            message.what=14;
            Bundle data=new Bundle();
            data.putInt("Score",score);
            message.setData(data);
            myHandler.sendMessage(message);

        }
        else if(msname.equals("SaveStarString"))
        {
            // The whole payload is key-shifted and written to the star file. RequestGameData later
            // reads it back.
            Message message=new Message();
            message.what=15;
            Bundle daStar=new Bundle();
            daStar.putString("StarString",Message);
            message.setData(daStar);
            myHandler.sendMessage(message);

        }
        else if(msname.equals("SaveScoreString"))
        {
            Message message=new Message();
            message.what=18;
            Bundle daScore=new Bundle();
            daScore.putString("ScoreString",Message);
            message.setData(daScore);
            myHandler.sendMessage(message);

        }
        else if(msname.equals("RequestGameData"))
        {
            // Leads to ReadGameData, which answers through LoadStarDataCallBack and
            // LoadScoreDataCallBack only for files it can read.
            Message message=new Message();
            message.what=20;
            myHandler.sendMessage(message);

        }
        else if(msname.equals("MyInterstitial"))
        {
            Message message=new Message();
            message.what=23;
            myHandler.sendMessage(message);
        }
        else if(msname.equals("VerifyPackageId"))
        {
            // Answered at once on the calling thread, without going through the handler.
            SendPackInfo();
        }
        else if(msname.equals("OpenGooglePlay"))
        {
            // The value is a package id, which OpenGooglePlay puts into a store URL.
            Message message=new Message();
            message.what=24;
            Bundle packIdBun=new Bundle();
            packIdBun.putString("PackID",Message);
            message.setData(packIdBun);
            myHandler.sendMessage(message);
        }
    }


    /**
     * Only switches which layout is visible. Moving the banner view between layouts is done by
     * showAdPostion.
     */
    private void resetAdView()
    {
        // 1 shows the top layout; any other value shows the bottom one, where showAdPostion puts the banner.
        if(ad_postion!=1) {
            bottomAdLayout.setVisibility(View.VISIBLE);
            topAdLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            topAdLayout.setVisibility(View.VISIBLE);
            bottomAdLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds the banner only on the first call. An ad_unit_id resource of "empty" leaves adsView
     * null, and every banner method then does nothing. The banner starts in the bottom layout with
     * ad_postion 2, so resetAdView reveals that layout. onAdLoaded shows it unless Unity has
     * hidden ads.
     */
    public void CreatAdsView()
    {
        if(adsView==null)
        {
            String ad_id=getResources().getString(R.string.ad_unit_id);
            if(ad_id.equals("empty"))
            {
                if(isDebug)
                    Log.w("ad_unit_id=","empty");
            }
            else
            {
                adsView=new AdView(this);
                adsView.setAdUnitId(ad_id);
                adsView.setAdSize(AdSize.BANNER);
                adsView.setAdListener(new AdEventListener(this)
                {
                    @Override
                    public void onAdLoaded() {
                        if(isDebug)
                            Log.w("message", "onAdLoaded()======2222");
                        if(adCanShow)
                        {
                            ShowAds();
                        }
                    }
                });
                bottomAdLayout.addView(adsView);
                adsView.loadAd(new AdRequest.Builder()
                        .build());
                ad_postion=2;
                resetAdView();
            }
        }
    }

    /**
     * Builds and loads one interstitial at creation. An ad_Interstitial_id of "empty" disables it.
     * After an ad closes, the listener loads the next one for in-game use. After an exit-path ad
     * it posts message 22 instead.
     */
    public  void CreateInterstitialAd()
    {
        if(mInterstitial==null)
        {
            String ad_id=getResources().getString(R.string.ad_Interstitial_id);
            if(ad_id.equals("empty"))
            {
                if(isDebug)
                    Log.w("ad_unit_id=","empty");
            }
            else {
                mInterstitial=new InterstitialAd(this);
                mInterstitial.setAdUnitId(ad_id);
                mInterstitial.setAdListener(new AdEventListener(this)
                {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitialLoad=true;
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                    @Override
                    public void onAdClosed() {
                        if(isDebug)
                            Log.w("message","onAdClosed()");
                        if(showExit)
                        {
                            showExit=false;
                            Message message=new Message();
                            message.what=22;
                            myHandler.sendMessage(message);
                        }
                        else
                        {
                            mInterstitial.loadAd(new AdRequest.Builder()
                                    .build());
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if(isDebug)
                            Log.w("message","onAdLeftApplication()");
                    }
                });
                mInterstitial.loadAd(new AdRequest.Builder()
                        .build());
            }
        }
    }

    /**
     * Shows only when the cooldown allows it and an ad is loaded. Showing clears
     * canShowInterstitial and restarts InterWaitNum, so adTask's wait is counted from this show.
     */
    void showInterstitial()
    {
        if(canShowInterstitial) {
            if (mInterstitial != null) {
                if (mInterstitial.isLoaded()) {
                    canShowInterstitial=false;
                    InterWaitNum=0;
                    mInterstitial.show();
                }
                else
                {
                    if(isDebug)
                        Log.d("message", "Interstitial ad was not ready to be shown.");
                }
            }
        }
    }


    /**
     * Changes visibility only; the view stays in its current layout.
     */
    void ShowAds()
    {
        if(adsView!=null)
        {
            adsView.setVisibility(View.VISIBLE);
        }
    }

    void HideAds()
    {
        if(adsView!=null) {
            adsView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Removes the banner from both layouts and drops the reference. After this, ShowAds, HideAds
     * and showAdPostion do nothing for the rest of the activity.
     */
    void RemoveAds()
    {
        if(adsView!=null)
        {
            topAdLayout.removeAllViews();
            bottomAdLayout.removeAllViews();
            adsView=null;
        }
    }

    /**
     * Sets adCanShow true even when there is no banner. The view is removed from both layouts
     * before addView, because an Android view can have only one parent. Example: going from 2 to 1
     * switches visibility to the top layout, detaches the banner from the bottom and adds it to
     * the top.
     */
    void showAdPostion(int postion)
    {
        adCanShow=true;
        if(adsView==null)
            return;
        if(postion==ad_postion)
        {
            ShowAds();
            return ;
        }
        ad_postion=postion;
        ShowAds();
        if(postion==1)
        {
            resetAdView();
            bottomAdLayout.removeAllViews();
            topAdLayout.removeAllViews();
            topAdLayout.addView(adsView);
        }
        else
        {
            resetAdView();
            bottomAdLayout.removeAllViews();
            topAdLayout.removeAllViews();
            bottomAdLayout.addView(adsView);
        }


    }


    /**
     * Runs from message 1, which the delayed sign-in timer posts once it has checked the network.
     */
    public void createGoogleServiceHandle()
    {
        if(enableLeaderBoard) {
            // The interactive sign-in screen opens only when no account has signed in before.
            // A returning player is signed in silently here, since onResume ran before the client
            // existed.
            mGoogleSignInClient = GoogleSignIn.getClient(this_tmp, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
            if (!isSignedIn()) {
                startSignInIntent();
            }
            else
                signInSilently();
        }
    }

    /**
     * The result comes back in onActivityResult with RC_SIGN_IN.
     */
    private void startSignInIntent() {
        if (mGoogleSignInClient != null) {
            Intent intent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
         if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =      GoogleSignIn.getSignedInAccountFromIntent(intent);

            handleSignInResult(task);
        }
    }

    /**
     * A failed sign-in is only logged. googleserviceFlag and the leaderboard client are left as
     * they are.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            completedTask.getResult(ApiException.class);

        } catch (ApiException e) {
            if(isDebug)
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    /**
     * The listener is tied to the activity through this_tmp. On success it attaches the
     * leaderboard client and, until one load has worked, reads the player's score. On failure it
     * clears the client, so showLeaderboard shows the wait message and submissions are skipped.
     */
    private void signInSilently() {
        if (mGoogleSignInClient == null)
            return;
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(this_tmp,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            if(isDebug)
                            {
                                Log.d(TAG, "signInSilently(): success");
                            }
                            GoogleSignInAccount signedInAccount = task.getResult();
                            onConnected(signedInAccount);
                            if(!loadScoreSuccess) {
                                getScoreFromLeaderboard(getString(R.string.leaderboard_easy));
                            }
                        } else {
                            if(isDebug)
                            {
                                Log.d(TAG, "signInSilently(): failure"+task.toString(), task.getException());
                            }
                            onDisconnected();
                        }

                      }
                });


    }


    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        if(isDebug)
        {
            Log.d(TAG, "onConnected(): connected to Google APIs");
        }
        // All leaderboard calls in this class go through this client.
        mLeaderboardsClient = Games.getLeaderboardsClient(this, googleSignInAccount);


    }

    private void onDisconnected() {
       if(isDebug)
       {
           Log.d(TAG, "onDisconnected()");
       }

        mLeaderboardsClient = null;
    }

    /**
     * Checks only the cached last account. A signed-in state does not mean the client exists, so
     * callers also test mLeaderboardsClient.
     */
    private boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Keeps the higher score. Example: with 120 stored, a submit of 90 leaves 120, and 120 is what
     * gets pushed.
     */
    public void SubmitScore(int score){

        if(mOutbox.mEasyModeScore<score)
        {
            mOutbox.mEasyModeScore=score;
        }
        pushAccomplishments();
    }

    public void showLeaderboard(String leader_Id)
    {
        // Needs both a signed-in account and an attached client. Otherwise message 4 shows the
        // wait1_msg text as a toast.
        if (isSignedIn() && mLeaderboardsClient !=null) {

        mLeaderboardsClient.getLeaderboardIntent(leader_Id)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        this_tmp.startActivityForResult(intent, RC_UNUSED);
                    }
                });
         }
        else {
            Message message=new Message();
            message.what=4;
            Bundle data=new Bundle();
            data.putString("Message",getString(R.string.wait1_msg));
            message.setData(data);
           myHandler.sendMessage(message);
        }
    }

    /**
     * Nothing is sent when no one is signed in, no score is known yet (-1), or no client is
     * attached. The best score stays in mOutbox and goes out with the next SubmitScore call.
     */
    private void pushAccomplishments() {

        if (!isSignedIn()) {

            return ;
        }

        if (mOutbox.mEasyModeScore >= 0) {
                if(mLeaderboardsClient!=null)
                mLeaderboardsClient.submitScore(getString(R.string.leaderboard_easy),
                  mOutbox.mEasyModeScore);
        }
    }



    /**
     * Reads the player's all-time public score, cast from the raw long to int. It merges the value
     * into mOutbox the same way SubmitScore does and sends it to Unity as text. Only success is
     * handled: a failure or a null result leaves loadScoreSuccess false, so the next successful
     * silent sign-in tries again.
     */
    public  void getScoreFromLeaderboard(String leader_Id)
    {
       if(mLeaderboardsClient==null)
           return ;

        mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(leader_Id,
                            LeaderboardVariant.TIME_SPAN_ALL_TIME,
                            LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnSuccessListener(LinkLink.this_tmp, new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
                        if (leaderboardScoreAnnotatedData!=null)
                        {
                            if(leaderboardScoreAnnotatedData.get()!=null)
                            {
                                loadScoreSuccess=true;
                                int score=(int)leaderboardScoreAnnotatedData.get().getRawScore();
                                if(mOutbox.mEasyModeScore<score)
                                {
                                    mOutbox.mEasyModeScore=score;
                                }
                                if(isDebug){
                                  Log.d(TAG, "score_tmp"+String.valueOf(score));
                               }
                                UnityPlayer.UnitySendMessage("AndroidManager","LeaderBoardScoreCallback",String.valueOf(score));
                            }
                        }
                    }
             });
    }

    private class AccomplishmentsOutbox {
        /**
         * -1 means no score known yet, which pushAccomplishments treats as nothing to send.
         */
        int mEasyModeScore = -1;
    }

//unity over-----------------------------------------------




    public int readLogTime() {
        // The count is stored as a string. A missing, empty or non-digit value reads as 0.
        SharedPreferences  preferences=getSharedPreferences("logTime",Context.MODE_PRIVATE);
        String times=preferences.getString("Times","");
        if(times==null||times.equals("")||!isNumeric(times))
        {
            return 0;
        }
        else
        {
            return Integer.valueOf(times);
        }
    }

    /**
     * Reads, increments and writes the count. commit writes synchronously before returning.
     */
    public void saveLogTime() {
        int times=readLogTime();
        times++;
        SharedPreferences  preferences=getSharedPreferences("logTime",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Times", String.valueOf(times));
        editor.commit();
    }

    /**
     * Accepts only strings made entirely of digits, with no sign: "12" passes, while "-3" and "1a"
     * do not. Null and empty strings fail.
     */
    public static boolean isNumeric(String str) {
        if(str==null)
            return false;
        if(str!=null&&str.equals(""))
            return false;
        if(str!=null&&str.length()==0)
            return false;
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    boolean localunPubish()
    {
        // Uses the default locale's country code. For CN, faceBookHandle and twitterHandle open
        // nothing.
        String tmpCountry= Locale.getDefault().getCountry();
        if("CN".equals(tmpCountry))
        {
            return true;
        }
        else
            return false;
    }

    void ShowTostMessage(String msg)
    {
    // Null or empty text shows nothing.
    if(msg!=null&&!msg.equals(""))
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A Handler built without a looper binds to the thread that constructs the activity, which
     * Android does on the main thread, so every case below runs there. Codes that have no case are
     * ignored.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Cancels the repeating sign-in timer first, so sign-in runs once per
                    // activity.
                    timer.cancel();
                    createGoogleServiceHandle();
                    break;
                case 2:
                    // Scores are dropped when Play services or the leaderboard are unavailable.
                    if(googleserviceFlag) {
                        Bundle data = msg.getData();
                        int score = data.getInt("Score");
                        SubmitScore(score);
                    }
                    break;
                case 3:
                    // Without Play services it shows account_noexist instead of the leaderboard.
                    if(googleserviceFlag)
                        showLeaderboard(getString(R.string.leaderboard_easy));
                    else
                        ShowTostMessage(getString(R.string.account_noexist));
                    break;
                case 4:
                    Bundle data4 = msg.getData();
                    String  message4 = data4.getString("Message");
                    ShowTostMessage(message4);
                    break;
                case 5:
                    ShowMore();
                    break;
                case 6:
                    FeedBack();
                    break;
                case 7:
                    faceBookHandle();
                    break;
                case 8:
                    twitterHandle();
                    break;
                case 9:
                    shareHandle();
                    break;
                case 10:
                    showInterstitial();
                    break;
                case 11:
                {
                    // adCanShow remembers Unity's choice, so focus changes and a late onAdLoaded
                    // do not bring the banner back.
                    adCanShow=false;
                    HideAds();
                    break;
                }
                case 12:
                {
                    adCanShow=true;
                    ShowAds();
                    break;
                }
                case 13:
                {
                    Bundle data13 = msg.getData();
                    int postion = data13.getInt("postion");
                    showAdPostion(postion);
                    break;
                }
                  case 14:
                    if(googleserviceFlag) {
                         Bundle data14 = msg.getData();
                        int score14 = data14.getInt("Score");
                        SubmitScore(score14);
                    }
                    break;
                case 15:
                {
                    Bundle data15=msg.getData();
                    String starMessage=data15.getString("StarString");
                    SaveStarStringHandle(starMessage);
                    break;
                }
                case 18:
                {
                    Bundle data18=msg.getData();
                    String scoreMessage=data18.getString("ScoreString");
                    SaveScoreStringHandle(scoreMessage);
                    break;
                }
                case 20:
                {
                    ReadGameData();
                }
                break;
                case 22:
                {
                    showExitWinindows();
                }
                break;
                case 24:
                {
                    Bundle data24=msg.getData();
                    String packID=data24.getString("PackID");
                    OpenGooglePlay(packID);
                }break;
                case 25:
                {
                    Bundle data25=msg.getData();
                    String info=data25.getString("UserInfo");
                    ShowTostMessage(info);
                }break;

            }
        }
    };


    public void OpenGooglePlay(String packID)
    {
        // Always builds a Google Play link, whatever ChannelName says.
        String url = "https://play.google.com/store/apps/details?id="+packID;
        Uri uri= Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW,uri));
    }

    public void SaveStarStringHandle(String starMessage)
     {
        if(isDebug)
        Log.w(TAG,"SaveStarStringHandle: "+starMessage);
        // Null or empty payloads are ignored, so the existing file is kept. The path expression
        // must stay identical to the one in ReadGameData.
        if(starMessage!=null&&!starMessage.equals("")) {
        String outMessage= jiaMi(starMessage,KeyStr);
       saveFile(outMessage, TApplication.FilePath +"/"+ MD5.getMD5(getString(R.string.developer_id).trim() + TAG+"Star"));
    }
    }
    public void SaveScoreStringHandle(String ScoreMessage)
    {
        if(isDebug)
        Log.w(TAG,"SaveScoreStringHandle====================="+ScoreMessage);
        // Same rules as the star save, with "Score" in the hashed name.
        if(ScoreMessage!=null&&!ScoreMessage.equals("")) {
            String scoreStr=jiaMi(ScoreMessage,KeyStr);
        saveFile(scoreStr, TApplication.FilePath +"/"+ MD5.getMD5(getString(R.string.developer_id).trim() + TAG+"Score"));
    }
    }

    // shifts each char forward by the matching key char (wrapping at 65535)
    public  String jiaMi(String text,String key){
    int code;
    String modify="";
    // The key index wraps: with a 3-character key, i2 runs 0, 1, 2, 0 and so on. Example: text
    // "AB" with key "ab" gives 65+97=162 and 66+98=164. An empty key returns the text unchanged.
    int len=key.length();
    if(len==0) return text;
    if(!text.equals(null)){
    for(int i1=0,i2=0;i1<text.length();i1++,i2++){
    if(i2>key.length()-1)i2=i2%key.length();
    code=text.codePointAt(i1)+key.codePointAt(i2);
    if(code>65535) code=code%65535;
    modify+=(char)code;
      }
    }
    return modify;
    }
    // reverses jiaMi
    public  String jieMi(String text,String key){
    int code;
    String modify="";
    // Adds 65535 minus the key character, then reduces. Example: 162+65535-97=65600, and
    // 65600%65535=65 gives back 'A'. An empty key returns the text unchanged.
    int len=key.length();
    if(len==0) return text;
    if(!text.equals(key)){
    for(int i1=0,i2=0;i1<text.length();i1++,i2++){
    if(i2>key.length()-1)i2=i2%key.length();
    code=text.codePointAt(i1)+65535-key.codePointAt(i2);
    if(code>65535) code=code%65535;
    modify+=(char)code;
    }
    }
    return modify;
    }

    /**
     * Replaces the whole file (append false). The bytes use the platform default charset, and
     * readFile decodes with the same default, so the two must stay matched. Failures are printed
     * and otherwise ignored.
     */
    private void saveFile(String message, String filePath)
    {
        FileOutputStream out;

        try {
            out = new FileOutputStream(filePath, false);
            out.write(message.getBytes());
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both paths are built exactly as in the save handlers. A missing file reads as an empty
     * string and sends nothing. Decoded text is sent to Unity only if it contains "|".
     */
    public void ReadGameData()
    {
        //read star string
        String filePathStar=TApplication.FilePath +"/"+ MD5.getMD5(getString(R.string.developer_id).trim() + TAG+"Star");
        String fileOutputStarString=readFile(filePathStar);
        if(fileOutputStarString!=null&&!fileOutputStarString.equals(""))
        {
            String starData=jieMi(fileOutputStarString,KeyStr);
            if(starData.indexOf("|")!=-1)
            {
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadStarDataCallBack", starData);
            }
        }

        //read score string

        String filePathScore=TApplication.FilePath +"/"+ MD5.getMD5(getString(R.string.developer_id).trim() + TAG+"Score");
        String fileOutputScoreString=readFile(filePathScore);
        if(fileOutputScoreString!=null&&!fileOutputScoreString.equals(""))
        {
            String scoreData=jieMi(fileOutputScoreString,KeyStr);
            if(scoreData.indexOf("|")!=-1)
            {
                UnityPlayer.UnitySendMessage("AndroidManager", "LoadScoreDataCallBack", scoreData);
            }
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks. Any exception, such as a missing file, gives an
     * empty string.
     */
    private String readFile(String filePath)
    {
        String fileOutputString="";

        try {
            FileInputStream in=new FileInputStream(filePath);
            byte[] bytes=new byte[1024];
            ByteArrayOutputStream memoryOut =new ByteArrayOutputStream();
           int readCount=0;
            while((readCount=in.read(bytes))!=-1)
            {
                memoryOut.write(bytes,0,readCount);
            }
            byte[] state_byte=memoryOut.toByteArray();
            memoryOut.close();
            in.close();
            fileOutputString=new String(state_byte);


        }catch (Exception e)
        {
           e.printStackTrace();
        }
        return fileOutputString;
    }

    public void SendPackInfo()
    {
        // Sends the running package name to Unity for comparison.
        UnityPlayer.UnitySendMessage("AndroidManager","LoadVerifyInfo",getPackageName());
    }

    public void checkGoogleSeviceAvailability()
    {
        if(enableLeaderBoard)
        {
            // Only an exact SUCCESS counts. Results such as an update being required turn the flag
            // off.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mcontext) == ConnectionResult.SUCCESS) {
                googleserviceFlag=true;
            }
            else {
                googleserviceFlag=false;
            }
        }
        else
        {
            googleserviceFlag=false;
        }
    }

    public void CheackGoogleAppId()
    {
        String googleAppId=getResources().getString(R.string.app_id);
        // An app_id resource of "empty" turns off all leaderboard and sign-in work.
        if(googleAppId.equals("empty"))
        {
            enableLeaderBoard=false;
        }
        else {
            enableLeaderBoard = true;
        }
    }

    private void delayCheckGoogleService()
    {
        if(enableLeaderBoard&&googleserviceFlag)
        {
            // Without a network at launch no timer is scheduled, so no sign-in client is built in
            // this activity, and signInSilently in onResume returns at once.
            if(isNetworkAvailable(mcontext))
            {
                    task=new TimerTask() {
                    @Override
                    public void run() {
                        Message message=new Message();
                        message.what=1;
                       myHandler.sendMessage(message);
                    }
                };
                // First message after 1 s, then every 1.5 s until case 1 cancels the timer.
                timer.schedule(task,1000,1500);
            }

        }
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // A null manager or no active network returns false. Otherwise the network must both
            // report connected and be in the CONNECTED state.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                    && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static String stringFilter(String str)
   {
         try
         {
              // Example: "Show Ads!" becomes "ShowAds", so spacing and punctuation in Unity's
              // message names do not affect matching.
              String regEx="[^a-zA-Z0-9]";

              Pattern p = Pattern.compile(regEx);

              Matcher m = p.matcher(str);

              return m.replaceAll("").trim();

          }

          catch (PatternSyntaxException e)
         {
               return "";
         }
   }

	}
