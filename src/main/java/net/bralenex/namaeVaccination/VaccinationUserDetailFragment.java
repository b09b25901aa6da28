/*
 * Shows an editor for one vaccination record of one baby. It fills the form from a stored row when
 * babyVaccinationId is nonzero and starts blank when it is 0. onCreate reads the two ids from the
 * arguments, and onCreateView loads the row through SqliteData and wires up the date pickers and
 * clear buttons. The options menu then saves, deletes, or hands the scheduled date to a calendar
 * app. Dates are yyyy/MM/dd text in the form and epoch seconds in storage, with 0 meaning unset.
 * onBackPressed compares the form with the stored row, or with an empty form, to decide whether to
 * ask before leaving.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * The two ids stay in fields for the fragment's lifetime. babyVaccinationId selects edit mode
 * (nonzero) or create mode (0) in onCreateView, onCreateOptionsMenu, the save handler and
 * onBackPressed.
 */
public class VaccinationUserDetailFragment extends Fragment {

    /**
     * Argument keys. onCreate overwrites a field default only when its key is present, so a
     * missing key leaves babyId at 1 and babyVaccinationId at 0.
     */
    private static final String ARG_PARAM1 = "babyId";
    private static final String ARG_PARAM2 = "babyVaccinationId";

    private OnFragmentInteractionListener mListener;

    /**
     * Assigned in onCreateView and used again by the menu and back handlers, which therefore
     * depend on the view having been created first.
     */
    SqliteData userData;

    int babyId = 1;
    /**
     * 0 marks a new record. Any other value is the id that, together with babyId, selects the row
     * to load, update or delete.
     */
    int babyVaccinationId = 0;
    /**
     * Shown as the action bar title in onActivityCreated; the text reads "vaccination".
     */
    String actionBarTitle = "予防接種";
    /**
     * Set to true just before the calendar intent is started from a save-complete dialog.
     */
    boolean isSaved = false;

    public VaccinationUserDetailFragment() {
    }

