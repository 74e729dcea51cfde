/*
 * Provides shared plumbing for FQN generator delegates. The EPackages a delegate handles are fixed
 * at construction, and external property names are built from the owner's FQN.
 * generateExternalPropertyFqn asks the injected generator for the owner's FQN and fails with a
 * detailed AssertionFailedException when there is none. Otherwise it appends the capitalized
 * feature name as a new segment.
 */
package com.e1c.langtool.v8.dt.sync.naming;

import com._1c.g5.v8.bm.core.IBmObject;
import com.e1c.langtool.common.StringUtils;
import com.e1c.langtool.v8.dt.translator.IProjectTranslationProvider;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.xtext.naming.IQualifiedNameConverter;
import org.eclipse.xtext.naming.QualifiedName;

public abstract class BaseTranslatedTopObjectFqnGeneratorDelegate implements
		TranslatedTopObjectFqnGeneratorDelegate 
{
	@Inject
	protected TranslatedTopObjectFqnGenerator fqnGenerator;
	
	@Inject 
	protected IQualifiedNameConverter qualifiedNameConverter;
	
	private Collection<EPackage> supportedPackages;

	public BaseTranslatedTopObjectFqnGeneratorDelegate(EPackage ... supportedPackages) 
	{
		// Calling with no packages fails here, because Assert.isLegal throws
		// IllegalArgumentException.
		Assert.isLegal(supportedPackages.length > 0, 
				"At least one package must be specified"); //$NON-NLS-N$
		
		// Arrays.asList gives a fixed-size list backed by the array, and getSupportedPackages
		// returns it as it is.
		this.supportedPackages = Arrays.asList(supportedPackages);
	}

	@Override
	public final Collection<EPackage> getSupportedPackages() {
		return supportedPackages;
	}

	public String generateExternalPropertyFqn(EObject owner, EReference ownerFeature, 
			IProjectTranslationProvider translationProvider)
	{
		String ownerFqn = fqnGenerator.generateFqn(owner, translationProvider);
		if (ownerFqn == null) {
			final StringBuilder message = new StringBuilder(
					"Failed to generate FQN for external property.\n") // $NON-NLS-N$
					.append("Owner type: ").append(owner.eClass().getName()) //$NON-NLS-N$
					.append("\nowner feature: ").append(ownerFeature.getName()) //$NON-NLS-N$
					.append("\nowner instance: ").append(owner) //$NON-NLS-N$
					.append("\nowner container: ").append(owner.eContainer()); // $NON-NLS-N$

			// BM objects add the engine id, object id and FQN to the message; a detached object
			// prints null as its engine id.
			if (owner instanceof IBmObject) {
				final IBmObject bmOwner = (IBmObject) owner;
				message.append("\nowner model: ") //$NON-NLS-N$
						.append(bmOwner.bmGetEngine() != null? bmOwner.bmGetEngine().getId() :"null") //$NON-NLS-N$
						.append("\nowner id: ").append(bmOwner.bmGetId()) //$NON-NLS-N$
						.append("\nowner FQN: ").append(bmOwner.bmGetFqn()); //$NON-NLS-N$
			}

			// Thrown explicitly instead of Assert.isNotNull() so that the message
			// contains the details of the owner.
			throw new AssertionFailedException(message.toString()); 
		}

		// Example with a dot-delimited converter: owner FQN Catalog.Goods and feature form give
		// Catalog.Goods.Form, provided capitalize upper-cases the first letter.
		final QualifiedName qn = qualifiedNameConverter.toQualifiedName(ownerFqn);
		return qualifiedNameConverter.toString(qn.append(StringUtils.capitalize(ownerFeature.getName())));		
	}
}
