/*
 * A single-method action with no arguments or result, so a lambda can implement it.
 */
package kd.mpscmm.msbd.workbench.service;

/**
 * 无参无返回的执行体，供事务与异常包装使用
 */
@FunctionalInterface
public interface IExecute {
    void execute();
}
