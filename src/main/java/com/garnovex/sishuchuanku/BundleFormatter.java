package com.garnovex.sishuchuanku;

import android.os.Bundle;

/**
 * Subclasses render a Bundle as a string; owner is kept for their use.
 */
public abstract class BundleFormatter {
	LocalExtIfcEnv owner;
	public BundleFormatter(LocalExtIfcEnv owner) {
		this.owner = owner;
	}
	public abstract String format(Bundle param);
}
