/*
 * Gives typed access to the three views of one row_eq_band row: a label, a slider and a value
 * text. inflate builds the row from the layout and passes its root to bind. bind finds the three
 * views by ID in order and either returns a binding holding them or throws, naming the first ID it
 * could not find.
 */
package pl.norlatra.headbooster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import pl.norlatra.headbooster.R;

public final class RowEqBandBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bandLabel;

  @NonNull
  public final Slider bandSlider;

  @NonNull
  public final TextView bandValue;

  private RowEqBandBinding(@NonNull LinearLayout rootView, @NonNull TextView bandLabel,
      @NonNull Slider bandSlider, @NonNull TextView bandValue) {
    this.rootView = rootView;
    this.bandLabel = bandLabel;
    this.bandSlider = bandSlider;
    this.bandValue = bandValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowEqBandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowEqBandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below rather than to the inflater; a given parent
    // still supplies layout parameters for the root.
    View root = inflater.inflate(R.layout.row_eq_band, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowEqBandBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to that view's ID, which skips
    // the return and reaches the throw.
    missingId: {
      id = R.id.bandLabel;
      TextView bandLabel = ViewBindings.findChildViewById(rootView, id);
      if (bandLabel == null) {
        break missingId;
      }

      id = R.id.bandSlider;
      Slider bandSlider = ViewBindings.findChildViewById(rootView, id);
      if (bandSlider == null) {
        break missingId;
      }

      id = R.id.bandValue;
      TextView bandValue = ViewBindings.findChildViewById(rootView, id);
      if (bandValue == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new RowEqBandBinding((LinearLayout) rootView, bandLabel, bandSlider, bandValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
