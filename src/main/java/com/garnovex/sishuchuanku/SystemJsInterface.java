package com.garnovex.sishuchuanku;

import com.garnovex.sishuchuanku.activity.OnlineActivity;

/**
 * The page's "bqssys" object: the same bridge as "bqsui", answered by SysExtIfc.
 */
public final class SystemJsInterface extends UiJsInterface
{
	public SystemJsInterface(OnlineActivity onlineActivity)
	{
		super(onlineActivity);
	}

	@Override
	ExtIfc createIfc(LocalExtIfcEnv env)
	{
		return new SysExtIfc(env);
	}
}
