/*
 * Five reader software update states, from noUpdate through updated or cancelled.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

public enum UpdateStatus {
  noUpdate, updateAvailable, updating, updated, cancelled
}
