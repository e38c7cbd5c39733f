/*
 * Shows a list of scratch cards, keeps it in preferences, and holds back new batches with a
 * per-day unlock count and a stored deadline timestamp. onCreate builds the views, sets up sounds
 * and the music service, then loads the stored list or generates fifteen cards when none is stored
 * and generation is allowed. Each onResume adds the balance earned on the detail screen, removes
 * the finished card, may show an interstitial and a win burst, saves the list and runs the
 * countdown logic once the list is empty. The deadline lives in preferences and drives one static
 * CountDownTimer; a rewarded video cuts an hour from it, and onFinish or a passed deadline
 * generates new cards. Analytics event names are built by appending a suffix to a shared buffer
 * and trimming it back to the game name length.
 */
package os.sdk.luckscratchsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import os.sdk.luckscratchsdk.R;
import os.sdk.luckscratchsdk.bean.LuckScratchListBean;
import os.sdk.luckscratchsdk.customview.RoundRelativeLayout;
import os.sdk.luckscratchsdk.ParticleEmitter;
import os.sdk.luckscratchsdk.ParticleScaleModifier;
import os.sdk.luckscratchsdk.ParticleRotateModifier;
import os.sdk.luckscratchsdk.LuckScratchListAdapter;
import os.sdk.luckscratchsdk.AdEventNames;
import os.sdk.luckscratchsdk.LuckScratchHandler;
import os.sdk.luckscratchsdk.AdHelper;
import os.sdk.luckscratchsdk.BalanceUtil;
import os.sdk.luckscratchsdk.TouchAreaExpander;
import os.sdk.luckscratchsdk.ResolutionUtil;
import os.sdk.luckscratchsdk.manager.LuckScratchMgr;
import os.sdk.luckscratchsdk.ScratchPrefs;
import os.sdk.luckscratchsdk.service.MusicService;
import os.sdk.luckscratchsdk.utils.LogUtil;

/**
 * @ClassName: LuckScratchListActivity
 * @Description: 卡片列表
 */

