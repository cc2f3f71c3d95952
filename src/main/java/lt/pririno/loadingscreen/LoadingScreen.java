/*
 * A full-size overlay view that shows an indeterminate spinner above a line of text on a tinted
 * background. Constructors that receive XML attributes read them into the default fields. init()
 * then builds a vertical child container and adds the spinner and then the text to it, which puts
 * the spinner above the text. Each setter updates both its stored field and the child view that
 * was already built, so setters only work after construction. show() makes the view visible at
 * once, while hide() hides it after a delay that a later show() cancels.
 */
package lt.pririno.loadingscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

public class LoadingScreen extends LinearLayout implements Serializable {

    private LinearLayout container;
    private TextView text;

    private ProgressBar progressBar;

    private int textSize = 18;
    private String textString = "Loading...";
    private String textColor = "#ED4F20";

    private int progressBarSize = 200;
    /**
     * Colors are kept as strings and parsed with Color.parseColor only when applied, so they must
     * be in a form it accepts, such as #RRGGBB or #AARRGGBB; the CC alpha here gives a mostly
     * opaque black.
     */
    private String backgroundColor = "#CC000000";
    private String progressBarColor = "#ED4F20";

    /**
     * Stays null when the single-argument constructor is used, and init() then keeps every
     * default.
     */
    TypedArray a;
    private Handler handler = new Handler();

    public LoadingScreen(Context context) {
        super(context);
        init();
    }



    /**
     * Used for XML inflation: the declared attributes are read before init(), so they override the
     * defaults before any child is built.
     */
    public LoadingScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LoadingScreen,
                0, 0);
        init();
    }

    public LoadingScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LoadingScreen,
                0, 0);
        init();
    }

    public LoadingScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LoadingScreen,
                0, 0);
        init();
    }


    private void init()
    {
        if(a != null) {
            try {
                // Integer attributes fall back to the current field value; each string attribute
                // replaces its default only when it is present and non-empty.
                textSize = a.getInt(R.styleable.LoadingScreen_textSize, textSize);
                backgroundColor = (a.getString(R.styleable.LoadingScreen_BackgroundColor) != null && !a.getString(R.styleable.LoadingScreen_BackgroundColor).equals("")) ? a.getString(R.styleable.LoadingScreen_BackgroundColor) : backgroundColor;
                textColor = (a.getString(R.styleable.LoadingScreen_textColor) != null && !a.getString(R.styleable.LoadingScreen_textColor).equals("")) ? a.getString(R.styleable.LoadingScreen_textColor) : textColor;
                textString = (a.getString(R.styleable.LoadingScreen_text) != null && !a.getString(R.styleable.LoadingScreen_text).equals("")) ? a.getString(R.styleable.LoadingScreen_text) : textString;
                progressBarSize = a.getInt(R.styleable.LoadingScreen_progressBarSize, progressBarSize);
                progressBarColor = (a.getString(R.styleable.LoadingScreen_progressBarColor) != null && !a.getString(R.styleable.LoadingScreen_progressBarColor).equals("")) ? a.getString(R.styleable.LoadingScreen_progressBarColor) : progressBarColor;
            }catch (Exception e)
            {
                // A read failure is only printed, so fields read before it keep their new values
                // and the rest keep their defaults.
                e.printStackTrace();
            }finally
            {
                // The TypedArray is recycled in finally so that it is released even when reading
                // throws.
                a.recycle();
            }
        }
        // A clickable view consumes taps, so touches on the overlay do not reach the views beneath
        // it.
        setClickable(true);
        // Order matters: the container must exist before the spinner and text are added to it, or
        // those calls would dereference a null container.
        initContainer();
        initProgressBar();
        initTextLayout();
    }
    private void initContainer()
    {
        container = new LinearLayout(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 17f);
        container.setLayoutParams(params);
        container.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        container.setVerticalGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(VERTICAL);
        // Color.parseColor throws IllegalArgumentException for an unrecognized string, so a bad
        // color attribute makes construction fail.
        container.setBackgroundColor(Color.parseColor(backgroundColor));

        addView(container);
    }
    private void initProgressBar()
    {
        progressBar = new ProgressBar(getContext());
        // The size is in pixels for both width and height; for example, the default 200 gives a
        // 200×200 px spinner.
        LayoutParams params = new LayoutParams(progressBarSize, progressBarSize);
        // The negative top margin lifts the spinner 100 px, which moves the spinner-and-text group
        // above true center.
        params.setMargins(0,-100, 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(progressBarColor), PorterDuff.Mode.MULTIPLY);

        container.addView(progressBar);
    }
    private void initTextLayout()
    {
        text = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0, 0, 0);
        text.setLayoutParams(params);
        text.setText(textString);
        text.setTextColor(Color.parseColor(textColor));
        // The size is in sp, so the default 18 scales with the user's font-size setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        container.addView(text);
    }


    /**
     * This and the other setters touch child views created in init(), so they apply immediately to
     * the visible overlay.
     */
    public void setTextSize(int size)
    {
        textSize = size;
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
    public void setTextString(String textString)
    {
        this.textString = textString;
        text.setText(textString);
    }
    public void setTextColor(String color)
    {
        textColor = color;
        text.setTextColor(Color.parseColor(textColor));
    }

    public void setProgressBarSize(int size)
    {
        progressBarSize = size;

        // The existing layout params are reused, so the spinner keeps its -100 px top margin when
        // it is resized.
        ViewGroup.LayoutParams progressBarLayoutParams = progressBar.getLayoutParams();

        progressBarLayoutParams.width = size;
        progressBarLayoutParams.height = size;

        progressBar.setLayoutParams(progressBarLayoutParams);
    }
    public void setBackgroundColor(String color)
    {
        backgroundColor = color;
        // The container built in initContainer() fills the view, so its background is the one seen.
        container.setBackgroundColor(Color.parseColor(backgroundColor));
    }
    public void setProgressBarColor(String color)
    {
        progressBarColor = color;
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(progressBarColor), PorterDuff.Mode.MULTIPLY);
    }



    public void show()
    {
        // This clears every pending callback on the handler; in this class that is only the
        // delayed hide, so a show() within 500 ms of hide() keeps the view visible.
        handler.removeCallbacksAndMessages(null);
        setVisibility(View.VISIBLE);
    }
    /**
     * The view is hidden after 500 ms on a Handler bound to the creating thread's Looper; calling
     * show() inside that window cancels it.
     */
    public void hide()
    {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 500);
    }
}
