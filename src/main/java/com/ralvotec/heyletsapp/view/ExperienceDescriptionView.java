/*
 * Wraps a description text field with a counter of remaining characters and a progress bar that
 * both follow every edit. init inflates the layout, binds the views, sets fonts and a starting
 * counter of 200, then attaches a text watcher and fills the bar. The watcher trims text beyond
 * 200 characters; otherwise it passes the length to the drawable switch, the counter and the bar.
 * Below 50 characters the bar is orange and shrinks as text grows; from 50 on it is green and
 * grows.
 */
package com.ralvotec.heyletsapp.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.FontMan;

public class ExperienceDescriptionView extends RelativeLayout {

    /**
     * The bar's range is MAX_PROGRESS + MIN_PROGRESS = 165, and MIN_PROGRESS is added to every
     * value, so for lengths up to 200 the bar never drops below 15.
     */
    public static final int MAX_PROGRESS = 150;
    public static final int MIN_PROGRESS = 15;
    public static final int MAX_DESCRIPTION_LENGTH = 200;
    public static final int OK_DESCRIPTION_LENGTH = 50;
    public static final int ORANGE_MULTIPLIER = 3;

    @InjectView(R.id.txt_experience_description)
    EditText description;
    @InjectView(R.id.txt_experience_description_counter)
    TextView counter;
    @InjectView(R.id.pb_experience_description)
    ProgressBar progressBar;
    
    private Context context;

    public ExperienceDescriptionView(Context context) {
        super(context);
        init(context);
    }

    public ExperienceDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExperienceDescriptionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
	public String getText(){
		return description.getText().toString();
	}

	/**
	 * Goes through the text watcher, so the counter and bar follow the new text, and text over 200
	 * characters is trimmed.
	 */
	public void setText(String text){
		description.setText(text);
	}
 
	private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_experience_description, this);
        ButterKnife.inject(this);
        FontMan.setRegular(description);
        FontMan.setLightItalic(counter);

        counter.setText("" + MAX_DESCRIPTION_LENGTH);

        description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > MAX_DESCRIPTION_LENGTH) {
                    // Drops the characters over the limit from the end of the inserted text, so the
                    // text after it stays and the cursor stays after what was kept; setting the
                    // text re-enters this method once, with a text that fits.
                    int end = start + count - (s.length() - MAX_DESCRIPTION_LENGTH);
                    // For example, 190 characters plus a paste of 20 at position 100 gives length
                    // 210, so end = 100 + 20 - 10 = 110 and the last ten pasted characters are
                    // dropped.
                    description.setText(s.subSequence(0, end).toString() + s.subSequence(start + count, s.length()));
                    description.setSelection(end);
                } else {
                    // The drawable follows the length on every change, so a jump past 50 or 49,
                    // such as pasting, switches it too.
                    applyProgressBarMode(s.length() >= ExperienceDescriptionView.OK_DESCRIPTION_LENGTH);
                    updateCounter(s.length());
                    updateProgressBar(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initProgressBar();
    }

    private void initProgressBar() {
        // Starts full at 165 in orange, which matches an empty text, because the watcher only runs
        // on the first change.
        progressBar.setMax(MAX_PROGRESS + MIN_PROGRESS);
        progressBar.setProgress(MAX_PROGRESS + MIN_PROGRESS);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_description_orange));
    }

    private void applyProgressBarMode(boolean mode) {
        if (mode) {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_description_green));
        } else {
            progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_description_orange));
        }
    }

    private void updateCounter(int characters) {
        int colorId = characters >= OK_DESCRIPTION_LENGTH ? R.color.edpb_green : R.color.edpb_orange;

        // Shows the characters left, e.g. 200 - 30 = 170 in orange, or 200 - 60 = 140 in green.
        counter.setText(("" + (MAX_DESCRIPTION_LENGTH - characters)));
        counter.setTextColor(getContext().getResources().getColor(colorId));
    }

    private void updateProgressBar(int characters) {
        boolean mode = characters >= OK_DESCRIPTION_LENGTH;

        // Green: progress rises from 15 at 50 characters to 165 at 200, e.g. 120 characters gives
        // 70 + 15 = 85.
        if (mode) { // OK
            int tempProgress = characters - OK_DESCRIPTION_LENGTH;
            progressBar.setProgress(tempProgress + MIN_PROGRESS);
        } else { // Error
            // Orange: progress falls by 3 per character from 165 when empty, e.g. 20 characters
            // gives 150 - 60 + 15 = 105, and 49 gives 18.
            int tempProgress = MAX_PROGRESS - characters * ORANGE_MULTIPLIER;
            progressBar.setProgress(tempProgress + MIN_PROGRESS);
        }
    }
}
