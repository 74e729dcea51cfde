// Stand-in for the translation tool's key of a translatable feature: its segments, e.g. Catalog.Goods.synonym.
package com.e1c.langtool.collector;

import org.eclipse.xtext.naming.QualifiedName;

public record FeatureKey(QualifiedName name)
{
    public String getFirstSegment()
    {
        return name.getFirstSegment();
    }

    public int getSegmentCount()
    {
        return name.getSegmentCount();
    }

    public FeatureKey skipLast(int count)
    {
        return new FeatureKey(name.skipLast(count));
    }

    public FeatureKey skipFirst(int count)
    {
        return new FeatureKey(name.skipFirst(count));
    }

    public FeatureKey append(FeatureKey other)
    {
        return new FeatureKey(name.append(other.name));
    }

    @Override
    public String toString()
    {
        return name.toString();
    }
}
