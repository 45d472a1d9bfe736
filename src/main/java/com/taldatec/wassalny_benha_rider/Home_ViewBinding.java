/*
 * Connects the views of the Home screen to Home's fields and routes their clicks to Home's handler
 * methods. The constructor looks up each required view by id in the given root, casts it to the
 * field's type and stores it on the target. The five clickable views get debounced listeners.
 * unbind later clears every field and detaches those listeners, so it must follow a completed
 * construction and may run only once.
 */
package com.taldatec.wassalny_benha_rider;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.taldatec.wassalny_benha_rider.ui.CarTypeView;

public class Home_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; null here marks the bindings as already
   * released.
   */
  private Home target;

  /**
   * The clickable views are kept here as well as on the target so unbind can remove their
   * listeners after the target's fields have been nulled.
   */
  private View btnDestMark;

  private View btnCurrentLocation;

  private View btnFromMark;

  private View btnAction;

  private View btnSkip;

  public Home_ViewBinding(Home target) {
    // Uses the window's decor view as the search root, so any id anywhere in the activity's
    // content can be found.
    this(target, target.getWindow().getDecorView());
  }

  public Home_ViewBinding(final Home target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if no view with this id exists under source, and the description
    // string names the field and method for that error.
    view = Utils.findRequiredView(source, R.id.btn_dest_mark, "field 'btnDestMark' and method 'onViewClicked'");
    // castView throws if the found view is not an ImageView, so a layout change of view type fails
    // here at bind time rather than later.
    target.btnDestMark = Utils.castView(view, R.id.btn_dest_mark, "field 'btnDestMark'", ImageView.class);
    btnDestMark = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls onViewClicked once;
    // three buttons share that one handler, which tells them apart by the view it is passed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rowToLocation = Utils.findRequiredViewAsType(source, R.id.row_to_location, "field 'rowToLocation'", CardView.class);
    view = Utils.findRequiredView(source, R.id.btn_current_location, "field 'btnCurrentLocation' and method 'onViewClicked'");
    target.btnCurrentLocation = Utils.castView(view, R.id.btn_current_location, "field 'btnCurrentLocation'", ImageView.class);
    btnCurrentLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_from_mark, "field 'btnFromMark' and method 'onViewClicked'");
    target.btnFromMark = Utils.castView(view, R.id.btn_from_mark, "field 'btnFromMark'", ImageView.class);
    btnFromMark = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rowFromLocation = Utils.findRequiredViewAsType(source, R.id.row_from_location, "field 'rowFromLocation'", CardView.class);
    target.cardStatus = Utils.findRequiredViewAsType(source, R.id.card_status, "field 'cardStatus'", CardView.class);
    target.cardDriverInfo = Utils.findRequiredViewAsType(source, R.id.card_driver_info, "field 'cardDriverInfo'", CardView.class);
    target.layoutBottomsheet = Utils.findRequiredViewAsType(source, R.id.layout_bottomsheet, "field 'layoutBottomsheet'", LinearLayout.class);
    // The action button has its own handler, onActionsButtonClicked, separate from the marker and
    // location buttons.
    view = Utils.findRequiredView(source, R.id.btn_action, "field 'btnAction' and method 'onActionsButtonClicked'");
    target.btnAction = Utils.castView(view, R.id.btn_action, "field 'btnAction'", Button.class);
    btnAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionsButtonClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_skip, "field 'btnSkip' and method 'onSkipButtonClicked'");
    target.btnSkip = Utils.castView(view, R.id.btn_skip, "field 'btnSkip'", Button.class);
    btnSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonClicked(p0);
      }
    });
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.cardTripInfo = Utils.findRequiredViewAsType(source, R.id.card_trip_info, "field 'cardTripInfo'", CardView.class);
    target.estimated_cost = Utils.findRequiredViewAsType(source, R.id.estimated_cost, "field 'estimated_cost'", TextView.class);
    target.capacity = Utils.findRequiredViewAsType(source, R.id.capacity, "field 'capacity'", TextView.class);
    // The layout id is estimated_arrrival while the field is estimated_time; both names must stay
    // as they are for the lookup to succeed.
    target.estimated_time = Utils.findRequiredViewAsType(source, R.id.estimated_arrrival, "field 'estimated_time'", TextView.class);
    // CarTypeView is a custom view, so the layout element with this id must be that class or the
    // cast inside the lookup fails.
    target.carTypeView = Utils.findRequiredViewAsType(source, R.id.car_type_selectz, "field 'carTypeView'", CarTypeView.class);
    target.imgPin = Utils.findRequiredViewAsType(source, R.id.imgPin, "field 'imgPin'", ImageView.class);
  }

  @Override
  public void unbind() {
    Home target = this.target;
    // A second unbind call hits this check, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above holds even if a later step throws.
    this.target = null;

    target.btnDestMark = null;
    target.rowToLocation = null;
    target.btnCurrentLocation = null;
    target.btnFromMark = null;
    target.rowFromLocation = null;
    target.cardStatus = null;
    target.cardDriverInfo = null;
    target.layoutBottomsheet = null;
    target.btnAction = null;
    target.btnSkip = null;
    target.tvStatus = null;
    target.cardTripInfo = null;
    target.estimated_cost = null;
    target.capacity = null;
    target.estimated_time = null;
    target.carTypeView = null;
    target.imgPin = null;

    // The stored view references are still valid here even though the target's fields are now
    // null, which is why listeners are removed through them.
    btnDestMark.setOnClickListener(null);
    btnDestMark = null;
    btnCurrentLocation.setOnClickListener(null);
    btnCurrentLocation = null;
    btnFromMark.setOnClickListener(null);
    btnFromMark = null;
    btnAction.setOnClickListener(null);
    btnAction = null;
    btnSkip.setOnClickListener(null);
    btnSkip = null;
  }
}
