/*
 * Binds the views of the activity_main layout to typed fields so callers can reach each view
 * without looking it up themselves. A caller either inflates the layout through one of the inflate
 * methods, which then hands the new root to bind, or passes a root it already inflated straight to
 * bind. bind looks up all nineteen child views by ID in a fixed order and builds the binding only
 * when every lookup succeeds. The first absent view stops the walk and raises an exception naming
 * its ID. Once built, the binding holds the root and every child in final fields that never
 * change.
 */
package pl.norlatra.headbooster.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import pl.norlatra.headbooster.R;
import pl.norlatra.headbooster.ui.KnobView;
import pl.norlatra.headbooster.ui.WaveBackgroundView;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout; it stays private and is reached through getRoot, which the
   * ViewBinding interface requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final MaterialButton coffeeButton;

  @NonNull
  public final MaterialButton dialogButton;

  @NonNull
  public final MaterialButton eqButton;

  @NonNull
  public final TextView gainText;

  @NonNull
  public final KnobView knob;

  @NonNull
  public final MaterialButton languageButton;

  @NonNull
  public final MaterialButton preset100;

  @NonNull
  public final MaterialButton preset150;

  @NonNull
  public final MaterialButton presetMax;

  @NonNull
  public final MaterialButton presetOff;

  @NonNull
  public final LinearLayout presetRow;

  @NonNull
  public final View titleAccent;

  @NonNull
  public final LinearLayout toolsRow;

  @NonNull
  public final LinearLayout volumeRow;

  @NonNull
  public final Slider volumeSlider;

  @NonNull
  public final MaterialCardView warningCard;

  @NonNull
  public final WaveBackgroundView waveBackground;

  /**
   * Only bind calls this constructor, and only after it has found every view, so each field is set
   * to a non-null view.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adContainer, @NonNull TextView appTitle,
      @NonNull MaterialButton coffeeButton, @NonNull MaterialButton dialogButton,
      @NonNull MaterialButton eqButton, @NonNull TextView gainText, @NonNull KnobView knob,
      @NonNull MaterialButton languageButton, @NonNull MaterialButton preset100,
      @NonNull MaterialButton preset150, @NonNull MaterialButton presetMax,
      @NonNull MaterialButton presetOff, @NonNull LinearLayout presetRow,
      @NonNull View titleAccent, @NonNull LinearLayout toolsRow, @NonNull LinearLayout volumeRow,
      @NonNull Slider volumeSlider, @NonNull MaterialCardView warningCard,
      @NonNull WaveBackgroundView waveBackground) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.appTitle = appTitle;
    this.coffeeButton = coffeeButton;
    this.dialogButton = dialogButton;
    this.eqButton = eqButton;
    this.gainText = gainText;
    this.knob = knob;
    this.languageButton = languageButton;
    this.preset100 = preset100;
    this.preset150 = preset150;
    this.presetMax = presetMax;
    this.presetOff = presetOff;
    this.presetRow = presetRow;
    this.titleAccent = titleAccent;
    this.toolsRow = toolsRow;
    this.volumeRow = volumeRow;
    this.volumeSlider = volumeSlider;
    this.warningCard = warningCard;
    this.waveBackground = waveBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached anywhere until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; attaching is done just below with addView.
    // Passing the parent still lets the inflater build layout parameters for the root from it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path; the one-argument overload pairs its null parent only
      // with attachToParent false.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up. If a lookup fails and the block is left, it still
    // names the missing view, which the error message after the block needs.
    int id;
    // A break out of this labeled block skips the return and falls through to the throw. The
    // lookups run in declaration order, so a layout missing both knob and presetRow reports knob,
    // because knob is checked first.
    missingId: {
      id = R.id.adContainer;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.coffeeButton;
      MaterialButton coffeeButton = ViewBindings.findChildViewById(rootView, id);
      if (coffeeButton == null) {
        break missingId;
      }

      id = R.id.dialogButton;
      MaterialButton dialogButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton == null) {
        break missingId;
      }

      id = R.id.eqButton;
      MaterialButton eqButton = ViewBindings.findChildViewById(rootView, id);
      if (eqButton == null) {
        break missingId;
      }

      id = R.id.gainText;
      TextView gainText = ViewBindings.findChildViewById(rootView, id);
      if (gainText == null) {
        break missingId;
      }

      id = R.id.knob;
      KnobView knob = ViewBindings.findChildViewById(rootView, id);
      if (knob == null) {
        break missingId;
      }

      id = R.id.languageButton;
      MaterialButton languageButton = ViewBindings.findChildViewById(rootView, id);
      if (languageButton == null) {
        break missingId;
      }

      id = R.id.preset100;
      MaterialButton preset100 = ViewBindings.findChildViewById(rootView, id);
      if (preset100 == null) {
        break missingId;
      }

      id = R.id.preset150;
      MaterialButton preset150 = ViewBindings.findChildViewById(rootView, id);
      if (preset150 == null) {
        break missingId;
      }

      id = R.id.presetMax;
      MaterialButton presetMax = ViewBindings.findChildViewById(rootView, id);
      if (presetMax == null) {
        break missingId;
      }

      id = R.id.presetOff;
      MaterialButton presetOff = ViewBindings.findChildViewById(rootView, id);
      if (presetOff == null) {
        break missingId;
      }

      id = R.id.presetRow;
      LinearLayout presetRow = ViewBindings.findChildViewById(rootView, id);
      if (presetRow == null) {
        break missingId;
      }

      id = R.id.titleAccent;
      View titleAccent = ViewBindings.findChildViewById(rootView, id);
      if (titleAccent == null) {
        break missingId;
      }

      id = R.id.toolsRow;
      LinearLayout toolsRow = ViewBindings.findChildViewById(rootView, id);
      if (toolsRow == null) {
        break missingId;
      }

      id = R.id.volumeRow;
      LinearLayout volumeRow = ViewBindings.findChildViewById(rootView, id);
      if (volumeRow == null) {
        break missingId;
      }

      id = R.id.volumeSlider;
      Slider volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      id = R.id.warningCard;
      MaterialCardView warningCard = ViewBindings.findChildViewById(rootView, id);
      if (warningCard == null) {
        break missingId;
      }

      id = R.id.waveBackground;
      WaveBackgroundView waveBackground = ViewBindings.findChildViewById(rootView, id);
      if (waveBackground == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type makes it
      // throw ClassCastException.
      return new ActivityMainBinding((ConstraintLayout) rootView, adContainer, appTitle,
          coffeeButton, dialogButton, eqButton, gainText, knob, languageButton, preset100, preset150,
          presetMax, presetOff, presetRow, titleAccent, toolsRow, volumeRow, volumeSlider,
          warningCard, waveBackground);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // view rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
