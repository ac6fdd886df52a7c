/*
 * A unit of work that returns one result or throws; JobMate runs it and exposes the outcome as a
 * Promise.
 */
package uz.greenwhite.lib.job;

public interface ShortJob<R> {

    R execute() throws Exception;
}
