/*
 * Groups the complaints, the Reason entries and the status strings from one JSON response.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * The status key is the capitalized "Status", unlike the other keys.
 */
data class ComplaintList(
    @SerializedName("list") var items:List<Complaint> = ArrayList(),
    @SerializedName("accuse_reason") var reasons:List<Reason> = ArrayList(),
    @SerializedName("Status") var status:List<String> = ArrayList()
)
