/*
 * Builds a settings list from maps of title and caption strings and routes row taps by their
 * position. change() fills the list once the view is inflated. onItemClick swaps the R.id.fragment
 * container to the help, about or baby-list screens and puts each swap on the back stack, or asks
 * for confirmation before opening the contact page in a browser. onActivityCreated saves the
 * action bar title in actionBarTitle and sets its own, and onDetach puts the saved title back.
 * Screen views are reported to Firebase Analytics on start.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen listing help, app info, contact, version and baby list entries.
 */
public class PreferenceFragment extends TemplateFragment implements AdapterView.OnItemClickListener {
    private static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * FROM keys and TO view ids pair by index: "title" fills preferenceTitle and "caption" fills
     * preferenceCaption in each row of R.layout.preference_list, so the two arrays must stay the
     * same length and order.
     */
    private static final String[] FROM = {"title", "caption"};
    private static final int[] TO = {R.id.preferenceTitle, R.id.preferenceCaption};

    String str;

    String email;
    String hashedPassword;


    String prefsEmail = "";

    String oldregId = "";

    String appName = "namaeVaccination";
    /**
     * Holds the title the action bar had before this screen replaced it, so onDetach can restore
     * it; it stays empty when that title was null.
     */
    String actionBarTitle = "";

    ListView listView;

    private OnFragmentInteractionListener mListener;

    private ProgressDialog progressDialog;

    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    intent.getExtras().getString("hoge");
                }
            };

    public PreferenceFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.preference, container, false);
        // change() uses listView, so the list view must be found before change() is called.
        listView = (ListView) view.findViewById(R.id.preferenceListView);

        change();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Puts back the title recorded in onActivityCreated, or an empty title if none was
        // recorded.
        Activity activity = getActivity();
        android.app.ActionBar actionBar = activity.getActionBar();
        actionBar.setTitle(actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any analytics failure is printed and ignored, so starting the screen does not depend on
        // Firebase.
        try {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            Activity activity = getActivity();
            android.app.ActionBar actionBar = activity.getActionBar();
            // getTitle() may return null; in that case actionBarTitle keeps its empty default.
            if (actionBar.getTitle() != null) {
                actionBarTitle = actionBar.getTitle().toString();
            }
            actionBar.setTitle("アプリ設定");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the rows in display order. The index of each map in data is the position onItemClick
     * switches on, so adding or reordering rows means changing the case numbers there too.
     */
    private void change() {

        Activity activity = getActivity();
        SharedPreferences prefs = activity.getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        prefs.getString("oldregId", "");


        // Each map needs both keys named in FROM; the adapter reads them to fill the title and
        // caption views.
        List<Map<String, String>> data = new ArrayList<>();
        Map<String, String> item;

        item = new HashMap<>();
        item.put("title", "使い方・Q&A");
        item.put("caption", "アプリの使い方を表示します");
        data.add(item);

        item = new HashMap<>();
        item.put("title", "このアプリについて");
        item.put("caption", "アプリ情報を表示します");
        data.add(item);

        item = new HashMap<>();
        item.put("title", "お問い合わせ");
        item.put("caption", "お問い合わせ窓口はこちら");
        data.add(item);


        SimpleAdapter adapter = new SimpleAdapter(getActivity().getApplicationContext(), data, R.layout.preference_list, FROM, TO);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);


        // If the package lookup throws, the version caption stays the empty string.
        String version = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version and baby-list rows are appended to the same list the adapter was given, at
        // positions 3 and 4.
        item = new HashMap<>();
        item.put("title", "バージョン");
        item.put("caption", version);
        data.add(item);

        item = new HashMap<>();
        item.put("title", "赤ちゃん一覧");
        item.put("caption", "赤ちゃんの情報を設定・変更します");
        data.add(item);


    }


    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();


        // Positions map to rows: 0 help, 1 about, 2 contact and 4 baby list. Position 3, the
        // version row, falls to default and does nothing.
        switch (position) {


            case 0:
                // 使い方紹介画面へ
                transaction.replace(R.id.fragment, new HowToUseFragment(), "HowToUseFragment");
                // The back stack entry lets Back return from the new screen to this settings list.
                transaction.addToBackStack(null);
                transaction.commit();

                break;

            case 1:
                // このアプリについて（バージョン情報など）画面へ
                transaction.replace(R.id.fragment, new AboutFragment(), "AboutFragment");
                transaction.addToBackStack(null);
                transaction.commit();

                break;

            case 2:
                // お問い合わせ窓口へ
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                builder2.setTitle("お問い合わせ")
                        .setMessage("お問い合わせページに移動します。\nよろしいですか？\n(ブラウザが開きます)")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.contact-site.example/contact_app.html"));
                                // NEW_TASK together with MULTIPLE_TASK starts the browser activity
                                // in a new task instead of inside this app's task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
                break;


            case 4:
                // 赤ちゃん選択画面へ
                transaction.replace(R.id.fragment, new BabyFragment(), "BabyFragment");
                transaction.addToBackStack(null);
                transaction.commit();

                break;


            default:
                break;

        }

    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
