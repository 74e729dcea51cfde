/*
 * Inherits all synchronization behaviour and only supplies its fixed identifier.
 */
package com.e1c.langtool.v8.dt.sync;

public class BmObjectDefaultSynchronizer
    extends AbstractBmObjectSynchronizer
{
	private static final String ID = "com.e1c.langtool.v8.dt.sync.BmObjectDefault";  //$NON-NLS-1$
	@Override
	public String getId()
	{
		return ID;
	}
}
