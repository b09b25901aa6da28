/*
 * Reuses HowToUseFragment's WebView, title handling and analytics, overriding only the page loaded
 * and the title shown.
 */
package net.bralenex.namaeVaccination;

/**
 * 名字お守りの使い方画面。HowToUseFragmentと同じ画面で、ページとタイトルだけが違う。
 */
public class HowToUseMyojiOmamoriFragment extends HowToUseFragment {

    @Override
    protected String getUrl() {
        return "file:///android_asset/html/howToUseMyojiOmamori.html";
    }

    @Override
    protected String getPageTitle() {
        return "名字お守りの使い方";
    }
}
