/*
 * Orders notification records by time, newest first, so trimming can start from the oldest.
 */
package com.ss.android.newmedia.message;

import java.util.Comparator;

final class NotifyRecordComparator implements Comparator<MessageShowHandler.NotifyRecord>
{
	
	public int compareRecords(MessageShowHandler.NotifyRecord er1, MessageShowHandler.NotifyRecord er2)
	{
		// Equal times compare as 0; the later time sorts first.
		if (er1.time == er2.time) {
			return 0;
		} else if (er1.time > er2.time) {
			return -1;
		} else {
			return 1;
		}
	}

	@Override
	public int compare(MessageShowHandler.NotifyRecord er1, MessageShowHandler.NotifyRecord er2) {
		return compareRecords(er1, er2);
	}

}
