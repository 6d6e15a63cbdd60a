/*
 * Pairs a store ID with a check flag stored as a string, defaulting to "0".
 */
package com.mitanix.dx.model

data class Tariff(val StoreId: Int, var IsChecked: String = "0")
