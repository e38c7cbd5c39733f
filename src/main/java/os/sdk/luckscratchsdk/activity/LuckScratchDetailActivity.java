/*
 * Runs one scratch-card round. On creation it reads the card's name, image, displayed balance and
 * prize range from the launching Intent, then decides up front whether this card holds a prize. It
 * builds a shuffled list of at least nine cells, shown in a three-column grid beneath a scratch
 * overlay. When the overlay reports completion, any prize is added to LuckScratchMgr's balance,
 * and the outcome, scratched-card count and remaining free plays are written to ScratchPrefs.
 * Analytics events are sent and the page closes two seconds later. A stored free-play count of
 * zero brings up a non-cancelable unlock dialog whose reward video restores the count to three.
 */
package os.sdk.luckscratchsdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import os.sdk.luckscratchsdk.AdEventNames;
import os.sdk.luckscratchsdk.AdHelper;
import os.sdk.luckscratchsdk.BalanceUtil;
import os.sdk.luckscratchsdk.LuckScratchHandler;
import os.sdk.luckscratchsdk.R;
import os.sdk.luckscratchsdk.ScratchGridAdapter;
import os.sdk.luckscratchsdk.ScratchPrefs;
import os.sdk.luckscratchsdk.bean.LuckScratchListDetailBean;
import os.sdk.luckscratchsdk.customview.ScratchCardView;
import os.sdk.luckscratchsdk.manager.LuckScratchMgr;
import os.sdk.luckscratchsdk.service.MusicService;
import os.sdk.luckscratchsdk.utils.LogUtil;

