/*
 * An FQN generator that also reports the EPackages whose objects it handles.
 */
package com.e1c.langtool.v8.dt.sync.naming;

import java.util.Collection;

import org.eclipse.emf.ecore.EPackage;

public interface TranslatedTopObjectFqnGeneratorDelegate extends TranslatedTopObjectFqnGenerator
{
	public abstract Collection<? extends EPackage> getSupportedPackages();


}
