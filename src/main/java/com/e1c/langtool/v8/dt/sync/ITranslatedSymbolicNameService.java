package com.e1c.langtool.v8.dt.sync;

import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * 
 * Service for generation symbolic names for EObject (represented as BM models).
 * Generates symbolic name for EObject based on owner object
 *
 */
public interface ITranslatedSymbolicNameService 
{
	/**
	 * Returns the symbolic name of target in the context of owner and the containment feature that
	 * holds it.
	 */
	String generateSymbolicName(EObject target, EObject owner, EReference containmentFeature, IProjectTranslationProvider translationProvider);
}
