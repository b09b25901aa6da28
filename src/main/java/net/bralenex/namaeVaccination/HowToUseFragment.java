/*
 * Shows a bundled HTML page in a WebView and swaps the action bar title while the screen is
 * attached. onActivityCreated keeps the current title and shows getPageTitle; onDetach puts the
 * kept title back. onStart reports the screen to Firebase Analytics under the class's simple name.
 * Subclasses change only getUrl and getPageTitle.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * 使い方画面。アセットのページをWebViewに表示する（レイアウトは予防接種Q&Aと共用）。
 */
public class HowToUseFragment extends TemplateFragment {

    /**
     * Stays "" if onActivityCreated fails, so onDetach then sets an empty title.
     */
    String actionBarTitle = "";

    // 表示するページ
    protected String getUrl() {
        return "file:///android_asset/html/howToUse.html";
    }

    // アクションバーのタイトル
    protected String getPageTitle() {
        return "使い方";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vaccination_qa, container, false);
        WebView webView = (WebView)rootView.findViewById(R.id.howToUseWebView);
        // getUrl is called here rather than written inline, so a subclass's override decides the
        // page loaded.
        webView.loadUrl(getUrl());

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // onActivityCreatedで保存したタイトルに戻す
        getActivity().getActionBar().setTitle(actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // FireBase Analytics
            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // タイトル設定（元のタイトルを保存してから変更）
            ActionBar actionBar = getActivity().getActionBar();
            // A null title throws here and is caught before setTitle, so the title is left
            // unchanged.
            actionBarTitle = actionBar.getTitle().toString();
            actionBar.setTitle(getPageTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
