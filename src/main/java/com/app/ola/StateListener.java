/*
 * One callback with no arguments; DevListener extends it for device changes.
 */
package com.app.ola;

public interface StateListener {
  void onChanged();
}
