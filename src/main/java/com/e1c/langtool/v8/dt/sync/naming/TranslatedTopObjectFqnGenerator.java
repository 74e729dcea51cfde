/*
 * Contract for getting an EObject's fully qualified name using a project translation provider.
 */
package com.e1c.langtool.v8.dt.sync.naming;

import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import org.eclipse.emf.ecore.EObject;

public interface TranslatedTopObjectFqnGenerator 
{
	String generateFqn(EObject object, IProjectTranslationProvider translationProvider);
}
