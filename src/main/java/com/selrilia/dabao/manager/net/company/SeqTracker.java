/*
 * Tracks, for each request seq, a list of purpose seqs waiting on it, plus the time of the last
 * touch. isExpired uses that time to report two minutes without a touch.
 */
package com.selrilia.dabao.manager.net.company;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SeqTracker {
	private long lastTouchTime;
	private Map<Long, Vector<Long>> pendingSeqs = new HashMap<Long, Vector<Long>>();

	/**
	 * Starts with one pending pair and stamps the time, so a new tracker is not expired.
	 */
	public SeqTracker(long seq, long seq2) {
		addPending(seq, seq2);
		touch();
	}

	public Map<Long, Vector<Long>> getPendingSeqs() {
		return pendingSeqs;
	}

	public void addPending(long seq, long purposeSeq) {
		// A repeated seq appends to its existing list, so duplicate purpose seqs are kept.
		if (pendingSeqs.get(seq) == null) {
			Vector<Long> vector = new Vector<Long>();
			vector.add(purposeSeq);
			pendingSeqs.put(seq, vector);
		} else {
			pendingSeqs.get(seq).add(purposeSeq);
		}
	}

	public boolean removePending(long seq) {
		if (pendingSeqs.get(seq) == null) {
			return false;
		} else {
			// The whole entry under seq is removed, and false comes back when
			// no entry exists for that seq.
			return pendingSeqs.remove(seq) != null;
		}
	}

	public boolean isExpired() {
		// The test is strictly greater than 120000 ms. Touched at t, a tracker is still live at
		// t+120000 and expired at t+120001.
		return (new Date().getTime() - lastTouchTime) > 120 * 1000;
	}

	public void touch() {
		lastTouchTime = new Date().getTime();
	}

}
