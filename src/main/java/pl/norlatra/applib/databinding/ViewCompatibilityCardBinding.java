/*
 * Binds the view_compatibility_card layout, whose root is a MaterialCardView, to a close icon, an
 * items text and a title text. inflate builds the tree and calls bind. bind resolves the three
 * children by id and either returns a binding with every field set or throws, naming the first id
 * it could not find.
 */
package pl.norlatra.applib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import pl.norlatra.applib.R;

/**
 * Powiazanie widokow dla layoutu view_compatibility_card.
 */
public final class ViewCompatibilityCardBinding implements ViewBinding {

    private final MaterialCardView rootView;

    /**
     * Set only through the private constructor from views bind has already found, so none is null
     * in a returned binding.
     */
    @NonNull public final ImageView compatClose;
    @NonNull public final TextView compatItems;
    @NonNull public final TextView compatTitle;

    private ViewCompatibilityCardBinding(@NonNull MaterialCardView rootView,
                                         @NonNull ImageView compatClose,
                                         @NonNull TextView compatItems,
                                         @NonNull TextView compatTitle) {
        this.rootView = rootView;
        this.compatClose = compatClose;
        this.compatItems = compatItems;
        this.compatTitle = compatTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCompatibilityCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCompatibilityCardBinding inflate(@NonNull LayoutInflater inflater,
                                                       @Nullable ViewGroup parent, boolean attachToParent) {
        // Not attached by the inflater, so the inflated card itself comes back for bind to use as
        // root; when attachment is requested it is done afterwards with addView.
        View root = inflater.inflate(R.layout.view_compatibility_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCompatibilityCardBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run close, items, title in that order; on a null the break leaves id at the
            // failed one, so the message reports the first missing view.
            id = R.id.compatClose;
            ImageView compatClose = ViewBindings.findChildViewById(rootView, id);
            if (compatClose == null) {
                break missingId;
            }

            id = R.id.compatItems;
            TextView compatItems = ViewBindings.findChildViewById(rootView, id);
            if (compatItems == null) {
                break missingId;
            }

            id = R.id.compatTitle;
            TextView compatTitle = ViewBindings.findChildViewById(rootView, id);
            if (compatTitle == null) {
                break missingId;
            }

            // The cast requires the given root to be a MaterialCardView, otherwise a
            // ClassCastException is thrown here.
            return new ViewCompatibilityCardBinding((MaterialCardView) rootView, compatClose,
                    compatItems, compatTitle);
        }
        throw new NullPointerException(
                "Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
