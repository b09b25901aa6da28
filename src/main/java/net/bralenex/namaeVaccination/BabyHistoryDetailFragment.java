/*
 * A form fragment that creates or edits one dated baby record: a date, a memo and an optional
 * photo stored through SqliteData. A babyHistoryId of 0 means a new record; any other value loads
 * that row to fill the form, sets the title and chooses the menu. Photos arrive in
 * onActivityResult from the gallery or camera, are scaled to 240 pixels wide and rotated by their
 * EXIF tag, and are kept in the shared image field. The save item writes that bitmap as a JPEG in
 * the app's private files and then inserts or updates the row. The image, clearImage and mImageUri
 * fields carry state between the listeners, the activity result, saving and onBackPressed.
 */
package net.bralenex.namaeVaccination;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The two ids decide every mode switch in this class, including how the view is filled, which menu
 * is shown, which save path runs and what the back check compares.
 */
public class BabyHistoryDetailFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "babyId";
    private static final String ARG_PARAM2 = "babyHistoryId";

    /**
     * Used when the arguments carry no babyId; it builds the name preference key "babyName" plus
     * id in new mode and is passed to every insert, update and delete.
     */
    int babyId = 1;
    /**
     * Zero selects new-record mode; any other value is the id of an existing row read with
     * getBabyHistory.
     */
    int babyHistoryId = 0;
    /**
     * Kept in a field so that onActivityCreated can apply the title again when the view is
     * rebuilt, for example after rotation.
     */
    String actionBarTitle = "赤ちゃん記録";

    /**
     * Request code for the camera intent; the gallery uses REQUEST_CODE_CHOOSE (1), and
     * onActivityResult branches on these two values.
     */
    private static final int REQUEST_CAPTURE_IMAGE = 100;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Set in onCreateView, so the menu, save and back handlers can only run after the view has
     * been created.
     */
    SqliteData userData;
    /**
     * Target for both loaded and newly picked pictures; the clear button resets it to the noimage
     * drawable.
     */
    ImageView imageView;
    /**
     * The scaled and rotated bitmap from the last pick or capture; it is null until then and after
     * a clear, and save writes it only while clearImage is false.
     */
    Bitmap image;
    /**
     * Set by 写真クリア and reset when a new picture arrives; while set, the record is saved with
     * an empty filename.
     */
    boolean clearImage = false;

    public BabyHistoryDetailFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only keys that are actually present replace the defaults, so a missing babyHistoryId
        // keeps 0 and opens the form in new mode.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_PARAM1)) {
                babyId = getArguments().getInt(ARG_PARAM1);
            }
            if (getArguments().containsKey(ARG_PARAM2)) {
                babyHistoryId = getArguments().getInt(ARG_PARAM2);
            }
        }
    }

    // 回転時の動作：パラメータのみを保存
    @Override
    public void onSaveInstanceState(Bundle outState){
        // Stores both ids under the same keys the arguments use.
        outState.putInt(ARG_PARAM1, babyId);
        outState.putInt(ARG_PARAM2, babyHistoryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Set true to enable optionsmenu
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.baby_history_detail, container, false);

        // The database helper is fetched here and reused by the menu and back handlers.
        userData = SqliteData.getInstance(getActivity(), getResources().getAssets());
        // The preferences file holds each baby's display name under "babyName" plus the baby id.
        SharedPreferences pref = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
        final ActionBar ab = getActivity().getActionBar();
        imageView = (ImageView)view.findViewById(R.id.imageView);

        // レイアウト内のView要素を参照するには、View.findViewById()メソッドをlayoutオブジェクトに続けて実行
        final TextView dateEditText    = (TextView)view.findViewById(R.id.dateEditText);

        // 新規・編集モード判定
        if (babyHistoryId != 0) {
            // タイムラインからの受け取り項目を表示
            Map historyData = userData.getBabyHistory(babyHistoryId);

            // 日付（一発目表示用）
            long longDate = Long.parseLong(historyData.get("history_date").toString());
            // history_date is stored in whole seconds, so it is multiplied by 1000 for Date; 86400
            // seconds becomes 86,400,000 ms. The yyyy/MM/dd pattern matches the one the picker
            // writes and the save step parses.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date();
            date.setTime(longDate * 1000);
            dateEditText.setText(format.format(date));

            // メモと写真
            EditText memoEditText    = (EditText)view.findViewById(R.id.memoEditText);
            // The memo field is filled directly from the row and is later compared with it in
            // onBackPressed.
            memoEditText.setText(historyData.get("memo").toString());

            // A picture is decoded only when the name is non-empty and the file exists in
            // getFilesDir; otherwise the layout's default image stays in place.
            if (historyData.get("image") != null) {
                if (historyData.get("image").toString().length() != 0) {
                    String filePath = getActivity().getFilesDir()+"/"+historyData.get("image").toString();
                    File tempFile = new File(filePath);
                    if (tempFile.exists()) {
                        try {
                            // 保存してあるファイルのパス
                            FileInputStream fis = getActivity().openFileInput(historyData.get("image").toString());
                            // This local variable finds the same view as the imageView field.
                            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
                            imageView.setImageBitmap(BitmapFactory.decodeStream(fis));
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // ActionBar設定
            if (pref.getString("babyName" + historyData.get("baby_id"),"").length() != 0) {
                // In edit mode the name key uses the row's baby_id and not the babyId argument;
                // the title becomes the stored name followed by ちゃん.
                actionBarTitle = pref.getString("babyName" + historyData.get("baby_id"),"")+"ちゃん";
                ab.setTitle(actionBarTitle);
            } else {
                // Without a stored name the generic title is used and also kept for
                // onActivityCreated.
                actionBarTitle = "赤ちゃん記録";
                ab.setTitle("赤ちゃん記録");
            }
        } else {
            // ActionBar設定
            if (pref.getString("babyName" + babyId,"").length() != 0) {
                // In new mode the title is built from the babyId argument.
                actionBarTitle = pref.getString("babyName" + babyId, "") + "ちゃん";
                ab.setTitle(actionBarTitle);
            } else {
                actionBarTitle = "赤ちゃん記録";
                ab.setTitle("赤ちゃん記録");
            }
        }

        // The listeners are attached only after the form has been filled, so the date picker opens
        // at the loaded date.
        setDateAndImageListeners(view);

        return view;
    }

    /**
     * 日付・写真選択・写真クリアの動作を設定する（BabyDetailFragmentと共用）。
     * The picked or captured photo reaches image and imageView through onActivityResult.
     */
    void setDateAndImageListeners(View view) {
        // Looked up here only so the date click listener can be attached to it.
        TextView dateEditText    = (TextView)view.findViewById(R.id.dateEditText);

        // 日付をクリックした時の動作
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The view in onClick is the clicked field, and findViewById also matches the
                    // view itself, so the lookup below returns that same field.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

                    // 現在はToday表示、入力済みならその日付を表示
                    TextView dateEditText    = (TextView)view.findViewById(R.id.dateEditText);
                    Date date = new Date();
                    // An empty field starts the picker at today; otherwise the shown text is
                    // parsed, and a parse error drops into the catch without opening a dialog.
                    if (dateEditText.getText().toString().length() > 0) {
                        date = sdf.parse(dateEditText.getText().toString());
                    }

                    // The listener below captures this calendar, so the picked values overwrite
                    // the starting date in place.
                    final Calendar myCalendar = Calendar.getInstance();
                    myCalendar.setTime(date);

                    DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet( DatePicker view, int year, int month, int dayOfMonth) {
                            // 選択ダイアログ以外のイベントを除外する
                            if (!view.isShown()) {
                                return;
                            }

                            // DatePicker months are 0-based like Calendar.MONTH, so the value is
                            // stored unchanged; March arrives as 2.
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, month);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                            // This writes to the field captured from the enclosing onClick, which
                            // is the same field the user tapped.
                            dateEditText.setText(format.format(myCalendar.getTime()));
                        }
                    };

                    // The dialog opens at the calendar's current year, month and day.
                    DatePickerDialog datePicker = new DatePickerDialog(getActivity(), dateListener,
                            myCalendar.get(Calendar.YEAR),
                            myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)
                    );

                    datePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 写真を選択するをクリックした時の動作
        Button selectImageButton = (Button)view.findViewById(R.id.selectImageButton);
        selectImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ダイアログ用アイテムの準備
                CharSequence[] items = {"カメラを起動", "カメラロール"};

                //アラートダイアログ生成
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("写真を追加");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 starts the camera and any other index opens the gallery.
                        if (which==0){
                            // 画像をキックする（撮影する画像を保存する場所だけ指定）
                            mImageUri = getPhotoUri();

                            // mImageUri is kept in a field because the camera is told to write to
                            // that URI and the result branch reads the file back through it.
                            Intent intentCamera = new Intent();
                            intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            // Starting from the fragment routes the result to this fragment's
                            // onActivityResult.
                            startActivityForResult(intentCamera, REQUEST_CAPTURE_IMAGE);

                        } else {
                            //アルバムを開くアクション
                            Intent intentGallery = new Intent(Intent.ACTION_PICK);
                            intentGallery.setType("image/*");
                            // The gallery result returns the picked item's URI in the intent data.
                            startActivityForResult(intentGallery, REQUEST_CODE_CHOOSE);
                        }
                    }
                });
                // The dialog can be dismissed without choosing an item, in which case nothing is
                // launched.
                builder.show().setCancelable(true);
            }
        });

        // 写真クリアをクリックした時の動作
        Button clearImageButton = (Button)view.findViewById(R.id.clearImageButton);
        clearImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the bitmap and the view are reset here; the stored file and the row change
                // only on save, where clearImage makes the filename empty.
                image = null;
                clearImage = true;
                imageView.setImageResource(R.drawable.noimage);
            }
        });
    }




    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The screen is reported under the class's simple name; any failure is only printed.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.setCurrentScreen(getActivity(), this.getClass().getSimpleName(),this.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 回転に対応
        try {
            // The title is applied again from the field, which onCreateView set before this runs.
            getActivity().getActionBar().setTitle(actionBarTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the host's items do not remain next to the form's items.
        menu.clear();
        if (babyHistoryId != 0) {
            // Existing records get the edit menu, which includes delete; new records get the
            // new-record menu.
            inflater.inflate(R.menu.menu_edit, menu);
        } else {
            inflater.inflate(R.menu.menu_new, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //ツールバーアイテムのIDを取得
        int id = item.getItemId();

        //ID毎に処理を分岐
        if (id==R.id.menu_delete) {
            //削除
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            // Deletion runs only after OK; cancel leaves everything unchanged.
            dialog
                    .setTitle("赤ちゃん記録")
                    .setMessage("削除してもよろしいですか？")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 赤ちゃん記録を削除
                            userData.getBabyHistory(babyHistoryId);
                            // The row is deleted with both ids, and the back stack is popped only
                            // after the user dismisses the completion dialog.
                            userData.deleteBabyHistory(babyId, babyHistoryId);

                            AlertDialog.Builder dialog1 = new AlertDialog.Builder(getActivity());
                            dialog1
                                    .setTitle("削除完了")
                                    .setMessage("削除しました")
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().popBackStack();
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setNegativeButton("キャンセル",null)
                    .show();

            return true;
        } else if(id==R.id.menu_save) {
            // 入力チェック
            TextView dateEditText    = (TextView)getView().findViewById(R.id.dateEditText);
            // Only the date is required; an empty memo is saved as an empty string.
            EditText memoEditText    = (EditText)getView().findViewById(R.id.memoEditText);

            if (dateEditText.getText().length() == 0) {
                AlertDialog.Builder dialog2 = new AlertDialog.Builder(getActivity());
                dialog2
                        .setTitle("お知らせ")
                        .setMessage("日付は必ず入力してください")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();

                // Returning true consumes the item, so nothing is saved until a date is entered.
                return true;
            }

            // DB保存処理
            try {
                // 新規・編集モード判定
                if (babyHistoryId != 0) {
                    // タイムラインからの受け取り項目を表示
                    Map historyData = userData.getBabyHistory(babyHistoryId);

                    // 日付
                    long longDate = 0;
                    // Parsing yields local midnight, stored as whole seconds; a Date of 86,400,000
                    // ms becomes 86400.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = format.parse(dateEditText.getText().toString());
                    longDate = date.getTime() / 1000;

                    // The name starts from the stored filename, so an edit without a new photo
                    // keeps the old picture.
                    String fileName = "";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    fileName = historyData.get("image").toString();

                    if (!clearImage && image != null) {
                        // The new name is the current time to the second plus .jpg, such as
                        // yyyyMMddHHmmss.jpg, and the file named by the old row is not touched
                        // here.
                        fileName = sdf.format(new Date()) + ".jpg";
                        //to delete
                        File tempFile = new File(getActivity().getFilesDir(),fileName);
                        // Any file that already has the new name is removed before the write.
                        if (tempFile.exists()) {
                            try {
                                getActivity().deleteFile(fileName);
                            } catch (Exception e) {}
                        }
                        // The JPEG at quality 80 goes to the private files directory that
                        // onCreateView reads from.
                        FileOutputStream outImage = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
                        image.compress(Bitmap.CompressFormat.JPEG, 80, outImage);
                        outImage.close();
                    } else if (clearImage) {
                        // An empty name is what onCreateView treats as no picture.
                        fileName = "";
                    }

                    // 赤ちゃん記録を変更
                    userData.updateBabyHistory(babyId, babyHistoryId, fileName, memoEditText.getText().toString(), longDate);
                    // The update has already run at this point; OK in the dialog returns to the
                    // previous screen.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog
                            .setTitle("保存完了")
                            .setMessage("保存しました")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Transaction to be back
                                    getFragmentManager().popBackStack();
                                }
                            })
                            .show();

                } else {
                    // 新規IDの採番用に最大IDを取得
                    int historyIndex = userData.getMaxBabyHistoryId();

                    // 日付
                    long longDate = 0;
                    // The new record's id is one past getMaxBabyHistoryId; a current maximum of 7
                    // inserts id 8.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                    Date date = format.parse(dateEditText.getText().toString());
                    longDate = date.getTime() / 1000;

                    String fileName = "";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    // 新規写真用ファイル名
                    if (!clearImage && image != null) {
                        // New records keep an empty filename unless a picture was picked or
                        // captured and not cleared.
                        fileName = sdf.format(new Date()) + ".jpg";

                        FileOutputStream outImage = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
                        image.compress(Bitmap.CompressFormat.JPEG, 80, outImage);
                        outImage.close();
                    }

                    // 赤ちゃん記録を登録
                    userData.insertBabyHistory(babyId, historyIndex + 1, fileName, memoEditText.getText().toString(), longDate);
                    // The dialog appears only after the insert; OK returns to the previous screen.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog
                            .setTitle("保存完了")
                            .setMessage("保存しました")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Transaction to be back
                                    getFragmentManager().popBackStack();
                                }
                            })
                            .show();
                }
            } catch (Exception e) {
                // Any exception before the database call skips the call, shows no dialog and
                // leaves the form open.
                e.printStackTrace();
            }

            // Save always consumes the item, whether or not the write succeeded.
            return true;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // for attach
    private static final int REQUEST_CODE_CHOOSE = 1;
    /**
     * Set just before the camera is launched and read when its result arrives.
     */
    Uri mImageUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final FragmentActivity activity = getActivity();

        // Canceled or failed results change nothing: image, the view and clearImage stay as they
        // were.
        if (resultCode == FragmentActivity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE) {
                try {
                    // 選択した画像を取得
                    ContentResolver contentResolver = activity.getContentResolver();
                    // The picked content is decoded straight from its URI, so this works even when
                    // no file path is found.
                    InputStream in = activity.getContentResolver().openInputStream(data.getData());
                    image = BitmapFactory.decodeStream(in);
                    in.close();

                    // The file path in the DATA column is needed because ExifInterface here is
                    // built from a path, not a stream.
                    // Without a cursor or a path the picture is used unrotated.
                    Cursor cursor = contentResolver.query(data.getData(), new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                    String path = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            path = cursor.getString(0);
                        }
                        cursor.close();
                    }
                    // Without a path the orientation stays undefined and the switch below maps it
                    // to 0 degrees.
                    int attribute = ExifInterface.ORIENTATION_UNDEFINED;
                    if (path != null) {
                        attribute = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    }
                    int rotationInfo;
                    // Only the three plain rotation tags turn the picture; mirrored and transposed
                    // tags fall to 0 degrees.
                    switch (attribute) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotationInfo = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotationInfo = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotationInfo = 270;
                            break;
                        default:
                            rotationInfo = 0;
                            break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationInfo);

                    // 画像を縮小
                    int width = 240;
                    // The width is fixed at 240 and the height keeps the aspect ratio by integer
                    // division; a 4000x3000 bitmap becomes 240x180.
                    int height = image.getHeight() * width / image.getWidth();

                    // 縮小した画像を取得
                    image = Bitmap.createScaledBitmap(image, width, height, false);
                    // Rotation follows scaling, so with a 90-degree tag that 240x180 bitmap ends
                    // up 180x240.
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    imageView.setImageBitmap(image);
                    // A new picture cancels an earlier clear, so save writes this bitmap.
                    clearImage = false;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CAPTURE_IMAGE) {
                try {
                    // The camera wrote to the MediaStore entry from getPhotoUri, and getPath
                    // returns that entry's DATA path for the EXIF read.
                    ExifInterface exif = new ExifInterface(getPath(getActivity(), mImageUri));
                    int attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    int rotationInfo;
                    switch (attribute) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotationInfo = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotationInfo = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotationInfo = 270;
                            break;
                        default:
                            rotationInfo = 0;
                            break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotationInfo);

                    // 画像を縮小
                    image = BitmapFactory.decodeFile(getPath(getActivity(), mImageUri));
                    int width = 240;
                    int height = image.getHeight() * width / image.getWidth();

                    // 縮小した画像を取得
                    image = Bitmap.createScaledBitmap(image, width, height, false);
                    image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    imageView.setImageBitmap(image);
                    clearImage = false;
                } catch (Exception e) {
                    // Any failure in reading, scaling or rotating is only printed.
                    e.printStackTrace();
                }

                // This runs even after a failure, so the view shows whatever image holds then.
                imageView.setImageBitmap(image);
            }
        }
    }

    /**
     * Returns the directory path to save the image.
     *
     * @return The path to save the image.
     */
    private String getDirPath() {
        // When external storage or the folder cannot be written, the result stays empty and
        // getPhotoUri's path becomes "/" plus the file name.
        String dirPath = "";
        File imageDir = null;
        // The namaeVaccination folder is created under the external storage root when that root is
        // writable.
        File extStorageDir = Environment.getExternalStorageDirectory();
        if (extStorageDir.canWrite()) {
            imageDir = new File(extStorageDir.getPath() + "/namaeVaccination");
        }

        if (imageDir != null) {
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if(imageDir.canWrite()) {
                dirPath = imageDir.getPath();
            }
        }

        return dirPath;
    }

    private Uri getPhotoUri() {
        // Storeing the captured image by user
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        String photoFileName = "";
        // The photo name is the capture time in yyyyMMdd_HHmmss form, and the same text is used as
        // the title and display name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");

        photoFileName = format.format(today);

        String dirPath = getDirPath();
        String fileName = dirPath + "/" + photoFileName + ".jpg";
        File saveFile = new File(fileName);
        ContentValues values = new ContentValues();

        String title = photoFileName;
        String name = photoFileName + ".jpg";

        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The DATA column records the planned file path, which getPath reads back after the
        // capture.
        values.put(MediaStore.Images.Media.DATA, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);

        // The size is added only when a file with that name already exists.
        if(saveFile.exists()){
            values.put(MediaStore.Images.Media.SIZE, saveFile.length());
        }

        // The content URI returned by this insert becomes the camera's EXTRA_OUTPUT.
        return getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // 戻る動作時の処理
    public boolean onBackPressed() {
        // input checkを実施
        boolean needAlert = false;
        // 入力チェック
        TextView dateEditText    = (TextView)getView().findViewById(R.id.dateEditText);
        EditText memoEditText    = (EditText)getView().findViewById(R.id.memoEditText);
        // Edit mode compares each field with the stored row; the method returns true when a
        // confirmation dialog was shown and false when nothing changed.
        if (babyHistoryId != 0) {
            // タイムラインからの受け取り項目を表示
            Map historyData = userData.getBabyHistory(babyHistoryId);

            // 日付
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            // The stored seconds are formatted with the same pattern as the field, so an unchanged
            // date compares equal as text.
            if (dateEditText.getText().length() != 0) {
                long longDate = Long.parseLong(historyData.get("history_date").toString());
                Date date = new Date();
                date.setTime(longDate * 1000);
                String strDate = format.format(date);
                if (!dateEditText.getText().toString().equals(strDate)) {
                    needAlert = true;
                }
            } else {
                // An emptied date field counts as a change unless the stored date is 0.
                if (Long.parseLong(historyData.get("history_date").toString()) != 0) {
                    needAlert = true;
                }
            }

            // メモと写真
            if (!memoEditText.getText().toString().equals(historyData.get("memo"))) {
                // The memo is compared with the row's memo value as stored.
                needAlert = true;
            }
            // A pending clear always counts as a change.
            if (clearImage) {
                needAlert = true;
            }
            // Any picked or captured picture counts as a change, even if it is the same image.
            if (image != null) {
                needAlert = true;
            }
        } else {
            // In new mode, any text in either field triggers the confirmation.
            if (memoEditText.getText().length() != 0 || dateEditText.getText().length() != 0) {
                needAlert = true;
            }
        }

        if (needAlert) {
            AlertDialog.Builder confirmAlert = new AlertDialog.Builder(getActivity());
            confirmAlert
                    .setTitle("赤ちゃん記録")
                    .setMessage("保存せず前の画面に戻ります。よろしいですか？")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        // OK leaves without saving; cancel keeps the form and its pending changes.
                        public void onClick(DialogInterface dialog, int which) {
                            // Transaction to be back
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            // True means the dialog now decides whether to go back.
            return true;
        } else {
            // False means no unsaved input was found.
            return false;
        }
    }

    /**
     * Returns the DATA column of the first row for the URI; here it is used for the camera URI
     * created by getPhotoUri.
     */
    public static String getPath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                null, null);
        cursor.moveToFirst();
        String s = cursor.getString(0);
        cursor.close();
        return s;
    }

    /**
     * Callback type that receives a Uri; the field of this type is cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
