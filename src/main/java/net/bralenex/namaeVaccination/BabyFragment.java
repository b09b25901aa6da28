/*
 * Shows five fixed baby slots in a list, each row built from SharedPreferences entries keyed by
 * slot number 1 to 5, and opens a detail screen for the tapped slot. Each row reads the slot's
 * name, sex, birthday and image file name, computes the age in years and months from the birthday,
 * and loads the photo from the app's private files. Tapping a row replaces the fragment container
 * with BabyDetailFragment, passing the slot number as babyId and adding the change to the back
 * stack. A button launches a separate notebook app if it is installed; otherwise it offers to open
 * that app's store page. The action bar title is set when the activity is created and again on
 * detach.
 */
package net.bralenex.namaeVaccination;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BabyFragment extends TemplateFragment {

    ListView             listView;
    List                 list = new ArrayList();
    SqliteData           userData;
    private OnFragmentInteractionListener mListener;

    /**
     * Title written to the activity's action bar in onActivityCreated and again in onDetach.
     */
    String actionBarTitle = "赤ちゃん一覧";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // アクションバー上にオプションメニューを表示させる
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.baby, container, false);
        userData = SqliteData.getInstance(getActivity(), getResources().getAssets());

        final LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preferences file named by R.string.prefs_name that holds the per-slot keys; the adapter
        // reads it on every row build, so stored changes appear whenever rows are redrawn.
        final SharedPreferences settings = this.getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        listView = view.findViewById(R.id.babyListView);
        listView.setAdapter(new BaseAdapter() {
            public View getView(int position, View convertView, ViewGroup parent) {
                View mView = layoutInflater.inflate(R.layout.baby_list, null);

                // List positions are 0-based while the stored keys are 1-based, so position 0
                // reads babyName1, birthday1 and so on.
                int babyId = position + 1;

                // 名前
                TextView nameTextView = mView.findViewById(R.id.nameTextView);
                // An empty name falls back to an ordinal label such as 2人目 for the second slot; a
                // stored sex of "0" gets the くん suffix, and any other value, including empty, gets
                // ちゃん.
                if (!settings.getString("babyName" + babyId, "").contentEquals("")) {
                    if (settings.getString("babySex" + babyId, "").contentEquals("0")) {
                        nameTextView.setText(settings.getString("babyName" + babyId, "") + "くん");
                    } else {
                        nameTextView.setText(settings.getString("babyName" + babyId, "") + "ちゃん");
                    }
                }else{
                    nameTextView.setText(babyId + "人目");
                }

                // 生年月日
                TextView birthdayTextView = mView.findViewById(R.id.birthdayTextView);
                if (!settings.getString("birthday" + babyId, "").contentEquals("")) {

                    try {
                        GregorianCalendar birthday = new GregorianCalendar();

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        // The birthday is stored as yyyy/MM/dd text; a value that does not parse
                        // throws, is caught below, and leaves the birthday text as the layout sets
                        // it.
                        birthday.setTime(sdf.parse(settings.getString("birthday" + babyId, "")));

                        // 生まれてからの期間を計算
                        Calendar today = Calendar.getInstance();

                        int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

                        // Whole years: the year difference drops by one while this year's birthday
                        // is still ahead, e.g. born on day 15 of month 8 and checked on day 10 of
                        // month 3 four calendar years later gives 4 - 1 = 3.
                        if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH) || ( today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH))) {
                            age--;
                        }

                        int months = 0;
                        // A future birthday counts months forward from today, giving a negative
                        // count, e.g. -2 when the second added month first reaches or passes the
                        // birthday.
                        if (today.before(birthday)) {
                            while (today.before(birthday)){
                                today.add(Calendar.MONTH, 1);
                                months--;
                            }
                        }else{
                            // Starting at -1 makes the first pass step back one month; the loop
                            // stops at the first k for which today minus k months falls before the
                            // birthday, leaving months = k - 1, the whole months elapsed, e.g. 43
                            // for a child aged 3 years, 7 months and some days.
                            months = -1;
                            // Each step goes back from today itself, so a short month on the way
                            // does not cut the day of the month.
                            long start = today.getTimeInMillis();
                            while (!today.before(birthday)){
                                today.setTimeInMillis(start);
                                today.add(Calendar.MONTH, -(months + 2));
                                months++;
                            }
                        }
                        // Keeps only the months beyond whole years, so 43 becomes 7 and the row
                        // reads 3歳7ヶ月; Java's remainder keeps the sign, so a future birthday stays
                        // negative.
                        months = months % 12;

                        birthdayTextView.setText("誕生日\n" + settings.getString("birthday" + babyId, "") + " (" + age + "歳" + months + "ヶ月)");

                    }catch (Exception parseException){
                        parseException.printStackTrace();
                    }

                }else{
                    // With no birthday the row shows the ordinal label and 未設定.
                    nameTextView.setText(babyId + "人目");
                    birthdayTextView.setText("誕生日\n未設定");
                }

                // 赤ちゃんの写真
                ImageView imageView = mView.findViewById(R.id.imageView);
                if (!settings.getString("babyImage" + babyId, "").contentEquals("")) {
                    // The preference holds only a file name, resolved against the app's private
                    // files directory, which is the same directory openFileInput reads from.
                    File babyImagePath = new File(getActivity().getFilesDir(), settings.getString("babyImage" + babyId, ""));
                    if (babyImagePath.exists()){
                        try {
                            // If opening or decoding throws, the exception is printed and the
                            // image view keeps whatever the layout set.
                            FileInputStream fis = getActivity().openFileInput(settings.getString("babyImage" + babyId, ""));
                            Bitmap bitmap = BitmapFactory.decodeStream(fis);
                            fis.close();
                            imageView.setImageBitmap(bitmap);
                        }catch (Exception openFileException){
                            openFileException.printStackTrace();
                        }
                    }else{
                        // A file name that points at a missing file shows the same placeholder as
                        // having no file name at all.
                        imageView.setImageResource(R.drawable.noimage);
                    }
                }else{
                    imageView.setImageResource(R.drawable.noimage);
                }

                return mView;
            }

            public Object getItem(int position) {
                // Rows carry no data object; item and id are both just the position, which the
                // click listener uses directly.
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public int getCount() {
                // Always five rows, one per stored slot 1 to 5, whether or not a slot holds any
                // data.
                return 5;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                BabyDetailFragment babyDetailFragment = new BabyDetailFragment();

                Bundle args = new Bundle();
                // Passes the same 1-based slot number used as the preference key suffix for this
                // row.
                args.putInt("babyId", position + 1);
                babyDetailFragment.setArguments(args);

                // Replaces whatever is in the R.id.fragment container; addToBackStack lets Back
                // return to this list.
                fragmentTransaction.replace(R.id.fragment, babyDetailFragment, "BabyDetailFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });

        Button babyNotebookButton = view.findViewById(R.id.babyNotebookButton);
        babyNotebookButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                PackageManager packageManager = getActivity().getPackageManager();

                try {

                    // Throws NameNotFoundException when the notebook package is not installed,
                    // which routes to the store prompt instead of a failing launch.
                    packageManager.getApplicationInfo("net.bralenex.namaeBabyNotebook", 0);

                    Intent intent = new Intent();
                    intent.setClassName("net.bralenex.namaeBabyNotebook", "net.bralenex.namaeBabyNotebook.TopActivity");
                    // Starts the other app's top activity in its own new task, apart from this
                    // app's task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    startActivity(intent);

                } catch (PackageManager.NameNotFoundException e) {
                    confirmMarketNamaeBabyNotebook();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Puts the list title back on the action bar as this fragment leaves its activity.
        getActivity().getActionBar().setTitle(actionBarTitle);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reports this screen to Firebase Analytics under the class's simple name each time
            // the fragment starts; any exception is only printed, so reporting cannot stop the
            // screen from showing.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try{
            // getActionBar returns null when the activity has no framework action bar, so the call
            // is guarded and a failure is only printed.
            getActivity().getActionBar().setTitle(actionBarTitle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to open the notebook app's store page; Yes starts an ACTION_VIEW intent on a
     * market URI, and No, having no listener, only closes the dialog.
     */
    private void confirmMarketNamaeBabyNotebook(){
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle(R.string.namae_baby_notebook_not_installed);
        ad.setMessage(R.string.namae_baby_notebook_confirm_goto_market);
        ad.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=net.bralenex.namaeBabyNotebook");
                Intent actMarket = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(actMarket);
            }
        });
        ad.setNegativeButton(R.string.no, null);
        ad.create().show();
    }

    /**
     * Callback contract for a hosting activity; the mListener field of this type is cleared in
     * onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
