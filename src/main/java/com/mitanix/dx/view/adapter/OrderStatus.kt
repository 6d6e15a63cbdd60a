/*
 * Order status codes held as integer constants. They rise as an order moves through its stages,
 * and most are spaced in hundreds.
 */
package com.mitanix.dx.view.adapter

object OrderStatus {

	const val PENDING_PAYMENT = 100

	const val PAYMENT_PROCESSING = 120

	const val PAYMENT_COMPLETED = 200

	const val SHIPMENT_PROCESSING = 400

	const val PARTIAL_SHIPPED = 500

	const val FULL_SHIPMENT = 600

	const val PENDING_DELIVERY = 700

	const val COMPLETED = 900

	/**
	 * Codes from 1400 upward cover cancelled, held, disputed and closed orders.
	 */
	const val CANCELLED = 1400

	const val HOLD = 1500

	const val CLAIM = 1600

	const val DISPUTES = 1700

	const val CONFLICT = 1800

	const val CLOSED = 1900

}
