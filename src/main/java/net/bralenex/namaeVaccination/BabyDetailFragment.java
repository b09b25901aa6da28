/*
 * Shows one baby's profile form and keeps it in shared preferences under keys that end in babyId.
 * onCreateView fills the form from the stored values, loads the saved photo, and sets the action
 * bar title after keeping the earlier one for onDetach. The save menu item writes the form back,
 * stores a new photo as a JPEG file, and pops the back stack once the OK dialog is pressed.
 * onBackPressed compares the form with the stored values and asks before leaving if anything
 * differs. getSelectedSex serves both paths, so an unanswered sex never counts as a change.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 赤ちゃん情報（名前・性別・誕生日・写真）の登録・変更画面。
 * Values are kept in the preferences as babyName{id}, babySex{id} ("0" boy, "1" girl),
 * birthday{id} ("yyyy/MM/dd") and babyImage{id} (a file name in the app's files directory).
 * The argument babyId, the menu_new menu, the date picker, the photo buttons and the photo result
 * (onActivityResult) come from BabyHistoryDetailFragment in its new-record mode.
 */
public class BabyDetailFragment extends BabyHistoryDetailFragment {

    /**
     * The title shown before this screen, put back in onDetach.
     */
    String previousActionBarTitle = "";

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public BabyDetailFragment() {
        // Required empty public constructor
    }

    /**
     * setHasOptionsMenu is what routes the save item to onOptionsItemSelected below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Set true to enable optionsmenu
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.baby_detail, container, false);

        SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        // The view is kept in the inherited imageView field rather than a local, so code outside
        // this method can reach the same view.
        imageView = (ImageView)view.findViewById(R.id.imageView);

        // 保存済みの名前・性別・誕生日を表示
        EditText nameEditText = (EditText)view.findViewById(R.id.nameEditText);
        // An unsaved slot reads the empty default, so a new baby starts with a blank name field.
        nameEditText.setText(pref.getString("babyName" + babyId, ""));

        RadioGroup sexRadioGroup = (RadioGroup)view.findViewById(R.id.sexRadioGroup);
        // A stored value other than "0" or "1", including the empty default, leaves both buttons
        // unchecked.
        if (pref.getString("babySex" + babyId, "").equals("0")) {
            sexRadioGroup.check(R.id.boyRadioButton);
        } else if (pref.getString("babySex" + babyId, "").equals("1")) {
            sexRadioGroup.check(R.id.girlRadioButton);
        }

        TextView dateEditText = (TextView)view.findViewById(R.id.dateEditText);
        // Stored as "yyyy/MM/dd" text; saving and the back check compare this text as it is, not
        // as a date.
        dateEditText.setText(pref.getString("birthday" + babyId, ""));

        // 写真（未設定・ファイルなしの場合はレイアウトのnoimageのまま）
        String imageName = pref.getString("babyImage" + babyId, "");
        // The existence check matters when a name is stored but its file is gone: openFileInput
        // would fail, and the layout's placeholder image stays instead.
        if (imageName.length() != 0 && new File(getActivity().getFilesDir(), imageName).exists()) {
            try {
                FileInputStream fis = getActivity().openFileInput(imageName);
                imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ActionBar設定（元のタイトルはonDetachで戻す）
        ActionBar ab = getActivity().getActionBar();
        // When the current title is null, previousActionBarTitle stays "", so leaving the screen
        // sets an empty title.
        if (ab.getTitle() != null) {
            previousActionBarTitle = ab.getTitle().toString();
        }
        actionBarTitle = "赤ちゃん情報";
        ab.setTitle(actionBarTitle);

        // 日付・写真選択・写真クリアの動作
        setDateAndImageListeners(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This restores the title kept in onCreateView when the fragment leaves its activity.
        getActivity().getActionBar().setTitle(previousActionBarTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; every other item goes to the superclass at the end.
        if (item.getItemId() == R.id.menu_save) {
            EditText nameEditText = (EditText)getView().findViewById(R.id.nameEditText);
            TextView dateEditText = (TextView)getView().findViewById(R.id.dateEditText);
            SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

            // 保存処理
            try {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("babyName" + babyId, nameEditText.getText().toString());
                // With neither button checked this writes back the stored value, so saving without
                // choosing a sex does not erase it.
                editor.putString("babySex" + babyId, getSelectedSex(pref));
                editor.putString("birthday" + babyId, dateEditText.getText().toString());

                // 新しい写真はファイルに保存し、そのファイル名を記録する
                if (!clearImage && image != null) {
                    // The file name depends only on babyId, so a later photo for the same baby
                    // overwrites the earlier file.
                    String fileName = "baby" + babyId + ".jpg";
                    FileOutputStream outImage = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
                    // Quality 80 on the 0 to 100 JPEG scale.
                    image.compress(Bitmap.CompressFormat.JPEG, 80, outImage);
                    outImage.close();
                    editor.putString("babyImage" + babyId, fileName);
                } else if (clearImage) {
                    // An empty name is what the readers treat as "no image".
                    editor.putString("babyImage" + babyId, "");
                }
                // All puts wait in the editor until this commit, so a failure while writing the
                // photo skips the commit. In that case no field is saved and no dialog appears.
                editor.commit();

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog
                        .setTitle("保存完了")
                        .setMessage("保存しました")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            // The screen closes only after OK is pressed, returning to whatever
                            // screen pushed this one.
                            public void onClick(DialogInterface dialog, int which) {
                                // Transaction to be back
                                getFragmentManager().popBackStack();
                            }
                        })
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns true even when saving threw, so the menu event is treated as handled either
            // way.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns "0" when the boy is chosen, "1" when the girl is, and the stored value when neither
     * is.
     */
    private String getSelectedSex(SharedPreferences pref) {
        // Example: boy checked gives "0"; nothing checked with "1" stored gives "1", which equals
        // the stored value in onBackPressed.
        RadioGroup sexRadioGroup = (RadioGroup)getView().findViewById(R.id.sexRadioGroup);
        if (sexRadioGroup.getCheckedRadioButtonId() == R.id.boyRadioButton) {
            return "0";
        } else if (sexRadioGroup.getCheckedRadioButtonId() == R.id.girlRadioButton) {
            return "1";
        }
        return pref.getString("babySex" + babyId, "");
    }

