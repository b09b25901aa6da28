/*
 * Shows the vaccination record list for one of up to five babies and lets the user inspect, hide,
 * edit, add, delete or reset those records. onCreate seeds thirteen default records for any baby
 * with none, restores the selected baby, starts a background fetch of six optional link rows and
 * prepares an ad row. The adapter in onCreateView lays rows out at fixed positions: header, six
 * links, a message row, the records, then the ad. The fields list, babyId, isEditing and
 * hasUserVaccination are shared by lifecycle callbacks, adapter, click listeners and dialogs. The
 * link fields are written on a worker thread and read on the main thread.
 */
package net.bralenex.namaeVaccination;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Keeps every piece of screen state in plain fields so that the adapter, the many anonymous
 * listeners and the lifecycle callbacks all read the same values. Any listener that changes the
 * data must replace list and then call listView.invalidateViews() so that getView renders the new
 * rows.
 */
public class VaccinationScheduleFragment extends TemplateFragment {

    /**
     * Ad row inflated once in onCreate and handed back by getView for the last list position. It
     * is the same View instance every time, so the ad is not reloaded when the list redraws.
     */
    View adView1;

    // Fragmentに渡す引数の名前
    private static final String ARG_PARAM1 = "babyId";

    // 表示中の赤ちゃんの予防接種記録
    List list = new ArrayList();

    /**
     * One-based index of the baby being shown, kept between 1 and 5. The previous and next buttons
     * are disabled at those ends, which matches the five babies seeded in onCreate. The value is
     * saved to preferences under "babyId" whenever it changes and is read back in onCreate.
     */
    int babyId = 1;

    /**
     * Database helper obtained as a singleton in onCreate. Each record query and update on this
     * screen goes through it, keyed by babyId and baby_vaccination_id.
     */
    SqliteData userData;

    // フラグメントが所属するActivityで実装が必要となるメソッドの定義
    private OnFragmentInteractionListener mListener;

    //ListView
    ListView listView;

    /**
     * false is normal mode: visible rows only, tapping opens details, and the header shows the
     * photo and the baby switch buttons. true is edit mode: every row is listed, and tapping opens
     * the show, edit or delete dialog. The flag is a field, so it survives when the view is
     * rebuilt after returning from the back stack.
     */
    boolean isEditing = false;

    /**
     * true when any row now in list has default_flg "0", meaning it was added by the user. getView
     * shows the message row at position 7 only then. It is recomputed in onCreate, in onResume and
     * after switching babies.
     */
    boolean hasUserVaccination = false;

    // ボタンリンクのデータ
    String outerLink1message;
    /**
     * Six link slots, each made of a message, an image URL, an analytics name and a target URL.
     * Slot N appears at list position N. All are null until getButtonLink's worker thread fills
     * them from the downloaded page. A slot with no message is rendered as a hidden row, and one
     * with no URL ignores taps.
     */
    String outerLink1image;
    String outerLink1analytics;
    String outerLink1url;
    String outerLink2message;
    String outerLink2image;
    String outerLink2analytics;
    String outerLink2url;
    String outerLink3message;
    String outerLink3image;
    String outerLink3analytics;
    String outerLink3url;
    String outerLink4message;
    String outerLink4image;
    String outerLink4analytics;
    String outerLink4url;
    String outerLink5message;
    String outerLink5image;
    String outerLink5analytics;
    String outerLink5url;
    String outerLink6message;
    String outerLink6image;
    String outerLink6analytics;
    String outerLink6url;

    /**
     * Action bar title applied in onActivityCreated and again in onDetach.
     */
    String actionBarTitle = "予防接種";

