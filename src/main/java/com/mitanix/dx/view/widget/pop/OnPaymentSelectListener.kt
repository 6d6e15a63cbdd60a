package com.mitanix.dx.view.widget.pop

/**
 * Receives the payment channel the user picked, together with its list positions.
 */
interface OnPaymentSelectListener {

    /**
     * 获取选择的支付信息
     * @param payName 主渠道的名称
     * @param channelName 子渠道的名称
     * @param bankOrBic 如果选择的是中国农业银行 这个值会传入 中国农业银行的bic
     * @param itemPos  大类型选择的position
     * @param childPos 子渠道parttern —— 不一定有
     */
    fun onPaymentSelect(payName: String, channelName: String, bankOrBic: String, itemPos: Int, childPos: Int)

}
