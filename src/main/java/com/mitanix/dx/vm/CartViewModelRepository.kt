/*
 * Creates one Repository on first use and reuses it afterwards.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

internal val repository by lazy {
    Repository()
}
