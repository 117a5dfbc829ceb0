/*
 * Four reader connection states, including undetermined, with lowercase constant names.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

public enum ReaderStatus {
  connected, connecting, disconnected, undetermined
}
