package com.garnovex.sishuchuanku;

import android.os.Bundle;

/**
 * Subclasses run the page command a Bundle names and answer it as a string; owner is kept for
 * their use.
 */
public abstract class ExtIfc {
	LocalExtIfcEnv owner;
	public ExtIfc(LocalExtIfcEnv owner) {
		this.owner = owner;
	}
	public abstract String invoke(Bundle param);
}
