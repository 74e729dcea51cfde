/*
 * Declares two kinds of symbolic names: context-specific ones, which need the owner and its
 * containment feature, and common ones, which need only the target; each kind comes from an object
 * or a URI.
 */
package com.e1c.langtool.v8.dt.sync;

import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

public interface ITranslatedSymbolicNameServiceDelegate 
{
	String generateContextSpecificSymbolicName(EObject target, EObject owner, 
			EReference containmentFeature, IProjectTranslationProvider translationProvider);
	
	String generateCommonSymbolicName(EObject target, IProjectTranslationProvider translationProvider);
	
	String convertUriToContextSpecificSymbolicName(URI uri, EObject owner, EReference containmentFeature);
	
	String convertUriToCommonSymbolicName(URI uri);	
}
