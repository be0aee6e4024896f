/*
 * Transaction kinds: a credit sale, and the void of one.
 */
package com.alnolix.mpos.sdk.constants;

public enum TransactionType {
    CreditSale,
    CreditSaleVoid
}
