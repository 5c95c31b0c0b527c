// Stand-in for the Siemens media API's exception (see Manager).
package com.siemens.mp.media;

public class MediaException extends Exception {
	public MediaException(String reason) {
		super(reason);
	}
}
