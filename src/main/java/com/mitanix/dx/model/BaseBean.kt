/*
 * An open base class of mutable shared response fields, each defaulting to zero or an empty
 * string.
 */
package com.mitanix.dx.model

open class BaseBean {
    var code: Int = 0
    var msg: String = ""
    var count=0
    var url: String = ""
    var handle_flag=0
    var nums=0
}
