/*
 * Edits one condition-history record for a baby. With a nonzero conditionHistoryId from the
 * arguments it loads that record into the date and memo fields and offers save and delete; with id
 * 0 it starts blank and saves a new record. Dates are shown as yyyy/MM/dd text and kept in
 * SqliteData as seconds since the epoch, so loading multiplies by 1000 and saving divides by 1000.
 * The action bar title comes from the baby name in shared preferences. Save, delete and confirmed
 * back navigation each end by popping the fragment back stack.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ConditionHistoryDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "babyId";
    private static final String ARG_PARAM2 = "conditionHistoryId";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private static final int REQUEST_CODE_CHOOSE = 1;
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    SqliteData userData;
    /**
     * Defaults to the first baby when the arguments carry no babyId.
     */
    int babyId = 1;
    /**
     * Zero means a new record. Any other value is the id of an existing row and switches the view,
     * the menu and the save path to update mode.
     */
    int conditionHistoryId = 0;
    /**
     * Kept in a field so onActivityCreated can set the same title again after onCreateView has
     * worked it out.
     */
    String actionBarTitle = "体調記録";
    
    public ConditionHistoryDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ids only from the arguments; a missing key leaves the field at its default.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PARAM1)) {
                babyId = getArguments().getInt(ARG_PARAM1);
            }
            if (getArguments().containsKey(ARG_PARAM2)) {
                conditionHistoryId = getArguments().getInt(ARG_PARAM2);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the ids under the same keys that the arguments use.
        savedInstanceState.putInt(ARG_PARAM1, babyId);
        savedInstanceState.putInt(ARG_PARAM2, conditionHistoryId);
        
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.condition_history_detail, container, false);
        
        userData = SqliteData.getInstance(this.getActivity(), getResources().getAssets());
        SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        ActionBar actionBar = getActivity().getActionBar();

        TextView dateEditText = (TextView) view.findViewById(R.id.dateEditText);
        
        if (conditionHistoryId != 0) {
        //update
            Map diary;
            // Loads the stored row by id. The map supplies the history_date, memo and baby_id
            // values used below.
            diary = userData.getConditionHistory(conditionHistoryId);
            long historyDate = Long.parseLong(diary.get("history_date").toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            // history_date is held in seconds, so a stored 1,000,000, for example, becomes
            // 1,000,000,000 milliseconds before formatting.
            date.setTime(historyDate*1000);
            dateEditText.setText(sdf.format(date));
            ((EditText) view.findViewById(R.id.memoEditText)).setText(diary.get("memo").toString());
            // The title uses the baby_id stored in the record, not the babyId argument. An empty
            // saved name falls back to the default title.
            if (settings.getString("babyName"+diary.get("baby_id"), "").length() != 0) {
                actionBarTitle = settings.getString("babyName"+diary.get("baby_id"), "") + "ちゃん";
                actionBar.setTitle(actionBarTitle);
            } else {
                actionBarTitle = "体調記録";
                actionBar.setTitle(actionBarTitle);
            }
        } else {
        //insert
            if (settings.getString("babyName"+babyId, "").length() != 0) {
                actionBarTitle = settings.getString("babyName"+babyId, "") + "ちゃん";
                actionBar.setTitle(actionBarTitle);
            } else {
                actionBarTitle = "体調記録";
                actionBar.setTitle(actionBarTitle);
            }
        }
        
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    // v is the clicked view itself, and findViewById on a view whose own id
                    // matches returns that view.
                    final TextView dateEditText = (TextView) v.findViewById(R.id.dateEditText);
                    Date date = new Date();
                    // An empty field opens the picker on today. Otherwise the shown text is parsed
                    // so the picker starts at the current value. Text that fails to parse ends in
                    // the catch below, and no dialog opens.
                    if (dateEditText.getText().toString().length() > 0) {
                        date = sdf.parse(dateEditText.getText().toString());
                    }
                    final Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(date);
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Ignores the callback when the picker's view is not shown.
                            if(!view.isShown()) return;
                            myCalendar.set(Calendar.YEAR, year);
                            // The picker's month is zero-based like Calendar.MONTH, so it is set
                            // without adjustment.
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            dateEditText.setText(sdf.format(myCalendar.getTime()));
                        }
                    },
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                    ).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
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
        // Clears items left by other fragments, then picks the edit menu for an existing record or
        // the new-record menu.
        menu.clear();
        if (conditionHistoryId != 0) {
            inflater.inflate(R.menu.menu_edit, menu);
        } else {
            inflater.inflate(R.menu.menu_new, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == R.id.menu_delete) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("体調記録");
            alertDialogBuilder.setMessage("削除してもよろしいですか？");

            alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which){
                        userData.getBabyHistory(conditionHistoryId);
                        // Deletes the row, then shows a second dialog whose OK pops the back stack
                        // to leave this screen.
                        userData.deleteConditionHistory(babyId, conditionHistoryId);
                        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder2.setTitle("削除完了");
                        alertDialogBuilder2.setMessage("削除しました");
                        alertDialogBuilder2.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which){
                                    getFragmentManager().popBackStack();
                                }
                            }
                        );
                        alertDialogBuilder2.show();
                    }
                }
            );
            alertDialogBuilder.setNegativeButton("キャンセル", null);
            alertDialogBuilder.show();
            return true;
        } else if (id == R.id.menu_save) {
            // Reads the fields from the fragment's root view. Only the date is required; an empty
            // memo is saved as an empty string.
            final TextView dateEditText = (TextView) getView().findViewById(R.id.dateEditText);
            final EditText memoEditText = (EditText) getView().findViewById(R.id.memoEditText);
            if (dateEditText.getText().length() == 0) {
                //未入力のチェック
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("お知らせ");
                alertDialogBuilder.setMessage("日付は必ず入力してください");
                alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                alertDialogBuilder.show();
                return true;
            } else {
                try {
                    if(conditionHistoryId != 0) {
                    //update
                        userData.getBabyHistory(conditionHistoryId);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        // Parsing uses the default time zone and gives midnight of that day.
                        // Dividing by 1000 turns those milliseconds into the seconds the database
                        // holds.
                        Date date = sdf.parse(dateEditText.getText().toString());

                        long historyDate = date.getTime() / 1000;
                        userData.updateConditionHistory(babyId, conditionHistoryId, memoEditText.getText().toString(), historyDate);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("保存完了");
                        alertDialogBuilder.setMessage("保存しました");
                        alertDialogBuilder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        });
                        alertDialogBuilder.show();
                    } else {
                    //insert
                        int insertId = userData.getMaxConditionHistoryId();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        Date date = sdf.parse(dateEditText.getText().toString());
                        long historyDate = date.getTime() / 1000;
                        
                        // The new id is one more than the current maximum; with ids 1 to 7 in use,
                        // for example, the record gets 8.
                        userData.insertConditionHistory(babyId, insertId + 1, memoEditText.getText().toString(), historyDate);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("保存完了");
                        alertDialogBuilder.setMessage("保存しました");
                        alertDialogBuilder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        });
                        alertDialogBuilder.show();
                    }
                } catch (Exception e) {
                    // A date that does not parse is only printed here. Nothing is saved and no
                    // dialog appears, but the menu item still counts as handled.
                    e.printStackTrace();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Decides whether leaving would discard edits. It returns true after showing a confirmation
     * dialog whose OK pops the back stack. It returns false when the fields match the stored row,
     * or are empty for a new record.
     */
    public boolean onBackPressed() {
        boolean hasChanges = false;
        TextView dateEditText = (TextView) getView().findViewById(R.id.dateEditText);
        EditText memoEditText = (EditText) getView().findViewById(R.id.memoEditText);

        if (conditionHistoryId != 0) {
        //update
            Map diary;
            // For an existing record the fields are compared with the stored row, which is read
            // again from the database.
            diary = userData.getConditionHistory(conditionHistoryId);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            if (dateEditText.getText().length() != 0) {
                long historyDate = Long.parseLong(diary.get("history_date").toString());
                Date storedDate = new Date();
                storedDate.setTime(historyDate*1000);
                // Compares the formatted text, so only a different day counts as a change.
                if (!dateEditText.getText().toString().equals(sdf.format(storedDate))){
                    hasChanges = true;
                }
            } else {
                // A cleared date counts as a change unless the stored value is zero.
                if (Long.parseLong(diary.get("history_date").toString()) != 0) {
                    hasChanges = true;
                }
            }
            if (!memoEditText.getText().toString().equals(diary.get("memo"))) {
                hasChanges = true;
            }
        } else {
        //insert
            if (memoEditText.getText().length() != 0 || dateEditText.getText().length() != 0) {
                // For a new record, any text in either field counts as unsaved input.
                hasChanges = true;
            }
        }
        if (hasChanges == true) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("体調メモ");
            alertDialogBuilder.setMessage("保存せず前の画面に戻ります。よろしいですか？");
            
            // OK leaves without saving. Cancel only closes the dialog and keeps the screen.
            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    getFragmentManager().popBackStack();
                }
            });
            alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){}
            });
            alertDialogBuilder.show();
            return true;
        } else {
            return false;
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
