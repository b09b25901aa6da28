/*
 * Shows the history records of one of up to five babies as a scrolling list: a header row with the
 * baby's name, birthday, age and photo from shared preferences, then one row per record read
 * through SqliteData, with two ad views placed at fixed rows. The list is filled in onResume and
 * reloaded whenever the header's previous or next button changes babyId. Each reload only
 * invalidates the views, and getView rebuilds every row from the current list and babyId. Tapping
 * a record or the add menu item replaces this fragment with BabyHistoryDetailFragment on the back
 * stack, so returning runs onResume and reloads the list.
 */
package net.bralenex.namaeVaccination;

import android.content.Context;
import android.content.SharedPreferences;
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

public class BabyHistoryFragment extends Fragment {
	private static final String ARG_PARAM1 = "babyId";
	View adView1;
	View adView2;
	/**
	 * Records for the current babyId, each a Map read by key; empty until onResume loads it, so
	 * only the header row shows before that.
	 */
	List list = new ArrayList();
	private OnFragmentInteractionListener mListener;
	ListView listView;
	SqliteData userData;
	/**
	 * Stays 1 unless arguments or the saved state give another value. The header's previous and
	 * next buttons keep it between 1 and 5.
	 */
	int babyId = 1;
	/**
	 * Set as the action bar title when the activity is created and again when this fragment
	 * detaches.
	 */
	String actionBarTitle = "赤ちゃん記録";

