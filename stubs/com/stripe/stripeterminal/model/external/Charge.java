// Stand-in for the card reader terminal SDK (a vendor library with its readers and payment server,
// not part of this project): simulated readers and payments, in memory.
package com.stripe.stripeterminal.model.external;

public class Charge {
  public static class CardPresentDetails {
    private final String brand;
    private final String last4;

    public CardPresentDetails(String brand, String last4) {
      this.brand = brand;
      this.last4 = last4;
    }

    public String getBrand() {
      return brand;
    }

    public String getLast4() {
      return last4;
    }
  }

  public static class PaymentMethodDetails {
    private final CardPresentDetails cardPresentDetails;

    public PaymentMethodDetails(CardPresentDetails cardPresentDetails) {
      this.cardPresentDetails = cardPresentDetails;
    }

    public CardPresentDetails getCardPresentDetails() {
      return cardPresentDetails;
    }
  }

  private final PaymentMethodDetails paymentMethodDetails;

  public Charge(PaymentMethodDetails paymentMethodDetails) {
    this.paymentMethodDetails = paymentMethodDetails;
  }

  public PaymentMethodDetails getPaymentMethodDetails() {
    return paymentMethodDetails;
  }
}