    // 戻る動作時の処理
    @Override
    public boolean onBackPressed() {
        // Returning true means the back press is handled here and the dialog decides whether to
        // leave. Returning false lets the caller do its usual back step.
        boolean needAlert = false;
        SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

        // 保存済みの値と比較
        EditText nameEditText = (EditText)getView().findViewById(R.id.nameEditText);
        TextView dateEditText = (TextView)getView().findViewById(R.id.dateEditText);
        // Example: a new slot stores "" for the name, so typing "花子" sets needAlert.
        if (!nameEditText.getText().toString().equals(pref.getString("babyName" + babyId, ""))) {
            needAlert = true;
        }
        if (!getSelectedSex(pref).equals(pref.getString("babySex" + babyId, ""))) {
            needAlert = true;
        }
        if (!dateEditText.getText().toString().equals(pref.getString("birthday" + babyId, ""))) {
            needAlert = true;
        }
        // A cleared or newly picked photo counts as a change without comparing files, so even
        // repicking the same photo asks first.
        if (clearImage) {
            needAlert = true;
        }
        if (image != null) {
            needAlert = true;
        }

        if (needAlert) {
            AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
            confirmAlert
                    .setTitle("赤ちゃん情報")
                    .setMessage("保存せず前の画面に戻ります。よろしいですか？")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Transaction to be back
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        // Cancel only dismisses the dialog and the form stays open with its edits.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            return true;
        } else {
            return false;
        }
    }
}