	public BabyHistoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read first and saved state second, so a value restored after rotation wins
		// over the one the fragment was created with.
		if (getArguments() != null && getArguments().containsKey(ARG_PARAM1)) {
			this.babyId = getArguments().getInt(ARG_PARAM1);
		}
		if (savedInstanceState != null) {
			this.babyId = savedInstanceState.getInt(ARG_PARAM1, this.babyId);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(ARG_PARAM1, this.babyId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.baby_history, container, false);
		this.userData = SqliteData.getInstance(getActivity(), getResources().getAssets());

		final LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

		this.listView = (ListView) view.findViewById(R.id.babyHistoryListView);

		this.listView.setAdapter(new BaseAdapter() {
			// Rows are the records plus the header, plus one ad row above 5 records and a second
			// above 15. With 6 records that gives 8 rows, so row 6 is the first ad; with 16 it
			// gives 19, so row 17 is the second ad and row 18 is the last record.
			public int getCount() {
				if (list.size() <= 5) {
					return list.size() + 1;
				}
				if (list.size() <= 15) {
					return list.size() + 1 + 1;
				}
				return list.size() + 1 + 2;
			}

			// Positions stand in for items and ids; the click listener maps positions to records
			// itself.
			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row and ignores convertView, so the header is rebuilt
				// from the current babyId after every invalidateViews.
				if (position == 0) {
					convertView = layoutInflater.inflate(R.layout.vaccination_header_list, null);

					TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
					if (settings.getString("babyName" + babyId, "").length() != 0) {
						// A stored sex of "0" gets the くん suffix; anything else, including no
						// stored value, gets ちゃん.
						if(settings.getString("babySex" + babyId, "").equals("0")) {
							nameTextView.setText(settings.getString("babyName" + babyId, "") + "くん");
						}
						else {
							nameTextView.setText(settings.getString("babyName" + babyId, "") + "ちゃん");
						}
					} else {
						// Without a stored name the header falls back to the baby's number
						// followed by 人目.
						nameTextView.setText(babyId + "人目");
					}

					TextView birthdayTextView = (TextView) convertView.findViewById(R.id.birthdayTextView);
					if (settings.getString("birthday" + babyId, "").length() != 0) {
						try {
							Calendar birth = new GregorianCalendar();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
							// The stored birthday must be in yyyy/MM/dd form; if parsing fails the
							// exception is caught and the text stays as the layout defines it.
							birth.setTime(formatter.parse(settings.getString("birthday" + babyId, "")));

							Calendar now = Calendar.getInstance();

							// Whole years: the year gap, less one while this year's month and day
							// are still before the birth month and day.
							int diffYear = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
							if ((now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)) || ((now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)) && (now.get(Calendar.DATE) < birth.get(Calendar.DATE)))) {
								diffYear--;
							}
							int diffMonth;
							// A birthday still ahead counts months forward until today reaches it,
							// leaving a negative count; for a birth two and a half months away,
							// three steps are needed, giving -3.
							if (now.before(birth)) {
								diffMonth = 0;
								while (now.before(birth)) {
									now.add(Calendar.MONTH, 1);
									diffMonth--;
								}
							}
							else{
								// Starting at -1, each pass steps one more month back from today
								// and raises the count, so the loop ends with the number of whole
								// months since birth. For a baby born 14 months and a few days
								// ago, steps of 1 to 14 stay on or after the birth and a step of
								// 15 falls before it, giving 14.
								diffMonth = -1;
								// Each step goes back from today itself, so a short month on the
								// way does not cut the day of the month.
								long start = now.getTimeInMillis();
								while(!(now.before(birth))){
									now.setTimeInMillis(start);
									now.add(Calendar.MONTH,-(diffMonth + 2));
									diffMonth++;
								}
							}
							// Keeps only the months past the whole years, so 14 becomes 2 beside a
							// diffYear of 1; a negative count stays negative because Java's %
							// keeps the sign.
							diffMonth %= 12;
							birthdayTextView.setText(settings.getString("birthday" + babyId, "") + " (" + diffYear + "歳" + diffMonth + "ヶ月)");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						birthdayTextView.setText("誕生日:未設定");
					}

					ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

					if (settings.getString("babyImage" + babyId, "").length() != 0) {
						String imageName = settings.getString("babyImage" + babyId, "");
						// The stored value is a file name inside the app's private files
						// directory; a name with no file behind it shows the noimage drawable.
						File file = new File(getActivity().getFilesDir(), imageName);
						if (file.exists()) {
							try {
								FileInputStream fis = getActivity().openFileInput(imageName);
								imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
								fis.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							imageView.setImageResource(R.drawable.noimage);
						}
					} else {
						imageView.setImageResource(R.drawable.noimage);
					}

					Button previousButton = (Button) convertView.findViewById(R.id.previousButton);
					// Both buttons use the fragment's listener fields, which move babyId and
					// reload the list rather than open another screen.
					previousButton.setOnClickListener(previousButtonListener);
					if(babyId == 1){
						previousButton.setEnabled(false);
					}
					else{
						previousButton.setEnabled(true);
					}
					Button nextButton = (Button) convertView.findViewById(R.id.nextButton);
					nextButton.setOnClickListener(nextButtonListener);
					if(babyId == 5){
						nextButton.setEnabled(false);
					}
					else{
						nextButton.setEnabled(true);
					}
				}
				else if (position == 6) {
					return adView1;
				} else if (position == 17) {
					return adView2;
				} else {
					// rows 6 and 17 hold ads, so shift the row back to the list index
					if (position > 6) {
						position--;
					}
					if (position >= 17) {
						position--;
					}
					convertView = layoutInflater.inflate(R.layout.baby_history_list, null);

					// Index 0 is the header, so after the ad shift row n shows list entry n-1.
					Map record = (Map) list.get(position - 1);

					TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
					// history_date holds seconds, scaled by 1000 to the milliseconds Date expects.
					long date = Long.parseLong(record.get("history_date").toString());
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
					Date createdDate = new Date();
					createdDate.setTime(date * 1000);
					dateTextView.setText(formatter.format(createdDate));

					TextView memoTextView = (TextView) convertView.findViewById(R.id.memoTextView);
					memoTextView.setText(record.get("memo").toString());

					ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);

					// A record whose image value is missing or empty shows the noimage drawable.
					if ((record.get("image") != null) && (record.get("image").toString().length() != 0)) {
						File file = new File(getActivity().getFilesDir(), record.get("image").toString());
						if (file.exists()) {
							try {
								FileInputStream fis = getActivity().openFileInput(record.get("image").toString());
								imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
								fis.close();
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							imageView.setImageResource(R.drawable.noimage);
						}
					} else {
						imageView.setImageResource(R.drawable.noimage);
					}
				}

				return convertView;
			}
		});
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the header and the ad rows 6 and 17 open nothing. Other rows use the same
				// shift as getView to reach a list index.
				if (position != 0 && position != 6 && position != 17) {
					if (position > 6) {
						position--;
					}
					if (position >= 17) {
						position--;
					}
					Map record = (Map) list.get(position - 1);

					// The detail fragment replaces this one in R.id.fragment and goes on the back
					// stack, so Back returns here and onResume reloads the list.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					BabyHistoryDetailFragment babyHistoryDetailFragment = new BabyHistoryDetailFragment();

					Bundle args = new Bundle();
					// Both ids come from the record's stored values and must parse as ints.
					args.putInt("babyHistoryId", Integer.parseInt(record.get("baby_history_id").toString()));
					args.putInt("babyId", Integer.parseInt(record.get("baby_id").toString()));
					babyHistoryDetailFragment.setArguments(args);

					ft.replace(R.id.fragment, babyHistoryDetailFragment, "BabyHistoryDetailFragment");
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
		// Each ad view is inflated and starts loading once per view creation; getView hands back
		// these same instances.
		this.adView1 = layoutInflater.inflate(R.layout.native_ad_list1, null);
		NativeExpressAdView nativeAdView1 = (NativeExpressAdView) this.adView1.findViewById(R.id.nativeAdView);
		nativeAdView1.loadAd(new AdRequest.Builder().build());

		this.adView2 = layoutInflater.inflate(R.layout.native_ad_list2, null);
		NativeExpressAdView nativeAdView2 = (NativeExpressAdView) this.adView2.findViewById(R.id.nativeAdView);
		nativeAdView2.loadAd(new AdRequest.Builder().build());

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mListener = null;

		getActivity().getActionBar().setTitle(this.actionBarTitle);
	}

