/*
 * Callback for an asynchronous result with a success flag, or an error message.
 */
package com.cydelor.shop.server.api;

public interface Callback2<T> {
  void onResult(T response, boolean success);

  void onError(String error);
}
