/*
 * Handles taps in the sex-filter dialog of the nearby screen. The clear-location button logs an
 * event, clears the fragment's location and closes the dialog. Any other view must carry an
 * Integer tag holding the filter value; a new value is logged, moves the selected state from the
 * old button to the tapped one, is pushed to the fragment, and then the dialog closes.
 */
package com.ss.android.essay.base.nearby;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;

class FilterClickListener implements View.OnClickListener {
    final NearbyFragment.SexFilterDialog dialog;

    FilterClickListener(NearbyFragment.SexFilterDialog sexFilterDialog) {
        this.dialog = sexFilterDialog;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.location_clear) {
            // Clearing the location is handled before the tag is read, so this button needs no
            // Integer tag.
            EventLogger.onEvent(this.dialog.fragment.getActivity(), "select", "site_off");
            this.dialog.fragment.clearLocation();
            this.dialog.dismiss();
            return;
        }

        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int param = ((Integer) tag).intValue();
            // Tapping the button that is already selected does nothing, and the dialog stays open.
            if (param != this.dialog.fragment.sexFilter) {
                // Values outside -1..2 are not logged but are still applied below.
                switch (param) {
                    case 0:
                        EventLogger.onEvent(this.dialog.fragment.getActivity(), "select", "x");
                        break;
                    case 1:
                        EventLogger.onEvent(this.dialog.fragment.getActivity(), "select", "male");
                        break;
                    case 2:
                        EventLogger.onEvent(this.dialog.fragment.getActivity(), "select", "female");
                        break;
                    case -1:
                        EventLogger.onEvent(this.dialog.fragment.getActivity(), "select", "all");
                        break;
                }
                // Buttons are indexed from the "all" filter (-1), hence the offset.
                ((View) this.dialog.buttons.get(this.dialog.fragment.sexFilter + 1)).setSelected(false);
                view.setSelected(true);
                this.dialog.fragment.setSexFilter(param);
                this.dialog.dismiss();
            }
        }
    }
}
