/*
 * Binds the view_house_ad layout, a LinearLayout root holding a badge, a call-to-action and a body
 * text, to typed fields. inflate creates the tree and delegates to bind. bind finds each child by
 * id and builds the binding only when all three exist; otherwise it throws with the missing id's
 * resource name.
 */
package pl.norlatra.applib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.norlatra.applib.R;

/**
 * Powiazanie widokow dla layoutu view_house_ad.
 */
public final class ViewHouseAdBinding implements ViewBinding {

    private final LinearLayout rootView;

    /**
     * All three fields are final and filled by bind after a successful lookup, so a returned
     * binding never holds null here.
     */
    @NonNull public final TextView houseAdBadge;
    @NonNull public final TextView houseAdCta;
    @NonNull public final TextView houseAdText;

    private ViewHouseAdBinding(@NonNull LinearLayout rootView,
                               @NonNull TextView houseAdBadge,
                               @NonNull TextView houseAdCta,
                               @NonNull TextView houseAdText) {
        this.rootView = rootView;
        this.houseAdBadge = houseAdBadge;
        this.houseAdCta = houseAdCta;
        this.houseAdText = houseAdText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewHouseAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewHouseAdBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so it returns the new LinearLayout rather than the
        // parent; addView then attaches it only when requested.
        View root = inflater.inflate(R.layout.view_house_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewHouseAdBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Checks run badge, CTA, text; a null from any lookup jumps past the return with id
            // still naming that view.
            id = R.id.houseAdBadge;
            TextView houseAdBadge = ViewBindings.findChildViewById(rootView, id);
            if (houseAdBadge == null) {
                break missingId;
            }

            id = R.id.houseAdCta;
            TextView houseAdCta = ViewBindings.findChildViewById(rootView, id);
            if (houseAdCta == null) {
                break missingId;
            }

            id = R.id.houseAdText;
            TextView houseAdText = ViewBindings.findChildViewById(rootView, id);
            if (houseAdText == null) {
                break missingId;
            }

            // Only reached when every lookup succeeded; the cast fails with ClassCastException if
            // the root passed in is not a LinearLayout.
            return new ViewHouseAdBinding((LinearLayout) rootView, houseAdBadge, houseAdCta,
                    houseAdText);
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
