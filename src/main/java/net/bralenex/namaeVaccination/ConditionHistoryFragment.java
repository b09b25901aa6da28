/*
 * Lists the condition-history records of one baby. A header row shows the baby's name, age and
 * photo, with buttons that step babyId between 1 and 5. An inline adapter puts the header at
 * position 0 and two native ad views at positions 6 and 17, shifting record indexes around them;
 * the click listener repeats the same mapping to open the detail fragment for a record. onResume
 * reloads the list from SqliteData, so returning from the detail screen shows saved changes. The
 * add menu opens the detail fragment with no record id.
 */
package net.bralenex.namaeVaccination;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class ConditionHistoryFragment extends Fragment {
    
    ListView listView;
    private static final String ARG_PARAM1 = "babyId";
    SqliteData userData;
    /**
     * Starts empty and is replaced by each load from SqliteData. The adapter reads it directly, so
     * the list view is invalidated after each swap.
     */
    List list = new ArrayList();
    /**
     * Stays within 1 to 5 because the header disables the previous button at 1 and the next button
     * at 5.
     */
    int babyId = 1;
    String actionBarTitle = "体調記録";

    /**
     * Inflated once in onCreateView and returned as the same view whenever position 6 or 17 is
     * requested.
     */
    View adView1;
    View adView2;
    
    
    private OnFragmentInteractionListener mListener;

    public ConditionHistoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PARAM1)) {
                babyId = getArguments().getInt(ARG_PARAM1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        
        View view = inflater.inflate(R.layout.condition_history, container, false);

        userData = SqliteData.getInstance(getActivity(), getResources().getAssets());
        final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        listView = (ListView) view.findViewById(R.id.conditionHistoryListView);
        
        listView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View rowView;
                // Position 0 is always the header. It is inflated again on every call; convertView
                // is never reused.
                if (position == 0) {
                    rowView = layoutInflater.inflate(R.layout.vaccination_header_list, null);
                    TextView nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
                    // The suffix depends on babySex: "0" gives one suffix, and any other value,
                    // including an unset one, gives the other. With no saved name the row shows
                    // the baby's number instead.
                    if (settings.getString("babyName"+babyId, "").length() != 0) {
                        if (settings.getString("babySex"+babyId, "").equals("0")) {
                            nameTextView.setText(settings.getString("babyName"+babyId, "") + "くん");
                        } else {
                            nameTextView.setText(settings.getString("babyName"+babyId, "") + "ちゃん");
                        }
                    } else {
                        nameTextView.setText(babyId+"人目");
                    }

                    TextView birthdayTextView = (TextView) rowView.findViewById(R.id.birthdayTextView);
                    if (settings.getString("birthday"+babyId, "").length() != 0) {
                        try {
                            Calendar birthday = new GregorianCalendar();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            birthday.setTime(sdf.parse(settings.getString("birthday"+babyId, "")));
                            Calendar today = Calendar.getInstance(); // 現在日時
                            // Counts whole years, less one if this year's birthday is still ahead.
                            // For example, a birthday in month index 8 with today at index 5 takes
                            // one year off.
                            int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                            if ((today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH))
                                || ((today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)) && (today.get(Calendar.DATE) < birthday.get(Calendar.DATE)))
                            ) {
                                age--;
                            }
                            // monthCount ends as the number of whole months from birthday to
                            // today. Only its remainder by 12 is shown, so 14 months displays as 2
                            // months next to 1 year.
                            int monthCount = 0;
                            // For a birthday in the future, the count goes negative by stepping
                            // today forward one month at a time. Java's remainder keeps that sign,
                            // so a birthday two months ahead shows -2.
                            if (today.before(birthday)){
                                for(;today.before(birthday); monthCount--){
                                    today.add(Calendar.MONTH, 1);
                                }
                            } else {
                                // Starts at -1 because the first pass tests today itself. For a
                                // birthday exactly three months ago, the passes test start and
                                // start minus 1, 2 and 3 months, none of them before the birthday
                                // parsed at midnight. The loop stops at start minus 4 months,
                                // leaving 3.
                                monthCount = -1;
                                // Each step goes back from today itself, so a short month on the
                                // way does not cut the day of the month.
                                long start = today.getTimeInMillis();
                                for(;!today.before(birthday); monthCount++){
                                    today.setTimeInMillis(start);
                                    today.add(Calendar.MONTH, -(monthCount + 2));
                                }
                            }

                            birthdayTextView.setText(settings.getString("birthday"+babyId, "") +" (" + age + "歳" + (monthCount%12) + "ヶ月)");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        birthdayTextView.setText("誕生日:未設定");
                    }

                    ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
                    if (settings.getString("babyImage"+babyId, "").length() != 0) {
                        String babyImageFilename = settings.getString("babyImage"+babyId, "");
                        
                        // A saved file name whose file is gone from app storage falls back to the
                        // placeholder image, as does an unset name.
                        if (new File(getActivity().getFilesDir(), babyImageFilename).exists()) {
                            try {
                                FileInputStream inputStream = getActivity().openFileInput(babyImageFilename);
                                Bitmap image = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                                imageView.setImageBitmap(image);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            imageView.setImageResource(R.drawable.noimage);
                        }
                    } else {
                        imageView.setImageResource(R.drawable.noimage);
                    }

                    Button previousButton = (Button) rowView.findViewById(R.id.previousButton);
                    previousButton.setOnClickListener(previousButtonListener);
                    // Disabling these buttons at the ends is what keeps babyId within 1 to 5.
                    if (babyId == 1) {
                        previousButton.setEnabled(false);
                    } else {
                        previousButton.setEnabled(true);
                    }
                    Button nextButton = (Button) rowView.findViewById(R.id.nextButton);
                    nextButton.setOnClickListener(nextButtonListener);
                    if (babyId == 5) {
                        nextButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                    }
                } else if (position == 6) {
                    // Returns the same ad view each time, so the list never inflates it again and
                    // the loaded ad stays.
                    return adView1;
                } else if (position == 17) {
                    return adView2;
                } else {
                    // skip the rows taken by the two ad views
                    if (position > 6) {
                        position--;
                    }
                    if (position >= 17) {
                        position--;
                    }
                    // Position 0 is the header, hence the -1. With 20 records, position 18 becomes
                    // 17, then 16, and reads record index 15.
                    Map record = (Map) list.get(position-1);
                    rowView = layoutInflater.inflate(R.layout.condition_history_list, null);
                    TextView dateTextView = (TextView) rowView.findViewById(R.id.dateTextView);
                    // Stored seconds times 1000 give the milliseconds that Date expects.
                    long historyDate = Long.parseLong(record.get("history_date").toString());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = new Date();
                    date.setTime(historyDate*1000);
                    dateTextView.setText(sdf.format(date));

                    TextView memoTextView = (TextView) rowView.findViewById(R.id.memoTextView);
                    memoTextView.setText(record.get("memo").toString());
                }
                return rowView;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public int getCount() {
                // Adds the header plus one slot for each ad the list is long enough to reach. 5
                // records give 6 rows; 10 give 12 with the first ad at 6; 16 give 19 with both
                // ads; 15 give 17 rows, ending just before position 17.
                if (list.size() <= 5) {
                    return list.size()+1;
                } else if (list.size() <= 15) {
                    return list.size()+1+1;
                } else {
                    return list.size()+1+2;
                }
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
            
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Uses the same position-to-record mapping as getView; the header row and the ad
                // rows 6 and 17 do nothing.
                if (position != 0 && position != 6 && position != 17) {
                    if (position > 6) {
                        position--;
                    }
                    if (position >= 17) {
                        position--;
                    }
                    Map record = (Map) list.get(position-1);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    Fragment fragment = new ConditionHistoryDetailFragment();
                    Bundle args = new Bundle();
                    // Passes the record's own baby_id and id, so the detail screen opens in update
                    // mode.
                    args.putInt("conditionHistoryId", Integer.parseInt(record.get("condition_history_id").toString()));
                    args.putInt("babyId", Integer.parseInt(record.get("baby_id").toString()));
                    fragment.setArguments(args);
                    transaction.replace(R.id.fragment, fragment, "ConditionHistoryDetailFragment");
                    // Added to the back stack so the detail screen's popBackStack returns here,
                    // where onResume reloads the list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
        
       
        
        // Both ad rows are built, and their loads started, each time the view is created, before
        // any row is drawn.
        adView1 = layoutInflater.inflate(R.layout.native_ad_list1, null);        
        NativeExpressAdView nativeAdView1 = (NativeExpressAdView) adView1.findViewById(R.id.nativeAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAdView1.loadAd(adRequest);

        adView2 = layoutInflater.inflate(R.layout.native_ad_list2, null);        
        NativeExpressAdView nativeAdView2 = (NativeExpressAdView) adView2.findViewById(R.id.nativeAdView);

        AdRequest nativeAdView2AdRequest = new AdRequest.Builder().build();
        nativeAdView2.loadAd(nativeAdView2AdRequest);

        
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Sets the action bar back to this fragment's title when it detaches.
        getActivity().getActionBar().setTitle(actionBarTitle);
    }
    @Override
    public void onStart() {
        super.onStart();
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(), this.getClass().getSimpleName());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
     try {
            // Reloads the list for the current babyId each time the fragment resumes. An empty
            // result leaves just the header row and shows a hint to use the add button.
            list = userData.getConditionHistories(babyId);
            listView.invalidateViews();
            if (list == null || list.isEmpty()) {
                Toast.makeText(getActivity(), "右上のボタンから追加できます", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle(actionBarTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        // Shows only the add item; menu.clear first drops any items left by other fragments.
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == R.id.menu_add) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment = new ConditionHistoryDetailFragment();
            Bundle args = new Bundle();
            // Only babyId is passed. With no conditionHistoryId, the detail fragment keeps 0 and
            // creates a new record.
            args.putInt("babyId", babyId);
            fragment.setArguments(args);
            transaction.replace(R.id.fragment, fragment, "ConditionHistoryDetailFragment");
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    View.OnClickListener previousButtonListener =
        new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Switches the shown baby and reloads at once. invalidateViews redraws the header,
            // which disables the button again at either end of the range.
            babyId -= 1;
            list = userData.getConditionHistories(babyId);
            listView.invalidateViews();
        }
    };

    View.OnClickListener nextButtonListener =
        new View.OnClickListener() {
        @Override public void onClick(View v) {
            babyId += 1;
            list = userData.getConditionHistories(babyId);
            listView.invalidateViews();
        }
    };
}
