/*
 * Shows a dialog for editing a diary comment and returns the edited text to a target fragment
 * through the arguments bundle. The starting date and comment come from the arguments on first
 * creation and from saved state after recreation. On Save, the normalized comment is written into
 * the arguments under BUNDLE_COMMENT, and the target's onActivityResult is called with RESULT_OK
 * and an empty Intent. The target must therefore read the comment from this fragment's arguments,
 * and a target fragment must be set before showing.
 */
package com.obvolix.caloriecount.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.obvolix.caloriecount.R;

import java.util.Locale;

public class DiaryCommentDF extends DialogFragment implements DialogInterface.OnClickListener{

    public static final String TAG = "diaryCommentDF";
    public static final String BUNDLE_DATE = "date";
    public static final String BUNDLE_COMMENT = "comment";

    String saveButtonText = "";
    String cancelButtonText = "";
    EditText etComment = null;
    String comment = "";
    String date = "";


    /**
     * Arguments start empty; date and comment are read from them under BUNDLE_DATE and
     * BUNDLE_COMMENT, with the field values as defaults.
     */
    public static DiaryCommentDF newInstance(){
        Bundle args = new Bundle();

        DiaryCommentDF fragment = new DiaryCommentDF();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(savedInstanceState != null){
            date = savedInstanceState.getString(BUNDLE_DATE, date);
            comment = savedInstanceState.getString(BUNDLE_COMMENT, comment);
        }else {
            // Values from setDate and setComment are used only when the arguments lack these keys.
            date = getArguments().getString(BUNDLE_DATE, date);
            comment = getArguments().getString(BUNDLE_COMMENT, comment);
        }

        saveButtonText = getResources().getString(R.string.Save);
        cancelButtonText =getResources().getString(R.string.Cancel);

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(getResources().getString(R.string.TitleDiaryCommentDF));
        adb.setPositiveButton(saveButtonText, this); // кнопка Да
        adb.setNegativeButton(cancelButtonText, this); // кнопка Нет
        // используемый макет
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.diary_comment_dialog, null);

        etComment = view.findViewById(R.id.Comment);
        etComment.setText(comment);

        adb.setView(view);

        return adb.create();
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // The result travels in the arguments bundle, because the Intent passed to the
                // target is empty.
                getArguments().putString(BUNDLE_COMMENT, getComment());
                getTargetFragment().
                        onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_DATE, date);
        // Saves the normalized text, so after recreation the field shows the capitalized,
        // re-spaced form.
        outState.putString(BUNDLE_COMMENT, getComment());
    }

    /**
     * For text longer than one character, splits on runs of whitespace and non-word characters,
     * capitalizes the first token and joins the tokens with a trailing space each. For example,
     * "hello, world!" becomes "Hello world ", so punctuation is dropped. If the text starts with a
     * separator, the first token is empty and nothing is capitalized. Text of length 0 or 1 is
     * returned unchanged.
     */
    public String getComment() {
        String comment = etComment.getText().toString();

        if(comment.length()>1){//Перевод первой буквы в заглавную
            String[] splitedNameString = comment.split("[\\s\\W]+"); //разбиваю строку на массив
            if(splitedNameString.length>0 && !splitedNameString[0].isEmpty()){
                splitedNameString[0] = splitedNameString[0].substring(0, 1).
                        toUpperCase(Locale.getDefault())+ splitedNameString[0].substring(1);
            }

            //вывожу результат в комментарий
            comment = "";
            for(int i = 0; i< splitedNameString.length; i++){//прежход по массиву
                comment = comment + splitedNameString[i] + " ";
            }
        }return comment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * onCreateDialog overwrites this field from the arguments or saved state, keeping this value
     * only as the default.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
