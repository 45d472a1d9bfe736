package com.taldatec.wassalny_benha_rider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Holds the trip-cancel callback that Home implements.
 */
public class MyBottomSheetDialog extends BottomSheetDialogFragment {

    public interface ICancelTripCallback {
        void onCancelTrip();
    }
}