public class LuckScratchListActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LuckScratchListActivity";
    /**
     * 保存到sp的卡片集合
     */
    public List<LuckScratchListBean> mLuckScratchListBeansList = new ArrayList<>();
    /**
     * 是否在等待视频播放
     */
    public boolean mIsWaitingShow = false;
    /**
     * 显示更多卡片的布局
     */
    public RelativeLayout mTime_rl;
    /**
     * Rounded inner container of the countdown layout; its background is switched when no more
     * cards are available today.
     */
    public RoundRelativeLayout mTime_rrl;
    /**
     * 显示更多卡片倒计时
     */
    public static CountDownTimer sCountDownTimer;
    /**
     * Last remaining time reported by onTick; rewardVideoReward subtracts an hour from it, and
     * while it is still 0 the reward goes straight to new cards.
     */
    public long mMillisUntilFinished;
    /**
     * 观看视频按钮和提示文字
     */
    public Button mReducetime_btn;
    /**
     * The title and hint are hidden, together with the watch-video button, once today's unlock
     * limit is reached.
     */
    public TextView mOut_title_tv, mBelow_reducetime;
    /**
     * 倒计时 时 分 秒
     */
    public TextView mTime_tv;
    /**
     * Zero-padding prefixes for minutes and seconds, recomputed on every tick.
     */
    public String mBeforeMinute = "", mBeforeSecond = "";

    public TextView mMoney_tv;//钱数
    /**
     * 字体
     */

    public Typeface mTypeface;
    /**
     * Launch intent whose extras are read once in initView: toolbar colors, icon name, balance and
     * the min and max values passed on to the detail screen.
     */
    public Intent mLaunchIntent;
    /**
     * Starts from the Intent_Balance extra, grows in each onResume and is forwarded to the detail
     * screen on every card click.
     */
    public Float mBalance;
    /**
     * Static handle to the current page; preferences helpers and the timer callbacks reach the
     * activity through it.
     */
    public static LuckScratchListActivity sActivity;
    /**
     * Shares the list object with this activity, so its beans field must be reassigned whenever
     * mLuckScratchListBeansList is replaced.
     */
    public LuckScratchListAdapter mLuckScratchRecyclerViewAdapter;
    //退出弹窗
    public AlertDialog mAlertDialog;
    /**
     * Created lazily on the first loading window and cleared of messages in onDestroy.
     */
    public LuckScratchHandler mLuckScratchHandler;
    public SoundPool mSoundPool;
    /**
     * Values are the sound ids returned by SoundPool.load, looked up by key when playing.
     */
    public HashMap<Integer, Integer> mSoundMap = new HashMap<>();

    /**
     * Receiver for the "flag" action; onPause and onResume broadcast that action with a PLAY or
     * PAUSE type.
     */
    public MusicService.MusicBroadcast mMusicBroadcast;
    /**
     * Kept so onDestroy can stop the same service started in initMusic.
     */
    public Intent mServiceIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luck_scratch);
        // Set before initView and initLuckScratchs because initLuckScratchs reads preferences
        // through sActivity.
        sActivity = this;
        initView();
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        // The buffer is expected to hold only the game name; the delete two lines down trims it
        // back to that length, otherwise each event would carry the previous suffixes. With a game
        // name "g", the event is "g_luck4_listpage_show" and the buffer returns to "g".
        String eventName = AdEventNames.eventBuffer.append("_luck4_listpage_show").toString();
        AdEventNames.logEvent(eventName);
        AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
        appsFlyerLib.trackEvent(LuckScratchListActivity.this, eventName, null);
        // initView runs first so the adapter exists when initLuckScratchs assigns the loaded or
        // generated list to it.
        initMusic();
        initLuckScratchs();
        AdHelper.getInstance(this).setActivity(this);
        AdHelper.getInstance(this).setAdEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is only broadcast when music is on, while onResume sends PLAY every time.
        if (BalanceUtil.isMusicOn(this)) {
            Intent intent = new Intent();
            intent.putExtra("type", MusicService.PAUSE);
            intent.setAction("flag");
            sendBroadcast(intent);
        }
    }

    /**
     * 生成卡片，优先从sp中取出已保存的卡片列表，为空时才重新生成
     */
    private void initLuckScratchs() {
        LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 3");
        // Card amounts; random is (int)(Math.random() * 5), always 0 to 4, so for example 0.73
        // gives 3.65, index 3 and amount 50.
        int[] luckBalanceNums = {10, 20, 30, 50, 100};
        int random;
        // Each array entry gives a drawable resource id and its file path text, which is stripped
        // to a bare name such as "card_a" from "res/drawable/card_a.png".
        TypedArray array = getResources().obtainTypedArray(R.array.img_banner_array);
        int[] imageIds = new int[array.length()];
        String[] resStringArray = new String[array.length()];
        for (int i = 0; i < imageIds.length; i++) {
            imageIds[i] = array.getResourceId(i, 0); // 使用一个图标的id
            resStringArray[i] = array.getText(i).toString().replace("res/drawable/", "").replace(".png", "");
        }
        // Recycled only after both the ids and names have been read.
        array.recycle();
        //region sp文件中取出luckscratchbean list集合
        List<LuckScratchListBean> luckScratchListBeans = null;
        ScratchPrefs listPrefs = ScratchPrefs.getInstance(sActivity);
        try {
            // The list is stored as Base64 text of a Java-serialized list; an empty string means
            // nothing is stored and yields null.
            String listString = listPrefs.preferences.getString("sp_key_List_luckscratch_luckScratchListBeansList", "");
            Object listObject;
            if (TextUtils.isEmpty(listString)) {
                listObject = null;
            } else {
                //Base64解码后反序列化
                byte[] listBytes = Base64.decode(listString.getBytes(), Base64.DEFAULT);
                ByteArrayInputStream byteStream = new ByteArrayInputStream(listBytes);
                ObjectInputStream objectStream = new ObjectInputStream(byteStream);
                listObject = objectStream.readObject();
                byteStream.close();
                objectStream.close();
            }
            // Any exception while decoding or reading leaves luckScratchListBeans null, which
            // sends the code into the generation branch below.
            luckScratchListBeans = (List<LuckScratchListBean>) listObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //endregion
        LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 4");
        // New cards are made only when nothing usable is stored and isCountDownTimerOver allows
        // it; otherwise the current list, possibly empty, is kept and shown.
        if (luckScratchListBeans == null || luckScratchListBeans.size() == 0) {
            boolean isCountDownTimerOver = isCountDownTimerOver();
            if (isCountDownTimerOver) {
                LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 5" + mLuckScratchListBeansList.size());
                int index;
                //region 生成卡片
                while (mLuckScratchListBeansList.size() < 15) {
                    LogUtil.d(TAG, "initLuckScratchs luckScratchListBeans.size()2: " + mLuckScratchListBeansList.size());
                    random = (int) (Math.random() * 5);
                    LogUtil.d(TAG, "initLuckScratchs luckBalance random: " + luckBalanceNums[random]);
                    // The image index is kept in preferences so each batch continues where the
                    // last one stopped, wrapping at 33. With 31 stored, cards use images 31 and
                    // 32, then 33 is read back and reset, so the next card uses image 0.
                    index = ScratchPrefs.getInstance(sActivity).preferences.getInt("sp_key_int_luckscratch_arrayIndex", 0);
                    if (index >= 33) {
                        index = 0;
                    }
                    LogUtil.d(TAG, "initLuckScratchs resStringArray: " + resStringArray[index]);
                    LogUtil.d(TAG, "initLuckScratchs LuckBalanceNums[luckBalance]: " + luckBalanceNums[random]);
                    LuckScratchListBean bean = new LuckScratchListBean(resStringArray[index], imageIds[index], luckBalanceNums[random]);
                    mLuckScratchListBeansList.add(bean);
                    index += 1;
                    // The index is committed after every card, so an interruption mid-loop still
                    // resumes from the right image.
                    ScratchPrefs indexPrefs = ScratchPrefs.getInstance(sActivity);
                    indexPrefs.editor.putInt("sp_key_int_luckscratch_arrayIndex", index);
                    indexPrefs.editor.commit();
                    LogUtil.d(TAG, "initLuckScratchs index: " + index);
                }
                //endregion
            } else {
                LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 6" + mLuckScratchListBeansList.size());
            }
        } else {
            LogUtil.d(TAG, "initLuckScratchs luckScratchListBeans.size()1: " + luckScratchListBeans.size());
            // Replaces the list reference; the adapter is pointed at the new object just below.
            mLuckScratchListBeansList = luckScratchListBeans;
        }
        //打乱顺序
        Collections.shuffle(mLuckScratchListBeansList);
        if (mLuckScratchRecyclerViewAdapter != null) {
            mLuckScratchRecyclerViewAdapter.beans = mLuckScratchListBeansList;
            mLuckScratchRecyclerViewAdapter.notifyDataSetChanged();
        }
        //存到sp
        try {
            // Saved after shuffling so the stored order matches what the adapter shows.
            ScratchPrefs.getInstance(sActivity).saveObject(sActivity, "sp_key_List_luckscratch_luckScratchListBeansList", mLuckScratchListBeansList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        mTypeface = ResourcesCompat.getFont(this, R.font.yuanrou);
        RecyclerView luckScratch_recycler_view = findViewById(R.id.recycler_list);
        ImageView luckScratch_head_iv = findViewById(R.id.iv_head);//显示头像
        ImageView luckScratch_close_iv = findViewById(R.id.iv_close);  // 设置关闭按钮
        mMoney_tv = findViewById(R.id.tv_money);
        mBelow_reducetime = findViewById(R.id.tv_below_reducetime);
        mTime_rl = findViewById(R.id.rl_time);
        mTime_rrl = findViewById(R.id.tv_time_rrl);
        mTime_tv = findViewById(R.id.tv_time);
        mOut_title_tv = findViewById(R.id.tv_out_title);
        mReducetime_btn = findViewById(R.id.btn_reducetime);
        RelativeLayout toolbar_rl = findViewById(R.id.include_toolbar);
        RelativeLayout toolbar_rl_head_roundrl = findViewById(R.id.toolbar_rl_head_roundrl);

        //region     设置字体
        mReducetime_btn.setTypeface(mTypeface);
        mOut_title_tv.setTypeface(mTypeface);
        mMoney_tv.setTypeface(mTypeface);
        mBelow_reducetime.setTypeface(mTypeface);
        mTime_tv.setTypeface(mTypeface);
        //endregion
        //观看广告按钮
        mReducetime_btn.setOnClickListener(this);
        //关闭按钮
        luckScratch_close_iv.setOnClickListener(this);
        // The extras below are read once; later changes to the intent are not picked up.
        mLaunchIntent = getIntent();
        String Intent_luckScratchIcon = mLaunchIntent.getStringExtra("Intent_luckScratchIcon");
        String Intent_luckScratchToolbarOutColor = mLaunchIntent.getStringExtra("Intent_luckScratchToolbarOutColor");
        String Intent_luckScratchToolbarInsideColor = mLaunchIntent.getStringExtra("Intent_luckScratchToolbarInsideColor");
        mBalance = mLaunchIntent.getFloatExtra("Intent_Balance", 0);
        Float Intent_Min = mLaunchIntent.getFloatExtra("Intent_Min", 0);
        Float Intent_Max = mLaunchIntent.getFloatExtra("Intent_Max", 0);

        //把字符串转化成颜色值
        toolbar_rl.setBackgroundColor(Color.parseColor("#" + Intent_luckScratchToolbarOutColor));
        toolbar_rl_head_roundrl.setBackgroundColor(Color.parseColor("#" + Intent_luckScratchToolbarInsideColor));

        ApplicationInfo appInfo = this.getApplicationInfo();
        // The icon extra is a drawable name resolved in the host app's package; getIdentifier
        // returns 0 when no such drawable exists.
        int resId = getResources().getIdentifier(
                Intent_luckScratchIcon, "drawable", appInfo.packageName);
        Glide.with(this).load(resId).into(luckScratch_head_iv);
        luckScratch_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        LogUtil.d(TAG, "onItemClicked: luckScratchListBeansList " + mLuckScratchListBeansList.size());
        // The adapter receives the same list object this activity edits, so removals and
        // replacements must be followed by notifyDataSetChanged.
        mLuckScratchRecyclerViewAdapter = new LuckScratchListAdapter(mLuckScratchListBeansList, this);
        luckScratch_recycler_view.setAdapter(mLuckScratchRecyclerViewAdapter);
        //item点击
        mLuckScratchRecyclerViewAdapter.onItemClickListener = (View view, int position) -> {
            onItemClick(Intent_Min, Intent_Max, view, position);
        };

    }

    /**
     * 设置倒计时视图显示
     *
     * @param luckScratchListBeansList 当前卡片列表
     */
    private void showCountDownTimer(List<LuckScratchListBean> luckScratchListBeansList) {
        LogUtil.i(TAG, "showCountDownTimer: luckScratchListBeansList.size(): " + luckScratchListBeansList.size());
        // Does nothing while cards remain; all countdown and daily-limit handling happens only
        // when the list is empty.
        if (luckScratchListBeansList.size() == 0) {
            AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
            String eventName = AdEventNames.eventBuffer.append("_luck4_morescratch_show").toString();
            AdEventNames.logEvent(eventName);
            AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
            appsFlyerLib.trackEvent(this, eventName, null);
            mTime_rl.setVisibility(View.VISIBLE);
            //region 设置mTime_rl的背景颜色
            mTime_rl.setBackgroundColor(Color.parseColor("#" + "333333"));
            //endregion
            //region 获取今天的日期和累计解锁次数
            int unlockNewCardListCount = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getInt("sp_key_int_luckscratch_unLockNewCardListCount", 0);

            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            int lastDay = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getInt("sp_key_int_luckscratch_unLockLastDay", 0);
            LogUtil.i(TAG, "showCountDownTimer: today: " + today);
            LogUtil.i(TAG, "showCountDownTimer: lastDay: " + lastDay);
            LogUtil.i(TAG, "showCountDownTimer: unlockNewCardListCount: " + unlockNewCardListCount);
            //endregion
            // region 不是同天，计数重置为1
            if (today != lastDay) {
                int count = 1;
                LogUtil.i(TAG, "showCountDownTimer: Not the same day Count: " + count);
                ScratchPrefs countPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                countPrefs.editor.putInt("sp_key_int_luckscratch_unLockNewCardListCount", count);
                countPrefs.editor.commit();
                ScratchPrefs dayPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                dayPrefs.editor.putInt("sp_key_int_luckscratch_unLockLastDay", today);
                dayPrefs.editor.commit();
                isReducetimeAndShowUI();
                //endregion
                //region 同一天，累加
            } else {
                if (today != lastDay) {
                    return;
                } else {
                    // Same day with count at least 1 and no stored deadline means today's timer
                    // already ran out and its batch is used up. Trace: first empty list today
                    // gives count 1 and a timer; when it ends the deadline is removed and cards
                    // are made; when that batch empties, this branch raises the count to 2 and
                    // shows the tomorrow message.
                    if (unlockNewCardListCount >= 1) {
                        long reducetime = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getLong("sp_key_long_luckscratch_reducetime", 0);
                        LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: reducetime: " + reducetime);
                        if (reducetime == 0) {
                            LogUtil.i(TAG, "showCountDownTimer: More than 2");
                            unlockNewCardListCount += 1;
                            ScratchPrefs countPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                            countPrefs.editor.putInt("sp_key_int_luckscratch_unLockNewCardListCount", unlockNewCardListCount);
                            countPrefs.editor.commit();
                            ScratchPrefs dayPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                            dayPrefs.editor.putInt("sp_key_int_luckscratch_unLockLastDay", today);
                            dayPrefs.editor.commit();
                            mTime_tv.setText("New scratch cards will be available tomorrow.");
                            mTime_tv.setTextSize(20);
                            mTime_rrl.setBackgroundColor(getResources().getColor(R.color.reducetime_rl_out));
                            mTime_rl.setVisibility(View.VISIBLE);
                            //隐藏按钮和提示文字
                            mReducetime_btn.setVisibility(View.GONE);
                            mOut_title_tv.setVisibility(View.GONE);
                            mBelow_reducetime.setVisibility(View.GONE);
                        } else {
                            LogUtil.i(TAG, "showCountDownTimer:reducetime: " + reducetime);
                            LogUtil.i(TAG, "showCountDownTimer:System.currentTimeMillis(): " + System.currentTimeMillis());
                            // A deadline still in the future resumes the timer with the remaining
                            // time; a passed one is cleared and new cards are made.
                            if (reducetime > System.currentTimeMillis()) {
                                showCountDownTimerUI(reducetime - System.currentTimeMillis());
                            } else {
                                mTime_rl.setVisibility(View.GONE);
                                //清除锁定时间时间戳，要不然下次进来判断的时候直接就回到这了
                                ScratchPrefs timePrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                                timePrefs.editor.remove("sp_key_long_luckscratch_reducetime");
                                timePrefs.editor.commit();
                                initLuckScratchs();
                            }
                        }

                    } else {
                        // Same day but count 0: the count becomes 1 and the timer logic runs as on
                        // a new day.
                        unlockNewCardListCount += 1;
                        LogUtil.i(TAG, "showCountDownTimer: the same day Count: " + unlockNewCardListCount);
                        ScratchPrefs countPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                        countPrefs.editor.putInt("sp_key_int_luckscratch_unLockNewCardListCount", unlockNewCardListCount);
                        countPrefs.editor.commit();
                        ScratchPrefs dayPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                        dayPrefs.editor.putInt("sp_key_int_luckscratch_unLockLastDay", today);
                        dayPrefs.editor.commit();
                        isReducetimeAndShowUI();
                    }
                    //endregion
                }
            }
        }
    }

    /**
     * 检查倒计时时间戳：未设置则开始3小时倒计时，未到期则继续倒计时，已到期则刷新卡片
     */
    private void isReducetimeAndShowUI() {
        long reducetime = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getLong("sp_key_long_luckscratch_reducetime", 0);
        LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: reducetime: " + reducetime);
        LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: System.currentTimeMillis(): " + System.currentTimeMillis());
        // No deadline yet: it is set to now plus 10800000 ms (3 × 3600 × 1000, three hours) and
        // stored as an absolute time, so it survives restarts of the page.
        if (reducetime == 0) {
            //第一次，倒计时3小时
            long currentTimeMillis = System.currentTimeMillis();
            ScratchPrefs timePrefs = ScratchPrefs.getInstance(this);
            timePrefs.editor.putLong("sp_key_long_luckscratch_reducetime", currentTimeMillis + 10800000);
            timePrefs.editor.commit();
            showCountDownTimerUI(10800000);
        } else if (reducetime > System.currentTimeMillis()) {
            LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 1");
            // An unfinished deadline resumes with its remaining time, e.g. a deadline 1,200,000 ms
            // ahead shows 00 : 20 : 00.
            showCountDownTimerUI(reducetime - System.currentTimeMillis());
        } else {
            LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 2");
            //时间已到，隐藏倒计时布局并刷新卡片
            ScratchPrefs timePrefs = ScratchPrefs.getInstance(this);
            // The deadline is removed before making cards so later checks see no running
            // countdown.
            timePrefs.editor.remove("sp_key_long_luckscratch_reducetime");
            timePrefs.editor.commit();
            mTime_rl.setVisibility(View.GONE);
            initLuckScratchs();
        }
    }

    /**
     * Событие щелчка по карточке
     *
     * @param Intent_Max
     * @param Intent_Min
     * @param view
     * @param position
     */
    private void onItemClick(Float Intent_Min, Float Intent_Max, View view, int position) {
        LogUtil.d(TAG, "onItemClicked: onItemClicked " + position);
        // Plays the sound stored under key 1 at full volume on both channels, with no loop.
        mSoundPool.play(mSoundMap.get(1), 1, 1, 0, 0, 1);
        Intent intent = new Intent(LuckScratchListActivity.this, LuckScratchDetailActivity.class);
        // position indexes the activity's list, which is the adapter's list too, so it refers to
        // the card that was tapped.
        intent.putExtra("imageName", mLuckScratchListBeansList.get(position).getImageName());
        intent.putExtra("luckBalance", mLuckScratchListBeansList.get(position).getMoney());
        intent.putExtra("imageId", mLuckScratchListBeansList.get(position).getImageId());
        intent.putExtra("Intent_Balance", mBalance);
        intent.putExtra("Intent_Min", Intent_Min);
        intent.putExtra("Intent_Max", Intent_Max);
        startActivityWithLog(this, intent);
    }

    /**
     * 记录日志后启动Activity
     */
    public static void startActivityWithLog(Activity activity, Intent intent) {
        // Logs the call, then ignores a null intent instead of starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        //设置关闭按钮
        if (viewId == R.id.iv_close) {
            // The close icon does not finish directly; it opens the leave dialog, and only its
            // leave button calls finish.
            showLeaveDialog(LuckScratchListActivity.this);
        } else if (viewId == R.id.btn_reducetime) {
            // Requests the rewarded video with the entry number also used in this page's event
            // values, then logs the click event.
            AdHelper.getInstance(this).showRewardVideo(2049);
            AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
            String eventName = AdEventNames.eventBuffer.append("_luck4_morescratch_click").toString();
            AdEventNames.logEvent(eventName);
            AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
            appsFlyerLib.trackEvent(LuckScratchListActivity.this, eventName, null);
        }
    }

    private void showLeaveDialog(Context context) {
        View leaveAlertDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_leave, null);
        Button leave_btn = leaveAlertDialogView.findViewById(R.id.btn_leave);
        Button stay_btn = leaveAlertDialogView.findViewById(R.id.btn_stay);
        TextView cash_tv = leaveAlertDialogView.findViewById(R.id.tv_cash);
        TextView leaveing_tv = leaveAlertDialogView.findViewById(R.id.tv_leaveing);
        TextView wincash_tv = leaveAlertDialogView.findViewById(R.id.tv_wincash);
        ImageView iv_close = leaveAlertDialogView.findViewById(R.id.iv_close);
        ConstraintLayout constraintlayout = leaveAlertDialogView.findViewById(R.id.cl_leave);
        // The dialog layout is scaled before its views are configured.
        ResolutionUtil.getInstance(context).scaleViewTree(constraintlayout);
        ((View) iv_close.getParent()).post(new TouchAreaExpander(iv_close, 60, 60, 60, 60));
        leave_btn.setTypeface(mTypeface);
        stay_btn.setTypeface(mTypeface);
        cash_tv.setTypeface(mTypeface);
        leaveing_tv.setTypeface(mTypeface);
        wincash_tv.setTypeface(mTypeface);
        float luckScratchBalance = LuckScratchMgr.getInstance(this).mLuckScratchBalance;
        // Shows the manager's current balance with a dollar sign after formatting.
        cash_tv.setText("$" + BalanceUtil.formatBalance(BalanceUtil.formatBalance(luckScratchBalance)).floatValue());
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(leaveAlertDialogView);
        //设置是否可以取消, 不要点击别地消失
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        // Transparent window background so only the dialog layout's own drawing is visible.
        mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //leaveAlertDialog监听
        stay_btn.setOnClickListener(this::onStayClick);//再想想
        iv_close.setOnClickListener(this::onCloseIconClick);
        leave_btn.setOnClickListener(this::onLeaveClick);
        // Shows the newly built dialog unless one is already showing.
        if (mAlertDialog != null && !mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        String eventName = AdEventNames.eventBuffer.append("_luck4_leavepage_show").toString();
        AdEventNames.logEvent(eventName);
        AdEventNames.eventBuffer.delete(AdEventNames.gameName.length(), AdEventNames.eventBuffer.length());
        appsFlyerLib.trackEvent(LuckScratchListActivity.this, eventName, null);
    }

    /**
     * Stay and the close icon behave the same: cancel the dialog and log the stay event.
     */
    private void onStayClick(View v) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
        }
        AppsFlyerLib.getInstance().trackEvent(LuckScratchListActivity.this, AdEventNames.logLeavePageStay(), null);
    }

    private void onLeaveClick(View v) {
        // Finishing runs onDestroy, which reports the balance to the listener and releases the ad,
        // music and timer resources.
        finish();

    }

    private void onCloseIconClick(View v) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.cancel();
        }
        AppsFlyerLib.getInstance().trackEvent(LuckScratchListActivity.this, AdEventNames.logLeavePageStay(), null);
    }

    /**
     * sActivity is set in onCreate and cleared in onDestroy, so this returns null once the page is
     * gone.
     */
    public static LuckScratchListActivity getInstance() {
        if (sActivity != null) {
            return sActivity;
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        //发送前台状态广播
        Intent intent = new Intent();
        intent.putExtra("type", MusicService.PLAY);
        intent.setAction("flag");
        sendBroadcast(intent);

        AdHelper.getInstance(this).onActivityResume(this);
        // Adds the balance earned on the detail screen, then zeroes it so a second resume does not
        // add it again. Example: mBalance 1.5 and 0.2 earned give 1.7, with 0 left in the manager.
        mBalance = mBalance + LuckScratchMgr.getInstance(LuckScratchListActivity.this).mScrapingCardBalance;
        //用完置0
        LuckScratchMgr.getInstance(LuckScratchListActivity.this).mScrapingCardBalance = 0f;
        //钱
        float formatBalance = BalanceUtil.formatBalance(mBalance);
        mMoney_tv.setText("$ " + formatBalance);
        //刮开卡片,移除元素
        String finishedCardName = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getString("sp_key_string_luckscratch_finishedcardname", "");
        if (!TextUtils.isEmpty(finishedCardName)) {
            int scratchedCardCount = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getInt("sp_key_int_luckscratch_ScratchedCardCount", 0);
            // The interstitial is tried only when the stored count equals exactly 5, and the count
            // is reset to 0 here.
            if (scratchedCardCount == 5) {
                //显示插屏广告, 计数清零
                AdHelper adHelper = AdHelper.getInstance(this);
                try {
                    //通过反射调用广告模块
                    Class adMgrClass = Class.forName("os.sdk.ad.med.ad.AlMaxMgr");
                    Object adMgr = adMgrClass.getDeclaredMethod("getsInstance", Context.class).invoke(adMgrClass, adHelper.mContext);
                    Method showMethod = adMgrClass.getDeclaredMethod("showMaxInterstitialAd", int.class);
                    showMethod.setAccessible(true);
                    showMethod.invoke(adMgr, 2);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                HashMap<String, Object> eventValues = new HashMap<>();
                eventValues.put("entry", 2049);
                AppsFlyerLib.getInstance().trackEvent(this, AdEventNames.logInterstitialShow(), eventValues);
                ScratchPrefs countPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
                countPrefs.editor.putInt("sp_key_int_luckscratch_ScratchedCardCount", 0);
                countPrefs.editor.commit();
            }

            // A flag of 1 plays the win sound and fires two particle bursts from the screen
            // center.
            int showWinOrLoseFlag = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getInt("sp_key_string_luckscratch_isPrize", 0);
            //判断中奖
            if (showWinOrLoseFlag == 1) {
                //播放中奖音效
                mSoundPool.play(mSoundMap.get(0), 1, 1, 0, 0, 1);
                //获取屏幕宽高信息
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;//屏幕宽度
                int height = dm.heightPixels;//屏幕高度

                //scratch_atlas_tlc986
                Drawable drawable1 = getResources().getDrawable(R.mipmap.module_scratch_atlas_tlc986);
                ParticleEmitter emitter1 = new ParticleEmitter(LuckScratchListActivity.this, 1000, drawable1, 2000L, android.R.id.content)
                        .setSpeed(0.05f, 0.2f, 0, 360);
                //粒子效果
                emitter1.modifiers.add(new ParticleRotateModifier(180.0f, 180.0f));
                emitter1.modifiers.add(new ParticleScaleModifier(0.0005f, 0.0005f, 120, 120));
                //粒子爆炸开始
                emitter1.burst(width / 2, height / 2, 30, 2000);

                //scratch_atlas_tlc98z
                Drawable drawable2 = getResources().getDrawable(R.mipmap.module_scratch_atlas_tlc98z);
                ParticleEmitter emitter2 = new ParticleEmitter(LuckScratchListActivity.this, 1000, drawable2, 1500L, android.R.id.content)
                        .setSpeed(0.05f, 0.2f, -110, -140);
                //粒子效果
                emitter2.modifiers.add(new ParticleRotateModifier(0.0f, 0.0f));
                emitter2.modifiers.add(new ParticleScaleModifier(0f, 0f, 90, 90));
                //粒子爆炸开始
                emitter2.burst(width / 2, height / 2, 10, 1500);
            }

            //刮开卡片,移除元素
            if (mLuckScratchListBeansList.size() != 0) {
                for (int i = 0; i < mLuckScratchListBeansList.size(); i++) {
                    if (mLuckScratchListBeansList.get(i).getImageName().equals(finishedCardName)) {
                        mLuckScratchListBeansList.remove(mLuckScratchListBeansList.get(i));
                        mLuckScratchRecyclerViewAdapter.beans = mLuckScratchListBeansList;
                        mLuckScratchRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
                //存到sp
                try {
                    // The shortened list is saved so a restart does not bring back the scratched
                    // card.
                    ScratchPrefs.getInstance(sActivity).saveObject(sActivity, "sp_key_List_luckscratch_luckScratchListBeansList", mLuckScratchListBeansList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs the countdown logic, which acts only if this removal left the list empty.
                showCountDownTimer(mLuckScratchListBeansList);
            }
            ScratchPrefs cardPrefs = ScratchPrefs.getInstance(LuckScratchListActivity.this);
            // The finished-card key is removed so the next resume does not repeat the removal,
            // interstitial or win burst.
            cardPrefs.editor.remove("sp_key_string_luckscratch_finishedcardname");
            cardPrefs.editor.commit();
        } else {
            // Without a finished card the countdown logic still runs, resuming the timer display
            // when the list is empty.
            showCountDownTimer(mLuckScratchListBeansList);
        }
    }

    /*
    视屏播放成功后执行的回调
     */
    public void rewardVideoReward() {
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("entry", 2049);
        eventValues.put("type", "cardlist");
        AppsFlyerLib.getInstance().trackEvent(this, AdEventNames.logVideoShow(), eventValues);
        //取消多余倒计时
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
            sCountDownTimer = null;
        }

        LogUtil.d(TAG, "rewardVideoReward: mMillisUntilFinished: " + mMillisUntilFinished);
        //mMillisUntilFinished大于1小时
        if (mMillisUntilFinished > 3600000) {
            long reducetime = mMillisUntilFinished - 3600000;
            ScratchPrefs timePrefs = ScratchPrefs.getInstance(sActivity);
            timePrefs.editor.putLong("sp_key_long_luckscratch_reducetime", System.currentTimeMillis() + reducetime);
            timePrefs.editor.commit();
            showCountDownTimerUI(reducetime);
        } else {
            ScratchPrefs timePrefs = ScratchPrefs.getInstance(sActivity);
            timePrefs.editor.remove("sp_key_long_luckscratch_reducetime");
            timePrefs.editor.commit();
            mTime_rl.setVisibility(View.GONE);
            initLuckScratchs();
        }
    }

    public void rewardVideoClose() {
        LogUtil.d(TAG, "rewardVideoClose: ");
    }

    /*
    加载中Dialog，等待视屏显示
     */
    public void showLoadingRewardVideoWindow() {
        LogUtil.d(TAG, "showLoadingRewardVideoWindow----->");
        // The waiting flag is what isShowing reports; a message 0 is posted to the handler 15000
        // ms later.
        mIsWaitingShow = true;
        // The loading dialog and the dialog field used in hideLoadingRewardVideoWindow come from
        // BaseActivity.
        showLoadingDialog(sActivity);
        if (mLuckScratchHandler == null) {
            mLuckScratchHandler = new LuckScratchHandler(sActivity);
        }
        mLuckScratchHandler.sendEmptyMessageDelayed(0, 15000);
    }

    /*
    隐藏loadingDialog
     */
    public void hideLoadingRewardVideoWindow() {
        LogUtil.d(TAG, "hideLoadingRewardVideoWindow----->");
        mIsWaitingShow = false;
        // Clears the waiting flag before cancelling the loading dialog.
        dialog.cancel();
    }

    /*
    是否在等待视频显示
     */
    public boolean isShowing() {
        LogUtil.d(TAG, "isShowing----->" + mIsWaitingShow);
        return mIsWaitingShow;
    }

    public void onInterstitialAdDisplayed() {
        LogUtil.d(TAG, "onInterstitialAdDisplayed: ");
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("entry", 2049);
        AppsFlyerLib.getInstance().trackEvent(this, AdEventNames.logInterstitialShow(), eventValues);
    }

    public void onBannerAdDisplayed() {
        LogUtil.d(TAG, "onBannerAdDisplayed: ");
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("entry", 2049);
        AppsFlyerLib.getInstance().trackEvent(this, AdEventNames.logBannerShow(), eventValues);
    }

    /*
    拦截返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed, so the page can only be left through the leave dialog.
        boolean isBackKey = event.getKeyCode() == KeyEvent.KEYCODE_BACK;
        if (isBackKey) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    private void initMusic() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("flag");
        mMusicBroadcast = new MusicService.MusicBroadcast();
        // Registered for the same "flag" action that onPause and onResume broadcast, and
        // unregistered in onDestroy.
        registerReceiver(mMusicBroadcast, filter);
        // API 21 and later use SoundPool.Builder; older versions use the constructor with the
        // music stream.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(10);
            mSoundPool = builder.build();
        } else {
            //最多播放10个音频流
            //参3 音频的质量，目前无效
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        }
        //0是中奖音效，1是点击音效
        mSoundMap.put(0, mSoundPool.load(this, R.raw.music_money, 1));
        mSoundMap.put(1, mSoundPool.load(this, R.raw.music_card_click, 1));
        // The music service started here is stopped in onDestroy with the same intent.
        mServiceIntent = new Intent(LuckScratchListActivity.this, MusicService.class);
        //启动服务
        startService(mServiceIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the formatted balance to the listener before it is zeroed further down; swapping
        // these steps would report 0.
        LuckScratchMgr.getInstance(LuckScratchListActivity.this).getLuckScratchListener().scrapingCardClose(BalanceUtil.formatBalance(LuckScratchMgr.getInstance(LuckScratchListActivity.this).mLuckScratchBalance));
        // Removing pending messages keeps the delayed loading-window message from reaching a
        // destroyed page.
        if (mLuckScratchHandler != null) {
            mLuckScratchHandler.removeCallbacksAndMessages(null);
            mLuckScratchHandler = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        AdHelper.getInstance(this).destroy();
        stopService(mServiceIntent);
        unregisterReceiver(mMusicBroadcast);
        try {
            //通过反射销毁广告模块的WebView页面
            Method destroyMethod = Class.forName("os.sdk.ad.med.utils.ActivityUtils")
                    .getDeclaredMethod("destoryWebViewActivity");
            destroyMethod.setAccessible(true);
            destroyMethod.invoke(destroyMethod);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        LuckScratchMgr.getInstance(LuckScratchListActivity.this).mLuckScratchBalance = 0f;
        // The timer is static and outlives the activity, so it is cancelled and cleared here.
        if (sCountDownTimer != null) {
            sCountDownTimer.cancel();
            sCountDownTimer = null;
        }
        AdHelper adHelper = AdHelper.getInstance(this);
        // The ad helper's context and singleton are cleared so the next getInstance creates a new
        // helper.
        if (adHelper.mContext != null) {
            adHelper.mContext = null;
        }
        if (AdHelper.sInstance != null) {
            AdHelper.sInstance = null;
        }
        // Cleared only if it still points at this instance, so a newer page registered meanwhile
        // is kept.
        if (sActivity == this) {
            sActivity = null;
        }
    }

    private void showCountDownTimerUI(long reducetime) {
        // Only one timer runs at a time; a call while one exists ignores the new duration, which
        // is why callers cancel and clear it first.
        if (sCountDownTimer == null) {
            sCountDownTimer = new CountDownTimer(reducetime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks are skipped while the page is finishing, so no UI is updated then.
                    if (sActivity.isFinishing()) {
                        return;
                    }

                    mMillisUntilFinished = millisUntilFinished;
                    LogUtil.d(TAG, "showCountDownTimerUI: mMillisUntilFinished: " + mMillisUntilFinished);

                    // Splits the remaining time into parts. Example: 9,045,000 ms gives 0 days, 2
                    // hours (7,200,000), 30 minutes (1,800,000) and 45 seconds, shown as "02 : 30
                    // : 45".
                    long days = millisUntilFinished / (24L * 60 * 60 * 1000);
                    long hours = (millisUntilFinished - days * 24L * 60 * 60 * 1000) / (60 * 60 * 1000);
                    LogUtil.d(TAG, "showCountDownTimerUI: hour: " + hours);
                    long minutes = (millisUntilFinished - days * 24L * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000);
                    long second = (millisUntilFinished - days * 24L * 60 * 60 * 1000 - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;
                    //若分秒个位数字加个零
                    if (minutes < 10) {
                        mBeforeMinute = "0";
                    } else {
                        mBeforeMinute = "";
                    }
                    if (second < 10) {
                        mBeforeSecond = "0";
                    } else {
                        mBeforeSecond = "";
                    }
                    // Hours always get one leading zero; deadlines are at most three hours, so
                    // hours are 0 to 2 and print as "00" to "02".
                    StringBuffer timeText = new StringBuffer("0").append(hours).append(" : ").append(mBeforeMinute).append(minutes).append(" : ").append(mBeforeSecond).append(second);
                    mTime_tv.setText(timeText.toString());
                }

                @Override
                public void onFinish() {
                    // The stored deadline is cleared, the finished timer dropped, the layout
                    // hidden and new cards made, as when a passed deadline is found on resume.
                    ScratchPrefs timePrefs = ScratchPrefs.getInstance(sActivity);
                    timePrefs.editor.remove("sp_key_long_luckscratch_reducetime");
                    timePrefs.editor.commit();
                    sCountDownTimer = null;
                    mTime_rl.setVisibility(View.GONE);
                    initLuckScratchs();
                }
            };
            sCountDownTimer.start();
        }
    }

    /**
     * 判断是否可以生成新卡片
     *
     * @return
     */
    private boolean isCountDownTimerOver() {
        boolean isCountDownTimerOver = false;
        // Returns true only with no stored deadline and either a new day or fewer than 2 unlocks
        // today. Example: same day with count 2 gives false, so an empty stored list stays empty
        // and the tomorrow message shows.
        long reducetime = ScratchPrefs.getInstance(this).preferences.getLong("sp_key_long_luckscratch_reducetime", 0);
        //倒计时没开始
        if (reducetime == 0) {
            LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 6: " + mLuckScratchListBeansList.size() + reducetime);
            //region 获取今天的日期和累计解锁次数
            int unlockNewCardListCount = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getInt("sp_key_int_luckscratch_unLockNewCardListCount", 0);

            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            int lastDay = ScratchPrefs.getInstance(LuckScratchListActivity.this).preferences.getInt("sp_key_int_luckscratch_unLockLastDay", 0);
            LogUtil.i(TAG, "isCountDownTimerOver: today: " + today);
            LogUtil.i(TAG, "isCountDownTimerOver: lastDay: " + lastDay);
            LogUtil.i(TAG, "isCountDownTimerOver: unlockNewCardListCount: " + unlockNewCardListCount);
            //endregion
            //region 不是同天，或同一天解锁次数小于2
            if (today != lastDay) {
                isCountDownTimerOver = true;
            } else if (unlockNewCardListCount < 2) {
                isCountDownTimerOver = true;
            }
            // endregion
        } else {
            LogUtil.i(TAG, "showCountDownTimer isReducetimeAndShowUI: 7: " + mLuckScratchListBeansList.size() + reducetime);
        }
        return isCountDownTimerOver;
    }
}
