/*
 * Orders chat messages from oldest to newest for sorting.
 */
package com.ralrorix.module.chatting;

import java.util.Comparator;

/**
 * Oldest message first: by sended_at ("yyyy-MM-dd HH:mm:ss" sorts as text), then by id.
 */
public class AscComparator implements Comparator<Message> {

	@Override
	public int compare(Message lhs, Message rhs) {
		// Text order equals time order only because every sended_at has the same fixed-width
		// format.
		int result = lhs.getSendedAt().compareTo(rhs.getSendedAt());
		if (result != 0) {
			return result;
		}
		String lid = lhs.getId();
		String rid = rhs.getId();
		// numeric ids: the shorter one is the smaller
		if (lid.length() != rid.length()) {
			// Ids of different length order by length, so "9" comes before "10", where plain text
			// order would put "10" first.
			return lid.length() - rid.length();
		}
		return lid.compareTo(rid);
	}
}
