// Stand-in for the host IDE's model URI helper: model URIs are bm://<engine id>/<top object FQN>.
package com._1c.g5.v8.bm.core;

import org.eclipse.emf.common.util.URI;

public final class BmUriUtil
{
    public static final String SCHEME = "bm"; //$NON-NLS-1$

    public static boolean isBmUri(URI uri)
    {
        return SCHEME.equals(uri.scheme());
    }

    private BmUriUtil()
    {
    }
}
