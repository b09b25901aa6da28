/*
 * Builds the main screen: it sets up the tab host through the template's setup and createTabs,
 * shows a bundled app-list page in a WebView that can only scroll sideways and sends every link
 * tap to another app, and loads a banner ad whose pause, resume and destroy follow this activity's
 * lifecycle. On Android O and later it creates a silent notice notification channel, and it
 * subscribes to a messaging topic on every create. Back presses go first to the current tab
 * fragment's child fragments, then to the default handler.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.messaging.FirebaseMessaging;

import net.myoji_yurai.util.play.PlayServicesUtils;

//******************************************************************************
public class TopActivity
    extends TemplateActivity
//******************************************************************************
{

    private AdView adView;
    //**************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    //**************************************************************************
    {
        super.onCreate(savedInstanceState);
        
        // レイアウトセットアップ
        setContentView(R.layout.top_activity);

		// タブ初期設定
		setup(R.id.realtabcontent, onTabChangedListener);
    	// Tabs are created right after setup, which gets the content container and the tab-change
    	// listener.
    	createTabs();

    	ActionBar actionBar = getActionBar();
    	actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_tile));
    	
    	// アプリリストWebView
		WebView webView = (WebView)this.findViewById(R.id.appsWebView);
		// The list page is bundled in the app's assets, so it loads without a network connection.
		webView.loadUrl("file:///android_asset/html/app/apps.html");
		webView.setVerticalScrollBarEnabled(false);
		// ACTION_DOWN stores the finger's Y in m_downY, and later MOVE, UP and CANCEL events are
		// rewritten to that Y, so the WebView sees only horizontal movement. For example, down at
		// y=120 and then a move to y=300 is reported as y=120.
		webView.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch (View v, MotionEvent event)
			{
				// 縦方向のスクロールを抑止
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{
						event.setLocation(event.getX(), m_downY);
					}
					break;
					case MotionEvent.ACTION_DOWN:
					{
						m_downY = event.getY();
					}
					break;
				}
				// Returning false leaves the rewritten event to the WebView's own handling, so
				// taps and horizontal scrolling still work.
				return false;
			}
        });
		// Returning true in both branches means the WebView never navigates away from the list
		// page.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// null url
				if (url == null)
				{
					return true;
				}
				
				// 別アプリでURLクリック
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// The new-task flags let the target app open in its own task, outside this
				// activity's stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
				return true;
			}

		});
		
		// AdMob
		this.adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
		this.adView.loadAd(adRequest);        
		
        // お知らせ用のNotificationチャンネルを作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
	        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        // Notifications posted to this app must use the same channel id string to land in this
	        // channel.
	        NotificationChannel channel = new NotificationChannel("channelId", "お知らせ", NotificationManager.IMPORTANCE_DEFAULT);
	        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	        // A null sound makes notices on this channel silent.
	        channel.setSound(null, null);
	        manager.createNotificationChannel(channel);
        }
        // トピックを登録
        FirebaseMessaging.getInstance().subscribeToTopic("mytopic");
        
    }

    //**************************************************************************
    @Override
    public void onPause()
    //**************************************************************************
    {
    	// The null check covers an ad view that was not found in the layout. The ad is paused
    	// before the activity is.
    	if (this.adView != null)
    	{
    		this.adView.pause();
    	}
    	
		super.onPause();  
    }
    
    //**************************************************************************
    @Override
    protected void onResume()
    //**************************************************************************
    {
    	// The ad resumes only after the activity itself has resumed.
    	super.onResume();

    	if (this.adView != null)
    	{
    		this.adView.resume();
    	}
    	
		// Google Playのインストールを確認
		PlayServicesUtils.checkGooglePlayServices(this);

    }
    
    //**************************************************************************
    @Override
    public void onDestroy()
    //**************************************************************************
    {
    	if (this.adView != null)
    	{
    		// The ad is destroyed before the activity's own teardown.
    		this.adView.destroy();
    	}
    	
    	super.onDestroy();
    	
    }

    //**************************************************************************
    @Override
    public void onBackPressed()
	//**************************************************************************
    {
    	// Detail fragments are looked up in the child manager of the current tab fragment, not in
    	// this activity's manager.
    	FragmentManager fragmentManager = getCurrentFragment().getChildFragmentManager();
		if (fragmentManager == null) 
		{
			super.onBackPressed();
			return;
		}

		// Each visible detail fragment gets a chance to consume Back; the first one that
		// handles it wins.
		// BabyDetailFragment
		Fragment babyDetailFragment = fragmentManager.findFragmentByTag("BabyDetailFragment");
		// Each cast relies on the tag having been registered with a fragment of that class. Only a
		// visible fragment is asked, and a false return passes Back on to the next check.
		if (babyDetailFragment != null && babyDetailFragment.isVisible()) 
		{
			if (((BabyDetailFragment)babyDetailFragment).onBackPressed())
			{
				return;
			}
		}

		// BabyHistoryDetailFragment
		Fragment babyHistoryDetailFragment = fragmentManager.findFragmentByTag("BabyHistoryDetailFragment");
		if (babyHistoryDetailFragment != null && babyHistoryDetailFragment.isVisible()) 
		{
			if (((BabyHistoryDetailFragment)babyHistoryDetailFragment).onBackPressed())
			{
				return;
			}
		}
		
		// ConditionHistoryDetailFragment
		Fragment conditionHistoryDetailFragment = fragmentManager.findFragmentByTag("ConditionHistoryDetailFragment");
		if (conditionHistoryDetailFragment != null && conditionHistoryDetailFragment.isVisible()) 
		{
			if (((ConditionHistoryDetailFragment)conditionHistoryDetailFragment).onBackPressed())
			{
				return;
			}
		}
		
		// VaccinationDefaultDetailFragment
		Fragment vaccinationDefaultDetailFragment = fragmentManager.findFragmentByTag("VaccinationDefaultDetailFragment");
		if (vaccinationDefaultDetailFragment != null && vaccinationDefaultDetailFragment.isVisible()) 
		{
			if (((VaccinationDefaultDetailFragment)vaccinationDefaultDetailFragment).onBackPressed())
			{
				return;
			}
		}

		// VaccinationUserDetailFragment
		Fragment vaccinationUserDetailFragment = fragmentManager.findFragmentByTag("VaccinationUserDetailFragment");
		if (vaccinationUserDetailFragment != null && vaccinationUserDetailFragment.isVisible()) 
		{
			if (((VaccinationUserDetailFragment)vaccinationUserDetailFragment).onBackPressed())
			{
				return;
			}
		}

    	// Reached only when no visible detail fragment consumed Back.
    	super.onBackPressed();

    }
    
    /**
     * Set only on ACTION_DOWN and read by the later touch events, so it holds the Y of the current
     * gesture's start.
     */
    float m_downY;
    String oldregId = "";
    String unRegCheck = "";
    
    String popupId = "";
    String popupImageUrl = "";
	String popupLinkUrl = "";

}
