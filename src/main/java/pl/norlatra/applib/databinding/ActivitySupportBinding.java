/*
 * Binds the views of the activity_support layout to typed fields. inflate builds the view tree
 * from the layout and passes it to bind. bind looks up each required child by id and hands them,
 * with the root, to the private constructor. If any child is missing, bind throws instead of
 * returning a partly filled object, so every public field of a returned binding refers to a found
 * view. Callers reach the views through these fields and reach the whole tree through getRoot.
 */
package pl.norlatra.applib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import pl.norlatra.applib.R;

/**
 * Powiazanie widokow dla layoutu activity_support.
 */
public final class ActivitySupportBinding implements ViewBinding {

    /**
     * Root of the bound tree, cast to LinearLayout in bind and kept private; getRoot exposes it
     * with the narrowed LinearLayout type.
     */
    private final LinearLayout rootView;

    /**
     * The twelve view fields are assigned once in the constructor, and since bind checks each
     * lookup for null first, none of them is null in a binding it returns.
     */
    @NonNull public final MaterialCardView crossPromoCard;
    @NonNull public final View crossPromoDivider;
    @NonNull public final ImageView crossPromoIcon;
    @NonNull public final TextView crossPromoName;
    @NonNull public final TextView crossPromoTagline;
    @NonNull public final TextView crossPromoTitle;
    @NonNull public final TextView supportAlready;
    @NonNull public final TextView supportAppName;
    @NonNull public final TextView supportCountdown;
    @NonNull public final MaterialButton supportDonate;
    @NonNull public final ImageView supportIcon;
    @NonNull public final TextView supportMessage;

    /**
     * Private, so instances come only from bind, which has already checked every argument;
     * parameters follow the same order as the fields.
     */
    private ActivitySupportBinding(@NonNull LinearLayout rootView,
                                   @NonNull MaterialCardView crossPromoCard,
                                   @NonNull View crossPromoDivider,
                                   @NonNull ImageView crossPromoIcon,
                                   @NonNull TextView crossPromoName,
                                   @NonNull TextView crossPromoTagline,
                                   @NonNull TextView crossPromoTitle,
                                   @NonNull TextView supportAlready,
                                   @NonNull TextView supportAppName,
                                   @NonNull TextView supportCountdown,
                                   @NonNull MaterialButton supportDonate,
                                   @NonNull ImageView supportIcon,
                                   @NonNull TextView supportMessage) {
        this.rootView = rootView;
        this.crossPromoCard = crossPromoCard;
        this.crossPromoDivider = crossPromoDivider;
        this.crossPromoIcon = crossPromoIcon;
        this.crossPromoName = crossPromoName;
        this.crossPromoTagline = crossPromoTagline;
        this.crossPromoTitle = crossPromoTitle;
        this.supportAlready = supportAlready;
        this.supportAppName = supportAppName;
        this.supportCountdown = supportCountdown;
        this.supportDonate = supportDonate;
        this.supportIcon = supportIcon;
        this.supportMessage = supportMessage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Passes no parent, so the root gets no layout params from a container and is not attached
     * anywhere.
     */
    @NonNull
    public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the inflated view itself rather than the
        // parent, which bind needs as its root; passing parent still lets the inflater create
        // matching layout params, and attaching is then done by hand with addView.
        View root = inflater.inflate(R.layout.activity_support, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySupportBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break it still holds the id whose
        // lookup failed, which the exception message then names.
        int id;
        // Any lookup that returns null breaks out of this block to the throw below. Checks run in
        // field order, so if both crossPromoIcon and supportIcon are absent, the message names
        // crossPromoIcon, the first one tried.
        missingId: {
            id = R.id.crossPromoCard;
            MaterialCardView crossPromoCard = ViewBindings.findChildViewById(rootView, id);
            if (crossPromoCard == null) {
                break missingId;
            }

            id = R.id.crossPromoDivider;
            View crossPromoDivider = ViewBindings.findChildViewById(rootView, id);
            if (crossPromoDivider == null) {
                break missingId;
            }

            id = R.id.crossPromoIcon;
            ImageView crossPromoIcon = ViewBindings.findChildViewById(rootView, id);
            if (crossPromoIcon == null) {
                break missingId;
            }

            id = R.id.crossPromoName;
            TextView crossPromoName = ViewBindings.findChildViewById(rootView, id);
            if (crossPromoName == null) {
                break missingId;
            }

            id = R.id.crossPromoTagline;
            TextView crossPromoTagline = ViewBindings.findChildViewById(rootView, id);
            if (crossPromoTagline == null) {
                break missingId;
            }

            id = R.id.crossPromoTitle;
            TextView crossPromoTitle = ViewBindings.findChildViewById(rootView, id);
            if (crossPromoTitle == null) {
                break missingId;
            }

            id = R.id.supportAlready;
            TextView supportAlready = ViewBindings.findChildViewById(rootView, id);
            if (supportAlready == null) {
                break missingId;
            }

            id = R.id.supportAppName;
            TextView supportAppName = ViewBindings.findChildViewById(rootView, id);
            if (supportAppName == null) {
                break missingId;
            }

            id = R.id.supportCountdown;
            TextView supportCountdown = ViewBindings.findChildViewById(rootView, id);
            if (supportCountdown == null) {
                break missingId;
            }

            id = R.id.supportDonate;
            MaterialButton supportDonate = ViewBindings.findChildViewById(rootView, id);
            if (supportDonate == null) {
                break missingId;
            }

            id = R.id.supportIcon;
            ImageView supportIcon = ViewBindings.findChildViewById(rootView, id);
            if (supportIcon == null) {
                break missingId;
            }

            id = R.id.supportMessage;
            TextView supportMessage = ViewBindings.findChildViewById(rootView, id);
            if (supportMessage == null) {
                break missingId;
            }

            // Reached only when all twelve lookups found a view; the cast throws
            // ClassCastException if the given root is not a LinearLayout.
            return new ActivitySupportBinding((LinearLayout) rootView, crossPromoCard,
                    crossPromoDivider, crossPromoIcon, crossPromoName, crossPromoTagline,
                    crossPromoTitle, supportAlready, supportAppName, supportCountdown,
                    supportDonate, supportIcon, supportMessage);
        }
        // getResourceName turns the numeric id into its package:type/name form, so the message
        // shows a readable id name instead of a number.
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
