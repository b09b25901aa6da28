/*
 * Shows and edits one vaccination record, picked by baby and vaccination ids, and can hand its
 * schedule date to a calendar app as an event. onCreate reads the two ids, and onCreateView loads
 * the record from SqliteData. It fills up to four checkboxes, two date fields and a memo, and
 * wires the date pickers and the clear and add buttons. The save menu item writes the on-screen
 * values back through SqliteData, hiding the record when no visible box is checked. The schedule
 * menu item builds a calendar event from the current screen. onBackPressed compares the screen
 * with a fresh copy of the record to decide whether to warn about unsaved edits.
 */
package net.bralenex.namaeVaccination;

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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class VaccinationDefaultDetailFragment extends Fragment {
    // パラメータ（赤ん坊ID）
    private static final String ARG_PARAM1 = "babyId";
    /**
     * Argument keys read in onCreate. The add button also uses the "babyId" key when it passes the
     * baby id on to VaccinationUserDetailFragment.
     */
    private static final String ARG_PARAM2 = "babyVaccinationId";

    // 赤ん坊ID
    int babyId = 1;
    /**
     * These defaults, baby 1 and vaccination 0, apply when the arguments bundle lacks a key.
     * Together the two ids select the record for every load, update and visibility change, and
     * babyVaccinationId alone also decides the stored kind value on save.
     */
    int babyVaccinationId = 0;
    /**
     * Record loaded once in onCreateView. Both save paths reuse its name and kind1 to kind4 values
     * unchanged, and the schedule menu reads its default_flg and name. onBackPressed and the alarm
     * button reload their own copies instead of reading this one.
     */
    Map vaccinationMap = new HashMap();
    /**
     * Assigned in onCreateView, so the save, menu and back handlers that call it rely on the view
     * having been created first.
     */
    SqliteData userData;

    // ActionBarタイトル初期値
    String actionBarTitle = "予防接種";
    // データ保存済み？
    boolean isSaved = false;


    // コンストラクタ（必須）
    public VaccinationDefaultDetailFragment() {
    }

    // 生成時（赤ん坊IDを受け取る）
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each key is optional and checked on its own, so a bundle may set either id and leave the
        // other at its field default.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PARAM1)) {
                babyId = getArguments().getInt(ARG_PARAM1);
            }
            if (getArguments().containsKey(ARG_PARAM2)) {
                babyVaccinationId = getArguments().getInt(ARG_PARAM2);
            }
        }
    }

    // 画面描画時
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked, and the save and schedule items would never appear.
        setHasOptionsMenu(true);

        // レイアウト情報取得
        final View rootView = inflater.inflate(
                R.layout.vaccination_default_detail, container, false);

        // The same SqliteData instance serves every later read and write in this fragment.
        userData = SqliteData.getInstance(getActivity(), getResources().getAssets());
        // These preferences are read only for the baby's name and sex when building the name label
        // below.
        SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        getActivity().getActionBar();

        // 予定日・接種日
        TextView scheduleDateEditText = (TextView) rootView.findViewById(R.id.scheduleDateEditText);
        TextView vaccinationDateEditText = (TextView) rootView.findViewById(R.id.vaccinationDateEditText);
        // チェックボックス群
        CheckBox kind1CheckBox = (CheckBox) rootView.findViewById(R.id.kind1CheckBox);
        CheckBox kind2CheckBox = (CheckBox) rootView.findViewById(R.id.kind2CheckBox);
        CheckBox kind3CheckBox = (CheckBox) rootView.findViewById(R.id.kind3CheckBox);
        CheckBox kind4CheckBox = (CheckBox) rootView.findViewById(R.id.kind4CheckBox);

        // 接種履歴取得
        vaccinationMap = userData.getVaccinationHistory(babyId, babyVaccinationId);
        // 投与回数カウント
        String[] arrManySpecifiedVaccine = vaccinationMap.get("name").toString().split(", ");
        // 投与回数に合わせて非表示設定
        if (arrManySpecifiedVaccine.length < 4) {
            kind4CheckBox.setVisibility(View.GONE);
        }
        if (arrManySpecifiedVaccine.length < 3) {
            kind3CheckBox.setVisibility(View.GONE);
        }
        if (arrManySpecifiedVaccine.length < 2) {
            kind2CheckBox.setVisibility(View.GONE);
        }
        // Labels are assigned by position. Entries past the fourth get no checkbox, and kind1 is
        // never hidden, so it is shown even when the name holds a single entry.
        for (int i = 0; i < arrManySpecifiedVaccine.length; i++) {
            if (i == 0) {
                kind1CheckBox.setText(arrManySpecifiedVaccine[i]);
            } else if (i == 1) {
                kind2CheckBox.setText(arrManySpecifiedVaccine[i]);
            } else if (i == 2) {
                kind3CheckBox.setText(arrManySpecifiedVaccine[i]);
            } else if (i == 3) {
                kind4CheckBox.setText(arrManySpecifiedVaccine[i]);
            }
        }
        // チェックボックス初期値セット
        if (vaccinationMap.get("vaccinated1").equals("1")) {
            // A box is checked only when its flag is exactly "1", and any other value leaves it
            // unchecked. Hidden boxes still take their stored state here, and both save paths
            // write that state back unchanged.
            kind1CheckBox.setChecked(true);
        }
        if (vaccinationMap.get("vaccinated2").equals("1")) {
            kind2CheckBox.setChecked(true);
        }
        if (vaccinationMap.get("vaccinated3").equals("1")) {
            kind3CheckBox.setChecked(true);
        }
        if (vaccinationMap.get("vaccinated4").equals("1")) {
            kind4CheckBox.setChecked(true);
        }

        // 日付フォーマット
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        // 予定日をフォーマットして設定
        long scheduledate = Long.parseLong(vaccinationMap.get("schedule_date").toString());
        // Dates are stored as seconds since the epoch, and 0 means no date, which leaves the field
        // empty. A stored 86400 becomes 86,400,000 ms, one day after the epoch, and is shown as
        // yyyy/MM/dd in the device's time zone.
        if (scheduledate != 0) {
            Date scheduleDate = new Date();
            scheduleDate.setTime(scheduledate * 1000);
            scheduleDateEditText.setText(sdf.format(scheduleDate));
        }

        // 接種日をフォーマットして設定
        long vaccinationdate = Long.parseLong(vaccinationMap.get("vaccination_date").toString());
        // Same seconds-to-text conversion as the schedule date, and 0 again leaves the field
        // blank.
        if (vaccinationdate != 0) {
            Date vaccinationDate = new Date();
            vaccinationDate.setTime(vaccinationdate * 1000);
            vaccinationDateEditText.setText(sdf.format(vaccinationDate));
        }

        // メモ設定
        EditText memoEditText = (EditText) rootView.findViewById(R.id.memoEditText);
        // The memo is shown as stored. onBackPressed later compares the edited text against a
        // fresh copy of this value.
        memoEditText.setText(vaccinationMap.get("memo").toString());

        // 予定日の入力用ピッカー表示用リスナ設定
        scheduleDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is the field itself, and findViewById on a view returns that
                // view when its own id matches. The picker opens on the field's date, or on today
                // if the field is empty. If the text does not parse, the exception is printed and
                // no picker appears.
                try {
                    // ピッカーのdatetimeはdateに合わせる
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    TextView dateEditText = (TextView) view.findViewById(R.id.scheduleDateEditText);
                    Date initdate = new Date();
                    if (dateEditText.getText().toString().length() > 0) {
                        initdate = sdf.parse(dateEditText.getText().toString());
                    }
                    // Seeding the calendar with the current value makes the picker open on it, and
                    // the same calendar then receives the chosen date.
                    final Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(initdate);
                    // DatePicker表示
                    final TextView finalDateEditText = dateEditText;
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Callbacks arriving while the picker is not shown on screen are
                            // ignored, so only a date the user actually set reaches the field.
                            if (!view.isShown()) {
                                return;
                            }
                            // monthOfYear is zero-based, as Calendar.MONTH is, so it is copied
                            // without adjustment. Only the date changes; the time of day left in
                            // the calendar is dropped by the yyyy/MM/dd format.
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            finalDateEditText.setText(sdf.format(myCalendar.getTime()));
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

        // 接種日の入力用ピッカー表示用リスナ設定
        vaccinationDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works the same as the schedule date listener but edits the vaccination date
                // field. Both listeners write text only; nothing is stored until save.
                try {
                    // ピッカーのdatetimeはdateに合わせる
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    TextView dateEditText = (TextView) view.findViewById(R.id.vaccinationDateEditText);
                    Date initdate = new Date();
                    if (dateEditText.getText().toString().length() > 0) {
                        initdate = sdf.parse(dateEditText.getText().toString());
                    }
                    final Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(initdate);
                    // DatePicker表示
                    final TextView finalDateEditText = dateEditText;
                    new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (!view.isShown()) {
                                return;
                            }
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                            finalDateEditText.setText(sdf.format(myCalendar.getTime()));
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

        // 予定状況クリアボタン
        Button scheduleClearButton = (Button) rootView.findViewById(R.id.scheduleDeleteButton);
        // Emptying the text is how a date is removed. Save turns an empty field into 0, and
        // onBackPressed counts it as an edit when the stored value is non-zero.
        scheduleClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView dateEditText = (TextView) rootView.findViewById(R.id.scheduleDateEditText);
                dateEditText.setText("");
            }
        });

        // 接種状況クリアボタン
        Button vaccinationClearButton = (Button) rootView.findViewById(R.id.vaccinationDeleteButton);
        // Same as the schedule clear button, for the vaccination date.
        vaccinationClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView dateEditText = (TextView) rootView.findViewById(R.id.vaccinationDateEditText);
                dateEditText.setText("");
            }
        });

        // 登録ボタン
        Button addButton = (Button) rootView.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ユーザー接種詳細フラグメント生成
                FragmentTransaction ftDetail = getFragmentManager().beginTransaction();
                // Replaces this fragment in R.id.fragment with the user detail screen, passing
                // only the baby id under "babyId". Because the transaction is added to the back
                // stack, Back returns here. Unsaved edits on this screen are not written.
                Fragment detailFragment = new VaccinationUserDetailFragment();
                Bundle argsDetail = new Bundle();
                argsDetail.putInt(ARG_PARAM1, babyId);
                detailFragment.setArguments(argsDetail);
                ftDetail.replace(R.id.fragment, detailFragment, "VaccinationUserDetailFragment");
                ftDetail.addToBackStack(null);
                ftDetail.commit();
            }
        });
        TextView nameTextView = (TextView) rootView.findViewById(R.id.nameTextView);
        // The label reads the preferences "babyName" and "babySex" suffixed with the baby id. A
        // sex of "0" appends くん, and any other value, including a missing one, appends ちゃん. With
        // no name, baby 2 shows "2人目". Both calendar paths put this label into the event title.
        if (prefs.getString("babyName" + babyId, "").length() != 0) {
            if (prefs.getString("babySex" + babyId, "").equals("0")) {
                // 男の子
                nameTextView.setText(prefs.getString("babyName" + babyId, "") + "くん");
            } else {
                // 女の子
                nameTextView.setText(prefs.getString("babyName" + babyId, "") + "ちゃん");
            }
        } else {
            nameTextView.setText(babyId + "人目");
        }


        return rootView;
    }

    // フラグメント解除（デフォルトのまま）
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // フラグメント起動時（Firebaseアナリティクスに画面通知）
    @Override
    public void onStart() {
        super.onStart();
        // Any failure while reporting the screen is printed and swallowed, so analytics cannot
        // stop the fragment from starting.
        try {
            // FirebaseAnalytics通知
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getActionBar can return null when the activity has no action bar. The resulting
            // exception is caught, and the title is then left unchanged.
            getActivity().getActionBar().setTitle(actionBarTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ActionBarアイテム設定
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes any items already in the menu, so only this fragment's
        // menu_vaccination items are shown.
        menu.clear();
        inflater.inflate(R.menu.menu_vaccination, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // ActionBarアイテムの選択に応じた処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // アイテムの選択状態をチェック
        int id = item.getItemId();
        // Save asks for confirmation, then writes the record. If no visible box is checked, the
        // confirmation warns that the record will also be hidden.
        if (id == R.id.menu_save) {
            // 保存
            final CheckBox kind1CheckBox = (CheckBox) getView().findViewById(R.id.kind1CheckBox);
            final CheckBox kind2CheckBox = (CheckBox) getView().findViewById(R.id.kind2CheckBox);
            final CheckBox kind3CheckBox = (CheckBox) getView().findViewById(R.id.kind3CheckBox);
            // Only visible boxes count toward the check below. For example, with two names and a
            // stored vaccinated3 of "1", hidden kind3 is ignored, so unchecking kind1 and kind2
            // takes the all-off branch.
            final CheckBox kind4CheckBox = (CheckBox) getView().findViewById(R.id.kind4CheckBox);

            // 全てOFFの場合のアラート
            if ((kind1CheckBox.getVisibility() == View.VISIBLE && kind1CheckBox.isChecked())
                    || (kind2CheckBox.getVisibility() == View.VISIBLE && kind2CheckBox.isChecked())
                    || (kind3CheckBox.getVisibility() == View.VISIBLE && kind3CheckBox.isChecked())
                    || (kind4CheckBox.getVisibility() == View.VISIBLE && kind4CheckBox.isChecked())) {

                // 1つ以上ONに設定されている場合
                new AlertDialog.Builder(getActivity())
                        .setTitle("予防接種")
                        .setMessage("保存してもよろしいですか？")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Fields are looked up again through getView when OK is pressed,
                                // so the values saved are those on screen at that moment. Any
                                // exception in this block is printed, and no completion dialog
                                // appears.
                                try {
                                    // DBに保存
                                    final TextView scheduleDateEditText = (TextView) getView().findViewById(R.id.scheduleDateEditText);
                                    TextView vaccinationDateEditText = (TextView) getView().findViewById(R.id.vaccinationDateEditText);
                                    EditText memoEditText = (EditText) getView().findViewById(R.id.memoEditText);

                                    // 日付パースユーティリティ
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    // 予定日のlongを取得
                                    long schedule_date = 0;
                                    // Parsing yyyy/MM/dd gives local midnight, so dividing by 1000
                                    // yields whole seconds that load back as the same day. An
                                    // empty field stores 0, which onCreateView shows as blank.
                                    if (scheduleDateEditText.getText().length() != 0) {
                                        Date scheduledate = sdf.parse(scheduleDateEditText.getText().toString());
                                        schedule_date = scheduledate.getTime() / 1000;
                                    }
                                    // 接種日のlongを取得
                                    long vaccination_date = 0;
                                    // Same conversion for the vaccination date, with empty stored
                                    // as 0.
                                    if (vaccinationDateEditText.getText().length() != 0) {
                                        Date vaccinationdate = sdf.parse(vaccinationDateEditText.getText().toString());
                                        vaccination_date = vaccinationdate.getTime() / 1000;
                                    }
                                    // OFF->"0"、ON->"1"に変換
                                    CheckBox kind1CheckBox = (CheckBox) getView().findViewById(R.id.kind1CheckBox);
                                    CheckBox kind2CheckBox = (CheckBox) getView().findViewById(R.id.kind2CheckBox);
                                    CheckBox kind3CheckBox = (CheckBox) getView().findViewById(R.id.kind3CheckBox);
                                    CheckBox kind4CheckBox = (CheckBox) getView().findViewById(R.id.kind4CheckBox);
                                    // "0" and "1" match the values onCreateView and onBackPressed
                                    // test against.
                                    String vaccinated_01_1 = "0";
                                    String vaccinated_01_2 = "0";
                                    String vaccinated_01_3 = "0";
                                    String vaccinated_01_4 = "0";
                                    // Hidden boxes are included, so their loaded state is
                                    // preserved instead of being cleared.
                                    if (kind1CheckBox.isChecked()) {
                                        vaccinated_01_1 = "1";
                                    }
                                    if (kind2CheckBox.isChecked()) {
                                        vaccinated_01_2 = "1";
                                    }
                                    if (kind3CheckBox.isChecked()) {
                                        vaccinated_01_3 = "1";
                                    }
                                    if (kind4CheckBox.isChecked()) {
                                        vaccinated_01_4 = "1";
                                    }
                                    // 定期・任意の区分を設定（0は定期、1は任意、2は定期・任意）
                                    String vaccinationKind = "0";
                                    // vaccinationKind depends only on babyVaccinationId, except
                                    // for id 8. Id 5 stores "1". Ids 0 to 4, 6, 7 and 9 to 11
                                    // store "0". Any id outside 0 to 11 keeps the default "0".
                                    if (babyVaccinationId == 0
                                            || babyVaccinationId == 1
                                            || babyVaccinationId == 2
                                            || babyVaccinationId == 3
                                            || babyVaccinationId == 4) {
                                        vaccinationKind = "0";
                                    } else if (babyVaccinationId == 5) {
                                        vaccinationKind = "1";
                                    } else if (babyVaccinationId == 6
                                            || babyVaccinationId == 7) {
                                        vaccinationKind = "0";
                                    } else if (babyVaccinationId == 8) {
                                        // kind1とkind2が両方ONなら2（定期・任意）、kind2のみONなら1（任意）、それ以外は0（定期）
                                        if (kind1CheckBox.isChecked()
                                                && kind2CheckBox.isChecked()) {
                                            // Worked cases for vaccination id 8: kind1 and kind2
                                            // both checked gives "2"; kind1 unchecked and kind2
                                            // checked gives "1"; kind2 unchecked gives "0"
                                            // whatever kind1 is.
                                            vaccinationKind = "2";
                                        } else {
                                            if (!kind2CheckBox.isChecked()) {
                                                vaccinationKind = "0";
                                            } else {
                                                vaccinationKind = "1";
                                            }
                                        }
                                    } else if (babyVaccinationId == 9
                                            || babyVaccinationId == 10
                                            || babyVaccinationId == 11) {
                                        vaccinationKind = "0";
                                    }


                                    // The name and kind1 to kind4 values come from the record
                                    // loaded in onCreateView and are written back unchanged. Only
                                    // the flags, kind, memo and dates come from the screen.
                                    userData.updateVaccinationHistory(babyId, babyVaccinationId, "1",
                                            vaccinationMap.get("name").toString(), vaccinationKind,
                                            vaccinationMap.get("kind1").toString(), vaccinationMap.get("kind2").toString(),
                                            vaccinationMap.get("kind3").toString(), vaccinationMap.get("kind4").toString(),
                                            vaccinated_01_1, vaccinated_01_2, vaccinated_01_3, vaccinated_01_4,
                                            memoEditText.getText().toString(),
                                            schedule_date, vaccination_date);

                                    // An empty schedule field means there is no date for an event,
                                    // so only OK is offered. Otherwise a second button opens the
                                    // calendar app.
                                    if (scheduleDateEditText.getText().length() == 0) {
                                        // ダイアログに表示
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("保存完了")
                                                .setMessage("保存しました")
                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                    // popBackStack returns to the screen this fragment
                                                    // was pushed from, and it runs only after the write
                                                    // has completed.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // 1つ前のフラグメントを表示
                                                        getFragmentManager().popBackStack();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        // ダイアログに表示
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("保存完了")
                                                .setMessage("保存しました")
                                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                    // OK here only leaves the screen; the alarm button
                                                    // below stays on this screen after opening the
                                                    // calendar.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // 1つ前のフラグメントを表示
                                                        getFragmentManager().popBackStack();
                                                    }
                                                })
                                                .setNeutralButton("アラーム設定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Any failure while building or starting the
                                                        // calendar intent is printed, and the screen stays
                                                        // open.
                                                        try {
                                                            // カレンダーアプリ
                                                            isSaved = true;

                                                            // 接種履歴取得
                                                            Map vaccinationMap = userData.getVaccinationHistory(babyId, babyVaccinationId);
                                                            // タイトル作成
                                                            String subject = "";
                                                            // The record is reloaded after the save, so the
                                                            // title uses the stored vaccinated flags rather than
                                                            // the checkboxes. With default_flg "1", only names
                                                            // whose matching flag is "1" are joined with commas.
                                                            // For example, a two-name list with only vaccinated2
                                                            // "1" gives just the second name. Any other
                                                            // default_flg uses the whole name.
                                                            if (vaccinationMap.get("default_flg").equals("1")) {
                                                                // ワクチン名一覧取得
                                                                String[] arrManySpecifiedVaccine = vaccinationMap.get("name").toString().split(",");
                                                                for (int i = 0; i < arrManySpecifiedVaccine.length; i++) {
                                                                    // 接種済みワクチンの場合のみタイトルに追加
                                                                    if (vaccinationMap.get("vaccinated" + (i + 1)).equals("1")) {
                                                                        if (subject.length() != 0) {
                                                                            subject += ",";
                                                                        }
                                                                        subject += arrManySpecifiedVaccine[i];
                                                                    }
                                                                }
                                                                subject = subject + "\n";
                                                            } else {
                                                                // デフォルト以外の場合はワクチン名をそのままセット
                                                                subject = vaccinationMap.get("name") + "\n";
                                                            }

                                                            // 名前セット
                                                            TextView nameTextView = (TextView) getView().findViewById(R.id.nameTextView);
                                                            // The final title is the prefix, the name label, a
                                                            // space and the vaccine list, with a trailing
                                                            // newline.
                                                            subject = "【予防接種】" + nameTextView.getText() + " " + subject;

                                                            // カレンダー登録画面へ
                                                            Intent intent = new Intent(Intent.ACTION_EDIT);
                                                            // ACTION_EDIT with the calendar event MIME type
                                                            // opens a calendar app's event editor filled with
                                                            // these extras. If no app handles it, startActivity
                                                            // throws and the exception is printed.
                                                            intent.setType("vnd.android.cursor.item/event");
                                                            intent.putExtra(Events.TITLE, subject);
                                                            intent.putExtra(Events.DESCRIPTION, "by 予防接種カレンダー");

                                                            // 予定日を設定
                                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                                            GregorianCalendar calDate = new GregorianCalendar();
                                                            // The event runs from 09:00 to 10:00 local time on
                                                            // the schedule date. Parsing left the seconds and
                                                            // milliseconds at zero, and the minute is set
                                                            // explicitly.
                                                            calDate.setTime(sdf.parse(scheduleDateEditText.getText().toString()));
                                                            calDate.set(GregorianCalendar.HOUR_OF_DAY, 9);
                                                            calDate.set(GregorianCalendar.MINUTE, 0);
                                                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate
                                                                    .getTimeInMillis());
                                                            calDate.set(GregorianCalendar.HOUR_OF_DAY, 10);
                                                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate
                                                                    .getTimeInMillis());
                                                            // The event is handed to the calendar app; this
                                                            // fragment stores nothing about it.
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                                .show();
                                    }

                                } catch (Exception e) {
                                    // A failed parse or write ends here, printed, with no
                                    // completion dialog and the screen left as it was.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();

            } else {
                // 全てOFFになっている場合
                new AlertDialog.Builder(getActivity())
                        .setTitle("予防接種")
                        .setMessage("全てOFFに設定されているため、非表示となりますがよろしいですか？\n(表示・非表示は後で変更できます)")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The all-off path saves the same way as the confirm path, then
                                // hides the record.
                                try {
                                    // DBに保存
                                    TextView scheduleDateEditText = (TextView) getView().findViewById(R.id.scheduleDateEditText);
                                    TextView vaccinationDateEditText = (TextView) getView().findViewById(R.id.vaccinationDateEditText);
                                    EditText memoEditText = (EditText) getView().findViewById(R.id.memoEditText);

                                    // 日付パースユーティリティ
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                                    // The empty-to-0 and date-to-seconds rules match the confirm
                                    // branch.
                                    long schedule_date = 0;
                                    long vaccination_date = 0;
                                    if (scheduleDateEditText.getText().length() != 0) {
                                        Date scheduledate = sdf.parse(scheduleDateEditText.getText().toString());
                                        schedule_date = scheduledate.getTime() / 1000;
                                    }
                                    if (vaccinationDateEditText.getText().length() != 0) {
                                        Date vaccinationdate = sdf.parse(vaccinationDateEditText.getText().toString());
                                        vaccination_date = vaccinationdate.getTime() / 1000;
                                    }

                                    // OFF->"0"、ON->"1"に変換
                                    CheckBox kind1CheckBox = (CheckBox) getView().findViewById(R.id.kind1CheckBox);
                                    CheckBox kind2CheckBox = (CheckBox) getView().findViewById(R.id.kind2CheckBox);
                                    CheckBox kind3CheckBox = (CheckBox) getView().findViewById(R.id.kind3CheckBox);
                                    CheckBox kind4CheckBox = (CheckBox) getView().findViewById(R.id.kind4CheckBox);
                                    String vaccinated_01_1 = "0";
                                    String vaccinated_01_2 = "0";
                                    String vaccinated_01_3 = "0";
                                    String vaccinated_01_4 = "0";
                                    if (kind1CheckBox.isChecked()) {
                                        vaccinated_01_1 = "1";
                                    }
                                    if (kind2CheckBox.isChecked()) {
                                        vaccinated_01_2 = "1";
                                    }
                                    if (kind3CheckBox.isChecked()) {
                                        vaccinated_01_3 = "1";
                                    }
                                    if (kind4CheckBox.isChecked()) {
                                        vaccinated_01_4 = "1";
                                    }
                                    // 定期・任意の区分を設定（0は定期、1は任意、2は定期・任意）
                                    String vaccinationKind = "0";
                                    // This is the same kind mapping as the confirm branch; the
                                    // two copies must stay in step.
                                    if (babyVaccinationId == 0
                                            || babyVaccinationId == 1
                                            || babyVaccinationId == 2
                                            || babyVaccinationId == 3
                                            || babyVaccinationId == 4) {
                                        vaccinationKind = "0";
                                    } else if (babyVaccinationId == 5) {
                                        vaccinationKind = "1";
                                    } else if (babyVaccinationId == 6
                                            || babyVaccinationId == 7) {
                                        vaccinationKind = "0";
                                    } else if (babyVaccinationId == 8) {
                                        // kind1とkind2が両方ONなら2（定期・任意）、kind2のみONなら1（任意）、それ以外は0（定期）
                                        if (kind1CheckBox.isChecked()
                                                && kind2CheckBox.isChecked()) {
                                            vaccinationKind = "2";
                                        } else {
                                            if (!kind2CheckBox.isChecked()) {
                                                vaccinationKind = "0";
                                            } else {
                                                vaccinationKind = "1";
                                            }
                                        }
                                    } else if (babyVaccinationId == 9
                                            || babyVaccinationId == 10
                                            || babyVaccinationId == 11) {
                                        vaccinationKind = "0";
                                    }

                                    // The record is saved first and then hidden with visible "0".
                                    // If the update throws, the hiding step is skipped because
                                    // both calls share one try block.
                                    userData.updateVaccinationHistory(babyId, babyVaccinationId, "1",
                                            vaccinationMap.get("name").toString(), vaccinationKind,
                                            vaccinationMap.get("kind1").toString(), vaccinationMap.get("kind2").toString(),
                                            vaccinationMap.get("kind3").toString(), vaccinationMap.get("kind4").toString(),
                                            vaccinated_01_1, vaccinated_01_2, vaccinated_01_3, vaccinated_01_4,
                                            memoEditText.getText().toString(),
                                            schedule_date, vaccination_date);

                                    // 非表示設定
                                    userData.updateVaccinationHistoryVisible(babyId, babyVaccinationId, "0");

                                    // ダイアログに表示
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("保存完了")
                                            .setMessage("保存しました")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                // After hiding, only OK is offered, and it returns
                                                // to the previous screen.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 1つ前のフラグメントを表示
                                                    getFragmentManager().popBackStack();
                                                }
                                            })
                                            .show();
                                } catch (Exception e) {
                                    // Failures are printed, and the user stays on this screen with
                                    // no completion dialog.
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
            }
            // イベント終了
            return true;
        }
        // Opens a calendar event from what is on screen now, without saving anything.
        if (id == R.id.menu_schedule) {
            try {
                // 予定日が未入力の場合
                final TextView dateEditText = (TextView) getView().findViewById(R.id.scheduleDateEditText);
                // An empty schedule date cannot become an event, so the user is told to enter one
                // first.
                if (dateEditText.getText().length() == 0) {
                    // 設定できないことを通知
                    new AlertDialog.Builder(getActivity())
                            .setTitle("お知らせ")
                            .setMessage("予定日を入力すると、アラーム設定ができます")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .show();
                } else {
                    // カレンダーアプリ
                    final CheckBox kind1CheckBox = (CheckBox) getView().findViewById(R.id.kind1CheckBox);
                    final CheckBox kind2CheckBox = (CheckBox) getView().findViewById(R.id.kind2CheckBox);
                    final CheckBox kind3CheckBox = (CheckBox) getView().findViewById(R.id.kind3CheckBox);
                    final CheckBox kind4CheckBox = (CheckBox) getView().findViewById(R.id.kind4CheckBox);

                    // タイトル作成
                    String subject = "";
                    // Unlike the alarm button after save, this title uses the current checkboxes,
                    // together with default_flg and name from the record loaded at creation. Entry
                    // 0 needs only kind1 checked, since kind1 is never hidden. Later entries also
                    // require their box to be visible.
                    if (vaccinationMap.get("default_flg").equals("1")) {
                        // ワクチン名一覧取得
                        String[] arrManySpecifiedVaccine = vaccinationMap.get("name").toString().split(",");

                        for (int i = 0; i < arrManySpecifiedVaccine.length; i++) {
                            // 選択ワクチンの場合のみタイトルに追加
                            if ((i == 0 && kind1CheckBox.isChecked())
                                    || (i == 1 && kind2CheckBox.getVisibility() == View.VISIBLE && kind2CheckBox.isChecked())
                                    || (i == 2 && kind3CheckBox.getVisibility() == View.VISIBLE && kind3CheckBox.isChecked())
                                    || (i == 3 && kind4CheckBox.getVisibility() == View.VISIBLE && kind4CheckBox.isChecked())) {
                                if (subject.length() != 0) {
                                    subject += ",";
                                }
                                subject += arrManySpecifiedVaccine[i];
                            }
                        }
                        subject = subject + "\n";

                    } else {
                        // デフォルト以外の場合はワクチン名をそのままセット
                        subject = vaccinationMap.get("name") + "\n";
                    }

                    // 名前セット
                    TextView nameTextView = (TextView) getView().findViewById(R.id.nameTextView);
                    // The title format matches the alarm button: prefix, name label, a space, then
                    // the vaccines.
                    subject = "【予防接種】" + nameTextView.getText() + " " + subject;

                    // カレンダー画面へ遷移
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // Same calendar intent as the post-save alarm button. If no app handles it,
                    // the exception falls to the catch below.
                    intent.setType("vnd.android.cursor.item/event");
                    intent.putExtra(Events.TITLE, subject);
                    intent.putExtra(Events.DESCRIPTION, "by 予防接種カレンダー");

                    // 予定日を設定
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    GregorianCalendar calDate = new GregorianCalendar();
                    // The event spans 09:00 to 10:00 local time on the date in the schedule field.
                    calDate.setTime(sdf.parse(dateEditText.getText().toString()));
                    calDate.set(GregorianCalendar.HOUR_OF_DAY, 9);
                    calDate.set(GregorianCalendar.MINUTE, 0);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calDate
                            .getTimeInMillis());
                    calDate.set(GregorianCalendar.HOUR_OF_DAY, 10);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calDate
                            .getTimeInMillis());
                    // Any failure from parsing to starting the activity is printed. The item is
                    // still reported as handled.
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true marks the item as consumed whether or not a dialog or calendar screen
            // opened.
            return true;
        }
        // Items this fragment does not know are passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private OnFragmentInteractionListener mListener;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // 戻るボタン対応
    public boolean onBackPressed() {
        // 編集があった場合のみアラート表示
        TextView scheduleDateEditText = (TextView) getView().findViewById(R.id.scheduleDateEditText);
        // Fragment has no such callback, so this runs only when the host calls it. A true result
        // means a dialog was shown and Back is consumed; false leaves the host to handle Back
        // normally.
        TextView vaccinationDateEditText = (TextView) getView().findViewById(R.id.vaccinationDateEditText);
        EditText memoEditText = (EditText) getView().findViewById(R.id.memoEditText);
        CheckBox kind1CheckBox = (CheckBox) getView().findViewById(R.id.kind1CheckBox);
        CheckBox kind2CheckBox = (CheckBox) getView().findViewById(R.id.kind2CheckBox);
        CheckBox kind3CheckBox = (CheckBox) getView().findViewById(R.id.kind3CheckBox);
        CheckBox kind4CheckBox = (CheckBox) getView().findViewById(R.id.kind4CheckBox);

        // 編集があったかチェック
        boolean hasEdit = false;

        // チェックボックスは変更があったかチェック
        Map vaccinationMap = userData.getVaccinationHistory(babyId, babyVaccinationId);
        // The record is reloaded so the screen is compared with what is stored now, including any
        // save made earlier. Hidden boxes are compared too, but the user cannot change them.
        if (kind1CheckBox.isChecked() != vaccinationMap.get("vaccinated1").toString().equals("1")) {
            hasEdit = true;
        }
        if (kind2CheckBox.isChecked() != vaccinationMap.get("vaccinated2").toString().equals("1")) {
            hasEdit = true;
        }
        if (kind3CheckBox.isChecked() != vaccinationMap.get("vaccinated3").toString().equals("1")) {
            hasEdit = true;
        }
        if (kind4CheckBox.isChecked() != vaccinationMap.get("vaccinated4").toString().equals("1")) {
            hasEdit = true;
        }

        // 日付フォーマット
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        // 予定日の変更をチェック
        if (scheduleDateEditText.getText().length() != 0) {
            // Dates are compared as formatted day strings, so a stored value on the same local day
            // counts as unchanged. For example, a field showing the stored day gives no edit.
            long scheduledate = Long.parseLong(vaccinationMap.get("schedule_date").toString());
            Date _scheduleDate = new Date();
            _scheduleDate.setTime(scheduledate * 1000);
            if (!scheduleDateEditText.getText().toString().equals(sdf.format(_scheduleDate))) {
                hasEdit = true;
            }
        } else {
            // An empty field matches only a stored 0. Clearing a stored date therefore counts as
            // an edit.
            if (Long.parseLong(vaccinationMap.get("schedule_date").toString()) != 0) {
                hasEdit = true;
            }
        }

        // 接種日の変更をチェック
        if (vaccinationDateEditText.getText().length() != 0) {
            // Same day-level string comparison for the vaccination date.
            long vaccinationdate = Long.parseLong(vaccinationMap.get("vaccination_date").toString());
            Date _vaccinationDate = new Date();
            _vaccinationDate.setTime(vaccinationdate * 1000);
            String vaccinationDate = vaccinationDateEditText.getText().toString();
            if (!vaccinationDate.equals(sdf.format(_vaccinationDate))) {
                hasEdit = true;
            }
        } else {
            if (Long.parseLong(vaccinationMap.get("vaccination_date").toString()) != 0) {
                hasEdit = true;
            }
        }

        // メモの変更チェック
        if (!memoEditText.getText().toString().equals(vaccinationMap.get("memo"))) {
            // The memo text is compared with the raw map value, so it matches only when that value
            // is a String with equal text.
            hasEdit = true;
        }

        if (hasEdit) {
            // OK discards the edits by popping the back stack, and Cancel keeps the user on this
            // screen. Either way Back is consumed, because true is returned once the dialog is
            // shown.
            new AlertDialog.Builder(getActivity())
                    .setTitle("予防接種")
                    .setMessage("保存せず前の画面に戻ります。よろしいですか？")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 1つ前のフラグメントを表示
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    })
                    .show();
            return true;
        } else {
            // No differences were found, so the host may go back without asking.
            return false;
        }
    }


}