	public void onStart() {
		super.onStart();
		try {
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			// Reports this screen under the class's simple name; a failure is only printed.
			firebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		try {
			// Reloading here covers both first display and the return from the detail screen.
			this.list = this.userData.getBabyHistories(this.babyId);
			this.listView.invalidateViews();

			// With no records, the hint tells the user that entries are added from the top-right
			// button.
			if ((this.list == null) || (this.list.isEmpty())) {
				Toast.makeText(getActivity(), "右上のボタンから追加できます", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			getActivity().getActionBar().setTitle(this.actionBarTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
		// Clearing first leaves only menu_add's items while this fragment is shown.
		menu.clear();
		inflator.inflate(R.menu.menu_add, menu);

		super.onCreateOptionsMenu(menu, inflator);
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.menu_add) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			BabyHistoryDetailFragment babyHistoryDetailFragment = new BabyHistoryDetailFragment();

			Bundle args = new Bundle();
			// Only babyId is passed, with no babyHistoryId, unlike a tap on a record.
			args.putInt("babyId", this.babyId);
			babyHistoryDetailFragment.setArguments(args);

			ft.replace(R.id.fragment, babyHistoryDetailFragment, "BabyHistoryDetailFragment");
			ft.addToBackStack(null);
			ft.commit();

			return true;
		}

		return super.onOptionsItemSelected(menuItem);
	}
	View.OnClickListener previousButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The new babyId drives both the reload and the rebuilt header, whose buttons then
			// show the new bounds.
			babyId--;

			list = userData.getBabyHistories(babyId);
			listView.invalidateViews();
		}
	};

	View.OnClickListener nextButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			babyId++;

			list = userData.getBabyHistories(babyId);
			listView.invalidateViews();

		}
	};

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
