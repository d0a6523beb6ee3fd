package io.flier.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.flier.div.ScreenHelper;
import io.flier.flierapp.R;

/**
 * Placeholder shown over a RecyclerView while its adapter has no items. Texts and the image come
 * from EmptyLayout style attributes, with built-in fallbacks. Search mode swaps in a fixed
 * no-results message.
 */
public class EmptyLayout extends RelativeLayout
{
    @BindView(R.id.empty_layout_image)
    ImageView imageView;

    @BindView(R.id.empty_layout_button)
    Button btnAction;

    @BindView(R.id.empty_layout_header)
    TextView tvHeader;

    @BindView(R.id.empty_layout_message)
    TextView tvMessage;

    private boolean searchIsActive = false;
    private String originalHeaderText = "";
    private String headerTextWithoutAcc = "";
    private String originalMessageText = "";
    private String messageTextWithoutAcc = "";
    /**
     * Button margins in left, top, right, bottom order. They are saved at construction so they can
     * be restored after search mode zeroes them.
     */
    private Integer[] originalMargins = new Integer[4];
    private Context context;
    /**
     * Starts with the style attribute's value. When a callback is set, each check replaces it with
     * the callback's answer.
     */
    private boolean showButton;

    public EmptyLayout(@NonNull Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;

        // Let's make life easier by fetching our style attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayout, 0, 0);

        // Property values (indices into R.styleable.EmptyLayout).
        String headerText = a.getString(2);

        // Since the value of the header could be empty, a proper header must still be set. It should use the default header text and must not be empty nor null.
        if (headerText == null || headerText.equals(""))
            headerText = "No data.";

        // Set the value.
        originalHeaderText = headerText;

        String messageText = a.getString(4);

        // Since the message could be empty, a proper message must still be set. It should use the default message and must not be empty nor null.
        if (messageText == null || messageText.equals(""))
            messageText = "This list contains no data.";

        // Set the value.
        originalMessageText = messageText;

        // Header text without account features.
        String headerTextWA = a.getString(3);

        // Falls back to the header already resolved above, so the without-account header is never
        // null or empty.
        if(headerTextWA == null || headerTextWA.equals(""))
            headerTextWA = originalHeaderText;

        // Set the value.
        headerTextWithoutAcc = headerTextWA;

        // Message text without account features.
        String messageTextWA = a.getString(5);

        // Falls back to the resolved message, so the without-account message is never null or
        // empty either.
        if(messageTextWA == null || messageTextWA.equals(""))
            messageTextWA = originalMessageText;

        // Set the value.
        messageTextWithoutAcc = messageTextWA;

        // Default image if the image drawable attribute isn't set.
        int imageDrawable = a.getResourceId(0, R.drawable.ic_empty_table_connection);

        // Default image padding if the attribute isn't set.
        int imagePadding = (int)a.getDimension(1, ScreenHelper.intToDp(20, this.context));

        // Should we show the button?
        showButton = a.getBoolean(6, false);

        // Inflate the default layout for this view.
        View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.empty_layout, this, true);

        // Bind the views.
        ButterKnife.bind(this, view);

        // The views exist only after the inflate and bind above; touching them any earlier would
        // hit null fields.
        imageView.setImageResource(imageDrawable);
        imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        tvHeader.setText(headerText);
        tvMessage.setText(messageText);

        // If the button should be shown, by default, make it visible. Otherwise, set the visibility to invisible.
        btnAction.setVisibility(showButton ? VISIBLE : INVISIBLE);

        // Remember the button's original margins.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
        // Captured after inflation, so these are the layout XML's values. checkForEmptyLayout
        // restores them after search mode has set them to zero.
        originalMargins[0] = lps.leftMargin;
        originalMargins[1] = lps.topMargin;
        originalMargins[2] = lps.rightMargin;
        originalMargins[3] = lps.bottomMargin;

