/*
 * Product entry whose price text and nullable BillingFlowParams are vars, so they can be set after
 * construction.
 */
package com.eltenia.android.Background.Models

import com.android.billingclient.api.BillingFlowParams

data class ModelProduct(
    val productId: Byte,
    val productAmount: Byte,
    val productCode: String,
    var priceWithType: String,
    var productBillingFlowParams: BillingFlowParams?,
)
