/*
 * Three payment stages: card collected, collection cancelled, payment processed.
 */
package com.jalvinia.JalviNiaSaaS.StripeTerminal.model;

public enum PaymentStatus {
  cardCollected, cardCollectCancelled, paymentProcessed
}