public class LuckScratchDetailActivity extends BaseActivity {
    public static final String TAG = "LuckScratchDetailActivity";
    public String mImageName;
    /**
     * Read with getLongExtra (default 0) and only shown as text in tv_luckbalance; onDestroy sets
     * it back to null.
     */
    public Long mLuckBalance;
    public int mImageId;
    public ImageView mClose_iv;
    public RecyclerView mRecyclerView;
    public ScratchCardView mScratchCardView;
    public ImageView mTitle_iv;
    public RelativeLayout mToolbar_rl_head;
    public RelativeLayout mBelow_rl;
    /**
     * Chooses the prize odds in initLuckScratchs: at or below 100 every card wins, above it
     * roughly three in five do.
     */
    public Float mBalance;
    public Float mMin;
    public Float mMax;
    /**
     * Assigned only when the card is a prize and stays null otherwise; complete() reads it only
     * under mIsPrize, so the null is never unboxed.
     */
    public Float mScrapingCardBalance;
    public Typeface mTypeface;
    public List<LuckScratchListDetailBean> luckScratchListDetailList = new ArrayList<>();
    /**
     * Set by the first completion callback, so any later complete() calls skip the crediting,
     * counting and events.
     */
    public boolean mIsFinishCard = false;
    public boolean mIsPrize = false;
    /**
     * Static handle returned by getInstance; it is set in onCreate and cleared in onDestroy only
     * if it still points at this instance.
     */
    public static LuckScratchDetailActivity sActivity = null;
    public AlertDialog mAlertDialog;
    /**
     * True from showLoadingRewardVideoWindow until hideLoadingRewardVideoWindow, and reported by
     * isShowing.
     */
    public boolean mIsWaitingShow = false;
    /**
     * Created lazily on the first loading window and reused after that; onDestroy drops its
     * pending messages.
     */
    public LuckScratchHandler mLuckScratchHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_open_alpha);
        setContentView(R.layout.activity_luck_scratch_detail);
        sActivity = this;
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Event name is the shared prefix plus a suffix; the builder is reset to the prefix afterwards
        String eventName = AdEventNames.eventBuffer.append("_luck4_scratchpage_show").toString();
        AdEventNames.logEvent(eventName);
        AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
        af.trackEvent(LuckScratchDetailActivity.this, eventName, null);
        Intent intent = getIntent();
        mImageName = intent.getStringExtra("imageName");
        mLuckBalance = intent.getLongExtra("luckBalance", 0);
        mImageId = intent.getIntExtra("imageId", 0);
        mBalance = intent.getFloatExtra("Intent_Balance", 0);
        mMin = intent.getFloatExtra("Intent_Min", 0);
        mMax = intent.getFloatExtra("Intent_Max", 0);
        LogUtil.d(TAG,"onCreate : imageName: "+mImageName);
        LogUtil.d(TAG,"onCreate : luckBalance: "+mLuckBalance);
        LogUtil.d(TAG,"onCreate : imageId: "+mImageId);
        // The cell list must exist before initView, because the grid adapter is built over this
        // same list instance.
        initLuckScratchs();
        initView();
        // An unwritten key reads as 3, so a first visit never shows the unlock dialog; only after
        // three completions lower it to 0 does the dialog appear.
        if (ScratchPrefs.getInstance(LuckScratchDetailActivity.this).preferences.getInt("sp_key_int_luckscratch_freenumber", 3) == 0) {
            showUnLockDialog(LuckScratchDetailActivity.this);
        }
        // Hands the ad helper this activity as its target; onDestroy later clears the helper's
        // activity and context references.
        AdHelper.getInstance(this).setActivity(this);
        AdHelper.getInstance(this).setAdEnabled(true);
    }

    private void initLuckScratchs() {
        Random random = new Random();
        // nextInt(100) gives 0..99, so the +1 yields 1..100.
        int randomInt = random.nextInt(100) + 1;
        LogUtil.d(TAG,"randomInt："+randomInt);
        // When mBalance is 100 or less the threshold is 0 and every roll of 1..100 wins. Above 100
        // the threshold is 40, so rolls 40..100 win, which is 61 of the 100 outcomes.
        if (randomInt>=(mBalance <=100?0:40)){
            mIsPrize = true;
            // Uniform in [mMin, mMax); for example mMin 3 and mMax 9 with a draw of 0.5 give 6.0,
            // which the next line divides by 3 to 2.0 before formatBalance.
            mScrapingCardBalance = (float) Math.random() * (mMax - mMin) + mMin;
            mScrapingCardBalance = BalanceUtil.formatBalance(mScrapingCardBalance / 3.0f);
            LogUtil.d(TAG,"scrapingCardBalance："+mScrapingCardBalance);
            // Only a prize card gets the prize-type cell, holding image 0 and the amount; this
            // makes it the one cell carrying a value.
            luckScratchListDetailList.add(new LuckScratchListDetailBean(LuckScratchListDetailBean.TYPE_PRIZE, 0, mScrapingCardBalance));
        }else{
            mIsPrize = false;
        }
        // The array resource is looked up by name as img_<imageName>_array; each entry becomes one
        // non-prize cell below.
        int[] items = getImageList(getArrayId(LuckScratchDetailActivity.this, "img_"+mImageName + "_array"));
        for(int i=0;i<items.length;i++){
            luckScratchListDetailList.add(new LuckScratchListDetailBean(1, items[i], 0f));
        }
        // Pads with copies of the second image until there are nine cells, enough to fill a 3×3
        // grid. This read of items[1] needs the array to hold at least two entries whenever
        // padding happens, and a longer list is left as it is.
        while (luckScratchListDetailList.size() <9) {
            luckScratchListDetailList.add(new LuckScratchListDetailBean(1, items[1], 0f));
        }
        // The shuffle gives the prize cell, if any, a random position in the grid.
        Collections.shuffle(luckScratchListDetailList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLuckScratchHandler != null) {
            // Removes any pending 15-second message sent by showLoadingRewardVideoWindow, so it
            // cannot reach the handler after destruction.
            mLuckScratchHandler.removeCallbacksAndMessages(null);
            mLuckScratchHandler = null;
        }
        luckScratchListDetailList.clear();
        mImageName = null;
        mLuckBalance = null;
        mImageId = 0;
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        // Releases the shared ad helper and then clears its activity and context fields, so the
        // singleton keeps no reference to this destroyed page.
        AdHelper.getInstance(LuckScratchDetailActivity.this).destroy();
        AdHelper adHelper = AdHelper.getInstance(LuckScratchDetailActivity.this);
        if (adHelper.mActivity != null) {
            adHelper.mActivity = null;
        }
        if (adHelper.mContext != null) {
            adHelper.mContext = null;
        }
        mTitle_iv = null;
        mScratchCardView = null;
        // A newer instance may already have replaced the static reference in its own onCreate;
        // that reference is left alone.
        if (sActivity == this) {
            sActivity = null;
        }
        //清除Glide产生的内存缓存
        Glide.get(LuckScratchDetailActivity.this).clearMemory();
    }

    public static int getArrayId(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    private int[] getImageList(int arrayId) {
        TypedArray typedArray = getResources().obtainTypedArray(arrayId);
        int length = typedArray.length();
        int[] imageResIds = new int[length];
        for (int i = 0; i < length; i++) {
            // Entries that are not resource references come back as 0, the default passed here.
            imageResIds[i] = typedArray.getResourceId(i, 0);
        }
        // The TypedArray is recycled only after every id has been copied out into the plain int
        // array.
        typedArray.recycle();
        return imageResIds;
    }

    /**
     * Returns null until onCreate has stored an instance, and again once it is destroyed.
     */
    public static LuckScratchDetailActivity getInstance() {
        if (sActivity != null) {
            return sActivity;
        }
        return null;
    }

    @SuppressLint({"WrongConstant", "ResourceAsColor"})
    private void initView() {
        mTypeface = ResourcesCompat.getFont(this, R.font.yuanrou);
        mRecyclerView = findViewById(R.id.recycler_grid);
        mTitle_iv = findViewById(R.id.iv_title);
        mClose_iv = findViewById(R.id.iv_close);
        mBelow_rl = findViewById(R.id.below_rl);
        mScratchCardView = findViewById(R.id.scratchcareview);
        TextView tv_luckbalance = findViewById(R.id.tv_luckbalance);
        TextView tv_win = findViewById(R.id.tv_win);

        tv_luckbalance.setTypeface(mTypeface);
        tv_win.setTypeface(mTypeface);

        tv_luckbalance.setText(String.valueOf(mLuckBalance));
        Glide.with(LuckScratchDetailActivity.this).load(mImageId).into(mTitle_iv);
        mClose_iv.setOnClickListener(v -> finish());
        // Three columns over the nine or more cells lay out the card as a square grid.
        LinearLayoutManager layoutManager = new GridLayoutManager(LuckScratchDetailActivity.this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        ScratchGridAdapter scratchGridAdapter = new ScratchGridAdapter(luckScratchListDetailList, LuckScratchDetailActivity.this);
        mRecyclerView.setAdapter(scratchGridAdapter);
        // A colour resource may share the card's name; a 0 id means there is none, and the
        // layout's own background is kept.
        int colorId = getColorId(LuckScratchDetailActivity.this, mImageName);
        LogUtil.d(TAG,"onCreate : colorId: "+colorId);
        if (colorId != 0){
            mBelow_rl.setBackgroundColor(getResources().getColor(colorId));
        }
        mScratchCardView.setOnCompleteListener(new ScratchCardView.OnCompleteListener() {
            @Override
            public void complete() {
                // The flag is checked and set before any work, which turns later completion
                // callbacks into no-ops.
                if (!mIsFinishCard) {
                    mIsFinishCard = true;
                    HashMap<String,Object> valuesMap = new HashMap<>();
                    if (mIsPrize){
                        LuckScratchMgr.getInstance(LuckScratchDetailActivity.this).mScrapingCardBalance = mScrapingCardBalance;
                        LuckScratchMgr luckScratchMgr = LuckScratchMgr.getInstance(LuckScratchDetailActivity.this);
                        // The prize is added to the manager's running balance in memory and also
                        // stored as the last scratched amount.
                        luckScratchMgr.mLuckScratchBalance = luckScratchMgr.mLuckScratchBalance + mScrapingCardBalance;
                        LogUtil.d(TAG,"complete : mScrapingCardBalance: "+mScrapingCardBalance);
                        LogUtil.d(TAG,"complete : mBalance: "+LuckScratchMgr.getInstance(LuckScratchDetailActivity.this).mLuckScratchBalance);
                        Toast.makeText(LuckScratchDetailActivity.this, R.string.luckscratch_prize, Toast.LENGTH_SHORT).show();
                        valuesMap.put("prize", "money");
                        ScratchPrefs prizePrefs = ScratchPrefs.getInstance(LuckScratchDetailActivity.this);
                        prizePrefs.editor.putInt("sp_key_string_luckscratch_isPrize", 1);
                        prizePrefs.editor.commit();
                    }else{
                        valuesMap.put("prize", "nothing");
                        ScratchPrefs prizePrefs = ScratchPrefs.getInstance(LuckScratchDetailActivity.this);
                        prizePrefs.editor.putInt("sp_key_string_luckscratch_isPrize", 0);
                        prizePrefs.editor.commit();
                        Toast.makeText(LuckScratchDetailActivity.this, R.string.luckscratch_noprize, Toast.LENGTH_SHORT).show();
                    }
                    AppsFlyerLib af = AppsFlyerLib.getInstance();
                    // Each name is captured by toString before the buffer is cut back to the
                    // prefix, so the done and money events get separate names rather than stacked
                    // suffixes.
                    String doneEventName = AdEventNames.eventBuffer.append("_luck4_scratchdone").toString();
                    AdEventNames.logEvent(doneEventName);
                    AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
                    af.trackEvent(LuckScratchDetailActivity.this, doneEventName, valuesMap);
                    String moneyEventName = AdEventNames.eventBuffer.append("_luck4_scratchmoney").toString();
                    AdEventNames.logEvent(moneyEventName);
                    AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
                    af.trackEvent(LuckScratchDetailActivity.this, moneyEventName, null);
                    ScratchPrefs namePrefs = ScratchPrefs.getInstance(LuckScratchDetailActivity.this);
                    namePrefs.editor.putString("sp_key_string_luckscratch_finishedcardname", mImageName);
                    namePrefs.editor.commit();
                    // Read, increment, write: a stored count of 4 becomes 5, and an unwritten key
                    // starts from 0 and is stored as 1.
                    int count = ScratchPrefs.getInstance(LuckScratchDetailActivity.this).preferences.getInt("sp_key_int_luckscratch_ScratchedCardCount", 0);
                    ScratchPrefs countPrefs = ScratchPrefs.getInstance(LuckScratchDetailActivity.this);
                    countPrefs.editor.putInt("sp_key_int_luckscratch_ScratchedCardCount", ++count);
                    countPrefs.editor.commit();
                    // Same default of 3 as in onCreate, so the first completion stores 2 and the
                    // third stores 0, which shows the unlock dialog on the next visit.
                    int freeNumber = ScratchPrefs.getInstance(LuckScratchDetailActivity.this).preferences.getInt("sp_key_int_luckscratch_freenumber", 3);
                    ScratchPrefs freePrefs = ScratchPrefs.getInstance(LuckScratchDetailActivity.this);
                    freePrefs.editor.putInt("sp_key_int_luckscratch_freenumber", --freeNumber);
                    freePrefs.editor.commit();
                    // Closes the page 2000 ms later rather than at once, so the result toast
                    // appears while the card is still on screen.
                    new Handler().postDelayed(LuckScratchDetailActivity.this::finish, 2000);
                }
            }

            @Override
            public void scratching() {
                // The close icon is hidden once scratching starts, and nothing in this class shows
                // it again.
                mClose_iv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rocks between 0 and 20 degrees about the view's centre. The interpolator repeats cycleTimes
     * times within each 3-second run, and a repeat count of -1 loops forever.
     */
    public static Animation shakeAnimation(int cycleTimes) {
        Animation rotate = new RotateAnimation(0, 20, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new CycleInterpolator(cycleTimes));
        rotate.setRepeatCount(-1);
        rotate.setDuration(3000);
        return rotate;
    }

    private void showUnLockDialog(Context context) {
        View showUnLockDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_unlock, null);
        Button unlockBtn = showUnLockDialogView.findViewById(R.id.btn_unlock);
        TextView notNowBtn = showUnLockDialogView.findViewById(R.id.tx_notnow);
        ImageView unLockIv = showUnLockDialogView.findViewById(R.id.iv_unlock);

        unlockBtn.setTypeface(mTypeface);
        notNowBtn.setTypeface(mTypeface);

        // The lock image rocks six times in each 3-second run and keeps repeating while the dialog
        // is open.
        unLockIv.setAnimation(shakeAnimation(6));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(showUnLockDialogView);
        // Not cancelable: the user has to choose unlock or not now, and not now closes the whole
        // page.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        // The dialog window gets a transparent background, so only the inflated layout's own
        // drawing is visible.
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        unlockBtn.setOnClickListener(this::onUnlockClick);
        notNowBtn.setOnClickListener(this::onNotNowClick);
        mAlertDialog.show();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        String eventName = AdEventNames.eventBuffer.append("_luck4_unlockscratch_show").toString();
        AdEventNames.logEvent(eventName);
        AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
        af.trackEvent(LuckScratchDetailActivity.this, eventName, null);
    }

    private void onUnlockClick(View v) {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        String eventName = AdEventNames.eventBuffer.append("_luck4_unlockscratch_click").toString();
        AdEventNames.logEvent(eventName);
        AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
        af.trackEvent(LuckScratchDetailActivity.this, eventName, null);
        // Starts the reward video flow with entry 2049, the same entry value sent with the reward,
        // interstitial and banner events here.
        AdHelper.getInstance(LuckScratchDetailActivity.this).showRewardVideo(2049);
    }

    public void rewardVideoClose() {
        LogUtil.d(TAG,"rewardVideoClose: ");
    }

    /**
     * The reward restores the free-play count to 3 and cancels the unlock dialog, leaving the card
     * open to scratch.
     */
    public void rewardVideoReward() {
        LogUtil.d(TAG,"rewardVideoReward: ");
        HashMap<String, Object> map = new HashMap<>();
        map.put("entry", 2049);
        map.put("type", "scratchtime");
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.trackEvent(LuckScratchDetailActivity.this, AdEventNames.logVideoShow(), map);
        ScratchPrefs scratchPrefs = ScratchPrefs.getInstance(sActivity);
        scratchPrefs.editor.putInt("sp_key_int_luckscratch_freenumber", 3);
        scratchPrefs.editor.commit();
        if (mAlertDialog != null) {
            mAlertDialog.cancel();
        }
    }

    public void onInterstitialAdDisplayed() {
        LogUtil.d(TAG,"onInterstitialAdDisplayed: ");
        HashMap<String, Object> params = new HashMap<>();
        params.put("entry", 2049);
        AppsFlyerLib.getInstance().trackEvent(LuckScratchDetailActivity.this, AdEventNames.logInterstitialShow(), params);
    }

    public void onBannerAdDisplayed() {
        LogUtil.d(TAG,"onBannerAdDisplayed: ");
        HashMap<String, Object> params = new HashMap<>();
        params.put("entry", 2049);
        AppsFlyerLib.getInstance().trackEvent(LuckScratchDetailActivity.this, AdEventNames.logBannerShow(), params);
    }

    /**
     * Shows the loading dialog and schedules message 0 on the handler 15000 ms later;
     * hideLoadingRewardVideoWindow clears the flag but does not remove that message.
     */
    public void showLoadingRewardVideoWindow()
    {
        LogUtil.d(TAG,"showLoadingRewardVideoWindow----->");
        mIsWaitingShow = true;
        showLoadingDialog(sActivity);
        if(mLuckScratchHandler == null)
        {
            mLuckScratchHandler = new LuckScratchHandler(sActivity);
        }
        mLuckScratchHandler.sendEmptyMessageDelayed(0, 15000L);
    }

    public void hideLoadingRewardVideoWindow()
    {
        LogUtil.d(TAG,"hideLoadingRewardVideoWindow----->");
        mIsWaitingShow = false;
        // Cancels the loading dialog opened by showLoadingDialog.
        dialog.cancel();
    }

    public boolean isShowing()
    {
        LogUtil.d(TAG,"isShowing----->" + mIsWaitingShow);
        return mIsWaitingShow;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent();
        // Sends a broadcast with action "flag" and type PLAY on every resume, including the first
        // one after onCreate.
        intent.putExtra("type", MusicService.PLAY);
        intent.setAction("flag");
        sendBroadcast(intent);
        AdHelper.getInstance(this).onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // PAUSE is broadcast only when BalanceUtil.isAppInBackground reports true; pausing
        // otherwise leaves the music state unchanged.
        if (BalanceUtil.isAppInBackground(this)) {
            Intent intent = new Intent();
            intent.putExtra("type", MusicService.PAUSE);
            intent.setAction("flag");
            sendBroadcast(intent);
        }
    }

    private void onNotNowClick(View v) {
        finish();
    }
}
