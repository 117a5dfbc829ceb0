/*
 * Two states, initialized and cleared; name() gives these exact lowercase strings.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

public enum InitializeStatus {
  initialized, cleared
}
