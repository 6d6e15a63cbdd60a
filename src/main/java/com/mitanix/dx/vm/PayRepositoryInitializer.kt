/*
 * A singleton function object that builds a new Repository on each call.
 */
package com.mitanix.dx.vm

import com.mitanix.dx.model.Repository

internal object PayRepositoryInitializer : () -> Repository {
    override fun invoke() = Repository()
}
