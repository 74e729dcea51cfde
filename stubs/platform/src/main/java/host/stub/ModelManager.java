// Stand-in for the host IDE's model manager: one Model per open project, loaded on first use. It is
// also the transaction of write tasks, which see the models directly, and the registry of the
// models' external property managers and indexes.
package host.stub;

import com._1c.g5.v8.bm.core.BmObject;
import com._1c.g5.v8.bm.core.IBmNamespace;
import com._1c.g5.v8.bm.core.IBmObject;
import com._1c.g5.v8.bm.core.IBmPlatformTransaction;
import com._1c.g5.v8.bm.integration.IBmModel;
import com._1c.g5.v8.bm.integration.IBmPlatformTask;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexManager;
import com._1c.g5.v8.dt.bm.index.emf.IBmEmfIndexProvider;
import com._1c.g5.v8.dt.core.filesystem.IQualifiedNameFilePathConverter;
import com._1c.g5.v8.dt.core.platform.IBmModelManager;
import com._1c.g5.v8.dt.md.IExternalPropertyManagerRegistry;
import com._1c.g5.v8.dt.metadata.IExternalPropertyManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

public class ModelManager
    implements IBmModelManager, IBmModelManager.IBmEditingContext, IBmPlatformTransaction,
    IExternalPropertyManagerRegistry, IBmEmfIndexManager
{
    private final Map<IProject, Model> models = new ConcurrentHashMap<>();

    private final IQualifiedNameFilePathConverter paths;

    public ModelManager(IQualifiedNameFilePathConverter paths)
    {
        this.paths = paths;
    }

    @Override
    public IBmModel getModel(IProject project)
    {
        return project.isAccessible() ? models.computeIfAbsent(project, p -> new Model(p, paths)) : null;
    }

    @Override
    public IBmEditingContext getGlobalEditingContext()
    {
        return this;
    }

    /** Runs the task, then writes what it attached or renamed in any model. */
    @Override
    public <T> T execute(String name, Object context, Object options, IBmPlatformTask<T> task)
    {
        T result = task.execute(this);
        models.values().forEach(Model::save);
        return result;
    }

    /** Runs the task; what it changes is written when the batch session ends. */
    @Override
    public <T> T executeInBatchSession(Object session, IBmPlatformTask<T> task)
    {
        return task.execute(this);
    }

    @Override
    public IBmNamespace getBmNamespace(IProject project)
    {
        return (Model)getModel(project);
    }

    @Override
    public IBmObject getTopObjectByFqn(IBmNamespace namespace, String fqn)
    {
        return ((Model)namespace).getTopObjectByFqn(fqn);
    }

    @Override
    public <T> T toTransactionObject(T object)
    {
        return object;
    }

    @Override
    public void attachTopObject(IBmNamespace namespace, IBmObject object, String fqn)
    {
        ((Model)namespace).attach((BmObject)object, fqn);
    }

    @Override
    public void updateTopObjectFqn(IBmObject object, String fqn)
    {
        ((Model)object.bmGetEngine()).rename((BmObject)object, fqn);
    }

    @Override
    public IExternalPropertyManager getExternalPropertyManager(IBmModel model)
    {
        return (Model)model;
    }

    @Override
    public IBmEmfIndexProvider getEmfIndexProvider(IBmModel model)
    {
        return (Model)model;
    }
}
