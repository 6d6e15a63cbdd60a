/*
 * Holds one chosen payment: method name, channel and a bank name or bic, which defaults to empty.
 */
package com.mitanix.dx.view.widget.pop

class PaymentSelect {
    var payName = ""
    var channelName = ""
    var bankOrBic = ""

    constructor(
        payName: String,
        channelName: String,
        bankOrBic: String = ""
    ) {
        this.payName = payName
        this.channelName = channelName
        this.bankOrBic = bankOrBic
    }
}
