package io.flier.imported;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A text field whose hint floats up as a small label above the text once something is typed.
 * From XML it reads android:hint (the label and the hint) and android:inputType.
 */
public class FloatLabel extends FrameLayout
{
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    private final TextView label;

    public FloatLabel(@NonNull Context context)
    {
        this(context, null);
    }

    public FloatLabel(@NonNull Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FloatLabel(@NonNull Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyle, 0);
        CharSequence hint = a.getText(0);
        boolean hasInputType = a.hasValue(1);
        int inputType = a.getInt(1, 0);
        a.recycle();

        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setText(hint);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        editText = new EditText(context);
        // A generated id keeps the fields of several labels apart (callers compare these ids).
        editText.setId(generateViewId());
        editText.setHint(hint);
        if (hasInputType)
        {
            editText.setInputType(inputType);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        addView(editText, lp);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                showLabel(s.length() > 0);
            }
        });
    }

    /**
     * Floats the label in (fading up from the text line) or out; nothing happens if it is already
     * in that state.
     */
    private void showLabel(boolean show)
    {
        if (show == (label.getVisibility() == VISIBLE))
        {
            return;
        }
        if (show)
        {
            label.setVisibility(VISIBLE);
            label.setAlpha(0f);
            label.setTranslationY(label.getHeight());
            label.animate().alpha(1f).translationY(0f).setDuration(200).start();
        }
        else
        {
            label.animate().cancel();
            label.setVisibility(INVISIBLE);
        }
    }

    public EditText getEditText()
    {
        return editText;
    }

    public TextView getLabel()
    {
        return label;
    }
}
