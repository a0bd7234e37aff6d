/*
 * Shows a dialog with its own numeric keypad for entering a step count and the calories it burned,
 * then hands both back to the target fragment. The stepInput flag decides which of the two fields
 * the digit keys feed, and tapping a field's layout flips the flag while cross-fading the two
 * highlighted layouts. Until the user types calories, or clears them in calorie mode, each step
 * edit recomputes calories as steps times a per-step rate read from default shared preferences. On
 * save the typed strings are parsed, the rate is relearned from the saved pair and written back to
 * preferences, and the values go to the target fragment through onActivityResult. onCreateDialog
 * must run first, because it builds the views, the formatter and stepSport that every click
 * handler uses.
 */
package com.obvolix.caloriecount.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvolix.caloriecount.R;
import com.obvolix.caloriecount.object.StepSport;
import com.obvolix.caloriecount.view.ColoredImageButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Receives clicks from the save and cancel buttons and from the twelve keypad keys; the two field
 * layouts get their own anonymous listeners instead.
 */
public class StepDF extends DialogFragment implements View.OnClickListener{

    public static final String TAG = "step.dialog.fragment";
    /**
     * These keys are shared by the arguments bundle and the result intent; the SQL date is never
     * read here, only copied from the arguments into the result on save.
     */
    public static final String BUNDLE_ID = "bundle.id";
    public static final String BUNDLE_STEPS = "bundle.steps";
    public static final String BUNDLE_CALORIE = "bundle.calorie";
    public static final String BUNDLE_SQL_DATE = "bundle.sql.date";
    public static final String BUNDLE_MODE = "mode";
    public static final int MODE_CREATE = 0;
    public static final int MODE_EDIT = 1;
    /**
     * Preference key under which saveCaloriePerStep stores the learned rate and from which
     * onCreateDialog reads it back.
     */
    public static final String PREF_CALORIE_PER_STEP = "calorie.per.step";

    /**
     * Built from the arguments in onCreateDialog and refilled from the typed strings on save; its
     * id passes through unchanged.
     */
    private StepSport stepSport;

    private String[] splitedSearchString;
    private DecimalFormat dec1;
    private DecimalFormatSymbols decSymbol;

    private String regularExpression = "[\\s]+";

    private int mode = MODE_CREATE;

    /**
     * Dialog root view, kept so onClick can pass it to the set and add helpers that look up the
     * value TextViews.
     */
    private View v = null;

    private int weight = 100;
    private int interfaceColor = 0;
    /**
     * Interface color blended toward white_blind; set by getInterfaceColor.
     */
    private int lightInerfaceColor = 0;

    private boolean barcodeJustCaptured = false;
    /**
     * The text typed into each field, kept as strings so partial input such as "12." survives
     * between key presses; parsed only on save.
     */
    private String steps = "";
    private String expense = "";

    private int defaultButtonColor = 0;
    private int pressedButtonColor = 0;

    private View expenseLayout = null;
    private View stepLayout = null;

    private boolean stepInput = true; // первый раз идет ввод числа шагов

    /**
     * False until a first non-zero digit replaces the prefilled step value, after which digits are
     * appended; switching to calorie mode sets it back to false.
     */
    private boolean stepInputStarted = false;
    /**
     * Same role for the calorie field; cleared when switching back to steps and by reset in
     * calorie mode.
     */
    private boolean expenseInputStarted = false;

    /**
     * Fallback rate, replaced in onCreateDialog by the stored preference when one exists; at this
     * rate 1000 steps give 21.0 calories.
     */
    private float caloriePerStep = 0.021f;

    private boolean userCalorie = false; // пользователь ввел затраченные калории руками

