package uz.greenwhite.lib.job;

/**
 * Job that reports progress values of type P.
 */
public interface LongJob<P> {
}
