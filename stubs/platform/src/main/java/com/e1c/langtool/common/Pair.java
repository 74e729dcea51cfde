// Stand-in for the translation tool's pair.
package com.e1c.langtool.common;

public record Pair<A, B>(A first, B second)
{
}
