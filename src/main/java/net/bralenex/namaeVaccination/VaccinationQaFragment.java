/*
 * Shows a bundled vaccination Q&A page in a JavaScript-enabled WebView that skips the cache. Links
 * containing "http" open in an outside app, and other navigations are blocked. The action bar
 * title is saved and replaced when the activity is created, and restored from the saved value on
 * detach.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

//******************************************************************************
public class VaccinationQaFragment
	extends TemplateFragment
//******************************************************************************
{
	
	private static final String ARG_PARAM1 = "name";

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
	    if (getArguments() != null && getArguments().containsKey(ARG_PARAM1))
	    {
	        // The argument gets a "#" prefix, so an argument of "bcg" becomes "#bcg". Without the
	        // argument, name stays "".
	        this.name = "#" + getArguments().getString(ARG_PARAM1);
	    }

	}

	//**************************************************************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	//**************************************************************************
	{

		// Inflate the layout for this fragment
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.vaccination_qa, container, false);
		WebView webView = (WebView)rootView.findViewById(R.id.howToUseWebView);
	
		// LOAD_NO_CACHE makes each load read the asset page fresh instead of a cached copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl("file:///android_asset/html/vaccinationQa.html");
		webView.getSettings().setJavaScriptEnabled(true);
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
				
				if (url.contains("http") == true)
				{
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}
				return true;
				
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
	
		// The title saved in onActivityCreated is put back here. If saving failed, actionBarTitle
		// is still "" and the title becomes empty.
		getActivity().getActionBar().setTitle(this.actionBarTitle);

	}

	//**************************************************************************
	@Override
	public void onStart()
	//**************************************************************************
	{
	    super.onStart();

	    try
	    {
	    	
		    // FireBase Analytics
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			// As on the top screen, the simple class name serves as both the screen name and the
			// screen class.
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
	    	ActionBar actionBar = getActivity().getActionBar();
	    	// A null title makes toString throw, and the catch then leaves actionBarTitle as "".
	    	this.actionBarTitle = actionBar.getTitle().toString();
	    	actionBar.setTitle("予防接種Q&A");
	    	
	    }
	    catch (Exception ex)
	    {
	        ex.printStackTrace();
	    }

	}
	
	private OnFragmentInteractionListener mListener;
	String name = "";
	/**
	 * Holds the title that was showing before this fragment, for restoring in onDetach.
	 */
	String actionBarTitle = ""; 
	
}
