package com.galriria.entity;

/**
 * A call log entry, or all calls with one number grouped into their newest entry with
 * countCallLog calls. type is 1 (incoming), 2 (outgoing) or 3 (missed); dates are ms and
 * durations seconds. Entries sort by count, most called first, then newest first.
 */
public class CallLogDataBean implements Comparable<CallLogDataBean> {

	public String _idCallLog;

	public String numberCallLog;

	public String displayNameCallLog;

	public long dateCallLog;

	public long durationCallLog;

	public int type;

	public int countCallLog;

	/** The address-book contact of the number, 0 when not known. */
	public long contactID;

	/** Checked in the invite grid. */
	public boolean isSelected;

	@Override
	public int compareTo(CallLogDataBean another) {
		if (countCallLog != another.countCallLog) {
			return countCallLog > another.countCallLog ? -1 : 1;
		}
		if (dateCallLog != another.dateCallLog) {
			return dateCallLog > another.dateCallLog ? -1 : 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "CallLogDataBean [_idCallLog=" + _idCallLog + ", numberCallLog=" + numberCallLog
				+ ", displayNameCallLog=" + displayNameCallLog + ", dateCallLog=" + dateCallLog
				+ ", durationCallLog=" + durationCallLog + ", type=" + type + ", countCallLog="
				+ countCallLog + "]";
	}
}
