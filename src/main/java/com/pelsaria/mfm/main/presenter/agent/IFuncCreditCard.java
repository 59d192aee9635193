/*
 * Gives presenter code access to the credit card agent.
 */
package com.pelsaria.mfm.main.presenter.agent;

public interface IFuncCreditCard {
    public CreditCardFuncAgent getCreditCardFunc();
}
