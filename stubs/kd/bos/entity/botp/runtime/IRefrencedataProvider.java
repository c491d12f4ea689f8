// Stand-in for the Kingdee Cosmic class kd.bos.entity.botp.runtime.IRefrencedataProvider: loads reference data into entities.
package kd.bos.entity.botp.runtime;

@FunctionalInterface
public interface IRefrencedataProvider {

    void loadRefence(Object[] dataEntities, Object dataEntityType);
}
