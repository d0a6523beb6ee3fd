/*
 * Token-entry text view whose NewConvParticipantHolder tokens are each drawn as a small inflated
 * layout with a name label. The label comes from the holder's selected connection, or from its
 * selected group when there is no connection, and the two cases get different text colours. The
 * isActive flag is read each time a token view is built, so it sets the opacity of tokens created
 * after it changes. Typed text that is not matched becomes an empty holder through defaultObject.
 */
package io.flier.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import io.flier.flierapp.R;
import io.flier.model.domains.NewConvParticipantHolder;

public class ContactsCompletionView extends TokenCompleteTextView<NewConvParticipantHolder>
{
    /**
     * Read only inside getViewForObject, so toggling it does not restyle token views this class
     * has already built.
     */
    private boolean isActive = true;

    public ContactsCompletionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public boolean isActive()
    {
        return isActive;
    }

    public void setActive(boolean active)
    {
        isActive = active;
    }

    @Override
    @NonNull
    protected View getViewForObject(@NonNull NewConvParticipantHolder con)
    {
        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only so the layout's params resolve; attachToRoot is false, so the
        // view comes back unattached.
        LinearLayout view = (LinearLayout)l.inflate(R.layout.connection_token, (ViewGroup)getParent(), false);
        TextView tvName = (TextView)view.findViewById(R.id.name);

        // If selected connection exists..
        if (con.getSelectedConnection() != null)
        {
            // A selected connection takes precedence over a group; if the holder has neither, the
            // label keeps whatever the layout defines and no colour is set.
            tvName.setText(con.getSelectedConnection().getName());
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        // Else-if a selected group exists.
        else if (con.getSelectedGroup() != null)
        {
            tvName.setText(con.getSelectedGroup().getName());
            // Groups are coloured green, while connection names are white, so the two kinds of
            // token can be told apart.
            tvName.setTextColor(ContextCompat.getColor(getContext(), R.color.flier_btn_green));
        }

        // Opacity of the token will reflect whether the token is active or not.
        if (isActive)
            tvName.setAlpha(1);
        else
            tvName.setAlpha(.7f);

        // Opacity is applied to the name label only, not the whole token view: 1 when active, 0.7
        // when inactive.
        return view;
    }

    @Override
    @NonNull
    protected NewConvParticipantHolder defaultObject(String completionText)
    {
        // The completion text is ignored; each call returns a fresh holder, and nothing typed is
        // carried into it.
        return new NewConvParticipantHolder();
    }
}
