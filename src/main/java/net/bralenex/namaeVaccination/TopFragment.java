/*
 * Runs the home tab's top screen. A button swaps the container for the vaccination schedule on the
 * back stack. Every onStart runs two background fetches. One parses a notice page's divs by id
 * into message, url, message2 and url2 and shows up to two scrolling notice lines that open their
 * URL when tapped. The other, getPopup, reads popup fields and shows an overlay only when the
 * popup id differs from the one saved in preferences, loading its image through getImageAsync. The
 * string fields are written off the UI thread and then read in onPostExecute and the click
 * handlers.
 */
package net.bralenex.namaeVaccination;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.InputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//******************************************************************************
public class TopFragment
	extends TemplateFragment
//******************************************************************************
{

    //**************************************************************************
    public interface OnFragmentInteractionListener 
    //**************************************************************************
    {
        public void onFragmentInteraction(Uri uri);
    }

	//**************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	//**************************************************************************
	{
	    super.onCreate(savedInstanceState);

		// 引数取得
	    getArguments();

	}

	//**************************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	//**************************************************************************
	{
	    // Inflate the layout for this fragment
		setHasOptionsMenu(true);
		
		View rootView = inflater.inflate(R.layout.top, container, false);
		
		// ボタン設定
		Button vaccinationButton = (Button)rootView.findViewById(R.id.vaccinationButton);
		vaccinationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The schedule fragment replaces whatever is in R.id.fragment under its class-name
				// tag.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment, new VaccinationScheduleFragment(), "VaccinationScheduleFragment");
				// Keeping the transaction on the back stack lets Back return to this top screen.
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});
		
		return rootView;
		
	}
	
	//**************************************************************************
	@Override
	public void onDetach() 
	//**************************************************************************
	{
		super.onDetach();
	    
		this.mListener = null;
	
	}

	//**************************************************************************
	@Override
	public void onDestroy()
	//**************************************************************************
	{
	    super.onDestroy();

	}
	
	//**************************************************************************
	@Override
	public void onStart()
	//**************************************************************************
	{
	    super.onStart();

	    try
	    {
			
			// お知らせ付きAsyncTask
			AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
			{
			    //--------------------------------------------------------------
			    @Override
			    protected void onPreExecute()
			    //--------------------------------------------------------------
				{
			    }
			    
			    //--------------------------------------------------------------
			    @Override
			    protected Void doInBackground(Void... params)
			    //--------------------------------------------------------------
			    {
			    	// Try-with-resources closes the client. Any network or parse exception is
			    	// dropped, and the fields keep their earlier values, which start as "", so the
			    	// notice views then get hidden.
			    	try (CloseableHttpClient httpClient = HttpClients.createDefault())
			    	{
			
						HttpPost httpPost = new HttpPost("https://www.app-maker.example/android/namaeVaccination.html");
				        
						// The status code is not checked, so whatever body comes back is parsed.
						HttpResponse httpResponse = httpClient.execute(httpPost);
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

						Document document = Jsoup.parse(result);
			        	
						// div取得
						Elements elements = document.select("div");
							
						// With no div in the page, none of the four fields change.
						if (elements.size()  != 0)
						{

							// 対象取得
				        	for (Element element : elements)
			        		{
								
				        		// Matching is by div id, and a later div with the same id
				        		// overwrites an earlier one. Each continue skips the remaining id
				        		// checks for that element.
				        		if (element.id().equals("message") == true)
				        		{
				        			
				        			// メッセージ取得
				        			message = element.text().replace("\r\n", "\n");
				        			// CRLF line breaks are turned into LF before display.
				        			continue;
				
				        		}
				        		else if (element.id().equals("url") == true)
				        		{
				        			
				        			// URL取得
				        			url = element.text();
				        			continue;
				
				        		}
				        		else if (element.id().equals("message2") == true)
				        		{
				        			
				        			// メッセージ取得
				        			message2 = element.text().replace("\r\n", "\n");
				        			continue;
				
				        		}
				        		else if (element.id().equals("url2") == true)
				        		{
				        			
				        			// URL取得
				        			url2 = element.text();
				        			continue;
				
				        		}
				
			        		}
							
						}
						
			    	}
			    	catch (Exception ex)
			    	{
			    	}
			    	
			    	return null;
			    	
			    }
			    
			    //--------------------------------------------------------------
			    protected void onPostExecute(Void result)
			    //--------------------------------------------------------------
			    {
			    	try
			    	{
			    		
			    		// The fetch may finish after the fragment was removed. getView and the
			    		// view lookups below need it to still be attached.
			    		if (TopFragment.this.isAdded() == false)
			    		{
			    			return;
			    		}
			            
				        // メッセージ表示
						View v = getView();
						TextViewMarquee infoTextView = (TextViewMarquee)v.findViewById(R.id.infoTextView);

						// An empty or missing message hides the line entirely, so no empty bar is
						// shown.
						if (message != null && message.length() != 0)
						{
							
							// お知らせスクロール対応
				            infoTextView.setFocusableInTouchMode(true);
				            // Single-line text with MARQUEE ellipsizing lets long notices scroll
				            // sideways instead of wrapping. The touch focus setting goes with it.
				            infoTextView.setSingleLine();
				            infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				            
							// メッセージを設定
							infoTextView.setVisibility(View.VISIBLE);
				        	infoTextView.setText(message);
				        	
				        	// 背景色を設定
				        	infoTextView.setBackgroundColor(Color.argb(0xaa, 0xff, 0xff, 0xff));

				        	// リスナー設定
				        	infoTextView.setClickable(true);
				        	infoTextView.setOnClickListener(messageTextViewListener);
				        	
				        }
						else
						{

							infoTextView.setVisibility(View.GONE);
				        	
				        }
				        
			    		// メッセージ表示
						infoTextView = (TextViewMarquee)v.findViewById(R.id.info2TextView);

						if (message2 != null && message2.length() != 0)
						{
							
							// お知らせスクロール対応
				            infoTextView.setFocusableInTouchMode(true);
				            infoTextView.setSingleLine();
				            infoTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				            
							// メッセージを設定
							infoTextView.setVisibility(View.VISIBLE);
				        	infoTextView.setText(message2);
				        	
				        	// 背景色を設定
				        	infoTextView.setBackgroundColor(Color.argb(0xaa, 0xff, 0xff, 0xff));

				        	// リスナー設定
				        	infoTextView.setClickable(true);
				        	infoTextView.setOnClickListener(message2TextViewListener);
				        	
				        }
						else
						{

							infoTextView.setVisibility(View.GONE);
				        	
				        }
				        
			    	}
			    	catch (Exception ex)
			    	{
			    	}
			    	
			    }
			    
			};

			// 実行
			asyncTask.execute();
			
			// ポップアップ取得
			getPopup();

		    // FireBase Analytics
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			// The simple class name is used both as the screen name and as the screen class.
			firebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
			
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }

	}
	
	//**************************************************************************
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	//**************************************************************************
	{
	    super.onActivityCreated(savedInstanceState);

	    try
	    {
	    	// タイトル設定
	    	getActivity().getActionBar().setTitle("予防接種");

	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }

	}

	//**************************************************************************
	View.OnClickListener messageTextViewListener = new View.OnClickListener()
	//**************************************************************************
	{
		@Override
		public void onClick(View v) 
		{ 
	        // A tap does nothing unless the notice supplied a URL. Otherwise it logs a
	        // select-content event with item id "Message" and then opens the URL in an outside
	        // app.
	        if (url != null && url.length() != 0)
	        {
	        	
			    // FireBase Analytics
		    	FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	    		Bundle bundle = new Bundle();
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
	    		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	        	// 外部ブラウザで開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// As with the other outside links, the viewer opens in a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			}
			
        }

	};

	//**************************************************************************
	View.OnClickListener message2TextViewListener = new View.OnClickListener()
	//**************************************************************************
	{
		@Override
		public void onClick(View v) 
		{ 
	        // Same as the first listener, but it reads url2 and logs the item id "Message2".
	        if (url2 != null && url2.length() != 0)
	        {
	        	
			    // FireBase Analytics
		    	FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
	    		Bundle bundle = new Bundle();
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
	    		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
	    		firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

	        	// 外部ブラウザで開く
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
				intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				
			}
			
        }

	};
		
	//**************************************************************************
	void getPopup()
	//**************************************************************************
	{
		
		// ポップアップ取得AsyncTask
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
		{
			// Carries the response body from the background thread to onPostExecute. It stays null
			// if the request failed or returned a non-200 status.
			String result;
			
		    //--------------------------------------------------------------
		    @Override
		    protected void onPreExecute()
		    //--------------------------------------------------------------
			{
		    }
		    
		    //--------------------------------------------------------------
		    @Override
		    protected Void doInBackground(Void... params)
		    //--------------------------------------------------------------
		    {
		    	try (CloseableHttpClient httpClient = HttpClients.createDefault())
		    	{

		    		HttpGet getRequest = new HttpGet("https://www.app-maker.example/popup/namaeVaccinationAndroid.html");
			    
			    	// HTTPの実行
			    	HttpResponse httpResponse = httpClient.execute(getRequest);
			    	
	                // レスポンスコードの確認と取得
	                final int response = httpResponse.getStatusLine().getStatusCode();
	                // A non-OK status is thrown so that it takes the same silent catch path as a
	                // network error, leaving result null.
	                if (response == HttpStatus.SC_OK)
	                {
	                	this.result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	                }
	                else
	                {
	                    throw new Exception("");
	                }

						
		    	}
		    	catch (Exception ex)
		    	{
		    	}
		    	
		    	return null;
		    	
		    }
		    
		    //--------------------------------------------------------------
		    protected void onPostExecute(Void result)
		    //--------------------------------------------------------------
		    {
				// The popup is shown only if the loop below finds a popupId that differs from the
				// stored one.
				boolean displayPopup = false;

		    	try
		        {
		    		
		    		if (isAdded() == false)
		    		{
		    			return;
		    		}
		    		
		    		// The preferences file name comes from a string resource, so it is shared with
		    		// other code that uses the same resource.
		    		SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		        	
		    		// div取得
					Elements elements = Jsoup.parse(this.result).select("div");
						
					if (elements.size()  != 0)
					{

						// 対象取得
			        	for (Element element : elements)
		        		{
							
			        		if (element.id().equals("popupId") == true)
			        		{
			        			
			        			// ID取得
			        			popupId = element.text();
			        			
			        			// 前回表示したIDか
			        			String lastPopupId = pref.getString("lastPopupId", "");
			        			// The id is saved before the popup is drawn, so each id is shown
			        			// at most once. For example, with "A" stored, a fetched "B" shows
			        			// the popup and saves "B", and the next start, still getting "B",
			        			// shows nothing.
			        			if (!lastPopupId.equals(popupId))
			        			{
			        				displayPopup = true;
			        				
			        				// 設定保存
									SharedPreferences.Editor editor = pref.edit();
									editor.putString("lastPopupId", popupId);
			        				// commit writes to storage right away, on the UI thread.
			        				editor.commit();
									
			        			}
			        			
			        			continue;
			
			        		}
			        		else if (element.id().equals("popupImageUrl") == true)
			        		{
			        			
			        			// ImageURL取得
			        			popupImageUrl = element.text();
			        			continue;
			
			        		}
			        		else if (element.id().equals("popupLinkUrl") == true)
			        		{
			        			
			        			// LinkURL取得
			        			popupLinkUrl = element.text();
			        			continue;
			
			        		}
			
		        		}
						
					}
					
		        }
		    	catch (Exception ex)
		    	{
		    		ex.printStackTrace();
		    	}

				// ポップアップ表示
				if (displayPopup == true)
				{
					try
					{
						
			    		// popup.xml の配置先の FrameLayout を取得
						final FrameLayout frameLayout = (FrameLayout)getActivity().findViewById(R.id.topFrameLayout);
												
			    		// popup.xml の レイアウトを読み込む
			            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			            // Each display inflates and adds a new overlay on top of the activity's
			            // top frame layout.
			            final FrameLayout newview = (FrameLayout)inflater.inflate(R.layout.popup, null);
			            frameLayout.addView(newview);
			            
			            // The image button is shown only once the image task has set a bitmap on
			            // it.
			            final ImageButton imageButton = (ImageButton)newview.findViewById(R.id.popupImageButton);

						// 画像非同期読み込み
						getImageAsync(popupImageUrl, imageButton);

			            // 表示のアニメーション
			            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			            // The overlay fades from fully transparent to opaque over 300 ms.
			            alpha.setDuration(300);
			            newview.startAnimation(alpha);
			            frameLayout.invalidate();

			            // クローズボタンを設定
			            ImageButton popupCloseImageButton = (ImageButton)newview.findViewById(R.id.popupCloseImageButton);
			            popupCloseImageButton.setOnClickListener(new View.OnClickListener()
			            {
			            	
			                //----------------------------------------------
			                @Override
			                public void onClick(View v)
			                //----------------------------------------------
			                {
			                	
			                	// Viewを削除
			                    frameLayout.removeView(newview);
				                
			                }
			                
			            });
			            
			            // メイン画像ボタンを設定
			            imageButton.setOnClickListener(new View.OnClickListener()
			            {
			            	
			                //----------------------------------------------
			                @Override
			                public void onClick(View v)
			                //----------------------------------------------
			                {
			                	
			                	// URLが設定されているか
			                	if (popupLinkUrl != null && popupLinkUrl.length() != 0)
			                	{
			                    	
			                        // 外部ブラウザで開く
			                        Uri uri = Uri.parse(popupLinkUrl);
			                        // A tap on the image opens the link only when popupLinkUrl is
			                        // non-empty. Otherwise it does nothing.
			                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			                        startActivity(intent);
			                		
			                	}
			                	
			                }
			                
			            });
						
					}
			    	catch (Exception ex)
			    	{
			    		ex.printStackTrace();
			    	}
				} 
		    	
		    }
		    
		};

		// 実行
		asyncTask.execute();

	}

	//**************************************************************************
	public void getImageAsync (String imageUrl, final ImageButton imageButton)
	//**************************************************************************
	{
	  	// AsyncTask
	  	(new AsyncTask<String, Integer, Bitmap>()
	  	{

		    //--------------------------------------------------------------
		    @Override
		    protected void onPreExecute()
		    //--------------------------------------------------------------
			{
		    }
		    
	  		//--------------------------------------------------------------
	  		protected Bitmap doInBackground(String... url)
	  		//--------------------------------------------------------------
	  		{
				// Stays null if the URL is bad or the download or decode fails. The null is then
				// passed to onPostExecute.
				Bitmap b = null;
				
				try
				{
	
					// Bitmap取得
				    URL u = new URL(imageUrl);
				    // The URL comes from the captured imageUrl parameter, not from the task's
				    // varargs, which execute() leaves empty.
				    InputStream is = u.openStream();
				    b = BitmapFactory.decodeStream(is);
				    is.close();
				    
				}
				catch (Exception ex)
				{
				}
			    		
				return b;
				
	  		}

	  		//--------------------------------------------------------------
	  		protected void onPostExecute(Bitmap b)
	  		//--------------------------------------------------------------
	  		{

	  			try
	  			{

			    		// The button belongs to this fragment's overlay, so a late result is
			    		// dropped once the fragment is detached.
			    		if (TopFragment.this.isAdded() == false)
			    		{
			    			return;
			    		}
						
						// 画像設定
						imageButton.setImageBitmap(b);
						// The button is made visible even when b is null, in which case it shows
						// no bitmap.
						imageButton.setVisibility(View.VISIBLE);

	  			}
	  			catch (Exception ex)
	  			{
	  				ex.printStackTrace();
	  			}

	  		}
	  		
	  	}).execute();
	  	
	}
	
	private OnFragmentInteractionListener mListener;
    /**
     * message, url, message2 and url2 are written in the notice task's doInBackground and read on
     * the UI thread. AsyncTask makes the background writes visible to onPostExecute.
     */
    String message = "";
    String url = "";
    String message2 = "";
    String url2 = "";
    
    /**
     * The popup fields are filled on the UI thread in getPopup's onPostExecute and read by the
     * overlay's click handler.
     */
    String popupId = "";
    String popupImageUrl = "";
	String popupLinkUrl = "";
	
}
