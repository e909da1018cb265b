package com.zalvetia.android.social.helper;

/**
 * A piece of work run with a network's engine and session, off the main thread.
 *
 * @param <S> the session type
 * @param <E> the engine type
 */
public interface Request<S, E> {

    void run(E engine, S session) throws Exception;
}