    /**
     * The id, steps, calorie and SQL date keys are not put here, so onCreateDialog falls back to 0
     * for the first three and getString returns null for the missing date.
     */
    public static StepDF newInstance() {
        StepDF dialogFragment = new StepDF();
        Bundle bundle = new Bundle();
        // store mode - creating or editing
        bundle.putInt(BUNDLE_MODE, MODE_CREATE);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Reads the saved interface color, defaulting to background_green3, then mixes it with
     * white_blind in proportion to white_blind's alpha to get the lighter variant.
     */
    private void getInterfaceColor(SharedPreferences prefs) {
        interfaceColor = prefs.getInt("interface.color", ContextCompat.getColor(getContext(), R.color.background_green3));
        int oldInterfaceColorRed = Color.red(interfaceColor);
        int oldInterfaceColorGreen = Color.green(interfaceColor);
        int oldInterfaceColorBlue = Color.blue(interfaceColor);

        // The alpha is turned into a whole percent first, so it truncates: an alpha of 128 gives
        // 128 * 100 / 255 = 50, so mul is 0.5 rather than about 0.502.
        int whiteAlpha = Color.alpha(ContextCompat.getColor(getContext(), R.color.white_blind)) * 100 / 255;
        float mul = (float) whiteAlpha / 100.0f;

        int whiteBlindRed = Color.red(ContextCompat.getColor(getContext(), R.color.white_blind));
        int whiteBlindGreen = Color.green(ContextCompat.getColor(getContext(), R.color.white_blind));
        int whiteBlindBlue = Color.blue(ContextCompat.getColor(getContext(), R.color.white_blind));

        // Linear blend per channel: with mul 0.5, a red of 200 mixed with 255 gives 200 * 0.5 +
        // 255 * 0.5 = 227.5, cast down to 227.
        int colorRed = (int) ((float) oldInterfaceColorRed * (1.0f - mul) + ((float) whiteBlindRed * mul));
        int colorGreen = (int) ((float) oldInterfaceColorGreen * (1.0f - mul) + ((float) whiteBlindGreen * mul));
        int colorBlue = (int) ((float) oldInterfaceColorBlue * (1.0f - mul) + ((float) whiteBlindBlue * mul));
        lightInerfaceColor = Color.rgb(colorRed, colorGreen, colorBlue);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Colors and the rate must be loaded before the views below are tinted and before any step
        // key triggers a calorie calculation.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        getInterfaceColor(prefs);
        caloriePerStep = prefs.getFloat(PREF_CALORIE_PER_STEP, caloriePerStep);

        // Fixes '.' as the decimal separator whatever the locale, so formatted calories use the
        // same character that the point key types and parseCalorie's pattern accepts.
        decSymbol = new DecimalFormatSymbols();
        decSymbol.setDecimalSeparator('.');
        dec1 = new DecimalFormat("0.0", decSymbol);
        stepSport = new StepSport();

        // Missing argument keys fall back to 0, so a plain newInstance dialog opens with 0 steps
        // and 0.0 calories.
        stepSport.setId(getArguments().getInt(BUNDLE_ID, 0));
        stepSport.setSteps(getArguments().getInt(BUNDLE_STEPS, 0));
        stepSport.setCalorie(getArguments().getFloat(BUNDLE_CALORIE, 0.0f));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        v = inflater.inflate(R.layout.step_dialog, null);
        builder.setView(v);

        defaultButtonColor = ContextCompat.getColor(getContext(), R.color.almost_white);
        pressedButtonColor = ContextCompat.getColor(getContext(), R.color.grey_icon_background_pressed);

        View scView = v.findViewById(R.id.scrollContainer);
        scView.setBackgroundColor(defaultButtonColor);

        ColoredImageButton cancelButton = (ColoredImageButton) v.findViewById(R.id.cancel);
        float alpha = 0.4f;
        cancelButton.setButtonColors(defaultButtonColor, pressedButtonColor, alpha);
        cancelButton.setImageColor(interfaceColor);
        cancelButton.setOnClickListener(this);

        ColoredImageButton saveButton = (ColoredImageButton) v.findViewById(R.id.save);
        saveButton.setButtonColors(defaultButtonColor, pressedButtonColor, alpha);
        saveButton.setImageColor(interfaceColor);
        saveButton.setOnClickListener(this);

        View line = v.findViewById(R.id.paddingLine);
        line.setBackgroundColor(interfaceColor);

        // Seeds the typed strings from the arguments, e.g. calorie 21.0 becomes "21.0" and steps 0
        // become "0"; since both started flags are false, the first non-zero key replaces these
        // values rather than appending to them.
        expense = dec1.format(stepSport.getCalorie());
        steps = Integer.toString(stepSport.getSteps());
        setExpenseValue(v, expense);
        setStepValue(v, steps);

        // These setups tint with interfaceColor and defaultButtonColor, so they must come after
        // both are assigned above.
        setExpenseLayout(v);
        setStepLayout(v);
        setKeyboardButtons(v);

        // The point key starts hidden because steps are the active field and take whole numbers
        // only.
        tvPoint = (TextView) v.findViewById(R.id.point);
        tvPoint.setVisibility(View.INVISIBLE);

        return builder.create();
    }

    @Override
    public void onClick(View view) {

        // Digit keys go to whichever field stepInput selects; save, cancel, point and reset are
        // handled separately.
        switch (view.getId()) {
            case R.id.save:
                // Parsing happens only here; strings that fail the digit patterns become 0.
                stepSport.setSteps(parseSteps(steps));
                stepSport.setCalorie(parseCalorie(expense));
                // Nothing is returned or dismissed unless stepSport reports it is not empty;
                // otherwise a toast asks for a step value and the dialog stays open.
                if (!stepSport.isEmpty()) {
                    // The rate is relearned before returning, so the next dialog's automatic
                    // calories follow this saved pair.
                    saveCaloriePerStep(stepSport.getSteps(), stepSport.getCalorie());
                    Intent intent = new Intent();
                    intent.putExtra(BUNDLE_STEPS, stepSport.getSteps());
                    intent.putExtra(BUNDLE_CALORIE, stepSport.getCalorie());
                    intent.putExtra(BUNDLE_SQL_DATE, getArguments().getString(BUNDLE_SQL_DATE));
                    intent.putExtra(BUNDLE_ID, stepSport.getId());
                    // Expects the caller to have set a target fragment and request code; the
                    // result goes straight to its onActivityResult.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    dismiss();
                }
                else {
                    String warning = getString(R.string.toastStepValueRequired);
                    Toast.makeText(getContext(), warning, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cancel:
                dismiss();
                break;

            // Each digit case repeats the same routing: feed the step field while stepInput is
            // true, otherwise the calorie field.
            case R.id.zero:
                if (stepInput)
                    addStepValue(v, "0");
                else
                    addExpenseValue(v, "0");
                break;

            case R.id.one:
                if (stepInput)
                    addStepValue(v, "1");
                else
                    addExpenseValue(v, "1");
                break;

            case R.id.two:
                if (stepInput)
                    addStepValue(v, "2");
                else
                    addExpenseValue(v, "2");
                break;

            case R.id.three:
                if (stepInput)
                    addStepValue(v, "3");
                else
                    addExpenseValue(v, "3");
                break;

            case R.id.four:
                if (stepInput)
                    addStepValue(v, "4");
                else
                    addExpenseValue(v, "4");
                break;

            case R.id.five:
                if (stepInput)
                    addStepValue(v, "5");
                else
                    addExpenseValue(v, "5");
                break;

            case R.id.six:
                if (stepInput)
                    addStepValue(v, "6");
                else
                    addExpenseValue(v, "6");
                break;

            case R.id.seven:
                if (stepInput)
                    addStepValue(v, "7");
                else
                    addExpenseValue(v, "7");
                break;

            case R.id.eight:
                if (stepInput)
                    addStepValue(v, "8");
                else
                    addExpenseValue(v, "8");
                break;

            case R.id.nine:
                if (stepInput)
                    addStepValue(v, "9");
                else
                    addExpenseValue(v, "9");
                break;

            // Ignored in step mode, where the key is also hidden.
            case R.id.point:
                if (!stepInput)
                    addExpenseValue(v, ".");
                break;

            // In step mode the steps are cleared, and calories too unless the user typed them.
            case R.id.reset:
                if (stepInput) {
                    steps = "";
                    setStepValue(v, steps);
                    if (!userCalorie) {
                        expense = "";
                        setExpenseValue(v, expense);
                    }
                }
                else {
                    expense = "";
                    setExpenseValue(v, expense);
                    expenseInputStarted = false;
                    // Clearing calories by hand counts as user input, so later step edits no
                    // longer overwrite the field with computed values.
                    userCalorie = true;
                }
                break;
        }
    }

    private void setExpenseLayout(View view) {
        expenseLayout = view.findViewById(R.id.expenseLayout);
        // Switches to calorie mode only when steps are active; tapping the already active field
        // does nothing.
        expenseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (stepInput) {

                    View viewExpenseTop = expenseLayout.findViewById(R.id.expenseLayoutActive);
                    View viewStepTop = stepLayout.findViewById(R.id.stepLayoutActive);

                    // Fades the calorie highlight in and the step highlight out over 300 ms; each
                    // animator is started on its own and again through the set.
                    ObjectAnimator expAnimator = ObjectAnimator.ofFloat(viewExpenseTop, View.ALPHA, 0f, 1f);
                    expAnimator.setDuration(300);
                    expAnimator.start();
                    ObjectAnimator stepAnimator = ObjectAnimator.ofFloat(viewStepTop, View.ALPHA, 1f, 0f);
                    stepAnimator.setDuration(300);
                    stepAnimator.start();

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(expAnimator, stepAnimator);
                    animatorSet.start();

                    // Resetting stepInputStarted means that on return to steps the first non-zero
                    // digit replaces the current count instead of extending it.
                    stepInput = false;
                    stepInputStarted = false;
                    tvPoint.setVisibility(View.VISIBLE);
                }

            }
        });

        ((TextView) expenseLayout.findViewById(R.id.expenseValueActive)).setTextColor(interfaceColor);
        ((TextView) expenseLayout.findViewById(R.id.expenseHintActive)).setTextColor(interfaceColor);
        ((TextView) expenseLayout.findViewById(R.id.expenseHintInactive)).setTextColor(defaultButtonColor);
        ((TextView) expenseLayout.findViewById(R.id.expenseValueInactive)).setTextColor(defaultButtonColor);

        // The calorie highlight starts fully transparent because steps are the active field when
        // the dialog opens.
        View viewExpenseActive = expenseLayout.findViewById(R.id.expenseLayoutActive);
        viewExpenseActive.setBackgroundColor(defaultButtonColor);
        viewExpenseActive.setAlpha(0f);
        expenseLayout.findViewById(R.id.expenseLayoutInactive).setBackgroundColor(interfaceColor);
    }

