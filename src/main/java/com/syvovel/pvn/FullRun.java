package com.syvovel.pvn;

/**
 * The launcher activity of the full build.
 */
public class FullRun extends AbstractRun {
	@Override
	public AbstractVersion CreateVersion() {
		return new FullVersion();
	}
}
