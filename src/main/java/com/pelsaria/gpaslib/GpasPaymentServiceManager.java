package com.pelsaria.gpaslib;

/**
 * GpasPaymentServiceManager
 * 
 */
public interface GpasPaymentServiceManager
{
    /**
     * exclusiveActivate
     * Exclusive activate to the payment service specified by parameter.<br>
     * Payment service specified by parameter determines as the activation service and this service exclusively activate.
     * 
     * @param serviceAid AID of Payment service for activation
     * @throws GpasException If an error is happened, it throws a exception including the error type.
     */
    public void exclusiveActivate(byte[] serviceAid) throws GpasException;
}
