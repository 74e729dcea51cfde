// Stand-in for the host IDE's FQN to file path converter service.
package com._1c.g5.v8.dt.core.filesystem;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.xtext.naming.QualifiedName;

public interface IQualifiedNameFilePathConverter
{
    QualifiedName getFqn(IFile file);

    String getFilePath(String fqn);

    String getFilePath(QualifiedName fqn);

    IPath getFilePath(String fqn, EClass eClass);
}
