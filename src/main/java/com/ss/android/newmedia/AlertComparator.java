/*
 * Orders alert items by ascending past time, so AlertManager's sorted queue holds the earliest-due
 * alert at index 0.
 */
package com.ss.android.newmedia;

import com.ss.android.newmedia.data.AlertItem;

import java.util.Comparator;

class AlertComparator implements Comparator<AlertItem> {

    final AlertManager manager;
    
	AlertComparator(AlertManager manager) {
        this.manager = manager;
    }

    public int compareAlerts(AlertItem a, AlertItem b) {
		int pastA = a.getPastTime();
		int pastB = b.getPastTime();
		// Uses an explicit comparison instead of subtraction; for example, 30 against 60 gives -1.
		return pastA == pastB ? 0 : (pastA < pastB ? -1 : 1);
	}

    @Override
    public int compare(AlertItem a, AlertItem b) {
        return compareAlerts(a, b);
    }

}
