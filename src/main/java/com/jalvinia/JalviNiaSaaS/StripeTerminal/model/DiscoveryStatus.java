/*
 * The two ways reader discovery can end: finished or cancelled.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

public enum DiscoveryStatus {
  finished, cancelled
}
