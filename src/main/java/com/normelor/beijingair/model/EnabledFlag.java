/*
 * Mutable on/off switch that starts enabled until set otherwise.
 */
package com.normelor.beijingair.model;

public final class EnabledFlag
{
	private boolean enabled = true;
	public final void setEnabled( boolean enabled ){
		this.enabled = enabled;
	}
	public final boolean isEnabled(){
		return enabled;
	}
}