    /**
     * Reads each id only if its key exists, so a caller can pass babyId alone to open an empty
     * form for that baby.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if(getArguments().containsKey(ARG_PARAM1)) {
                babyId = getArguments().getInt(ARG_PARAM1);
            }
            if(getArguments().containsKey(ARG_PARAM2)) {
                babyVaccinationId = getArguments().getInt(ARG_PARAM2);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // The inflated root is captured by the listeners below, which look fields up in it by id.
        View view = inflater.inflate(R.layout.vaccination_user_detail, container, false);

        userData = SqliteData.getInstance(getActivity(),getResources().getAssets());
        // Per-baby display data is stored under keys suffixed with babyId and is read at the end
        // of this method for the heading.
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        ActionBar actionBar = getActivity().getActionBar();


        final TextView scheduleDateEditText = view.findViewById(R.id.scheduleDateEditText);
        final TextView vaccinationDateEditText = view.findViewById(R.id.vaccinationDateEditText);

        if( babyVaccinationId!=0 ) {
            // Loads the row as a map keyed by column name. Each value used below goes through
            // toString, so every column read here must be present and non-null.
            final Map vaccinationHistoryData = userData.getVaccinationHistory(babyId, babyVaccinationId);

            EditText nameEditText = view.findViewById(R.id.nameEditText);
            nameEditText.setText(vaccinationHistoryData.get("name").toString());

            // The kind is stored as the text "0", "1" or "2", matching the three radio buttons.
            // Any other value leaves all three unchecked, and the save handler later refuses to
            // save in that state.
            String vaccinationKind = vaccinationHistoryData.get("vaccination_kind").toString();
            RadioButton kind0Button = view.findViewById(R.id.kind0Button);
            RadioButton kind1Button = view.findViewById(R.id.kind1Button);
            RadioButton kind2Button = view.findViewById(R.id.kind2Button);
            if (vaccinationKind.equals("0")) {
                kind0Button.setChecked(true);
            } else if (vaccinationKind.equals("1")) {
                kind1Button.setChecked(true);
            } else if (vaccinationKind.equals("2")) {
                kind2Button.setChecked(true);
            }

            // Dates are stored as epoch seconds; 0 means not set
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // A stored value of 90 becomes 90,000 ms for Date and is shown as yyyy/MM/dd in the
            // default time zone. parseLong throws if the column text is not a whole number.
            long scheduleDate = Long.parseLong(vaccinationHistoryData.get("schedule_date").toString());
            if( scheduleDate!=0 ) {
                Date _scheduleDate = new Date();
                _scheduleDate.setTime(scheduleDate*1000);
                scheduleDateEditText.setText(simpleDateFormat.format(_scheduleDate));
            }

            long vaccinationDate = Long.parseLong(vaccinationHistoryData.get("vaccination_date").toString());
            if( vaccinationDate!=0 ) {
                Date _vaccinationDate = new Date();
                _vaccinationDate.setTime(vaccinationDate*1000);
                vaccinationDateEditText.setText(simpleDateFormat.format(_vaccinationDate));
            }

            EditText memoEditText = view.findViewById(R.id.memoEditText);
            memoEditText.setText(vaccinationHistoryData.get("memo").toString());

        }

        // Opens a date picker that starts on the field's current date, or on today when the field
        // is empty.
        scheduleDateEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    // Here view is the clicked TextView itself. findViewById on a view returns
                    // that view when the id is its own, so dateEditText is the schedule field.
                    final TextView dateEditText = view.findViewById(R.id.scheduleDateEditText);

                    Date showDate = new Date();
                    if(dateEditText.getText().toString().length()>0){
                        // parse throws ParseException on text that is not in yyyy/MM/dd form. The
                        // catch below then prints it and no dialog opens.
                        showDate = simpleDateFormat.parse(dateEditText.getText().toString());
                    }
                    final Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(showDate);

                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Ignores callbacks that arrive while the picker is not on screen, so
                            // only a date set from the visible dialog is written to the field.
                            if (!view.isShown()) {
                                return;
                            }
                            myCalendar.set(Calendar.YEAR, year);
                            // DatePicker months and Calendar.MONTH are both zero-based, so
                            // monthOfYear is stored as is; December arrives as 11 and stays 11.
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                            dateEditText.setText(simpleDateFormat.format(myCalendar.getTime()));
                        }
                    };
                    // Calendar.DATE is the same field as DAY_OF_MONTH, so the dialog opens on
                    // exactly the day parsed from the field.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                            dateListener,
                            myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DATE));
                    datePickerDialog.show();

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Same flow as the schedule picker, but it reads and writes the vaccination date field.
        vaccinationDateEditText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    final TextView dateEditText = view.findViewById(R.id.vaccinationDateEditText);

                    Date showDate = new Date();
                    if(dateEditText.getText().toString().length()>0){
                        showDate = simpleDateFormat.parse(dateEditText.getText().toString());
                    }
                    final Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(showDate);

                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (!view.isShown()) {
                                return;
                            }
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                            dateEditText.setText(simpleDateFormat.format(myCalendar.getTime()));
                        }
                    };
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                            dateListener,
                            myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DATE));
                    datePickerDialog.show();

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Clearing a date leaves the field empty, and an empty field is saved as 0, meaning not
        // set. The listener's parameter is v, so view here is the fragment's root layout.
        Button scheduleDeleteButton = view.findViewById(R.id.scheduleDeleteButton);
        scheduleDeleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                TextView textView = view.findViewById(R.id.scheduleDateEditText);
                textView.setText("");
            }
        });

        Button vaccinationDeleteButton = view.findViewById(R.id.vaccinationDeleteButton);
        vaccinationDeleteButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                TextView textView = view.findViewById(R.id.vaccinationDateEditText);
                textView.setText("");
            }
        });

        TextView nameTextView = view.findViewById(R.id.nameTextView);

        // With a stored name, the heading appends "くん" when the stored sex code is "0" and "ちゃん"
        // otherwise, including when no code is stored. Without a name it falls back to babyId plus
        // "人目", so babyId 2 shows "2人目".
        if(prefs.getString("babyName"+babyId,"").length()!=0){
            if( prefs.getString("babySex"+babyId,"").equals("0")){
                nameTextView.setText(prefs.getString("babyName"+babyId,"")+"くん");
            }
            else{
                nameTextView.setText(prefs.getString("babyName"+babyId,"")+"ちゃん");
            }
        }
        else{
            nameTextView.setText(babyId+"人目");
        }

        // This root is what getView() later returns to the menu handlers and onBackPressed.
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

        // Reports the screen to Firebase Analytics, using the class's simple name as both screen
        // name and class. Any failure is only printed, so the screen still starts.
        try{
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActionBar() returns null when the activity has no framework action bar. The resulting
        // exception is caught and printed, and the title stays unchanged.
        try {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle(actionBarTitle);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Removes items already in the menu so only this fragment's items show. It then inflates
        // the edit menu for an existing record and the create menu for a new one.
        menu.clear();
        if(babyVaccinationId!=0){
            inflater.inflate(R.menu.menu_vaccination_user_edit, menu);
        }
        else{
            inflater.inflate(R.menu.menu_vaccination, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_schedule) {
            try {
                final View view = getView();

                final TextView scheduleDateEditText = view.findViewById(R.id.scheduleDateEditText);
                // A calendar event needs a start date, so an empty schedule field only shows a
                // notice and stops. The notice says that entering the scheduled date allows
                // setting an alarm.
                if(scheduleDateEditText.getText().length()==0) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("お知らせ")
                            .setMessage("予定日を入力すると、アラーム設定ができます")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    return true;
                }
                final EditText nameEditText = view.findViewById(R.id.nameEditText);
                TextView nameTextView = view.findViewById(R.id.nameTextView);

                // ACTION_EDIT with the event item type asks a calendar app to open a prefilled new
                // event. The title joins the heading text and the vaccination name.
                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");
                calendarIntent.putExtra(Events.TITLE, "【予防接種】"+nameTextView.getText()+" "+nameEditText.getText());
                calendarIntent.putExtra(Events.DESCRIPTION, "by 予防接種カレンダー");

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                GregorianCalendar calDate = new GregorianCalendar();
                // Parsing yyyy/MM/dd gives local midnight. After setting hour 9 and minute 0 the
                // event starts at 09:00, and setting hour 10 ends it at 10:00, so end minus begin
                // is 3,600,000 ms.
                Date scheduleDate = dateFormat.parse(scheduleDateEditText.getText().toString());
                calDate.setTime(scheduleDate);

                calDate.set(Calendar.HOUR_OF_DAY, 9);
                calDate.set(Calendar.MINUTE, 0);
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());
                calDate.set(Calendar.HOUR_OF_DAY, 10);
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis());

                // startActivity throws ActivityNotFoundException when no app handles the intent.
                // The catch prints it and the item is still reported as handled.
                startActivity(calendarIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        else if (id == R.id.menu_save) {
            View view = getView();
            final EditText nameEditText = view.findViewById(R.id.nameEditText);

            final RadioButton kind0Button = view.findViewById(R.id.kind0Button);
            final RadioButton kind1Button = view.findViewById(R.id.kind1Button);
            final RadioButton kind2Button = view.findViewById(R.id.kind2Button);

            // The name is validated first. If it is empty, a notice says the vaccination name is
            // required and the kind is not checked at all.
            if(nameEditText.getText().length()==0){
                new AlertDialog.Builder(getActivity())
                        .setTitle("お知らせ")
                        .setMessage("予防接種名は必ず入力してください")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                return true;
            }

            // With no kind checked, this branch is empty and control falls through to the notice
            // below, which asks the user to choose routine or optional. Otherwise a save
            // confirmation is shown and the method returns.
            if(!kind0Button.isChecked() && !kind1Button.isChecked() && !kind2Button.isChecked() ){
            }
            else{
                new AlertDialog.Builder(getActivity())
                        .setTitle("予防接種")
                        .setMessage("保存してもよろしいですか？")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Runs only when the user confirms. The fields are looked up
                                    // again through getView(), which is the same layout the outer
                                    // captured buttons and name field belong to.
                                    View view = getView();
                                    // Update path for an existing record. The else branch inserts
                                    // a new record and handles every field the same way.
                                    if( babyVaccinationId!=0 ) {
                                        TextView scheduleDateEditText = view.findViewById(R.id.scheduleDateEditText);
                                        TextView vaccinationDateEditText = view.findViewById(R.id.vaccinationDateEditText);
                                        EditText memoEditText = view.findViewById(R.id.memoEditText);

                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                        long scheduleDate = 0;
                                        long vaccinationDate = 0;
                                        // An empty field saves as 0. A filled one becomes
                                        // local-midnight epoch seconds: a parsed time of
                                        // 172,800,000 ms is stored as 172800.
                                        if( scheduleDateEditText.getText().length()!=0 ) {
                                            scheduleDate = (dateFormat.parse(scheduleDateEditText.getText().toString())).getTime() / 1000;
                                        }
                                        if( vaccinationDateEditText.getText().length()!=0 ) {
                                            vaccinationDate = (dateFormat.parse(vaccinationDateEditText.getText().toString())).getTime() / 1000;
                                        }

                                        // Maps the checked button back to "0", "1" or "2". The
                                        // outer check opens this dialog only when one of them is
                                        // checked.
                                        String vaccinationKind = "";
                                        if(kind0Button.isChecked()){
                                            vaccinationKind = "0";
                                        }
                                        else if(kind1Button.isChecked()){
                                            vaccinationKind = "1";
                                        }
                                        else if(kind2Button.isChecked()){
                                            vaccinationKind = "2";
                                        }
                                        // Writes the row keyed by babyId and babyVaccinationId.
                                        // The other text arguments are passed as fixed "0" values
                                        // alongside the name, kind, memo and both dates in
                                        // seconds.
                                        userData.updateVaccinationHistory (
                                                babyId,babyVaccinationId,
                                                "0",
                                                nameEditText.getText().toString(),vaccinationKind,"0","0","0","0","0","0","0","0",
                                                memoEditText.getText().toString(),
                                                scheduleDate,vaccinationDate
                                        );

                                        // With no schedule date there is nothing to put in a
                                        // calendar, so the dialog offers only OK, which returns to
                                        // the previous screen. If both dates are empty, the
                                        // message adds that such entries are listed at the very
                                        // bottom.
                                        if(scheduleDateEditText.getText().length()==0){
                                            String displayText = "保存しました";
                                            if(vaccinationDateEditText.getText().length()==0){
                                                displayText = "保存しました。接種予定日と接種日が入力されていない場合、一番下に表示されます。";
                                            }
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("保存完了")
                                                    .setMessage(displayText)
                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            getFragmentManager().popBackStack();
                                                        }
                                                    }).show();
                                        }
                                        else {

                                            // With a schedule date the user chooses between two
                                            // buttons. OK pops back to the previous screen. The
                                            // alarm button starts the calendar intent and leaves
                                            // this fragment on the back stack.
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("保存完了")
                                                    .setMessage("保存しました")
                                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            getFragmentManager().popBackStack();
                                                        }
                                                    })
                                                    .setNeutralButton("アラーム設定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                isSaved = true;

                                                                View view = getView();
                                                                TextView nameTextView = view.findViewById(R.id.nameTextView);

                                                                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                                                                calendarIntent.setType("vnd.android.cursor.item/event");
                                                                calendarIntent.putExtra(Events.TITLE, "【予防接種】" + nameTextView.getText() + " " + nameEditText.getText());
                                                                calendarIntent.putExtra(Events.DESCRIPTION, "by 予防接種カレンダー");

                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                                                GregorianCalendar calDate = new GregorianCalendar();
                                                                // The same schedule field was non-empty when the
                                                                // choice above was made, so this parse reads the
                                                                // date that was just saved.
                                                                Date scheduleDate = dateFormat.parse(scheduleDateEditText.getText().toString());
                                                                calDate.setTime(scheduleDate);

                                                                calDate.set(Calendar.HOUR_OF_DAY, 9);
                                                                calDate.set(Calendar.MINUTE, 0);
                                                                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());
                                                                calDate.set(Calendar.HOUR_OF_DAY, 10);
                                                                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis());

                                                                startActivity(calendarIntent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                        }

                                    }
                                    else {
                                        TextView scheduleDateEditText = view.findViewById(R.id.scheduleDateEditText);
                                        TextView vaccinationDateEditText = view.findViewById(R.id.vaccinationDateEditText);
                                        EditText memoEditText = view.findViewById(R.id.memoEditText);

                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                        long scheduleDate = 0;
                                        long vaccinationDate = 0;
                                        if( scheduleDateEditText.getText().length()!=0 ) {
                                            scheduleDate = (dateFormat.parse(scheduleDateEditText.getText().toString())).getTime() / 1000;
                                        }
                                        if( vaccinationDateEditText.getText().length()!=0 ) {
                                            vaccinationDate = (dateFormat.parse(vaccinationDateEditText.getText().toString())).getTime() / 1000;
                                        }
                                        String vaccinationKind = "";
                                        if(kind0Button.isChecked()){
                                            vaccinationKind = "0";
                                        }
                                        else if(kind1Button.isChecked()){
                                            vaccinationKind = "1";
                                        }
                                        else if(kind2Button.isChecked()){
                                            vaccinationKind = "2";
                                        }

                                        // New ids continue from this baby's highest existing id,
                                        // so a maximum of 4 stores the new record as 5.
                                        int maxId = userData.getMaxVaccinationHistoryId(babyId);

                                        // Insert takes the same argument layout as the update
                                        // above, with maxId+1 in place of babyVaccinationId.
                                        userData.insertVaccinationHistory (
                                                babyId,maxId+1,
                                                "0",
                                                nameEditText.getText().toString(),vaccinationKind,"0","0","0","0","0","0","0","0",
                                                memoEditText.getText().toString(),
                                                scheduleDate,vaccinationDate
                                        );

                                        // Same completion dialogs as the update path.
                                        if(scheduleDateEditText.getText().length()==0){
                                            String displayText = "保存しました";
                                            if(vaccinationDateEditText.getText().length()==0){
                                                displayText = "保存しました。接種予定日と接種日が入力されていない場合、一番下に表示されます。";
                                            }
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("保存完了")
                                                    .setMessage(displayText)
                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            getFragmentManager().popBackStack();
                                                        }
                                                    }).show();
                                        }
                                        else {

                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("保存完了")
                                                    .setMessage("保存しました")
                                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            getFragmentManager().popBackStack();
                                                        }
                                                    })
                                                    .setNeutralButton("アラーム設定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                isSaved = true;

                                                                View view = getView();
                                                                TextView nameTextView = view.findViewById(R.id.nameTextView);
                                                                // Looks the name field up again through getView();
                                                                // it is the same view the outer nameEditText refers
                                                                // to.
                                                                EditText nameEditText = view.findViewById(R.id.nameEditText);

                                                                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                                                                calendarIntent.setType("vnd.android.cursor.item/event");
                                                                calendarIntent.putExtra(Events.TITLE, "【予防接種】" + nameTextView.getText() + " " + nameEditText.getText());
                                                                calendarIntent.putExtra(Events.DESCRIPTION, "by 予防接種カレンダー");

                                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                                                                GregorianCalendar calDate = new GregorianCalendar();
                                                                Date scheduleDate = dateFormat.parse(scheduleDateEditText.getText().toString());
                                                                calDate.setTime(scheduleDate);

                                                                calDate.set(Calendar.HOUR_OF_DAY, 9);
                                                                calDate.set(Calendar.MINUTE, 0);
                                                                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate.getTimeInMillis());
                                                                calDate.set(Calendar.HOUR_OF_DAY, 10);
                                                                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate.getTimeInMillis());

                                                                startActivity(calendarIntent);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).show();
                                        }
                                    }
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("キャンセル", null).show();
                return true;
            }

            // Reached only when no kind button is checked, because the branch above returns in
            // every other case.
            new AlertDialog.Builder(getActivity())
                    .setTitle("お知らせ")
                    .setMessage("定期・任意は必ず選択してください")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            return true;
        }
        else if (id == R.id.menu_delete) {
            // OK sits on the neutral button. It deletes the row for babyId and babyVaccinationId
            // and then pops back to the previous screen.
            new AlertDialog.Builder(getActivity())
                .setTitle("予防接種")
                .setMessage("削除してもよろしいですか？")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        userData.deleteVaccinationHistory(babyId,babyVaccinationId);

                        getFragmentManager().popBackStack();

                    }
                })
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true after showing a leave-without-saving dialog when the form differs from the
     * stored state. Returns false, and shows nothing, when no difference is found.
     */
    public boolean onBackPressed(){
        View view = getView();
        EditText nameEditText = view.findViewById(R.id.nameEditText);
        TextView scheduleDateEditText = view.findViewById(R.id.scheduleDateEditText);
        TextView vaccinationDateEditText = view.findViewById(R.id.vaccinationDateEditText);
        EditText memoEditText = view.findViewById(R.id.memoEditText);
        RadioButton kind0Button = view.findViewById(R.id.kind0Button);
        RadioButton kind1Button = view.findViewById(R.id.kind1Button);
        RadioButton kind2Button = view.findViewById(R.id.kind2Button);

        boolean hasChanges = false;

        if( babyVaccinationId!=0 ) {
            // Reloads the row so the form is compared with current database values rather than
            // with the values it was first filled with.
            Map vaccinationHistoryData = userData.getVaccinationHistory(babyId, babyVaccinationId);

            // String.equals against the map value is true only when the stored value is a String
            // with the same text. A stored value of any other type counts as a change.
            if( !nameEditText.getText().toString().equals(vaccinationHistoryData.get("name")) ){
                hasChanges = true;
            }

            String vaccinationKind = "";
            if(kind0Button.isChecked()){
                vaccinationKind = "0";
            }
            else if(kind1Button.isChecked()){
                vaccinationKind = "1";
            }
            else if(kind2Button.isChecked()){
                vaccinationKind = "2";
            }
            // Kind is compared only when the column holds a value. A stored "1" with kind1Button
            // checked counts as unchanged.
            if( vaccinationHistoryData.get("vaccination_kind")!=null ){
                if( !vaccinationKind.equals(vaccinationHistoryData.get("vaccination_kind").toString()) ){
                    hasChanges = true;
                }
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // A filled field is compared by formatting the stored seconds back to yyyy/MM/dd, so
            // picking the same day again is not a change. An empty field counts as a change only
            // when the stored value is nonzero.
            if(scheduleDateEditText.getText().length()!=0) {
                long scheduleDate = Long.parseLong(vaccinationHistoryData.get("schedule_date").toString());
                Date _scheduleDate = new Date();
                _scheduleDate.setTime(scheduleDate * 1000);
                if (!scheduleDateEditText.getText().toString().equals(simpleDateFormat.format(_scheduleDate))) {
                    hasChanges = true;
                }
            }
            else{
                long scheduleDate = Long.parseLong(vaccinationHistoryData.get("schedule_date").toString());
                if( scheduleDate!=0 ){
                    hasChanges = true;
                }
            }

            // Same rule as the schedule date, applied to the vaccination date.
            if( vaccinationDateEditText.getText().length()!=0 ) {
                long vaccinationDate = Long.parseLong(vaccinationHistoryData.get("vaccination_date").toString());
                Date _vaccinationDate = new Date();
                _vaccinationDate.setTime(vaccinationDate * 1000);
                if (!vaccinationDateEditText.getText().toString().equals(simpleDateFormat.format(_vaccinationDate))) {
                    hasChanges = true;
                }
            }
            else{
                long vaccinationDate = Long.parseLong(vaccinationHistoryData.get("vaccination_date").toString());
                if( vaccinationDate!=0 ){
                    hasChanges = true;
                }
            }

            // Memo uses the same String comparison as the name.
            if( !memoEditText.getText().toString().equals(vaccinationHistoryData.get("memo")) ){
                hasChanges = true;
            }
        }
        else{
            // A new record counts as changed when the name or either date has text, or when any
            // kind button is checked. The memo is not part of this test.
            if( nameEditText.getText().length()!=0 ||
                    scheduleDateEditText.getText().length()!=0 ||
                    vaccinationDateEditText.getText().length()!=0 ){
                hasChanges = true;
            }

            if( kind0Button.isChecked() || kind1Button.isChecked() || kind2Button.isChecked() ){
                hasChanges = true;
            }
        }

        if( hasChanges ){

            // The message asks whether to return to the previous screen without saving. OK pops
            // the back stack and the form is discarded; cancel only closes the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle("予防接種")
                    .setMessage("保存せず前の画面に戻ります。よろしいですか？")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

            // True tells the caller this back press was taken over by the dialog.
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Callback type for the host. The mListener field of this type is cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
