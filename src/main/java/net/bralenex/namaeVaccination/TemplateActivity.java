/*
 * Hosts the app's five bottom tabs on top of TabNyanActivity and routes menu, back-key and
 * activity-result events to the fragments shown inside them. createTabs builds each tab view and
 * registers it with addTab together with its fragment class. It also keeps the views in a list
 * whose order matches the tab indices that changeSelectTab uses to recolor the selected tab. Menu
 * items and re-taps work on the child fragment manager of the current tab's fragment, and back
 * presses unwind that stack before the activity's own. A one-shot timer refreshes the options menu
 * shortly after a tab change, and buttonLinkClick reports a button access to a server on a
 * background thread.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zero.star.tabnyan.TabNyanActivity;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TemplateActivity extends TabNyanActivity {

    /**
     * Task created by the most recent timer() call; it is replaced on every call.
     */
    MyTimerTask timerTask = null;
    /**
     * Current timer; timer() cancels the previous one before creating a new one, so a refresh
     * still waiting from an earlier tab change is dropped when tabs change quickly.
     */
    Timer mTimer = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, normally the main thread; MyTimerTask relies on this to touch the
     * menu from the timer thread.
     */
    Handler mHandler = new Handler();

    // タブ切替時にメニューを再表示する
    public final TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Each tab change restarts the delayed menu refresh rather than invalidating the menu
            // at once.
            timer();
        }
    };

    // ワンタイム タイマーの監視および再表示
    void timer(){
        // Cancelling the old timer first discards a refresh that has not run yet.
        if ( mTimer != null ) {
            mTimer.cancel();
        }
        timerTask = new MyTimerTask();
        // A daemon timer thread, so it does not keep the process alive.
        mTimer = new Timer(true);

        // Scheduled to repeat every 300 ms after a 300 ms delay, but MyTimerTask cancels mTimer on
        // its first run, so the menu is invalidated about 300 ms after the call.
        mTimer.schedule(timerTask, 300, 300);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        // The home button is enabled only from API 14 on; a tap on it arrives as android.R.id.home
        // in onOptionsItemSelected, which opens TopActivity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            actionBar.setHomeButtonEnabled(true);
        }
    }

    // メニューを作成する
    @Override public boolean onCreateOptionsMenu( Menu menu ) {
        // Returning true shows the inflated menu; invalidateOptionsMenu from MyTimerTask makes the
        // system call this again to rebuild it.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    // メニューアクションの処理
    @Override public boolean onOptionsItemSelected( MenuItem item ) {
        // Screens opened from the menu go into the child fragment manager of the current tab's
        // fragment, so they stay inside that tab and are unwound by onBackPressed or by a re-tap
        // on the tab.
        FragmentManager fm = this.getCurrentFragment().getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        switch ( item.getItemId() ) {
            case R.id.menu_preferences:
                // Each case replaces the R.id.fragment container and records the change on the
                // back stack, so back returns to the screen that was there before; the tag lets
                // the fragment be found by name later.
                transaction.replace(R.id.fragment, new PreferenceFragment(), "PreferenceFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.menu_info:
                transaction.replace(R.id.fragment, new AboutFragment(), "AboutFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.menu_omamori:
                transaction.replace(R.id.fragment, new HowToUseMyojiOmamoriFragment(), "HowToUseMyojiOmamoriFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.menu_howtouse:
                transaction.replace(R.id.fragment, new HowToUseFragment(), "HowToUseFragment");
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case android.R.id.home:
                // Home opens TopActivity as a new activity; the transaction begun above is left
                // uncommitted in this case.
                Intent intent = new Intent(this, TopActivity.class);
                startActivity(intent);
                break;
        }

        // メニューから処理した場合、戻るボタンが効かなくなるので制御する
        WebView appsWebView = (WebView)this.findViewById(R.id.appsWebView);
        if ( appsWebView != null ) {
            appsWebView.setVisibility(View.VISIBLE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /*
     * タブをカスタマイズする
     */
    public void createTabs() {
        // Sizes are scaled relative to a 320-pixel-wide screen: on a display 1080 pixels wide,
        // scale is 1080 / 320 = 3.375, and the icon padding becomes (int)(3 * 3.375) = 10 pixels.
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float scale = ((float)displayMetrics.widthPixels / 320);
        // Tab views in the order they are added; a view's position in this list must equal the tab
        // index passed to changeSelectTab and returned by getCurrentTab.
        final ArrayList<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();

        // タブ作成
        LinearLayout tabLayout1 = new LinearLayout(this);
        tabLayout1.setOrientation(LinearLayout.VERTICAL);
        tabLayout1.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout1.setWeightSum(1f);
        // Tabアイコン
        final ImageView tabImage1 = new ImageView(this);
        // Only the first tab gets this padding, above its icon and below its caption.
        final int tabImageHight = (int)(3 * scale);
        tabImage1.setPadding(0, tabImageHight, 0, 0);
        tabImage1.setImageResource(R.drawable.tab_home);
        // In every tab the icon is tagged with Integer 1 and the caption with Integer 2;
        // changeSelectTab finds them with findViewWithTag(1) and (2), which match by equals on the
        // boxed values.
        Integer tabImageTag = 1;
        tabImage1.setTag(tabImageTag);
        // タブキャプション
        final TextView tabText1 = new TextView(this);
        tabText1.setPadding(0,0,0,tabImageHight);
        tabText1.setText("Home");
        // Gray is the unselected caption color; changeSelectTab applies the same value to inactive
        // tabs.
        tabText1.setTextColor(Color.parseColor("#888888"));
        tabText1.setGravity(Gravity.CENTER);
        tabText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabText1.setFocusable(true);
        Integer tabTextTag = 2;
        tabText1.setTag(tabTextTag);

        tabLayout1.addView(tabImage1);
        tabLayout1.addView(tabText1);
        // 選択レイアウトリスト
        tabLayouts.add(tabLayout1);
        // タブ追加
        this.addTab("tab1", tabLayout1, TopFragment.class);


        // タブ作成
        LinearLayout tabLayout2 = new LinearLayout(this);
        tabLayout2.setOrientation(LinearLayout.VERTICAL);
        tabLayout2.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout2.setWeightSum(1f);
        // Tabアイコン
        final ImageView tabImage2 = new ImageView(this);
        // The same two tag objects are reused in each tab, so all five share one lookup scheme.
        tabImage2.setImageResource(R.drawable.tab_vaccination);
        tabImage2.setTag(tabImageTag);
        // タブキャプション
        final TextView tabText2 = new TextView(this);
        tabText2.setText("予防接種");
        tabText2.setTextColor(Color.parseColor("#888888"));
        tabText2.setGravity(Gravity.CENTER);
        tabText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabText2.setFocusable(true);
        tabText2.setTag(tabTextTag);

        tabLayout2.addView(tabImage2);
        tabLayout2.addView(tabText2);
        // 選択レイアウトリスト
        tabLayouts.add(tabLayout2);
        // タブ追加
        this.addTab("tab2", tabLayout2, VaccinationScheduleFragment.class);


        // タブ作成
        LinearLayout tabLayout3 = new LinearLayout(this);
        tabLayout3.setOrientation(LinearLayout.VERTICAL);
        tabLayout3.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout3.setWeightSum(1f);
        // Tabアイコン
        final ImageView tabImage3 = new ImageView(this);
        tabImage3.setImageResource(R.drawable.tab_condition);
        tabImage3.setTag(tabImageTag);
        // タブキャプション
        final TextView tabText3 = new TextView(this);
        tabText3.setText("体調記録");
        tabText3.setTextColor(Color.parseColor("#888888"));
        tabText3.setGravity(Gravity.CENTER);
        tabText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabText3.setFocusable(true);
        tabText3.setTag(tabTextTag);

        tabLayout3.addView(tabImage3);
        tabLayout3.addView(tabText3);
        // 選択レイアウトリスト
        tabLayouts.add(tabLayout3);
        // タブ追加
        this.addTab("tab3", tabLayout3, ConditionHistoryFragment.class);


        // タブ作成
        LinearLayout tabLayout4 = new LinearLayout(this);
        tabLayout4.setOrientation(LinearLayout.VERTICAL);
        tabLayout4.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout4.setWeightSum(1f);
        // Tabアイコン
        final ImageView tabImage4 = new ImageView(this);
        tabImage4.setImageResource(R.drawable.tab_baby);
        tabImage4.setTag(tabImageTag);
        // タブキャプション
        final TextView tabText4 = new TextView(this);
        tabText4.setText("赤ちゃん記録");
        tabText4.setTextColor(Color.parseColor("#888888"));
        tabText4.setGravity(Gravity.CENTER);
        tabText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabText4.setFocusable(true);
        tabText4.setTag(tabTextTag);

        tabLayout4.addView(tabImage4);
        tabLayout4.addView(tabText4);
        // 選択レイアウトリスト
        tabLayouts.add(tabLayout4);
        // タブ追加
        this.addTab("tab4", tabLayout4, BabyHistoryFragment.class);


        // タブ作成
        LinearLayout tabLayout5 = new LinearLayout(this);
        tabLayout5.setOrientation(LinearLayout.VERTICAL);
        tabLayout5.setGravity(Gravity.CENTER_VERTICAL);
        tabLayout5.setWeightSum(1f);
        // Tabアイコン
        final ImageView tabImage5 = new ImageView(this);
        tabImage5.setImageResource(R.drawable.tab_other);
        tabImage5.setTag(tabImageTag);
        // タブキャプション
        final TextView tabText5 = new TextView(this);
        tabText5.setText("その他");
        tabText5.setTextColor(Color.parseColor("#888888"));
        tabText5.setGravity(Gravity.CENTER);
        tabText5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        tabText5.setFocusable(true);
        tabText5.setTag(tabTextTag);

        tabLayout5.addView(tabImage5);
        tabLayout5.addView(tabText5);
        // 選択レイアウトリスト
        tabLayouts.add(tabLayout5);
        // タブ追加
        this.addTab("tab5", tabLayout5, OtherFragment.class);


        // タブクリックリスナ
        tabLayout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up event acts; the tab is highlighted right away, before the
                // TabHost switches content.
                if ( MotionEvent.ACTION_UP == event.getAction() ) {
                    int currentTab = getCurrentTab();
                    changeSelectTab(tabLayouts, 0);
                    // 既にアクティブな場合は、BackStackの初期化対応
                    if ( currentTab == 0 ) {
                        // Tapping the tab that is already open pops the whole child back stack of
                        // its fragment, which returns the tab to its first screen, and the event
                        // is consumed so no tab change follows.
                        if ( getCurrentFragment() != null ) {
                            FragmentManager fm = getCurrentFragment().getChildFragmentManager();
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        return true;
                    }
                }
                // Returning false leaves the touch unconsumed, so the normal tab switch still
                // takes place.
                return false;
            }
        });

        tabLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( MotionEvent.ACTION_UP == event.getAction() ) {
                    int currentTab = getCurrentTab();
                    // Same handling as the first tab, with index 1 matching this tab's position in
                    // tabLayouts.
                    changeSelectTab(tabLayouts, 1);
                    // 既にアクティブな場合は、BackStackの初期化対応
                    if ( currentTab == 1 ) {
                        if ( getCurrentFragment() != null ) {
                            FragmentManager fm = getCurrentFragment().getChildFragmentManager();
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        tabLayout3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( MotionEvent.ACTION_UP == event.getAction() ) {
                    int currentTab = getCurrentTab();
                    // Index 2 matches this tab's position in tabLayouts.
                    changeSelectTab(tabLayouts, 2);
                    // 既にアクティブな場合は、BackStackの初期化対応
                    if ( currentTab == 2 ) {
                        if ( getCurrentFragment() != null ) {
                            FragmentManager fm = getCurrentFragment().getChildFragmentManager();
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        tabLayout4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( MotionEvent.ACTION_UP == event.getAction() ) {
                    int currentTab = getCurrentTab();
                    // Index 3 matches this tab's position in tabLayouts.
                    changeSelectTab(tabLayouts, 3);
                    // 既にアクティブな場合は、BackStackの初期化対応
                    if ( currentTab == 3 ) {
                        if ( getCurrentFragment() != null ) {
                            FragmentManager fm = getCurrentFragment().getChildFragmentManager();
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        tabLayout5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( MotionEvent.ACTION_UP == event.getAction() ) {
                    int currentTab = getCurrentTab();
                    // Index 4 matches this tab's position in tabLayouts.
                    changeSelectTab(tabLayouts, 4);
                    // 既にアクティブな場合は、BackStackの初期化対応
                    if ( currentTab == 4 ) {
                        if ( getCurrentFragment() != null ) {
                            FragmentManager fm = getCurrentFragment().getChildFragmentManager();
                            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // 初期処理
        changeSelectTab(tabLayouts, 0);
    }

    /**
     * Starts a background report of the given button name with the current date and returns false
     * right away, without waiting for the request.
     */
    public boolean buttonLinkClick( final String buttonName ) {
        new AsyncTask<Void, Void, Void>() {
            // 結果初期値
            String result = "";
            // 現在日付
            Calendar cal = Calendar.getInstance();

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground( Void... params ) {
                // ネットワークに接続されているかチェックする
                ConnectivityManager cManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nInfo = cManager.getActiveNetworkInfo();
                if( nInfo == null || !nInfo.isConnected() ) {// 接続されていない
                    // 処理を何もせず抜ける
                } else {
                    // 接続されていたらデータを送信
                    result = buttonLinkAccessUpdate( buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) );
                }

                return null;
            }

            @Override
            protected void onPostExecute( Void item ) {
                if ( result != null ){
                    if (result.equals("success")) {
                    }
                }
            }
        }.execute();

        return false;
    }

    /**
     * Sends a GET with the app name, button name and date as a UTF-8 query string. It returns the
     * response body on status 200, and null on any other status or on any exception.
     */
    public String buttonLinkAccessUpdate( String buttonName, String accessDate ) {
        // The host comes from the serverUrl string resource; the encoded query string is appended
        // after the trailing '?'.
        String url = "http://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";

        // try-with-resources closes the client on every path, including the early return of the
        // body.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appName",    "namaeVaccination"));
            params.add(new BasicNameValuePair("buttonName", buttonName));
            params.add(new BasicNameValuePair("accessDate", accessDate));
            // format percent-encodes each pair and joins them as name=value separated by '&', so
            // spaces and Japanese text in buttonName are encoded.
            String paramString = URLEncodedUtils.format(params, "UTF-8");
            url += paramString;
            HttpGet method = new HttpGet(url);
            method.setHeader("ClientName", "myojiAndroid");

            /* レスポンス解析(data取出し) */
            HttpResponse response = httpClient.execute(method);
            if ( response.getStatusLine().getStatusCode() == 200 ) {
                return  EntityUtils.toString(response.getEntity(), "UTF-8");
            } else {
                // A non-200 status is turned into an exception, so it ends in the same null return
                // as a network error.
                throw new Exception("");
            }
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * バックキー押下時の処理
     */
    @Override
    public void onBackPressed() {
        try {
            // Back first unwinds the current tab's own stack. Only when that has nothing to pop,
            // or there is no current fragment, does it try the activity's stack. Only when that is
            // empty as well does it ask whether to quit.
            if ( this.getCurrentFragment() == null || !this.getCurrentFragment().popBackStack() ) {
                if ( ! getSupportFragmentManager().popBackStackImmediate() ) {
                    // ダイアログ生成
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                    // ダイアログタイトル
                    alertDlg.setTitle("アプリ終了");
                    // ダイアログメッセージ
                    alertDlg.setMessage("終了してもよろしいですか？");
                    // ダイアログYESボタン
                    alertDlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // アプリ終了処理
                            TemplateActivity.super.onBackPressed();
                            // バックで待機
                            moveTaskToBack(true);
                        }
                    });
                    // ダイアログNOボタン
                    alertDlg.setNegativeButton(R.string.no, null);
                    // ダイアログ表示
                    alertDlg.create().show();
                }
            }
        } catch ( Exception e ) {
            // Any exception during back handling is only printed, and the back press then has no
            // further effect.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the base dispatch, the result is also given to one of three tagged fragments,
        // checked in the order below; the first visible match gets it and the rest are skipped.
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = null;

        fragment = manager.findFragmentByTag("BabyHistoryDetailFragment");
        if ( fragment != null && fragment.isVisible() ) {
            ( (BabyHistoryDetailFragment)fragment ).onActivityResult( (requestCode & 0xffff), resultCode, data);
            return;
        }

        fragment = manager.findFragmentByTag("BabyDetailFragment");
        if ( fragment != null && fragment.isVisible() ) {
            ( (BabyDetailFragment)fragment ).onActivityResult( (requestCode & 0xffff), resultCode, data);
            return;
        }

        fragment = manager.findFragmentByTag("MyojiOmamoriPreviewFragment");
        if (fragment != null && fragment.isVisible()) {
            ((MyojiOmamoriPreviewFragment) fragment).onActivityResult((requestCode & 0xffff), resultCode, data);
            return;
        }
    }

    /**
     * Highlights the tab at idx and resets all the others. It walks the list counting positions,
     * so idx must match the order in which createTabs added the views; an idx outside 0 to 4
     * leaves every tab unselected.
     */
    private void changeSelectTab( ArrayList<LinearLayout> tabLayouts, int idx ) {
        int tabIdx = 0;
        for ( LinearLayout tabLayout : tabLayouts ) {
            if ( tabIdx == idx ) {
                // Selected tab: pink background, with a white icon and caption.
                tabLayout.setBackgroundColor(Color.parseColor("#FAADC9"));
                ImageView tabImage = (ImageView) tabLayout.findViewWithTag(1);
                if ( idx == 0 ) {
                    // The icon is reloaded and wrapped on every call so the tint can be set
                    // through DrawableCompat on all API levels; SRC_IN keeps the icon's shape from
                    // its alpha and fills it with the tint color.
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_home));
                    DrawableCompat.setTint(d, Color.WHITE);
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( idx == 1 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_vaccination));
                    DrawableCompat.setTint(d, Color.WHITE);
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( idx == 2 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_condition));
                    DrawableCompat.setTint(d, Color.WHITE);
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( idx == 3 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_baby));
                    DrawableCompat.setTint(d, Color.WHITE);
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( idx == 4 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_other));
                    DrawableCompat.setTint(d, Color.WHITE);
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                }

                TextView tabText = (TextView)tabLayout.findViewWithTag(2);
                tabText.setTextColor(Color.WHITE);
            } else {
                // Unselected tabs: transparent background, with a gray icon and caption.
                tabLayout.setBackgroundColor(Color.TRANSPARENT);
                ImageView tabImage = (ImageView)tabLayout.findViewWithTag(1);
                // Here the branch is chosen by the loop position, not by idx, since each inactive
                // tab needs its own icon.
                if ( tabIdx == 0 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_home));
                    DrawableCompat.setTint(d, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( tabIdx == 1 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_vaccination));
                    DrawableCompat.setTint(d, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( tabIdx == 2 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_condition));
                    DrawableCompat.setTint(d, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( tabIdx == 3 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_baby));
                    DrawableCompat.setTint(d, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                } else if ( tabIdx == 4 ) {
                    Drawable d = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.tab_other));
                    DrawableCompat.setTint(d, Color.parseColor("#888888"));
                    DrawableCompat.setTintMode(d, PorterDuff.Mode.SRC_IN);
                    tabImage.setImageDrawable(d);
                }

                TextView tabText = (TextView)tabLayout.findViewWithTag(2);
                tabText.setTextColor(Color.parseColor("#888888"));
            }
            tabIdx++;
        }
    }

    /**
     * Runs on the timer's thread, so it posts to mHandler to cancel the timer and refresh the menu
     * on the handler's thread.
     */
    class MyTimerTask extends TimerTask{
        public void run() {
            mHandler.post( new Runnable() {
                public void run() {
                    // Cancelling here stops the 300 ms repetition after the first tick; it cancels
                    // whichever timer mTimer holds at the moment this runs.
                    mTimer.cancel();
                    // Makes the system rebuild the options menu through onCreateOptionsMenu.
                    invalidateOptionsMenu();
                }
            } );
        }
    }
}