    /**
     * Runs once per fragment instance, in this order: read arguments and open the database, seed
     * default records for babies 1 to 5, pick the current baby from preferences, load its visible
     * rows, start the link download, load the ad, compute hasUserVaccination, then update the
     * launch counter and perhaps show the review dialog. The seeding must finish before the list
     * is loaded, or a new baby would show an empty schedule.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // babyId is read from the arguments only when the key is present, so a missing key leaves
        // the field at 1.
        if (getArguments() != null && getArguments().containsKey(ARG_PARAM1)){
            babyId = getArguments().getInt(ARG_PARAM1);
        }
        // The singleton gets the activity and the app's assets; each later call in this class uses
        // this one instance.
        userData = SqliteData.getInstance(getActivity(), getResources().getAssets());

        // Same preferences file used by the settings reader in onCreateView and by the baby switch
        // listeners. It holds the baby profile keys (babyName, babySex, birthday, babyImage
        // followed by the id), the selected babyId, dates in the old format and the launch
        // counters.
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        //予防接種記録が無い赤ちゃんには初期値を設定する　ループは赤ちゃんの人数分まわす(babyId)
        for(babyId = 1; babyId <= 5; babyId++){

            // The full history, not just the visible rows, is checked. A baby whose rows are all
            // hidden still counts as having data and is not seeded again. Once the rows are
            // stored, later launches skip this block for that baby.
            list = userData.getVaccinationHistory(babyId);

            // An empty history means this baby has never been set up. The block then writes rows 0
            // to 12, carrying over dates saved in the old format where they exist.
            if(list.size() == 0){

                //初期データ登録
                String useOldData = "1";//0=旧形式で保存された接種日がある 1=ない

                // Looks for any date saved in the old format, under keys built as "VACCINATION" +
                // babyId + "_" + i. For baby 2 and row 5 the key is "VACCINATION2_5". A single
                // non-empty value turns on carry-over for all thirteen rows of that baby.
                for(int i = 0; i <= 12; i++){//予防接種Idで一回ごとに分けられている

                    if(prefs.getString("VACCINATION"+ babyId +"_" + i, "").length() != 0) {//旧形式の接種日が保存されている
                        useOldData = "0";
                    }

                }

                // Builds the thirteen default rows, whose baby_vaccination_id values 0 to 12 are
                // what the schedule rules in getView and the reset code rely on. Each name lists
                // one or more vaccines separated by ", ". getView splits a default row's name on
                // that separator and shows part k only when the row's "vaccinated"+k value is "1".
                // This table must match the one used by the reset button.
                for(int i = 0; i <= 12; i++) {

                    String name;//データベースに登録する予防接種名
                    String vaccinationKind;
                    String kind1;
                    String kind2;
                    String vaccinated2;
                    String vaccinated3;
                    String vaccinated4;

                    if (i == 0) {

                        name = "ヒブ1, 肺炎球菌1, ロタ1, B型肝炎1";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "1";
                        vaccinated3 = "1";
                        vaccinated4 = "0";

                    } else if (i == 1) {

                        name = "ヒブ2, 肺炎球菌2, 四種混合1, ロタ2";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "1";
                        vaccinated3 = "1";
                        vaccinated4 = "1";

                    } else if (i == 2) {

                        name = "B型肝炎2";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 3) {

                        name = "ヒブ3, 肺炎球菌3, 四種混合2, ロタ3";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "1";
                        vaccinated3 = "1";
                        vaccinated4 = "1";

                    } else if (i == 4) {

                        name = "BCG, 四種混合3";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "1";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 5) {

                        name = "インフルエンザ";
                        // Row 5 is the only seeded row with kind "1", and row 8 is the only one
                        // with kind "2". getView turns kinds 0, 1 and 2 into the labels 定期, 任意 and
                        // 定期・任意, and adds no label for any other value.
                        vaccinationKind = "1";
                        kind1 = "1";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 6) {

                        name = "B型肝炎3";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 7) {

                        name = "MR(麻疹風疹), 肺炎球菌4";
                        vaccinationKind = "0";
                        kind1 = "1";
                        kind2 = "0";
                        vaccinated2 = "1";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 8) {

                        name = "水痘(みずぼうそう), おたふくかぜ";
                        vaccinationKind = "2";
                        kind1 = "0";
                        kind2 = "1";
                        vaccinated2 = "1";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 9) {

                        name = "ヒブ4, 四種混合4";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "1";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 10) {

                        name = "日本脳炎1";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 11) {

                        name = "日本脳炎2";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else if (i == 12) {

                        name = "日本脳炎3";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    } else {

                        name = "";
                        vaccinationKind = "0";
                        kind1 = "0";
                        kind2 = "0";
                        vaccinated2 = "0";
                        vaccinated3 = "0";
                        vaccinated4 = "0";

                    }

                    // Zero means no date recorded. getView treats a zero vaccination date as not
                    // yet vaccinated and falls back to schedules based on the birthday.
                    long vaccinationDate = 0;

                    // Carry-over is switched on for the whole baby, but each row still checks its
                    // own key. A row whose old key is empty keeps the date at 0.
                    if(useOldData.equals("0")) {//旧形式で保存されていた接種日を引き継ぐ
                        String vaccinationDateStr = "";
                        vaccinationDateStr = prefs.getString("VACCINATION"+ babyId +"_" + i, "");

                        if (vaccinationDateStr.length() != 0) {
                            try {
                                // With the pattern "yyyy/M/d", parsing accepts months and days
                                // written with or without a leading zero. The date is read as
                                // local midnight, and dividing by 1000 stores whole seconds, so
                                // 1,600,000,000,000 ms is stored as 1,600,000,000.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d");
                                Date date = format.parse(vaccinationDateStr);
                                vaccinationDate = date.getTime() / 1000L;
                            } catch (Exception e) {
                                // A value that will not parse is only logged. That row keeps date
                                // 0 and seeding goes on with the next row.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Every seeded row gets the same literal "1", "0", "0", "1" and "" values,
                    // along with the values chosen above and the carried-over date in seconds.
                    // What each position means is decided by insertVaccinationHistory.
                    userData.insertVaccinationHistory(babyId, i, "1", name,
                            /*0は定期、1は任意、2は定期・任意*/
                            vaccinationKind,
                            kind1, kind2, "0", "0", "1", vaccinated2, vaccinated3, vaccinated4,
                            "", 0L, vaccinationDate);
                }
            }

        }

        // A stored 0, or no stored value, selects baby 1. Any other stored value comes from the
        // switch listeners, which only write values between 1 and 5.
        if(prefs.getInt("babyId",0) == 0) {
            babyId = 1;
        }else{
            babyId = prefs.getInt("babyId",0);
        }

        // The screen starts in normal mode, so only visible rows are loaded. onCreateView and
        // onResume load the list again for whichever mode is current.
        list = userData.getVaccinationHistoryVisible(babyId);


        // ボタンリンク情報の取得
        getButtonLink();

        // 広告枠の追加
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the adapter attaches it later as the last row. Keeping
        // it in a field lets every redraw reuse the same view and ad.
        adView1 = layoutInflater.inflate(R.layout.native_ad_list1, null);
        NativeExpressAdView nativeAdView = (NativeExpressAdView) adView1.findViewById(R.id.nativeAdView);
        // The ad request is sent once here rather than in getView, so scrolling and
        // invalidateViews do not start new requests.
        nativeAdView.loadAd(new AdRequest.Builder().build());

        //ユーザーが登録した予防接種があるかどうか
        hasUserVaccination = false;
        // Assumes that every row carries a default_flg value. Only the exact string "0" counts as
        // a row added by the user.
        for(Map vaccination: (List<Map>)list){
            if(vaccination.get("default_flg").equals("0")){
                hasUserVaccination = true;
                break;
            }
        }

        //カウントアップ+起動時処理
        SharedPreferences.Editor editor = prefs.edit();
        // Counts fragment creations and writes the new total back after the review check. Nothing
        // else on this screen reads the count.
        int count = prefs.getInt("SEARCH_COUNT",0);
        count++;
        long now = System.currentTimeMillis();
        // Time in milliseconds of the first launch, or of the last review dialog, used to space
        // the dialog at least fourteen days apart.
        long evalDialogTime = prefs.getLong("evalDialogTime", 0);
        // On the very first creation only the time is saved, so the dialog never appears on first
        // use.
        if(evalDialogTime == 0){
            editor.putLong("evalDialogTime", now);//初回は時刻の記録のみ
            editor.commit();
        }else{
            // 14*24*60*60*1000 is 1,209,600,000 ms, which is still below the int limit of
            // 2,147,483,647, so the product does not overflow before being widened to long. With a
            // stored time T, the dialog first appears once now exceeds T + 1,209,600,000.
            if(evalDialogTime + (14*24*60*60*1000) < now){	// 前回から2週間経過でレビューダイアログ

                //オブジェクトを作成
                final Dialog reviewDialog = new Dialog(getActivity());
                //タイトルを非表示
                reviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //ビューをリソースから
                reviewDialog.setContentView(R.layout.review_dialog);

                // Opens the app's market page through ACTION_VIEW. The dialog stays open behind
                // the store, and only the close button dismisses it.
                reviewDialog.findViewById(R.id.reviewButton).setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        Uri uri = Uri.parse("market://details?id=net.bralenex.namaeVaccination");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                reviewDialog.findViewById(R.id.reviewCloseButton).setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        reviewDialog.dismiss();
                    }
                });

                reviewDialog.show();

                // The time is reset as soon as the dialog is shown, whatever the user then taps,
                // so the next dialog waits another fourteen days.
                editor.putLong("evalDialogTime", now);
                editor.commit();
            }
        }

        // commit writes synchronously on the main thread. The count is stored after any review
        // dialog has been handled.
        editor.putInt("SEARCH_COUNT", count);
        editor.commit();

    }

    // Fragment上の見た目の構成要素を作る処理を書くメソッド
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Turns on option menu callbacks for this fragment; this class defines no menu handling of
        // its own.
        setHasOptionsMenu(true);

        // The root is final so that the button listeners below can find their sibling buttons
        // inside it when the mode changes.
        final View v = inflater.inflate(R.layout.vaccination_schedule, container, false);
        final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read again on every getView call, so changes to the name, birthday or photo made in
        // BabyDetailFragment appear after the next invalidateViews.
        final SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        // The adapter below works out each row from its position and the current list, with
        // nothing cached per row. Replacing list and calling invalidateViews is therefore enough
        // to redraw the screen.
        listView = (ListView)v.findViewById(R.id.vaccinationListView);
        // Positions are fixed: 0 is the header, 1 to 6 are link slots, 7 is the message row, 8 to
        // list.size()+7 are records, and list.size()+8 is the ad. With 13 records the count is 22,
        // the records sit at 8 to 20 and the ad at 21.
        listView.setAdapter(new BaseAdapter() {

            // Inflates a new layout on every call and fills it from the fields and preferences.
            // Any exception is logged, and whatever view was built so far is returned.
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = null;

                try{

                    // The header uses one layout in edit mode (name and add button) and another in
                    // normal mode (name, age, photo, previous and next buttons). Switching modes
                    // changes which controls exist.
                    if (position == 0){//登録されたbabyの名前、babyの誕生日、babyの写真、 babyの選択

                        // The edit header leaves out the birthday, the photo and the baby switch
                        // buttons, so the baby cannot be changed while editing.
                        if(isEditing) {
                            view = layoutInflater.inflate(R.layout.vaccination_header_add_list, null);

                            //赤ちゃんの名前
                            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);

                            // With a stored name, babySex "0" adds くん and any other value, empty
                            // included, adds ちゃん. With no name the row reads babyId + "人目", so
                            // baby 3 shows "3人目".
                            if (settings.getString("babyName" + babyId, "").length() != 0) {
                                if (settings.getString("babySex" + babyId, "").equals("0")) {//男の子
                                    nameTextView.setText(settings.getString("babyName" + babyId, "") + "くん");
                                } else {
                                    nameTextView.setText(settings.getString("babyName" + babyId, "") + "ちゃん");
                                }
                            } else {
                                nameTextView.setText(babyId + "人目");
                            }

                            //予防接種追加ボタン
                            Button addUserVaccination = (Button) view.findViewById(R.id.addButton);
                            // Opens the form for a new user record. Only babyId is passed; the
                            // edit paths below also pass babyVaccinationId. The replaced fragment
                            // goes on the back stack, so Back returns here and onResume reloads
                            // the list.
                            addUserVaccination.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v2) {

                                    //予防接種を追加するfragmentを起動
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    VaccinationUserDetailFragment vaccinationUserDetailFragment = new VaccinationUserDetailFragment();
                                    Bundle args = new Bundle();
                                    args.putInt("babyId", babyId);
                                    vaccinationUserDetailFragment.setArguments(args);
                                    ft.replace(R.id.fragment, vaccinationUserDetailFragment, "VaccinationUserDetailFragment");
                                    ft.addToBackStack(null);
                                    ft.commit();

                                }
                            });

                        }else{
                            // The normal header adds the age, the stored photo and the baby switch
                            // buttons, whose enabled state keeps babyId within 1 to 5.
                            view = layoutInflater.inflate(R.layout.vaccination_header_list, null);

                            //赤ちゃんの名前
                            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);

                            if (settings.getString("babyName" + babyId, "").length() != 0) {
                                if (settings.getString("babySex" + babyId, "").equals("0")) {//男の子
                                    nameTextView.setText(settings.getString("babyName" + babyId, "") + "くん");
                                } else {
                                    nameTextView.setText(settings.getString("babyName" + babyId, "") + "ちゃん");
                                }
                            } else {
                                nameTextView.setText(babyId + "人目");
                            }

                            //赤ちゃんの誕生日
                            TextView birthdayTextView = (TextView) view.findViewById(R.id.birthdayTextView);
                            // This birthday uses the "yyyy/MM/dd" pattern. A value that fails to
                            // parse is logged and leaves the layout's default birthday text.
                            if (settings.getString("birthday" + babyId, "").length() != 0) {
                                try {
                                    Calendar c = new GregorianCalendar();
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                                    Date date = format.parse(settings.getString("birthday" + babyId, ""));
                                    c.setTime(date);

                                    int years = 0;
                                    int months = 0;

                                    Calendar today = Calendar.getInstance();

                                    // The year difference drops by one if this year's birthday has
                                    // not arrived yet. Born on day 20 of month 8 in year Y and
                                    // viewed on day 10 of month 3 in year Y+4, this gives 4 - 1 =
                                    // 3.
                                    years = today.get(Calendar.YEAR) - c.get(Calendar.YEAR);
                                    // 誕生月前→まだ年を取っていない
                                    if (today.get(Calendar.MONTH) < c.get(Calendar.MONTH) ||
                                        today.get(Calendar.MONTH) == c.get(Calendar.MONTH) && today.get(Calendar.DATE) < c.get(Calendar.DATE)
                                    ) {
                                        years -= 1;
                                    }

                                    //Calendarクラスで月単位の計算をする
                                    if(today.before(c)) {
                                        while(today.before(c)) {
                                            //Calendarクラスで月を１加算
                                            today.add(Calendar.MONTH, 1);
                                            months--;
                                        }
                                    }else {
                                        // Counts whole months lived. Each pass tries one month
                                        // further back and stops once the result falls before the
                                        // birthday, leaving months at the last count that still
                                        // fit. For the example above, 42 months back is day 10 of
                                        // month 9 in year Y, still on or after the birthday, while
                                        // 43 falls before it, so months ends at 42.
                                        months = -1;
                                        // Each step goes back from today itself, so a short month
                                        // on the way does not cut the day of the month.
                                        long start = today.getTimeInMillis();
                                        while(!today.before(c)) {
                                            //Calendarクラスで月を１減算
                                            today.setTimeInMillis(start);
                                            today.add(Calendar.MONTH, -(months + 2));
                                            months++;
                                        }
                                    }

                                    // Turns the total into months past the last birthday: 42 % 12
                                    // = 6, which together with the 3 years gives "3歳6ヶ月".
                                    months = months % 12;

                                    // Shows the stored birthday string exactly as saved, followed
                                    // by the age in parentheses.
                                    birthdayTextView.setText(settings.getString("birthday" + babyId, "") + " (" + years + "歳" + months + "ヶ月)");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                birthdayTextView.setText("誕生日:未設定");
                            }

                            //写真を内部ストレージから読み込む
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                            // babyImage holds a file name inside the app's internal files
                            // directory, not a path. An empty name or a missing file shows the
                            // noimage drawable.
                            if (settings.getString("babyImage" + babyId, "").length() != 0) {

                                String image = settings.getString("babyImage" + babyId, "");

                                //ファイル存在確認
                                File mkFile = new File(getActivity().getFilesDir(), image);
                                if(mkFile.exists()) {
                                    try {
                                        // Decodes the whole file on the main thread each time the
                                        // header is drawn. If the decode or the close throws, the
                                        // error is logged and the ImageView keeps its layout
                                        // default.
                                        FileInputStream fis = getActivity().openFileInput(image);
                                        imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
                                        fis.close();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else{
                                    //ファイルなしの場合noImageを表示
                                    imageView.setImageResource(R.drawable.noimage);
                                }
                            } else {
                                //写真未設定の場合noImageを表示
                                imageView.setImageResource(R.drawable.noimage);
                            }

                            //前の赤ちゃんへ
                            Button previousButton = (Button) view.findViewById(R.id.previousButton);
                            // The shared listener reads babyId when tapped. Disabling the button
                            // at 1 stops the id from going below the first seeded baby.
                            previousButton.setOnClickListener(previousButtonListener);
                            if(babyId == 1){
                                previousButton.setEnabled(false);
                            }else{
                                previousButton.setEnabled(true);
                            }

                            //次の赤ちゃんへ
                            Button nextButton = (Button) view.findViewById(R.id.nextButton);
                            // Disabling at 5 matches the five babies seeded in onCreate, so the id
                            // never points at a baby without records.
                            nextButton.setOnClickListener(nextButtonListener);
                            if(babyId == 5){
                                nextButton.setEnabled(false);
                            }else{
                                nextButton.setEnabled(true);
                            }

                        }

                    }else if (position == 1){//ボタンリンク
                        // Slot 1 of the links. The five slots after it repeat this code with their
                        // own fields, so a change here has to be made in all six.
                        view = layoutInflater.inflate(R.layout.button_link_list, null);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                        //テキストがなければ表示しない
                        if(outerLink1message == null || outerLink1message.length() == 0){
                            // A missing or empty message swaps in the list_gone layout. This is
                            // the case until the download finishes, and for good if it fails.
                            view = layoutInflater.inflate(R.layout.list_gone,null);

                        }else{
                            textView.setText(outerLink1message);
                            // Without an image URL the ImageView is not made visible and keeps the
                            // visibility set in its layout.
                            if(outerLink1image != null && outerLink1image.length() != 0){
                                imageView.setVisibility(View.VISIBLE);
                                // Picasso loads in the background and scales the image to the
                                // view's size, cropping from the center. The row is shown before
                                // the image arrives.
                                Picasso.get().load(outerLink1image).fit().centerCrop().into(imageView);
                            }
                        }

                    }else if (position == 2){//ボタンリンク
                        view = layoutInflater.inflate(R.layout.button_link_list, null);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                        //テキストがなければ表示しない
                        if(outerLink2message == null || outerLink2message.length() == 0){
                            view = layoutInflater.inflate(R.layout.list_gone,null);

                        }else{
                            textView.setText(outerLink2message);
                            if(outerLink2image != null && outerLink2image.length() != 0){
                                imageView.setVisibility(View.VISIBLE);
                                Picasso.get().load(outerLink2image).fit().centerCrop().into(imageView);
                            }
                        }

                    }else if (position == 3){//ボタンリンク
                        view = layoutInflater.inflate(R.layout.button_link_list, null);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                        //テキストがなければ表示しない
                        if(outerLink3message == null || outerLink3message.length() == 0){
                            view = layoutInflater.inflate(R.layout.list_gone,null);

                        }else {
                            textView.setText(outerLink3message);
                            if (outerLink3image != null && outerLink3image.length() != 0) {
                                imageView.setVisibility(View.VISIBLE);
                                Picasso.get().load(outerLink3image).fit().centerCrop().into(imageView);
                            }
                        }

                    }else if (position == 4){//ボタンリンク
                        view = layoutInflater.inflate(R.layout.button_link_list, null);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                        //テキストがなければ表示しない
                        if(outerLink4message == null || outerLink4message.length() == 0){
                            view = layoutInflater.inflate(R.layout.list_gone,null);

                        }else{
                            textView.setText(outerLink4message);
                            if(outerLink4image != null && outerLink4image.length() != 0){
                                imageView.setVisibility(View.VISIBLE);
                                Picasso.get().load(outerLink4image).fit().centerCrop().into(imageView);
                            }
                        }

                    }else if (position == 5){//ボタンリンク
                        view = layoutInflater.inflate(R.layout.button_link_list, null);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                        //テキストがなければ表示しない
                        if(outerLink5message == null || outerLink5message.length() == 0){
                            view = layoutInflater.inflate(R.layout.list_gone,null);

                        }else{
                            textView.setText(outerLink5message);
                            if(outerLink5image != null && outerLink5image.length() != 0){
                                imageView.setVisibility(View.VISIBLE);
                                Picasso.get().load(outerLink5image).fit().centerCrop().into(imageView);
                            }
                        }

                    }else if (position == 6){//ボタンリンク

                        view = layoutInflater.inflate(R.layout.button_link_list, null);
                        TextView textView = (TextView)view.findViewById(R.id.textView);
                        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);

                        //テキストがなければ表示しない
                        if(outerLink6message == null || outerLink6message.length() == 0){
                            view = layoutInflater.inflate(R.layout.list_gone,null);

                        }else{
                            textView.setText(outerLink6message);
                            if(outerLink6image != null && outerLink6image.length() != 0){
                                imageView.setVisibility(View.VISIBLE);
                                Picasso.get().load(outerLink6image).fit().centerCrop().into(imageView);
                            }
                        }

                    }else if (position == 7){//ワクチンページの説明欄

                        // The message row appears only if at least one user-added row is in the
                        // list. The flag is recomputed whenever the baby's list is loaded.
                        if(hasUserVaccination){//ユーザーが登録した予防接種がある場合のみ
                            view = layoutInflater.inflate(R.layout.vaccination_message_list, null);

                        }else {
                            //ユーザー定義の予防接種が無いのでお知らせなし
                            view = layoutInflater.inflate(R.layout.list_gone, null);
                        }

                    }else {
                        // Any position past the message row is either a record or the trailing ad.
                        view = null;

                        // Positions 8 to list.size()+7 map to records at index position - 8. The
                        // only position left after them is list.size()+8, the ad.
                        if(position < list.size() + 8) {

                            //全ての予防接種

                            Map vaccination = (Map) list.get(position - 8);

                            view = layoutInflater.inflate(R.layout.vaccination_list, null);

                            //予防接種名
                            TextView nameTextView = (TextView) view.findViewById(R.id.textView);


                            // The row text is built line by line: vaccine names, kind label, a
                            // rule line, an optional earliest date line, and a status line.
                            String name = "";

                            //既定の予防接種は接種対象のワクチン名のみ表示
                            if(vaccination.get("default_flg").equals("1")) {
                                // For a default row only the checked parts of the name are joined.
                                // If part 1 and part 2 are "1" and the rest are "0", the name "A,
                                // B, C" becomes "A, B". A user row keeps its whole name.
                                String[] tmpArray = vaccination.get("name").toString().split(", ");
                                for (int i = 0; i < tmpArray.length; i++) {
                                    if (vaccination.get("vaccinated" + (i + 1)).equals("1")) {
                                        if(name.length() != 0){
                                            name += ", ";
                                        }
                                        name += tmpArray[i];
                                    }
                                }
                                name += "\n";
                            }else{
                                name = vaccination.get("name")+"\n";
                            }

                            //定期接種かどうか
                            if (vaccination.get("vaccination_kind").equals("0")) {
                                // Only vaccination_kind values 0, 1 and 2 get a label line; any
                                // other value adds nothing.
                                name += "定期\n";
                            } else if (vaccination.get("vaccination_kind").equals("1")) {
                                name += "任意\n";
                            } else if (vaccination.get("vaccination_kind").equals("2")) {
                                name += "定期・任意\n";
                            }

                            //接種可能日の説明
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                            // Earliest dates are worked out only for default rows, chosen by
                            // baby_vaccination_id, and only when a birthday is stored. Some rows
                            // count from the birthday alone. Others count from the date of an
                            // earlier row, falling back to a birthday-based offset when that row
                            // has no date. Birthdays are parsed with format, whose pattern is
                            // "yyyy/MM/dd".
                            if(vaccination.get("default_flg").equals("1")) {

                                // Row 0: birthday plus 2 months. Calendar keeps the day of the
                                // month where it can and moves to the last day of the month when
                                // that day does not exist.
                                if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 0) {
                                    //生後2ヶ月以降
                                    name += "生後2ヶ月以降\n";

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(d);
                                        // A birthday on day 31 of month 12 plus 2 months gives the
                                        // last day of month 2 in the following year.
                                        c.add(Calendar.MONTH, 2);

                                        name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 1) {
                                    //生後3ヶ月以降 前回から4週間開けて接種
                                    name += "生後3ヶ月以降 前回から4週間開けて接種\n";

                                    // The earlier row is looked up in list. In normal mode list
                                    // holds only visible rows, so if row 0 is hidden it is not
                                    // found and the birthday fallback is used. If several rows
                                    // match, the last one wins.
                                    Map scheduleBefore = null;
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 0) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること

                                        // vaccination_date is stored in seconds, so it is
                                        // multiplied by 1000 to give milliseconds for Date. A null
                                        // value or a value of 0 both count as no date.
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {//前回の接種記録がある場合
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            // Row 1: row 0's date plus 28 days. Without that date,
                                            // the birthday plus 3 months is used.
                                            c.add(Calendar.DATE, 28);//その日から28日後=4週間後

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.MONTH, 3);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 2) {
                                    // Row 2 also counts from row 0, not from row 1: 28 days after
                                    // row 0's date, or the birthday plus 3 months.
                                    name += "前回から4週間開けて接種\n";

                                    Map scheduleBefore = null;
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 0) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            c.add(Calendar.DATE, 28);//その日から28日後

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.MONTH, 3);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 3) {
                                    name += "前回から4週間開けて接種\n";

                                    Map scheduleBefore = null;
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        // Row 3 counts from row 1: 28 days after its date, or the
                                        // birthday plus 3 months and then 35 days.
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 1) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            c.add(Calendar.DATE, 28);//その日から28日後

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.MONTH, 3);
                                            // The month is added before the days, so the day may
                                            // be moved to the end of a short month first. A
                                            // birthday on day 30 of month 11 becomes the last day
                                            // of month 2 before the 35 days are added.
                                            c.add(Calendar.DATE, 35);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 4) {
                                    name += "前回から4週間開けて接種\n";

                                    Map scheduleBefore = null;
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        // Row 4 counts from row 3: 28 days after its date, or the
                                        // birthday plus 3 months and then 63 days.
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 3) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            c.add(Calendar.DATE, 28);//4週間後

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.MONTH, 3);
                                            c.add(Calendar.DATE, 63);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 5) {
                                    name += "生後6ヶ月以降に2回接種\n";

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(d);
                                        // Row 5 depends only on the birthday: 6 months after it.
                                        c.add(Calendar.MONTH, 6);

                                        name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 6) {

                                    //1回目の接種から20週間後
                                    name += "B型肝炎1回目より20週後\n";

                                    // Row 6 counts from row 0: 140 days after its date, or the
                                    // birthday plus 2 months and then 140 days.
                                    Map scheduleBefore = null;
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 0) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            c.add(Calendar.DATE, 140);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.MONTH, 2);
                                            c.add(Calendar.DATE, 140);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                }else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 7) {

                                    name += "1歳になったら\n";

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(d);
                                        // Row 7: first birthday. A birthday on day 29 of month 2
                                        // becomes day 28 of month 2 in a year without that date.
                                        c.add(Calendar.YEAR, 1);

                                        name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                    }

                                }else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 8) {

                                    //MRワクチンから4週間後
                                    name += "MRワクチンから4週間後\n";

                                    Map scheduleBefore = null;//前回接種記録の取得処理
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        // Row 8 counts from row 7: 28 days after its date, or the
                                        // birthday plus 1 year and then 28 days.
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 7) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること

                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            c.add(Calendar.DATE, 28);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";//4週間後
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.YEAR, 1);
                                            c.add(Calendar.DATE, 28);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 9) {

                                    name += "四種混合3回目から1年開けて接種\n";

                                    Map scheduleBefore = null;//前回接種記録の取得処理
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        // Row 9 counts from row 4: one year after its date. The
                                        // fallback adds 3 months, then 1 year, then 63 days to the
                                        // birthday.
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 4) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            c.add(Calendar.YEAR, 1);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.MONTH, 3);
                                            c.add(Calendar.YEAR, 1);
                                            c.add(Calendar.DATE, 63);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 10) {

                                    name += "3歳になったら\n";

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                        Calendar c = Calendar.getInstance();
                                        c.setTime(d);
                                        // Row 10: third birthday. Row 11 then counts from row 10.
                                        c.add(Calendar.YEAR, 3);

                                        name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 11) {
                                    name += "日本脳炎1回目の2~4週間後\n";

                                    Map scheduleBefore = null;//前回接種記録の取得処理
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 10) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            // Row 11: 14 days after row 10's date, or the birthday
                                            // plus 3 years and then 14 days.
                                            c.add(Calendar.DATE, 14);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.YEAR, 3);
                                            c.add(Calendar.DATE, 14);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                } else if (Integer.parseInt(vaccination.get("baby_vaccination_id").toString()) == 12) {

                                    name += "日本脳炎2回目の1年後\n";

                                    Map scheduleBefore = null;//前回接種記録の取得処理
                                    for(Map vaccination_tmp: (List<Map>)list) {
                                        if (Integer.parseInt(vaccination_tmp.get("baby_vaccination_id").toString()) == 11) {
                                            scheduleBefore = vaccination_tmp;
                                        }
                                    }

                                    if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                        if (scheduleBefore != null && scheduleBefore.get("vaccination_date") != null && Long.parseLong(scheduleBefore.get("vaccination_date").toString()) != 0) {
                                            Date d2 = new Date(Long.parseLong(scheduleBefore.get("vaccination_date").toString()) * 1000L);
                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d2);
                                            // Row 12: one year after row 11's date. The fallback
                                            // is the birthday plus 4 years and then 14 days.
                                            c.add(Calendar.YEAR, 1);

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }else if(settings.getString("birthday" + babyId, "").length() != 0){//赤ちゃんの生年月日が登録されていること
                                            Date d = format.parse(settings.getString("birthday" + babyId, ""));

                                            Calendar c = Calendar.getInstance();
                                            c.setTime(d);
                                            c.add(Calendar.YEAR, 4);//4年後
                                            c.add(Calendar.DATE, 14);//さらに2週間後

                                            name += "接種可能日:" + format.format(c.getTime()) + "〜\n";
                                        }
                                    }

                                }

                            }

                            // The status line is applied to every row, default or user. A schedule
                            // date is shown only while there is no vaccination date, so once a
                            // vaccination date exists it takes its place. Both values are in
                            // seconds.
                            if(vaccination.get("schedule_date") != null && Long.parseLong(vaccination.get("schedule_date").toString()) != 0 &&
                                    (vaccination.get("vaccination_date") == null || Long.parseLong(vaccination.get("vaccination_date").toString()) == 0)){
                                name += "接種予定日:" + format.format(new Date(Long.parseLong(vaccination.get("schedule_date").toString()) * 1000L));
                            }else if(vaccination.get("vaccination_date") != null && Long.parseLong(vaccination.get("vaccination_date").toString()) != 0){
                                name += format.format(new Date(Long.parseLong(vaccination.get("vaccination_date").toString()) * 1000L)) + "接種済み";
                            }else{
                                // Neither a schedule date nor a vaccination date is set, or both
                                // are 0.
                                name += "接種:未";
                            }

                            nameTextView.setText(name);

                            // The icon means different things by mode: visibility in edit mode,
                            // vaccinated or not in normal mode.
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                            //表示設定中は表示/非表示、通常時は接種状況のアイコン
                            if(isEditing){
                                // A missing visible_flg, or any value other than "1", shows the
                                // hidden icon.
                                if(vaccination.get("visible_flg") != null && vaccination.get("visible_flg").equals("1")){
                                    imageView.setImageResource(R.drawable.visible);
                                }else{
                                    imageView.setImageResource(R.drawable.not_visible);
                                }
                            }else{
                                // Any non-zero vaccination date counts as vaccinated, whatever the
                                // schedule date.
                                if(vaccination.get("vaccination_date") != null && Long.parseLong(vaccination.get("vaccination_date").toString()) != 0) {
                                    imageView.setImageResource(R.drawable.vaccinated);
                                } else {
                                    imageView.setImageResource(R.drawable.not_vaccinate);
                                }
                            }
                        }else{

                            // The last position gets the one shared ad view built in onCreate.
                            view = adView1;
                        }

                    }

                }catch(Exception e){
                    e.printStackTrace();

                }
                // May return a partly filled row if an exception was logged above.
                return view;

            }

            // Items are simply positions; the row contents come from list and the fields inside
            // getView.
            public Object getItem(int position) {
                return position;
            }

            // Eight fixed rows above the records plus one ad row below them. An empty list still
            // gives 9 rows.
            public int getCount() {
                return list.size() + 9;
            }

            // Ids are positions too, so they change whenever the record list changes.
            public long getItemId(int position) {
                return position;
            }
        });


        //////////////////////////////
        // リストアイテムタップ時
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Positions 0 to 6 and record positions are handled here. Position 7 and the ad row do
            // nothing when tapped.
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In edit mode the header holds its own add button, so tapping the row itself does
                // nothing.
                if (position == 0){		//赤ちゃん情報編集
                    if(!isEditing){
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        BabyDetailFragment babyDetailFragment = new BabyDetailFragment();
                        Bundle args = new Bundle();
                        args.putInt("babyId", babyId);
                        babyDetailFragment.setArguments(args);
                        ft.replace(R.id.fragment, babyDetailFragment, "BabyDetailFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }else if (position == 1) {//ボタンリンク
                    // リンク先を開く
                    if(!(outerLink1url == null || outerLink1url.length() == 0)) {

                        //analyticsをログ取得
                        if(!(outerLink1analytics == null || outerLink1analytics.length() == 0)) {
                            // Sends the click count in the background and sets the analytics
                            // screen to the slot's name, used as both screen name and class. Both
                            // happen only when an analytics name was downloaded.
                            buttonLinkClick(outerLink1analytics);

                            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), outerLink1analytics, outerLink1analytics);
                        }

                        // The link opens through ACTION_VIEW, so the system picks a handler for
                        // the downloaded URL. The five slots below repeat this code with their own
                        // fields.
                        Uri uri = Uri.parse(outerLink1url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }else if(position == 2) {//ボタンリンク
                    // リンク先を開く
                    if(!(outerLink2url == null || outerLink2url.length() == 0)) {

                        //analyticsをログ取得
                        if(!(outerLink2analytics == null || outerLink2analytics.length() == 0)) {
                            buttonLinkClick(outerLink2analytics);

                            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), outerLink2analytics, outerLink2analytics);
                        }

                        Uri uri = Uri.parse(outerLink2url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }else if(position == 3) {//ボタンリンク
                    // リンク先を開く
                    if(!(outerLink3url == null || outerLink3url.length() == 0)) {

                        //analyticsをログ取得
                        if(!(outerLink3analytics == null || outerLink3analytics.length() == 0)) {
                            buttonLinkClick(outerLink3analytics);

                            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), outerLink3analytics, outerLink3analytics);
                        }

                        Uri uri = Uri.parse(outerLink3url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }else if(position == 4) {//ボタンリンク
                    // リンク先を開く
                    if(!(outerLink4url == null || outerLink4url.length() == 0)) {

                        //analyticsをログ取得
                        if(!(outerLink4analytics == null || outerLink4analytics.length() == 0)) {
                            buttonLinkClick(outerLink4analytics);

                            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), outerLink4analytics, outerLink4analytics);
                        }

                        Uri uri = Uri.parse(outerLink4url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }else if(position == 5) {//ボタンリンク
                    // リンク先を開く
                    if(!(outerLink5url == null || outerLink5url.length() == 0)) {

                        //analyticsをログ取得
                        if(!(outerLink5analytics == null || outerLink5analytics.length() == 0)) {
                            buttonLinkClick(outerLink5analytics);

                            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), outerLink5analytics, outerLink5analytics);
                        }

                        Uri uri = Uri.parse(outerLink5url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }else if(position == 6) {//ボタンリンク
                    // リンク先を開く
                    if(!(outerLink6url == null || outerLink6url.length() == 0)) {

                        //analyticsをログ取得
                        if(!(outerLink6analytics == null || outerLink6analytics.length() == 0)) {
                            buttonLinkClick(outerLink6analytics);

                            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), outerLink6analytics, outerLink6analytics);
                        }

                        Uri uri = Uri.parse(outerLink6url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }else if (position >= 8 && position < list.size() + 8){//予防接種

                    // Edit mode opens a dialog of actions. Normal mode opens the detail form
                    // directly.
                    if(isEditing){
                        //表示設定モード　表示切替・編集・削除のダイアログを出す

                        //タップしたワクチン
                        final Map vaccination = (Map)list.get(position-8);

                        // Rows with default_flg "1" get toggle and edit only; any other value also
                        // gets delete.
                        final String defaultFlg = vaccination.get("default_flg").toString();

                        String visibleToggleText;
                        // Only "0" counts as hidden and offers 表示する. Any other value offers
                        // 非表示にする.
                        if(vaccination.get("visible_flg").toString().equals("0")){
                            visibleToggleText = "表示する";
                        }else{
                            visibleToggleText = "非表示にする";
                        }

                        String title;
                        // The title uses the same name filtering as the row text in getView.
                        if(vaccination.get("default_flg").equals("1")) {
                            String[] tmpArray = vaccination.get("name").toString().split(", ");
                            String vaccinationName = "";
                            for (int i = 0; i < tmpArray.length; i++) {
                                if (vaccination.get("vaccinated" + (i + 1)).equals("1")) {
                                    if(vaccinationName.length() != 0){
                                        vaccinationName += ", ";
                                    }
                                    vaccinationName += tmpArray[i];
                                }
                            }

                            title = vaccinationName+"\n";
                        }else{
                            title = vaccination.get("name")+"\n";
                        }

                        //ダイアログを起動して編集等
                        if(defaultFlg.equals("1")){

                            // Default rows get two actions, so which 1 means edit; user rows below
                            // add delete as which 2.
                            final CharSequence[] items = new CharSequence[]{
                                    visibleToggleText,
                                    "編集"
                            };

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Show or hide: "0" becomes "1", and any other value
                                            // becomes "0".
                                            if(which == 0){//表示非表示切り替え

                                                String visibleFlg = "1";
                                                if(!vaccination.get("visible_flg").equals("0")){
                                                    visibleFlg = "0";
                                                }

                                                // The row is updated by baby and
                                                // baby_vaccination_id, and then the full list is
                                                // loaded again so the hidden or visible icon changes
                                                // at once.
                                                userData.updateVaccinationHistoryVisible(babyId, Integer.parseInt(vaccination.get("baby_vaccination_id").toString()), visibleFlg);

                                                //再読み込み
                                                list = userData.getVaccinationHistory(babyId);
                                                listView.invalidateViews();

                                            }else{

                                                //詳細画面へ（誕生日未登録ならお知らせ）
                                                if(settings.getString("birthday" + babyId, "").length() != 0){
                                                    // Editing needs a stored birthday; without one, the
                                                    // notice dialog below leads to BabyDetailFragment
                                                    // instead.
                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                    if(defaultFlg.equals("1")){
                                                        VaccinationDefaultDetailFragment vaccinationDefaultDetailFragment = new VaccinationDefaultDetailFragment();
                                                        Bundle args = new Bundle();
                                                        args.putInt("babyId", babyId);
                                                        args.putInt("babyVaccinationId", Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                                        vaccinationDefaultDetailFragment.setArguments(args);
                                                        ft.replace(R.id.fragment, vaccinationDefaultDetailFragment, "VaccinationDefaultDetailFragment");
                                                        ft.addToBackStack(null);
                                                        ft.commit();
                                                    }else{
                                                        VaccinationUserDetailFragment vaccinationUserDetailFragment = new VaccinationUserDetailFragment();
                                                        Bundle args = new Bundle();
                                                        args.putInt("babyId", babyId);
                                                        args.putInt("babyVaccinationId", Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                                        vaccinationUserDetailFragment.setArguments(args);
                                                        ft.replace(R.id.fragment, vaccinationUserDetailFragment, "VaccinationUserDetailFragment");
                                                        ft.addToBackStack(null);
                                                        ft.commit();
                                                    }
                                                }else{
                                                    // On OK the profile form opens for the current baby.
                                                    // Dismissing the dialog any other way leaves the
                                                    // user on this screen.
                                                    new AlertDialog.Builder(getActivity())
                                                            .setTitle("お知らせ")
                                                            .setMessage("まず赤ちゃんの誕生日を登録しましょう")
                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                                    BabyDetailFragment babyDetailFragment = new BabyDetailFragment();
                                                                    Bundle args = new Bundle();
                                                                    args.putInt("babyId", babyId);
                                                                    babyDetailFragment.setArguments(args);
                                                                    ft.replace(R.id.fragment, babyDetailFragment, "BabyDetailFragment");
                                                                    ft.addToBackStack(null);
                                                                    ft.commit();

                                                                }
                                                            })
                                                            .show();
                                                }

                                            }
                                        }
                                    })
                                    .show()
                                    .setCancelable(true);

                        }else{

                            final CharSequence[] items = new CharSequence[]{
                                    visibleToggleText,
                                    "編集",
                                    "削除"
                            };

                            // User rows get a third action, delete, so which 0, 1 and 2 mean
                            // toggle, edit and delete.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(title)
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            if(which == 0){//表示非表示切り替え

                                                String visibleFlg = "1";
                                                if(!vaccination.get("visible_flg").equals("0")){
                                                    visibleFlg = "0";
                                                }

                                                userData.updateVaccinationHistoryVisible(babyId, Integer.parseInt(vaccination.get("baby_vaccination_id").toString()), visibleFlg);

                                                //再読み込み
                                                list = userData.getVaccinationHistory(babyId);
                                                listView.invalidateViews();

                                            }else if(which == 1){//編集

                                                //詳細画面へ（誕生日未登録ならお知らせ）
                                                if(settings.getString("birthday" + babyId, "").length() != 0){
                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                    if(defaultFlg.equals("1")){

                                                        VaccinationDefaultDetailFragment vaccinationDefaultDetailFragment = new VaccinationDefaultDetailFragment();
                                                        Bundle args = new Bundle();
                                                        args.putInt("babyId", babyId);
                                                        args.putInt("babyVaccinationId", Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                                        vaccinationDefaultDetailFragment.setArguments(args);
                                                        ft.replace(R.id.fragment, vaccinationDefaultDetailFragment, "VaccinationDefaultDetailFragment");
                                                        ft.addToBackStack(null);
                                                        ft.commit();
                                                    }else{

                                                        VaccinationUserDetailFragment vaccinationUserDetailFragment = new VaccinationUserDetailFragment();
                                                        Bundle args = new Bundle();
                                                        args.putInt("babyId", babyId);
                                                        args.putInt("babyVaccinationId", Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                                        vaccinationUserDetailFragment.setArguments(args);
                                                        ft.replace(R.id.fragment, vaccinationUserDetailFragment, "VaccinationUserDetailFragment");
                                                        ft.addToBackStack(null);
                                                        ft.commit();
                                                    }
                                                }else{
                                                    new AlertDialog.Builder(getActivity())
                                                            .setTitle("お知らせ")
                                                            .setMessage("まず赤ちゃんの誕生日を登録しましょう")
                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {

                                                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                                                    BabyDetailFragment babyDetailFragment = new BabyDetailFragment();
                                                                    Bundle args = new Bundle();
                                                                    args.putInt("babyId", babyId);
                                                                    babyDetailFragment.setArguments(args);
                                                                    ft.replace(R.id.fragment, babyDetailFragment, "BabyDetailFragment");
                                                                    ft.addToBackStack(null);
                                                                    ft.commit();

                                                                }
                                                            })
                                                            .show();
                                                }

                                            }else{//接種記録削除

                                                // Deleting asks for confirmation first. The cancel
                                                // button has no listener and only closes the dialog.
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle(vaccination.get("name").toString())
                                                        .setMessage("削除してもよろしいですか？")
                                                        .setNegativeButton("キャンセル", null)
                                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                //削除処理
                                                                userData.deleteVaccinationHistory(babyId, Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                                                //再読み込み
                                                                list = userData.getVaccinationHistory(babyId);
                                                                // After deleting, the list is loaded again from the
                                                                // database so the removed row disappears and later
                                                                // rows move up one position.
                                                                listView.invalidateViews();

                                                            }
                                                        })
                                                        .show();

                                            }
                                        }
                                    })
                                    .show()
                                    .setCancelable(true);

                        }
                    }else{//通常モード

                        // In normal mode any record tap needs a stored birthday, because the
                        // detail forms and the date rules count from it.
                        String birthDay = settings.getString("birthday" + babyId, "");
                        if(birthDay.length() != 0){

                            // Only record positions (8 up to list.size() + 7) reach here, so
                            // position - 8 is the record index.
                            final Map vaccination = (Map)list.get(position-8);

                            //詳細画面へ
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            // A default row opens the default detail form, and any other
                            // default_flg opens the user form. Both get babyId and
                            // babyVaccinationId, so they edit the existing record.
                            if(vaccination.get("default_flg").equals("1")){

                                VaccinationDefaultDetailFragment vaccinationDefaultDetailFragment = new VaccinationDefaultDetailFragment();
                                Bundle args = new Bundle();
                                args.putInt("babyId", babyId);
                                args.putInt("babyVaccinationId", Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                vaccinationDefaultDetailFragment.setArguments(args);
                                ft.replace(R.id.fragment, vaccinationDefaultDetailFragment, "VaccinationDefaultDetailFragment");
                                ft.addToBackStack(null);
                                ft.commit();

                            }else{

                                VaccinationUserDetailFragment vaccinationUserDetailFragment = new VaccinationUserDetailFragment();
                                Bundle args = new Bundle();
                                args.putInt("babyId", babyId);
                                args.putInt("babyVaccinationId", Integer.parseInt(vaccination.get("baby_vaccination_id").toString()));
                                vaccinationUserDetailFragment.setArguments(args);
                                ft.replace(R.id.fragment, vaccinationUserDetailFragment, "VaccinationUserDetailFragment");
                                ft.addToBackStack(null);
                                ft.commit();

                            }

                        }else{
                            new AlertDialog.Builder(getActivity())
                                    .setTitle("お知らせ")
                                    .setMessage("まず赤ちゃんの誕生日を登録しましょう")
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                                            BabyDetailFragment babyDetailFragment = new BabyDetailFragment();
                                            Bundle args = new Bundle();
                                            args.putInt("babyId", babyId);
                                            babyDetailFragment.setArguments(args);
                                            ft.replace(R.id.fragment, babyDetailFragment, "BabyDetailFragment");
                                            ft.addToBackStack(null);
                                            ft.commit();

                                        }
                                    })
                                    .show();
                        }

                    }
                }

            }


        });

        // 表示設定ボタン
        Button settingButton = (Button)v.findViewById(R.id.settingButton);
        // Switches between modes. It must load the list that fits the new mode, visible rows or
        // all rows, and restyle both buttons. The same styling is applied again at the end of
        // onCreateView, so a change here has to be made there too.
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isEditing = !isEditing;

                // 状態に応じたボタン作成！
                Button settingButton = (Button)v.findViewById(R.id.settingButton);
                Button qaResetButton = (Button)v.findViewById(R.id.qaResetButton);

                // Back to normal mode: settings label and icon, the Q&A label and icon, a white
                // list background, and visible rows only.
                if(!isEditing) {	//通常表示
                    settingButton.setText("表示設定");
                    qaResetButton.setText("小児科医 山田太郎先生の予防接種Q＆A");
                    settingButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_setting, 0, 0, 0 );
                    qaResetButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_doctor, 0, 0, 0 );
                    settingButton.setBackgroundResource(R.drawable.button_back_middle);
                    listView.setBackgroundColor(Color.parseColor("#FFFFFF"));

                    list = userData.getVaccinationHistoryVisible(babyId);

                }else {		// 編集中の処理　ボタンが切り替わる
                    settingButton.setText("編集終了");
                    qaResetButton.setText("すべてをリセット");
                    settingButton.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
                    qaResetButton.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
                    settingButton.setBackgroundResource(R.drawable.button_back_yellow);
                    listView.setBackgroundColor(Color.parseColor("#ffe9f0"));

                    // Edit mode lists every row, hidden ones included, so they can be shown again.
                    list = userData.getVaccinationHistory(babyId);
                }

                listView.invalidateViews();

            }
        });

        final Button addButton = (Button)v.findViewById(R.id.addButton);
        // Does the same as the add button in the edit header: opens an empty user record form for
        // the current baby.
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                VaccinationUserDetailFragment vaccinationUserDetailFragment = new VaccinationUserDetailFragment();
                Bundle args = new Bundle();
                args.putInt("babyId", babyId);
                vaccinationUserDetailFragment.setArguments(args);
                ft.replace(R.id.fragment, vaccinationUserDetailFragment, "VaccinationUserDetailFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        Button qaResetButton = (Button)v.findViewById(R.id.qaResetButton);
        // In edit mode this button resets the schedule after confirmation; in normal mode it opens
        // the Q&A screen.
        qaResetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(isEditing){
                    new AlertDialog.Builder(getActivity())
                            .setTitle("確認")
                            .setMessage("初期状態に戻ります。よろしいですか？\n(名前、誕生日等の赤ちゃん情報はリセットされません)")
                            .setNegativeButton("キャンセル", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Removes every record of the current baby. The baby's profile
                                    // in preferences is left alone, as the confirmation text says.
                                    userData.deleteVaccinationHistory(babyId);

                                    // Rebuilds rows 0 to 12 with the same names, kinds and flags
                                    // as the seeding in onCreate. Here the flags start at "0" and
                                    // only differing ones are set. No old-format date is carried
                                    // over, so every date starts at 0.
                                    for(int i = 0; i <= 12; i++) {

                                        String name = "";
                                        String vaccinationKind = "0";
                                        String kind1 = "0";
                                        String kind2 = "0";
                                        String vaccinated2 = "0";
                                        String vaccinated3 = "0";
                                        String vaccinated4 = "0";


                                        if (i == 0) {

                                            name = "ヒブ1, 肺炎球菌1, ロタ1, B型肝炎1";
                                            vaccinated2 = "1";
                                            vaccinated3 = "1";

                                        } else if (i == 1) {

                                            name = "ヒブ2, 肺炎球菌2, 四種混合1, ロタ2";
                                            vaccinated2 = "1";
                                            vaccinated3 = "1";
                                            vaccinated4 = "1";

                                        } else if (i == 2) {

                                            name = "B型肝炎2";

                                        } else if (i == 3) {

                                            name = "ヒブ3, 肺炎球菌3, 四種混合2, ロタ3";
                                            vaccinated2 = "1";
                                            vaccinated3 = "1";
                                            vaccinated4 = "1";

                                        } else if (i == 4) {

                                            name = "BCG, 四種混合3";
                                            vaccinated2 = "1";

                                        } else if (i == 5) {

                                            name = "インフルエンザ";
                                            vaccinationKind = "1";
                                            kind1 = "1";

                                        } else if (i == 6) {

                                            name = "B型肝炎3";

                                        } else if (i == 7) {

                                            name = "MR(麻疹風疹), 肺炎球菌4";
                                            kind1 = "1";
                                            vaccinated2 = "1";

                                        } else if (i == 8) {

                                            name = "水痘(みずぼうそう), おたふくかぜ";
                                            vaccinationKind = "2";
                                            kind2 = "1";
                                            vaccinated2 = "1";

                                        } else if (i == 9) {

                                            name = "ヒブ4, 四種混合4";
                                            vaccinated2 = "1";

                                        } else if (i == 10) {

                                            name = "日本脳炎1";

                                        } else if (i == 11) {

                                            name = "日本脳炎2";

                                        } else if (i == 12) {

                                            name = "日本脳炎3";

                                        } else {

                                            name = "";

                                        }

                                        // The argument order matches the insert in onCreate, with
                                        // the last value fixed at 0.
                                        userData.insertVaccinationHistory(babyId, i, "1", name,
                                                /*0は定期、1は任意、2は定期・任意*/
                                                vaccinationKind,
                                                kind1, kind2, "0", "0", "1", vaccinated2, vaccinated3, vaccinated4,
                                                "", 0L, 0L);
                                    }

                                    // Still in edit mode, so the full list is loaded again.
                                    list = userData.getVaccinationHistory(babyId);
                                    listView.invalidateViews();

                                    // The notice cannot be closed by touching outside it; OK
                                    // closes it.
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("お知らせ")
                                            .setMessage("リセットしました")
                                            .setPositiveButton("OK", null)
                                            .show()
                                            .setCanceledOnTouchOutside(false);

                                }
                            })
                            .show();
                }else {		//Q&A画面へ

                    // Opens the Q&A screen and puts it on the back stack.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    VaccinationQaFragment vaccinationQaFragment = new VaccinationQaFragment();
                    ft.replace(R.id.fragment, vaccinationQaFragment, "VaccinationQaFragment");
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });


        // Applies the current mode again whenever the view is rebuilt, for example on return from
        // the back stack, because isEditing outlives the old view.
        if (isEditing) {        // 状態に応じたボタン作成！
            settingButton.setText("編集終了");
            qaResetButton.setText("すべてをリセット");
            settingButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            qaResetButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            settingButton.setBackgroundResource(R.drawable.button_back_yellow);
            listView.setBackgroundColor(Color.parseColor("#ffe9f0"));

            list = userData.getVaccinationHistory(babyId);

        } else {
            settingButton.setText("表示設定");
            qaResetButton.setText("小児科医 山田太郎先生の予防接種Q＆A");
            settingButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_setting, 0, 0, 0 );
            qaResetButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.icon_doctor, 0, 0, 0);
            settingButton.setBackgroundResource(R.drawable.button_back_middle);
            listView.setBackgroundColor(Color.parseColor("#FFFFFF"));

            list = userData.getVaccinationHistoryVisible(babyId);
        }

        // Returning the inflated root; the list contents themselves are filled on demand by the
        // adapter.
        return v;

    }

    // 前の赤ちゃんボタンタップ時処理
    View.OnClickListener previousButtonListener = new View.OnClickListener() {
        // Moves to the previous baby and saves the choice so onCreate restores it next time. The
        // button is disabled at baby 1, so babyId does not go below 1.
        public void onClick(View v) {
            babyId--;
            SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("babyId", babyId);
            editor.commit();

            // The switch buttons exist only in the normal header, so only visible rows are loaded.
            // The message-row flag is recomputed for the new baby.
            list = userData.getVaccinationHistoryVisible(babyId);
            hasUserVaccination = false;
            for(Map vaccination: (List<Map>)list){
                if(vaccination.get("default_flg").equals("0")){
                    hasUserVaccination = true;
                    break;
                }
            }

            listView.invalidateViews();
        }
    };

    // 次の赤ちゃんボタンタップ時処理
    View.OnClickListener nextButtonListener = new View.OnClickListener() {
        // Same steps as the previous-baby listener, one baby forward. The button is disabled at
        // baby 5.
        public void onClick(View v) {
            babyId++;
            SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("babyId", babyId);
            editor.commit();

            list = userData.getVaccinationHistoryVisible(babyId);
            hasUserVaccination = false;
            for(Map vaccination: (List<Map>)list){
                if(vaccination.get("default_flg").equals("0")){
                    hasUserVaccination = true;
                    break;
                }
            }

            listView.invalidateViews();
        }
    };


    // フラグメントがアクティビティからデタッチされた時に呼び出される
    @Override
    public void onDetach() {
        // The action bar gets this fragment's title again as it detaches.
        super.onDetach();
        mListener = null;

        getActivity().getActionBar().setTitle(actionBarTitle);
    }

    // フラグメント内で発生した動作をActivity側で行うためのアクセスポイントメソッドの定義
    public interface OnFragmentInteractionListener {
        /**
         * Callback interface with a single Uri method for the host activity.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onStart() {
        // Records the screen name in analytics as this class's simple name. A failure is only
        // logged, so the screen still starts.
        super.onStart();

        try{

            FirebaseAnalytics.getInstance(getActivity()).setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Runs after every return to this screen, for example from a detail form.
        super.onResume();

        try{

            // Returning from a detail screen reloads the rows of the current mode so that edits
            // made there appear, and the message-row flag is recomputed.
            list = isEditing ? userData.getVaccinationHistory(babyId) : userData.getVaccinationHistoryVisible(babyId);

            //ユーザーが登録した予防接種があるかどうか
            hasUserVaccination = false;
            for(Map vaccination: (List<Map>)list){
                if(vaccination.get("default_flg").equals("0")){
                    hasUserVaccination = true;
                    break;
                }
            }

            listView.invalidateViews();

            // Hides the activity's WebView while this screen is shown. onPause shows it again, so
            // the two calls come as a pair.
            WebView appsWebView = (WebView)getActivity().findViewById(R.id.appsWebView);
            appsWebView.setVisibility(View.GONE);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Makes the activity's WebView visible again when this screen leaves the foreground.
        WebView appsWebView = (WebView)getActivity().findViewById(R.id.appsWebView);
        appsWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            // The platform action bar may be absent; any error is logged instead of thrown.
            getActivity().getActionBar().setTitle(actionBarTitle);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // ボタンリンクのデータを読み込む
    // AsyncTask Subclassを定義する(バックグラウンドで処理する)
    void getButtonLink() {
        // Downloads an HTML page on a worker thread and copies the text of div elements whose id
        // matches a link field into that field. onPostExecute then redraws the list on the main
        // thread. Any failure is dropped silently, leaving the fields as they were, so the link
        // rows stay hidden.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            // Raw body of the downloaded page, kept only for parsing.
            String result;

            @Override
            protected void onPreExecute() {
            }

            // このメソッド内はワーカースレッドで実行される
            @Override
            protected Void doInBackground(Void... voids) {

                // try-with-resources closes the client whether the request succeeds or throws.
                try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

                    HttpGet get = new HttpGet("https://www.app-maker.example/android/namaeVaccination/buttonLink.html");
                    HttpResponse res = httpClient.execute(get);

                    // Any status other than 200 is thrown so it reaches the catch that drops the
                    // whole download.
                    if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        throw new Exception("");
                    }

                    result = EntityUtils.toString(res.getEntity(), "UTF-8");

                    Document doc = Jsoup.parse(result);
                    // Every div in the page is checked, however deeply nested. Divs with other ids
                    // are ignored.
                    Elements div = doc.select("div");

                    if(div != null && div.size() != 0) {

                        // If two divs share an id, the later one overwrites the field. A div with
                        // id "outerLink3url" and text X sets outerLink3url to X, with whitespace
                        // normalized by Jsoup's text().
                        for (Element ele : div) {
                            if(ele.id().equals("outerLink1message")){
                                outerLink1message = ele.text();
                            }else if(ele.id().equals("outerLink1image")){
                                outerLink1image = ele.text();
                            }else if(ele.id().equals("outerLink1analytics")){
                                outerLink1analytics = ele.text();
                            }else if(ele.id().equals("outerLink1url")){
                                outerLink1url = ele.text();
                            }else if(ele.id().equals("outerLink2message")){
                                outerLink2message = ele.text();
                            }else if(ele.id().equals("outerLink2image")){
                                outerLink2image = ele.text();
                            }else if(ele.id().equals("outerLink2analytics")){
                                outerLink2analytics = ele.text();
                            }else if(ele.id().equals("outerLink2url")){
                                outerLink2url = ele.text();
                            }else if(ele.id().equals("outerLink3message")){
                                outerLink3message = ele.text();
                            }else if(ele.id().equals("outerLink3image")){
                                outerLink3image = ele.text();
                            }else if(ele.id().equals("outerLink3analytics")){
                                outerLink3analytics = ele.text();
                            }else if(ele.id().equals("outerLink3url")){
                                outerLink3url = ele.text();
                            }else if(ele.id().equals("outerLink4message")){
                                outerLink4message = ele.text();
                            }else if(ele.id().equals("outerLink4image")){
                                outerLink4image = ele.text();
                            }else if(ele.id().equals("outerLink4analytics")){
                                outerLink4analytics = ele.text();
                            }else if(ele.id().equals("outerLink4url")){
                                outerLink4url = ele.text();
                            }else if(ele.id().equals("outerLink5message")){
                                outerLink5message = ele.text();
                            }else if(ele.id().equals("outerLink5image")){
                                outerLink5image = ele.text();
                            }else if(ele.id().equals("outerLink5analytics")){
                                outerLink5analytics = ele.text();
                            }else if(ele.id().equals("outerLink5url")){
                                outerLink5url = ele.text();
                            }else if(ele.id().equals("outerLink6message")){
                                outerLink6message = ele.text();
                            }else if(ele.id().equals("outerLink6image")){
                                outerLink6image = ele.text();
                            }else if(ele.id().equals("outerLink6analytics")){
                                outerLink6analytics = ele.text();
                            }else if(ele.id().equals("outerLink6url")){
                                outerLink6url = ele.text();
                            }
                        }

                    }

                } catch (Exception e) {

                }

                // Returns nothing; the result is the fields themselves, which getView reads after
                // the redraw.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                try {

                    // Redraws on the main thread so rows that now have a message replace their
                    // hidden layout. The call is guarded because listView is assigned only in
                    // onCreateView.
                    listView.invalidateViews();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // AsyncTaskを実行する
        task.execute();
    }

    // ボタンリンクのクリック数をカウントするためにサーバーにデータを飛ばすメソッド
    public boolean buttonLinkClick(final String buttonName) {

        // Sends one click report in the background and returns without waiting. The report is sent
        // only when an active network is connected.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            String result = "";

            // Set when the task is built, so the date sent is the click date even if the task runs
            // later.
            Calendar cal = Calendar.getInstance();

            @Override
            protected void onPreExecute() {

            }

            // このメソッド内はワーカースレッドで実行される
            @Override
            protected Void doInBackground(Void... voids) {

                // ネットに接続されているかどうか
                ConnectivityManager manager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                // No active network gives null, and the report is skipped without any retry.
                NetworkInfo info = manager.getActiveNetworkInfo();

                // The date is sent without zero padding, and Calendar.MONTH counts from 0, hence
                // the + 1. Month index 2 on day 5 gives "-3-5" after the year.
                if (info != null) {

                    // 接続されているとき
                    if (info.isConnected()) {

                        // ボタン名と今日の日付を送信
                        result = buttonLinkAccessUpdate(buttonName, cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE));

                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        };

        // AsyncTaskを実行する
        task.execute();

        // Always returns false; the result of the report is not used by the caller.
        return false;
    }

    // ボタンリンクのクリック数をサーバーに送信する
    public String buttonLinkAccessUpdate(String buttonName, String date) {

        // Sends the click report over plain HTTP to the host in the serverUrl string resource and
        // returns the response body. Any non-200 status or exception returns null. It blocks the
        // calling thread, so it is meant to run off the main thread, as buttonLinkClick does.
        String baseUrl = "http://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";

        String msg = null;

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("appName", "namaeVaccination"));
            params.add(new BasicNameValuePair("buttonName", buttonName));
            params.add(new BasicNameValuePair("accessDate", date ));
            // Form encoding in UTF-8: a buttonName of "a b" becomes "buttonName=a+b", joined to
            // the other pairs with "&" after the "?" already in baseUrl.
            String paramaters = URLEncodedUtils.format(params, "UTF-8");

            HttpGet get = new HttpGet(baseUrl + paramaters);
            // Every report carries the fixed ClientName header.
            get.setHeader("ClientName", "myojiAndroid");

            HttpResponse res = httpClient.execute(get);

            if(res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception("");
            }

            msg = EntityUtils.toString(res.getEntity(), "UTF-8");
        }
        catch(Exception e) {
            // Any exception, including the forced one for a non-200 status, returns null.
            return null;
        }

        return msg;
    }

}
