package com.evrirex;

import com.evrirex.exceptions.CancelledException;

/**
 * Something that can be cancelled while it runs
 */
public interface Cancellor {

  /**
   * Stop the work.
   */
  void cancel();

  /**
   * Has the work been cancelled?.
   *
   * @return {@code true} if it has been cancelled
   */
  boolean isCancelled();

  /**
   * If the work has been cancelled, throw an exception.
   *
   * @throws CancelledException Thrown if the work has been cancelled
   */
  void checkCancelled() throws CancelledException;
}
