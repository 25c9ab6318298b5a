/*
 * Gives typed access to the equalizer sheet's views: a container for band rows, an on/off switch
 * and a chip group of presets. The root comes either from inflate, which hands it on to bind, or
 * from a caller that already inflated the layout. bind then checks the three IDs in order and
 * returns a binding only when all three views are present.
 */
package pl.norlatra.headbooster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

import pl.norlatra.headbooster.R;

public final class SheetEqualizerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bandContainer;

  @NonNull
  public final MaterialSwitch eqSwitch;

  @NonNull
  public final ChipGroup presetGroup;

  private SheetEqualizerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bandContainer, @NonNull MaterialSwitch eqSwitch,
      @NonNull ChipGroup presetGroup) {
    this.rootView = rootView;
    this.bandContainer = bandContainer;
    this.eqSwitch = eqSwitch;
    this.presetGroup = presetGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor sized by a container until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_equalizer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetEqualizerBinding bind(@NonNull View rootView) {
    // Keeps the last ID tried, so after a break it identifies the missing view for the message
    // below.
    int id;
    missingId: {
      id = R.id.bandContainer;
      LinearLayout bandContainer = ViewBindings.findChildViewById(rootView, id);
      if (bandContainer == null) {
        break missingId;
      }

      id = R.id.eqSwitch;
      MaterialSwitch eqSwitch = ViewBindings.findChildViewById(rootView, id);
      if (eqSwitch == null) {
        break missingId;
      }

      id = R.id.presetGroup;
      ChipGroup presetGroup = ViewBindings.findChildViewById(rootView, id);
      if (presetGroup == null) {
        break missingId;
      }

      return new SheetEqualizerBinding((LinearLayout) rootView, bandContainer, eqSwitch,
          presetGroup);
    }
    // Reached only through a break from the block above; the resource name of the failed ID goes
    // into the NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
