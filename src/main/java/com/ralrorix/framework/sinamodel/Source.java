/*
 * Reduces a status's source markup to the client name that is shown.
 */
package com.ralrorix.framework.sinamodel;

import java.io.Serializable;

/**
 * The client a Sina status was sent from. Sina gives it as an anchor,
 * e.g. <a href="http://weibo.com" rel="nofollow">Web</a>; a plain text is taken as the name.
 */
public class Source implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	public Source(String source) {
		name = source == null ? "" : source;
		// Example: "<a rel=x>Web</a>" has its first '>' just before "Web" and its last "</" just
		// after it, so name becomes "Web". Text lacking either mark is kept whole, and null
		// becomes "".
		int start = name.indexOf('>');
		int end = name.lastIndexOf("</");
		if (start >= 0 && end > start) {
			name = name.substring(start + 1, end);
		}
	}

	public String getName() {
		return name;
	}
}
