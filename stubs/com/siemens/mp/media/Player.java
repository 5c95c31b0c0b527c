// Stand-in for the Siemens media API's player (see Manager).
package com.siemens.mp.media;

public interface Player {
	void start() throws MediaException;
}