    private void setStepLayout(View view) {
        stepLayout = view.findViewById(R.id.stepLayout);
        stepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the calorie layout listener: fades the step highlight back in, resets
                // the calorie started flag and hides the point key.
                if (!stepInput) {

                    View viewExpenseTop = expenseLayout.findViewById(R.id.expenseLayoutActive);
                    View viewStepTop = stepLayout.findViewById(R.id.stepLayoutActive);

                    ObjectAnimator expAnimator = ObjectAnimator.ofFloat(viewExpenseTop, View.ALPHA, 1f, 0f);
                    expAnimator.setDuration(300);
                    expAnimator.start();
                    ObjectAnimator stepAnimator = ObjectAnimator.ofFloat(viewStepTop, View.ALPHA, 0f, 1f);
                    stepAnimator.setDuration(300);
                    stepAnimator.start();

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(expAnimator, stepAnimator);
                    animatorSet.start();

                    stepInput = true;
                    expenseInputStarted = false;
                    tvPoint.setVisibility(View.INVISIBLE);
                }
            }
        });

        ((TextView) stepLayout.findViewById(R.id.stepValueActive)).setTextColor(interfaceColor);
        ((TextView) stepLayout.findViewById(R.id.stepHintActive)).setTextColor(interfaceColor);
        ((TextView) stepLayout.findViewById(R.id.stepHintInactive)).setTextColor(defaultButtonColor);
        ((TextView) stepLayout.findViewById(R.id.stepValueInactive)).setTextColor(defaultButtonColor);
        stepLayout.findViewById(R.id.stepLayoutActive).setBackgroundColor(defaultButtonColor);
        stepLayout.findViewById(R.id.stepLayoutInactive).setBackgroundColor(interfaceColor);
    }

    /**
     * An empty string shows as "0"; any other value is shown as given in both the active and
     * inactive TextViews.
     */
    private void setStepValue(View view, String value) {
        TextView tvTop = (TextView) view.findViewById(R.id.stepValueActive);
        TextView tvBottom = (TextView) view.findViewById(R.id.stepValueInactive);
        if (value.isEmpty()) {
            tvTop.setText("0");
            tvBottom.setText("0");
        } else {
            if (value.equals("0")) {
                tvTop.setText(value);
                tvBottom.setText(value);
            }
            else {
                tvTop.setText(value);
                tvBottom.setText(value);
            }
        }
    }

    /**
     * Applies one step digit through three cases; digits are appended only after input has started
     * and only while the count is under 5 digits, so it tops out at 99999.
     */
    private void addStepValue(View view, String value) {
        TextView tvTop = (TextView) view.findViewById(R.id.stepValueActive);
        TextView tvBottom = (TextView) view.findViewById(R.id.stepValueInactive);

        // A zero on an empty count keeps it empty and shows "0", so leading zeros never enter the
        // string.
        if (value.equals("0") && steps.isEmpty()) {
            steps = "";
            tvTop.setText("0");
            tvBottom.setText("0");
            if (!userCalorie) {
                float mExpense = calculateExpenseCalorie();
                expense = dec1.format(mExpense);
                setExpenseValue(view, expense);
            }
        }
        else if (!value.equals("0") && !stepInputStarted) {
            // First non-zero digit replaces whatever was there, including a prefilled count: with
            // "1234" loaded, pressing 5 gives "5", not "12345".
            steps = value;
            tvTop.setText(steps);
            tvBottom.setText(steps);
            stepInputStarted = true;
            if (!userCalorie) {
                float mExpense = calculateExpenseCalorie();
                expense = dec1.format(mExpense);
                setExpenseValue(view, expense);
            }
        }
        else if (stepInputStarted && steps.length() < 5) {
            // Appends while under five characters: "12" plus "3" gives "123", and with the
            // fallback rate automatic calories become 123 * 0.021 = 2.583, shown as "2.6".
            steps = steps + value;
            tvTop.setText(steps);
            tvBottom.setText(steps);
            if (!userCalorie) {
                float mExpense = calculateExpenseCalorie();
                expense = dec1.format(mExpense);
                setExpenseValue(view, expense);
            }
        }
    }

    /**
     * An empty string shows as "0", while the exact string "0" shows blank text; anything else is
     * shown as given.
     */
    private void setExpenseValue(View view, String value) {
        TextView tvTop = (TextView) view.findViewById(R.id.expenseValueActive);
        TextView tvBottom = (TextView) view.findViewById(R.id.expenseValueInactive);
        if (value.isEmpty()) {
            tvTop.setText("0");
            tvBottom.setText("0");
        }
        else {
            if (value.equals("0")) {
                tvTop.setText("");
                tvBottom.setText("");
            }
            else {
                tvTop.setText(value);
                tvBottom.setText(value);
            }
        }
    }

    /**
     * Builds a calorie string of up to four integer digits and one decimal digit: pressing 1, 2,
     * point, 5 gives "1" then "12" then "12." then "12.5", and any further key is ignored.
     */
    private void addExpenseValue(View view, String value) {
        TextView tvTop = (TextView) view.findViewById(R.id.expenseValueActive);
        TextView tvBottom = (TextView) view.findViewById(R.id.expenseValueInactive);

        // A zero on an empty string keeps it empty, so the value must begin with a non-zero digit.
        if (value.equals("0") && expense.isEmpty()) {
            expense = "";
            tvTop.setText("0");
            tvBottom.setText("0");
        }
        else if (!value.equals("0") && !expenseInputStarted && !value.equals(".")) {
            // First non-zero digit replaces the shown value and marks the calories as
            // user-entered, which stops the automatic recalculation from step edits.
            expense = value;
            tvTop.setText(expense);
            tvBottom.setText(expense);
            expenseInputStarted = true;
            userCalorie = true;
        }
        else if (value.equals(".") && expenseInputStarted && !expense.contains(".")) {
            // A single point is allowed, and only after a digit has been entered.
            expense = expense + value;
            tvTop.setText(expense);
            tvBottom.setText(expense);
        }
        else if (expenseInputStarted && expense.length() < 4 && !expense.contains(".")) {
            // Integer digits are appended only while the string has fewer than four characters and
            // no point, capping the whole part at 9999.
            expense = expense + value;
            tvTop.setText(expense);
            tvBottom.setText(expense);
        }
        else if (expenseInputStarted && expense.length() < 6 && expense.endsWith(".") && !value.equals(".")) {
            // Exactly one digit may follow the point: the string must end with it, so "1234." can
            // become "1234.5" and nothing more.
            expense = expense + value;
            tvTop.setText(expense);
            tvBottom.setText(expense);
        }
    }

    /**
     * Each key has its own view id, which is how onClick tells them apart.
     */
    private void setKeyboardButtons(View view) {
        ((TextView) view.findViewById(R.id.zero)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.one)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.two)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.three)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.four)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.five)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.six)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.seven)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.eight)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.nine)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.reset)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.point)).setOnClickListener(this);
    }

    // считаем расход калорий по числу шагов
    private float calculateExpenseCalorie() {
        float value = 0f;
        // The digit-only check keeps Integer.valueOf from throwing; with at most five digits the
        // value always fits an int.
        if (!steps.isEmpty() && steps.matches("[0-9]+")) {
            value = (float) Integer.valueOf(steps) * caloriePerStep;
        }
        return value;
    }

    // запоминаем отношения шагов к калориям для последующих расчетов
    private void saveCaloriePerStep(int mSteps, float mCalorie) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Only a positive pair updates the rate, e.g. 5000 steps with 100 calories gives 0.02; a
        // zero in either leaves the rate and preference untouched.
        if (mSteps > 0 && mCalorie > 0.0f) {
            caloriePerStep = mCalorie / (float) mSteps;
            SharedPreferences.Editor ed = prefs.edit();
            ed.putFloat(PREF_CALORIE_PER_STEP, caloriePerStep);
            // apply writes asynchronously, so the dismiss that follows does not wait on storage.
            ed.apply();
        }
    }

    private int parseSteps(String value) {
        int mSteps = 0;
        // Empty or non-digit text yields 0 steps rather than an exception.
        if (!value.isEmpty() && value.matches("[0-9]+")) {
            mSteps = Integer.valueOf(value);
        }
        return mSteps;
    }

    private float parseCalorie(String value) {
        float mCalorie = 0.0f;
        // The pattern admits digits and points only; the keypad allows at most one point, and a
        // trailing point such as "12." still parses as 12.0.
        if (!value.isEmpty() && value.matches("[0-9.]+")) {
            mCalorie = Float.valueOf(value);
        }
        return mCalorie;
    }

    /**
     * The point key, visible only while the calorie field is active.
     */
    private TextView tvPoint;

}