        // Recycled only once every attribute has been read; the TypedArray must not be used after
        // this.
        a.recycle();
    }

    /**
     * Only hides the button. Header, message, image and margins change on the next
     * checkForEmptyLayout call. Passing false does not bring the button back.
     */
    public void setEmptyLayoutToNoSearchesFound(boolean active)
    {
        searchIsActive = active;

        if(searchIsActive)
            if (btnAction != null)
                btnAction.setVisibility(View.INVISIBLE);
    }

    /**
     * Lets the owner decide on each check whether the action button shows, overriding the style
     * attribute.
     */
    public interface Callback
    {
        boolean shouldShowButton();
    }

    @Nullable
    private Callback mCallback;

    public void setCallback(@Nullable Callback callback)
    {
        mCallback = callback;
    }

    public EmptyLayout(@NonNull Context context)
    {
        // Chains to the three-argument constructor, so every instance goes through the same
        // attribute parsing and fallbacks.
        this(context, null);
    }

    public EmptyLayout(@NonNull Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Wires this layout to a list. The touch listener is installed only if the button is visible
     * at bind time; a button shown later gets no forwarding. Each call registers another observer
     * on the adapter.
     */
    public void bind(RecyclerView view, RecyclerView.Adapter mAdapter)
    {
        // Add a touch listener to the list that forwards taps within the button's bounds to the button.
        if (view != null && btnAction != null && btnAction.getVisibility() == VISIBLE)
        {
            view.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // The list handles every event first, so scrolling keeps working while the
                    // button test runs.
                    v.onTouchEvent(event);

                    // Allow for normal use.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        if (btnAction != null && btnAction.getVisibility() == VISIBLE)
                        {
                            Rect editTextRect = new Rect();
                            btnAction.getHitRect(editTextRect);
                            // Compares the button's hit rect, in its parent's coordinates, with
                            // the touch point, in the list's coordinates.
                            if (editTextRect.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Only click when the empty layout itself is visible.
                                if (getVisibility() == VISIBLE)
                                {
                                    btnAction.performClick();
                                }
                                return false;
                            }
                        }
                    }

                    // Reporting the event as consumed keeps the framework from passing it to the
                    // list's onTouchEvent a second time after the manual call above.
                    return true;
                }
            });
        }

        if (mAdapter != null)
        {
            // Only onChanged is overridden, so inserts and removals reported through the
            // item-range notifications do not trigger a re-check.
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
            {
                @Override
                public void onChanged()
                {
                    super.onChanged();
                    checkForEmptyLayout(mAdapter);
                }
            });

            // Checked once right away so the initial state is correct before any change
            // notification arrives.
            checkForEmptyLayout(mAdapter);
        }
    }

    /**
     * Recomputes texts, image, button and margins. The layout is then shown only for a non-null
     * adapter with zero items; a null adapter hides it.
     */
    public void checkForEmptyLayout(RecyclerView.Adapter mAdapter)
    {
        // If a search is active, present the results differently.
        if (searchIsActive)
        {
            tvHeader.setText("No results found.");
            tvMessage.setText("Your search criteria didn't match anything.");
            // GONE collapses the image so the no-results text moves up. The button stays INVISIBLE
            // and keeps its space, which is why its margins are zeroed below.
            imageView.setVisibility(View.GONE);
            btnAction.setVisibility(View.INVISIBLE);

            // Reset margins since no button will be visible.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
            lps.setMargins(0, 0, 0, 0);
            btnAction.setLayoutParams(lps);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);

            // Restore the button's original margins.
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) btnAction.getLayoutParams();
            // Must run on every non-search check, because search mode overwrote these margins with
            // zero.
            lps.setMargins(originalMargins[0], originalMargins[1], originalMargins[2], originalMargins[3]);
            btnAction.setLayoutParams(lps);

            // Since the caller is able to re-evaluate the need for a button, we cannot rely exclusively on the static value set in the style sheet unless no callback is set.
            if(mCallback != null)
            {
                // The stored answer also chooses the header and message texts below.
                showButton = mCallback.shouldShowButton();

                if (showButton)
                    btnAction.setVisibility(View.VISIBLE);
                else
                    btnAction.setVisibility(View.INVISIBLE);
            }
            else
                btnAction.setVisibility(showButton ? VISIBLE : INVISIBLE);

            // Depending on whether a button is shown, use the proper header and message.
            tvHeader.setText(showButton ? originalHeaderText : headerTextWithoutAcc);
            // No button means the without-account texts are used; these equal the normal texts
            // when their attributes are unset.
            tvMessage.setText(showButton ? originalMessageText: messageTextWithoutAcc);
        }

        // Finally apply the view's visibility.
        if (mAdapter != null && mAdapter.getItemCount() == 0)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.INVISIBLE);
    }
}
